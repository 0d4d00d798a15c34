package com.quabevel.mobilesheetspro.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.storage.StorageVolume;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CloudFile;
import unnamed.DisplayUtils;
import unnamed.ExportTarget;
import unnamed.FileChooserMode;
import unnamed.HostActivity;
import unnamed.PathParcelable;
import unnamed.ScanConfig;
import unnamed.CloudFileManager;

/**
 * Lists the folders and files of a storage location and returns the picked files, the picked
 * folder, or a new file name in a folder, as the starting intent's extras ask.
 */
public class FileChooserActivity extends HostActivity {
    public static final String TAG = FileChooserActivity.class.getName();

    // Extras the caller sets.
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_TITLE = "title";
    /** The folder (a CloudFile) the list opens in. */
    public static final String EXTRA_START_PATH = "start_path";
    /** The name suggested for a new file; the chooser then asks for a name to save under. */
    public static final String EXTRA_DEFAULT_NAME = "default_filename";
    /** A regular expression; only the files whose names match it are listed. */
    public static final String EXTRA_EXTENSIONS = "filename_regex";
    public static final String EXTRA_ALLOW_FOLDERS = "allow_folders";
    public static final String EXTRA_CLOUD_ENABLED = "cloud_enabled";
    public static final String EXTRA_ALLOW_CREATE = "allow_create";
    public static final String EXTRA_MULTI_SELECT = "multi_select";
    /** The chooser returns the folder shown rather than files in it. */
    public static final String EXTRA_FOLDER_MODE = "folder_mode";
    public static final String EXTRA_SHOW_HIDDEN = "show_hidden";
    /** Set to true, each of these opens the chooser on that cloud service. */
    public static final String dropboxKey = "dropbox";
    public static final String driveKey = "drive";
    public static final String oneDriveKey = "onedrive";
    public static final String nextcloudKey = "nextcloud";

    // Extras of the result.
    /** The picked files, a list of CloudFile. */
    public static final String EXTRA_RESULT_FILES = "results";
    /** The ExportTarget value of the storage the files are on. */
    public static final String EXTRA_STORAGE_TYPE = "storage_type";
    /** Whether the picked files are on a removable storage volume. */
    public static final String EXTRA_SD_CARD = "sd_card";
    /** The names of the files in the folder the result is in. */
    public static final String EXTRA_SELECTED_FILES = "existing_files";

    /** Saved-state key of the folder shown. */
    public static final String EXTRA_PATH = "path";

    /** The folder last shown, where a chooser started without a start folder opens. */
    public static String currentPath;

    public ExportTarget providerType = ExportTarget.Local;
    /** The name typed for a new file, kept while the file is created. */
    public String newFileName;
    public boolean filesSelectable;
    public GestureDetector gestureDetector;
    public ListView folderView;
    public ArrayAdapter<CloudFile> folderAdapter;

    private FileChooserMode mode;
    private boolean multiSelect;
    private boolean folderMode;
    private boolean showHidden;
    private String filenameRegex;
    private CloudFile startFolder;
    private CloudFile folder;
    private TextView pathView;
    private EditText nameView;

    /**
     * The files a chooser result holds, or null when it holds none.
     */
    public static List getSelectedFiles(Activity activity, Intent data) {
        if (data == null) {
            return null;
        }
        return (List) data.getSerializableExtra(EXTRA_RESULT_FILES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_chooser_activity);
        Intent intent = getIntent();
        mode = (FileChooserMode) intent.getSerializableExtra(EXTRA_MODE);
        if (mode == null) {
            mode = FileChooserMode.FilesOnly;
        }
        filesSelectable = mode == FileChooserMode.FilesOnly || mode == FileChooserMode.FilesAndDirectories;
        multiSelect = intent.getBooleanExtra(EXTRA_MULTI_SELECT, false);
        folderMode = intent.getBooleanExtra(EXTRA_FOLDER_MODE, false) || mode == FileChooserMode.DirectoriesOnly;
        showHidden = intent.getBooleanExtra(EXTRA_SHOW_HIDDEN, false);
        filenameRegex = intent.getStringExtra(EXTRA_EXTENSIONS);
        if (intent.getBooleanExtra(dropboxKey, false)) {
            providerType = ExportTarget.Dropbox;
        } else if (intent.getBooleanExtra(driveKey, false)) {
            providerType = ExportTarget.Drive;
        } else if (intent.getBooleanExtra(oneDriveKey, false)) {
            providerType = ExportTarget.OneDrive;
        } else if (intent.getBooleanExtra(nextcloudKey, false)) {
            providerType = ExportTarget.Nextcloud;
        }
        startFolder = intent.getParcelableExtra(EXTRA_START_PATH);
        if (startFolder == null) {
            startFolder = new PathParcelable(currentPath != null ? currentPath : DisplayUtils.getStorageRoots(this)[0]);
        }

        String defaultName = intent.getStringExtra(EXTRA_DEFAULT_NAME);
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (title == null && defaultName != null) {
            title = getString(R.string.afc_title_save_as);
        }
        if (title != null) {
            setTitle(title);
        }

        pathView = findViewById(R.id.file_chooser_path);
        nameView = findViewById(R.id.file_chooser_name);
        if (defaultName != null) {
            nameView.setText(defaultName);
        } else {
            nameView.setVisibility(View.GONE);
        }
        folderView = findViewById(R.id.file_chooser_list);
        folderAdapter = new ArrayAdapter<CloudFile>(this, multiSelect ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                CloudFile file = getItem(position);
                view.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
                return view;
            }
        };
        folderView.setAdapter(folderAdapter);
        folderView.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        folderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntryClicked(folderAdapter.getItem(position));
            }
        });
        // In the folder modes a tap opens a folder; holding an entry picks it.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                int position = folderView.pointToPosition((int) e.getX(), (int) e.getY());
                if (position != AdapterView.INVALID_POSITION) {
                    CloudFile file = folderAdapter.getItem(position);
                    if (!file.isFile() || mode == FileChooserMode.FilesAndDirectories) {
                        finishWith(file);
                    }
                }
            }
        });
        folderView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        Button okButton = findViewById(R.id.file_chooser_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        loadFolder(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_PATH, folder);
    }

    public CloudFile getCurrentFolder() {
        return folder;
    }

    /**
     * Shows the folder saved in state, or the start folder when state holds none.
     */
    public void loadFolder(Bundle state) {
        CloudFile saved = state != null ? (CloudFile) state.getParcelable(EXTRA_PATH) : null;
        showFolder(saved != null ? saved : startFolder);
    }

    public void openStorageVolume(StorageVolume volume) {
        File directory = volume.getDirectory();
        if (directory != null) {
            showFolder(new PathParcelable(directory));
        }
    }

    private void showFolder(CloudFile dir) {
        folder = dir;
        currentPath = dir.getAbsolutePath();
        pathView.setText(currentPath);
        folderAdapter.clear();
        folderView.clearChoices();
        File[] children = new File(dir.getAbsolutePath()).listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children, (a, b) -> {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return a.getName().compareToIgnoreCase(b.getName());
        });
        for (File child : children) {
            if (!showHidden && child.getName().startsWith(".")) {
                continue;
            }
            if (child.isDirectory()) {
                folderAdapter.add(new PathParcelable(child));
            } else if (mode != FileChooserMode.DirectoriesOnly && (filenameRegex == null || child.getName().matches(filenameRegex))) {
                folderAdapter.add(new PathParcelable(child));
            }
        }
    }

    private void onEntryClicked(CloudFile file) {
        if (file.isDirectory()) {
            showFolder(file);
        } else if (nameView.getVisibility() == View.VISIBLE) {
            nameView.setText(file.getName());
        } else if (filesSelectable && !multiSelect) {
            finishWith(file);
        }
    }

    private void onOk() {
        if (nameView.getVisibility() == View.VISIBLE) {
            String name = nameView.getText().toString().trim();
            if (name.length() > 0) {
                finishWith(new PathParcelable(new File(folder.getAbsolutePath(), name)));
            }
        } else if (multiSelect) {
            ArrayList<CloudFile> files = new ArrayList<>();
            for (int i = 0; i < folderAdapter.getCount(); i++) {
                if (folderView.isItemChecked(i)) {
                    files.add(folderAdapter.getItem(i));
                }
            }
            if (!files.isEmpty()) {
                finishWith(files);
            }
        } else if (folderMode || !filesSelectable) {
            finishWith(folder);
        }
    }

    private void finishWith(CloudFile file) {
        ArrayList<CloudFile> files = new ArrayList<>();
        files.add(file);
        finishWith(files);
    }

    private void finishWith(ArrayList<CloudFile> files) {
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT_FILES, files);
        data.putExtra(EXTRA_STORAGE_TYPE, providerType.toInt());
        String[] roots = DisplayUtils.getStorageRoots(this);
        String path = files.get(0).getAbsolutePath();
        boolean sdCard = false;
        for (int i = 1; i < roots.length; i++) {
            sdCard |= path.startsWith(roots[i]);
        }
        data.putExtra(EXTRA_SD_CARD, sdCard);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < folderAdapter.getCount(); i++) {
            CloudFile entry = folderAdapter.getItem(i);
            if (entry.isFile()) {
                names.add(entry.getName());
            }
        }
        data.putExtra(EXTRA_SELECTED_FILES, names.toArray(new String[0]));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes up a folder until a storage root is reached, then cancels.
        CloudFile parent = folder != null ? folder.getParentFile() : null;
        if (parent != null) {
            for (String root : DisplayUtils.getStorageRoots(this)) {
                if (folder.getAbsolutePath().startsWith(root + "/")) {
                    showFolder(parent);
                    return;
                }
            }
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /** The bound service that lists the files of the chosen storage; null until it is connected. */
    public ScanConfig fileProvider;
    /** The cloud accounts the chooser can browse, with their signed-in services. */
    public CloudFileManager cloudAccounts;
    /** The document-tree folder a document-provider service lists from. */
    public String storageRoot;
}
