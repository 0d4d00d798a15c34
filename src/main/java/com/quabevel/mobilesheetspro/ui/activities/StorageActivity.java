/*
 * Shows the current storage folder in an editable field and lets the user browse for another
 * through FileChooserActivity. On apply it starts a BackupTask that holds only a weak reference to
 * this screen. useSdCard is worked out from the target path before the task starts.
 * onStorageChanged runs once the new location is stored and reopens the SD card document when the
 * volume tree changed.
 */
package com.quabevel.mobilesheetspro.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.BackupTask;
import unnamed.CloudFile;
import unnamed.DisplayUtils;
import unnamed.DriveConfig;
import unnamed.FileChooserMode;
import unnamed.HostActivity;
import unnamed.PathParcelable;
import unnamed.SheetsApplication;
import unnamed.StorageHandle;
import unnamed.StoragePaths;

/**
 * Moves the library's storage folder: the user picks a new folder and a BackupTask moves the
 * files there and rewrites the stored paths.
 */
public class StorageActivity extends HostActivity {
    /** Request code of the folder chooser this screen starts. */
    public static final int requestCode = 1;

    public SheetsApplication appHolder;
    /** The storage folder the files are moved from. */
    public String basePath;
    public EditText targetPathView;
    public ProgressDialog progressDialog;
    /**
     * Volatile, so a write from one thread is seen at once by reads on another.
     */
    public volatile boolean cancelRequested;
    /** Whether the new folder is on a removable volume, reached through the stored SD card tree. */
    public boolean useSdCard;
    public String sdCardRoot;
    public StorageHandle sdCardFileCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storage_activity);
        appHolder = (SheetsApplication) getApplication();
        basePath = StoragePaths.storageDir;
        targetPathView = findViewById(R.id.storage_path);
        // Starts as the current folder, and the field's text is also the chooser's start path.
        targetPathView.setText(basePath);
        Button browseButton = findViewById(R.id.storage_browse);
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StorageActivity.this, FileChooserActivity.class);
                intent.putExtra(FileChooserActivity.EXTRA_MODE, FileChooserMode.DirectoriesOnly);
                intent.putExtra(FileChooserActivity.EXTRA_START_PATH, new PathParcelable(targetPathView.getText().toString()));
                intent.putExtra(FileChooserActivity.EXTRA_ALLOW_CREATE, true);
                startActivityForResult(intent, requestCode);
            }
        });
        Button applyButton = findViewById(R.id.storage_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String target = targetPathView.getText().toString().trim();
                // An empty or unchanged path closes the screen with nothing moved. The comparison
                // is exact after trimming, so the same folder written with a trailing slash counts
                // as a change.
                if (target.length() == 0 || target.equals(basePath)) {
                    finish();
                    return;
                }
                // Set before the task starts, so the task and onStorageChanged see the same value.
                useSdCard = isOnRemovableVolume(target);
                BackupTask task = new BackupTask();
                // The task holds the screen only weakly, so this reference does not keep a
                // finished screen alive.
                task.activityRef = new WeakReference(StorageActivity.this);
                task.execute();
            }
        });
    }

    private boolean isOnRemovableVolume(String path) {
        String[] roots = DisplayUtils.getStorageRoots(this);
        // Root 0 is skipped, so a path counts as removable only when it starts with a later root;
        // the test is a plain string prefix.
        for (int i = 1; i < roots.length; i++) {
            if (path.startsWith(roots[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int request, int resultCode, Intent data) {
        super.onActivityResult(request, resultCode, data);
        if (request == requestCode && resultCode == RESULT_OK) {
            List files = FileChooserActivity.getSelectedFiles(this, data);
            // Only the first chosen entry is used.
            if (files != null && !files.isEmpty()) {
                targetPathView.setText(((CloudFile) files.get(0)).getAbsolutePath());
            }
        }
    }

    /**
     * Called once the new location is stored. When the files now live on a removable volume whose
     * tree differs from the one used before, the SD card document is opened for the new tree.
     */
    public void onStorageChanged(DriveConfig oldCacheNode, String oldFilesRoot) {
        // Nothing is reopened without useSdCard and a stored sdCardUri. With both, the document is
        // reopened when there was no previous cache node or when the SD root differs from the old
        // files root.
        if (useSdCard && StoragePaths.sdCardUri != null
                && (oldCacheNode == null || !StoragePaths.sdCardRoot.equals(oldFilesRoot))) {
            StoragePaths.sdCardDocument = DriveConfig.resolveDocumentFile(this, StoragePaths.sdCardUri);
        }
    }
}
