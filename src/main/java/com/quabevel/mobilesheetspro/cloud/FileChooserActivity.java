/*
 * Reads the caller's extras once in onCreate into mode flags and a provider type, then connects: a
 * cloud account signs in, the provider service is bound, and the folder loads when the service
 * connects. A tap opens a folder, fills the new-file name, or returns a file. A long press or OK
 * also returns a result. Every result goes through finishWith, which packs the files, the storage
 * type, a removable-volume flag and the names of the listed files. The static currentPath carries
 * the last device folder from one chooser to the next. The field folder is the state that every
 * listing, save and back step reads.
 */
package com.quabevel.mobilesheetspro.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.storage.StorageVolume;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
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
import java.util.regex.Pattern;

import unnamed.ActionRunnable;
import unnamed.AppUtils;
import unnamed.CloudAccount;
import unnamed.CloudFile;
import unnamed.DialogCancelListener;
import unnamed.DriveFile;
import unnamed.OneDriveFile;
import unnamed.ServiceConnectionBridge;
import unnamed.DisplayUtils;
import unnamed.ExportTarget;
import unnamed.FileChooserMode;
import unnamed.HostActivity;
import unnamed.PathParcelable;
import unnamed.BaseFileProvider;
import unnamed.CloudFileManager;

/**
 * Lists the folders and files of a storage location and returns the picked files, the picked
 * folder, or a new file name in a folder, as the starting intent's extras ask. The storage is
 * this device or a cloud account (CloudFileManager): a cloud account signs in first, then the
 * storage's file-provider service is bound and lists the folders.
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

    /**
     * Stays Local unless one of the four service extras is set; it also picks the file type made
     * for a new cloud file and is returned as EXTRA_STORAGE_TYPE.
     */
    public ExportTarget providerType = ExportTarget.Local;
    /** The name typed for a new file, kept while the file is created. */
    public String newFileName;
    /**
     * True only in FilesOnly and FilesAndDirectories; a tap on a file returns it only then.
     */
    public boolean filesSelectable;
    public GestureDetector gestureDetector;
    public ListView folderView;
    public ArrayAdapter<CloudFile> folderAdapter;

    private FileChooserMode mode;
    private boolean multiSelect;
    private boolean folderMode;
    private boolean showHidden;
    /**
     * Null when the caller gave no pattern, and then every file is listed.
     */
    private String filenameRegex;
    private CloudFile startFolder;
    /**
     * The folder being listed. It is saved in state and is the base of new-file paths and of the
     * folder-mode result. It is compared by identity to drop a late cloud listing.
     */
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
        // A result intent without the extra also gives null, as getSerializableExtra does for a
        // missing key.
        return (List) data.getSerializableExtra(EXTRA_RESULT_FILES);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_chooser_activity);
        Intent intent = getIntent();
        // An intent without a mode behaves as a plain single-file picker.
        mode = (FileChooserMode) intent.getSerializableExtra(EXTRA_MODE);
        if (mode == null) {
            mode = FileChooserMode.FilesOnly;
        }
        filesSelectable = mode == FileChooserMode.FilesOnly || mode == FileChooserMode.FilesAndDirectories;
        multiSelect = intent.getBooleanExtra(EXTRA_MULTI_SELECT, false);
        // DirectoriesOnly implies folder mode even without the flag, so OK returns the folder
        // shown.
        folderMode = intent.getBooleanExtra(EXTRA_FOLDER_MODE, false) || mode == FileChooserMode.DirectoriesOnly;
        showHidden = intent.getBooleanExtra(EXTRA_SHOW_HIDDEN, false);
        filenameRegex = intent.getStringExtra(EXTRA_EXTENSIONS);
        cloudEnabled = intent.getBooleanExtra(EXTRA_CLOUD_ENABLED, false);
        // Only the first key set counts, checked in the order Dropbox, Drive, OneDrive, Nextcloud;
        // with none the device storage is browsed.
        if (intent.getBooleanExtra(dropboxKey, false)) {
            providerType = ExportTarget.Dropbox;
        } else if (intent.getBooleanExtra(driveKey, false)) {
            providerType = ExportTarget.Drive;
        } else if (intent.getBooleanExtra(oneDriveKey, false)) {
            providerType = ExportTarget.OneDrive;
        } else if (intent.getBooleanExtra(nextcloudKey, false)) {
            providerType = ExportTarget.Nextcloud;
        }
        cloudAccounts = new CloudFileManager(this, providerType);
        startFolder = intent.getParcelableExtra(EXTRA_START_PATH);
        // A cloud storage opened without a folder starts at its root, known once it is bound.
        if (startFolder == null && cloudAccounts.isLocalOnly()) {
            // A device chooser with no start folder reopens the last device folder shown, or else
            // the first storage root.
            startFolder = new PathParcelable(currentPath != null ? currentPath : DisplayUtils.getStorageRoots(this)[0]);
        }

        String defaultName = intent.getStringExtra(EXTRA_DEFAULT_NAME);
        String title = intent.getStringExtra(EXTRA_TITLE);
        // A default name means a save, so the save-as title is used unless the caller gave a
        // title.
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
            // The name field's visibility is the switch that taps and OK read later: visible means
            // the chooser is asking for a name to save under.
            nameView.setVisibility(View.GONE);
        }
        folderView = findViewById(R.id.file_chooser_list);
        // In multi-select each row has a check mark, and a tap toggles it rather than returning.
        folderAdapter = new ArrayAdapter<CloudFile>(this, multiSelect ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                CloudFile file = getItem(position);
                // Folders show with a trailing slash, e.g. "Scores/", files with their bare name.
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
                // Turns the touch point into the row under it; INVALID_POSITION means the press
                // was between or below rows.
                int position = folderView.pointToPosition((int) e.getX(), (int) e.getY());
                if (position != AdapterView.INVALID_POSITION) {
                    CloudFile file = folderAdapter.getItem(position);
                    // A folder is returned in DirectoriesOnly or FilesAndDirectories, and a file
                    // only in FilesAndDirectories. In FilesOnly a long press does nothing. For
                    // example, a file held in DirectoriesOnly fails both tests and is ignored.
                    if ((!file.isFile() && mode != FileChooserMode.FilesOnly) || mode == FileChooserMode.FilesAndDirectories) {
                        finishWith(file);
                    }
                }
            }
        });
        // If the detector returns true, the touch is consumed before the list's own click handling
        // sees it.
        folderView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        Button okButton = findViewById(R.id.file_chooser_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOk();
            }
        });
        // Runs last, so the path and list views exist before any folder can load.
        connect(savedInstanceState);
    }

    /**
     * A cloud account signs in first (a failed or cancelled sign-in closes the chooser, as its
     * "Connecting" dialog's cancel does); then the storage's file provider is bound.
     */
    private void connect(final Bundle state) {
        // Device storage needs no sign-in and binds at once.
        if (cloudAccounts.isLocalOnly()) {
            bindProvider(state);
            return;
        }
        String label = cloudAccounts.provider.title;
        final ProgressDialog dialog = ProgressDialog.show(this, label, getString(R.string.initiating_cloud_connection, label), true, true, new DialogCancelListener(this, 11));
        // Stops an outside tap from cancelling the dialog and so closing the chooser.
        dialog.setCanceledOnTouchOutside(false);
        try {
            cloudAccounts.authenticate(success -> {
                if (success) {
                    // Dismissed rather than cancelled, so the cancel listener does not fire and
                    // the chooser stays open.
                    AppUtils.dismissDialogSafely(dialog);
                    bindProvider(state);
                } else {
                    // Cancel, not dismiss, so the dialog's cancel listener closes the chooser.
                    dialog.cancel();
                }
            });
        } catch (Exception e) {
            // An exception thrown by authenticate itself is treated like a failed sign-in.
            dialog.cancel();
        }
    }

    /** Binds the storage's file-provider service; once it is connected the folder loads (ActionRunnable kind 22). */
    private void bindProvider(final Bundle state) {
        // Each connection callback goes to the bridge first. The folder load, passed the saved
        // state so a recreated chooser reopens its folder, runs only after the connect callback.
        final ServiceConnectionBridge bridge = new ServiceConnectionBridge(this, 0);
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bridge.onServiceConnected(name, binder);
                new ActionRunnable(22, FileChooserActivity.this, state).run();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                bridge.onServiceDisconnected(name);
            }
        };
        // BIND_AUTO_CREATE starts the provider service if needed; the connection kept in the field
        // is what onDestroy unbinds.
        bindService(new Intent(this, cloudAccounts.provider.providerClass), connection, BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        // Null when nothing was bound, e.g. a cloud sign-in that never succeeded; cleared so a
        // second call cannot unbind twice.
        if (connection != null) {
            unbindService(connection);
            connection = null;
        }
        super.onDestroy();
    }

    /** The cloud account's sign-in screens (account pick, consent, Play services) answer here. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed on only once the account's service has started; otherwise it is
        // dropped.
        if (cloudAccounts != null && cloudAccounts.service != null && cloudAccounts.service.isStarted()) {
            cloudAccounts.service.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** With cloud browsing allowed, the menu offers this device and each enabled cloud account. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (cloudEnabled) {
            for (Object item : CloudFileManager.enabledProviders) {
                CloudAccount account = (CloudAccount) item;
                // Skips the storage already shown. An account is listed only if it has a menuId or
                // is the device storage. Its item id is the menuId, or abId when menuId is 0.
                if (account.type != providerType && (account.menuId != 0 || account == CloudFileManager.localProvider)) {
                    menu.add(Menu.NONE, account.menuId != 0 ? account.menuId : account.abId, Menu.NONE, account.title).setIcon(account.iconId);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /** A storage picked in the menu opens the chooser on it, at its root; its answer goes to the caller. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        for (Object entry : CloudFileManager.enabledProviders) {
            CloudAccount account = (CloudAccount) entry;
            // Matches the item id with the same menuId-or-abId rule the menu was built with.
            if (item.getItemId() == (account.menuId != 0 ? account.menuId : account.abId)) {
                // A copy of the starting intent keeps the mode, title, filters and name. The start
                // folder and every service key are removed, so only the picked account's key can
                // be set.
                Intent intent = new Intent(getIntent());
                intent.removeExtra(EXTRA_START_PATH);
                intent.removeExtra(dropboxKey);
                intent.removeExtra(driveKey);
                intent.removeExtra(oneDriveKey);
                intent.removeExtra(nextcloudKey);
                // With no chooserKey every service key stays unset, and the new chooser browses
                // the device storage.
                if (account.chooserKey != null) {
                    intent.putExtra(account.chooserKey, true);
                }
                // FORWARD_RESULT hands this chooser's result slot to the new one, so this one
                // finishes without setting a result.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The folder may still be null before the first listing; loadFolder then falls back to the
        // start folder.
        outState.putParcelable(EXTRA_PATH, folder);
    }

    public CloudFile getCurrentFolder() {
        return folder;
    }

    /**
     * Shows the folder saved in state, or the start folder when state holds none.
     */
    public void loadFolder(Bundle state) {
        // The order of choice is the saved folder, then the start folder, then the cloud manager's
        // root, then the provider's root.
        CloudFile saved = state != null ? (CloudFile) state.getParcelable(EXTRA_PATH) : null;
        CloudFile start = saved != null ? saved : startFolder;
        if (start == null) {
            start = cloudAccounts.getRootFile();
            if (start == null && fileProvider != null) {
                start = fileProvider.getRoot();
            }
        }
        // With no folder found anywhere, the list stays empty.
        if (start != null) {
            showFolder(start);
        }
    }

    public void openStorageVolume(StorageVolume volume) {
        // A volume that gives no directory is ignored.
        File directory = volume.getDirectory();
        if (directory != null) {
            showFolder(new PathParcelable(directory));
        }
    }

    /**
     * Lists a folder through the storage's file provider: folders first, files as the mode and
     * the name pattern allow. A cloud folder is loaded (CloudFileManager.prepareFile) and listed
     * off the main thread.
     */
    private void showFolder(final CloudFile dir) {
        // Set before listing starts, so a background listing can be checked against it when it
        // returns.
        folder = dir;
        if (cloudAccounts.isLocalOnly()) {
            // Only device paths are remembered, since currentPath is where the next device chooser
            // opens.
            currentPath = dir.getAbsolutePath();
        }
        pathView.setText(dir.getAbsolutePath());
        folderAdapter.clear();
        // Choices are kept by row position, so they are cleared with the rows.
        folderView.clearChoices();
        // Read once into a local, so the worker thread uses the provider present when this listing
        // began.
        final BaseFileProvider provider = fileProvider;
        // Before the provider is connected, the path shows and the list stays empty.
        if (provider == null) {
            return;
        }
        // FilesOnly is widened to FilesAndDirectories for listing, so folders still appear to
        // navigate into; other modes pass as they are.
        provider.fileFilter = mode == FileChooserMode.FilesOnly ? FileChooserMode.FilesAndDirectories : mode;
        provider.setPattern(filenameRegex != null ? Pattern.compile(filenameRegex) : null);
        if (cloudAccounts.isLocalOnly()) {
            // Device folders are listed at once on the main thread.
            addEntries(provider.listChildren(dir, null));
            return;
        }
        new Thread(() -> {
            List children = null;
            try {
                // A false prepareFile or an exception both leave children null, and the list stays
                // empty.
                if (cloudAccounts.prepareFile(this, dir)) {
                    children = provider.listChildren(dir, null);
                }
            } catch (Exception e) {
                children = null;
            }
            final List entries = children;
            runOnUiThread(() -> {
                // Drops a listing for a folder the user has already left. For example, open A then
                // quickly B: A's late result is ignored because folder is now B.
                if (folder == dir) {
                    addEntries(entries);
                }
            });
        }).start();
    }

    private void addEntries(List children) {
        if (children == null) {
            return;
        }
        for (Object entry : children) {
            CloudFile child = (CloudFile) entry;
            // Names starting with a dot, e.g. ".thumbs", are skipped unless show-hidden was asked
            // for.
            if (showHidden || !child.getName().startsWith(".")) {
                folderAdapter.add(child);
            }
        }
    }

    private void onEntryClicked(CloudFile file) {
        // A folder tap opens the folder. In a save, a file tap copies its name into the field.
        // Otherwise only a single-select file chooser returns the file, and in multi-select the
        // tap just toggles the check.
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
            // The name is trimmed, so a name of only spaces counts as empty and OK does nothing.
            if (name.length() > 0 && cloudAccounts.isLocalOnly()) {
                // On the device a new name becomes a path in the shown folder at once, with no
                // lookup.
                finishWith(new PathParcelable(new File(folder.getAbsolutePath(), name)));
            } else if (name.length() > 0 && folder != null) {
                // In a cloud folder the file of that name is looked up; a new one is made when
                // there is none.
                final CloudFile dir = folder;
                new Thread(() -> {
                    CloudFile existing = null;
                    try {
                        // The lookup runs off the main thread. OneDrive folders pass their driveId
                        // and other folders pass an empty string. Any exception counts as no file
                        // found.
                        existing = cloudAccounts.findChildFile(name, dir.getAbsolutePath(), dir instanceof OneDriveFile ? ((OneDriveFile) dir).driveId : "");
                    } catch (Exception e) {
                        existing = null;
                    }
                    // An existing file of that name is returned as it is. Otherwise a new file of
                    // the provider's type is made at the folder path plus "/" plus the name, e.g.
                    // "/Scores" and "set.pdf" give "/Scores/set.pdf".
                    CloudFile created = existing != null ? existing : CloudFileManager.createFileForType(providerType, dir.getAbsolutePath() + "/" + name);
                    // Drive and OneDrive name files by id: the new file keeps its name and folder.
                    if (existing == null && created instanceof DriveFile) {
                        ((DriveFile) created).name = name;
                        ((DriveFile) created).parentId = dir.getAbsolutePath();
                    } else if (existing == null && created instanceof OneDriveFile) {
                        ((OneDriveFile) created).name = name;
                        ((OneDriveFile) created).parentId = dir.getAbsolutePath();
                    }
                    final CloudFile file = created;
                    // The result is set on the main thread, as finishWith touches the list and
                    // finishes the activity.
                    runOnUiThread(() -> finishWith(file));
                }).start();
            }
        } else if (multiSelect) {
            // Checked rows are collected in list order.
            ArrayList<CloudFile> files = new ArrayList<>();
            for (int i = 0; i < folderAdapter.getCount(); i++) {
                if (folderView.isItemChecked(i)) {
                    files.add(folderAdapter.getItem(i));
                }
            }
            // With nothing checked, OK does nothing.
            if (!files.isEmpty()) {
                finishWith(files);
            }
        } else if (folderMode || !filesSelectable) {
            // Reached only with no name field and no multi-select. The folder shown is returned in
            // folder mode or DirectoriesOnly, and a FilesOnly single picker ignores OK.
            finishWith(folder);
        }
    }

    private void finishWith(CloudFile file) {
        ArrayList<CloudFile> files = new ArrayList<>();
        // A single file is wrapped in a one-item list, so every result has the same shape.
        files.add(file);
        finishWith(files);
    }

    private void finishWith(ArrayList<CloudFile> files) {
        Intent data = new Intent();
        data.putExtra(EXTRA_RESULT_FILES, files);
        data.putExtra(EXTRA_STORAGE_TYPE, providerType.toInt());
        // Root 0 counts as the main storage and any later root as removable. Only the first
        // result's path decides. For example, with roots "/storage/emulated/0" and "/mnt/sd", the
        // path "/mnt/sd/a.pdf" sets the flag.
        String[] roots = DisplayUtils.getStorageRoots(this);
        String path = files.get(0).getAbsolutePath();
        boolean sdCard = false;
        for (int i = 1; i < roots.length; i++) {
            sdCard |= path.startsWith(roots[i]);
        }
        data.putExtra(EXTRA_SD_CARD, sdCard);
        ArrayList<String> names = new ArrayList<>();
        // Every file row now listed goes in, picked or not; folder rows are left out.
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
        // Cloud folders go up whenever a parent exists.
        if (parent != null) {
            if (!cloudAccounts.isLocalOnly()) {
                showFolder(parent);
                return;
            }
            // A device folder goes up only while it is strictly under a storage root. With root
            // "/storage/emulated/0", back from ".../0/Music" shows the root. Back from the root
            // itself cancels, since the root does not start with root + "/".
            for (String root : DisplayUtils.getStorageRoots(this)) {
                if (folder.getAbsolutePath().startsWith(root + "/")) {
                    showFolder(parent);
                    return;
                }
            }
        }
        // Cancel is set before super finishes the activity.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /** The bound service that lists the files of the chosen storage; null until it is connected. */
    public BaseFileProvider fileProvider;
    /** The cloud accounts the chooser can browse, with their signed-in services. */
    public CloudFileManager cloudAccounts;
    /** The document-tree folder a document-provider service lists from. */
    public String storageRoot;
    /** The Drive-only menu item, shown while Drive is browsed; this chooser's menu has none. */
    public MenuItem driveMenuItem;
    /** Whether the menu offers the cloud accounts (EXTRA_CLOUD_ENABLED). */
    public boolean cloudEnabled;
    /**
     * Set only by bindProvider; null means there is nothing to unbind.
     */
    private ServiceConnection connection;
}
