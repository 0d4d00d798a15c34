/*
 * Imports every matching file of a folder. The start button checks that the typed path is a folder
 * and calls startImport, which gathers files with collectFiles and feeds them one at a time to an
 * ImportHelper on a background thread. Progress is posted to the UI thread after each file.
 * onImportFinished runs on the UI thread once the loop ends, whether the files ran out or the
 * import was cancelled. The cancelled flag, shared between that thread and the UI, is checked
 * before each file.
 */
package com.quabevel.mobilesheetspro.ui.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ActionCallback;
import unnamed.AppUtils;
import unnamed.DialogBuilder;
import unnamed.DialogCancelListener;
import unnamed.DialogParams;
import unnamed.FileEntry;
import unnamed.HostActivity;
import unnamed.ImportHelper;
import unnamed.ScanSession;
import unnamed.SheetsApplication;
import unnamed.StoragePaths;

/**
 * Batch import screen, opened from the library for result under REQUEST_CODE: every song file of
 * a folder (and, when asked, of its subfolders) becomes a song, files differing only in a trailing
 * page number joining one song. It reports through its result whether collections changed, and a
 * cancel sets cancelled (the running import stops at its next file).
 */
public class BatchImportActivity extends HostActivity {
    public static final int REQUEST_CODE = 116;
    // State of the import the screen shows; read by the format button's touch handler.
    public static int sState;
    /**
     * Every subfolder walked by the last collectFiles run, in walk order.
     */
    public ArrayList subDirectories = new ArrayList();
    public boolean isSubDir;
    public boolean cancelled;
    public boolean collectionsChanged;
    /** Opened for audio files (the extra batch_import_audio): those are not song files and are not taken. */
    public boolean audioMode;
    public ImportHelper importer;
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_import_activity);
        setTitle(R.string.batch_import_title);
        this.audioMode = getIntent().getBooleanExtra("batch_import_audio", false);
        final EditText folderField = findViewById(R.id.batchImportFolder);
        // The field starts at the app's storage folder.
        folderField.setText(StoragePaths.storageDir);
        final CheckBox subDirsBox = findViewById(R.id.batchImportSubdirs);
        findViewById(R.id.batchImportStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File folder = new File(folderField.getText().toString().trim());
                if (!folder.isDirectory()) {
                    AppUtils.showMessageDialog(BatchImportActivity.this, getString(R.string.batch_import_no_folder, folder.getPath()), null);
                    return;
                }
                isSubDir = subDirsBox.isChecked();
                startImport(folder);
            }
        });
    }

    /** Lists the folder's files (subfolders first walked when isSubDir), in name order. */
    public final void collectFiles(File folder, ArrayList files) {
        // listFiles gives null for an unreadable folder or an I/O error, which is treated as an
        // empty folder.
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        // Sorted by path, so within a folder the names come in order, and each subfolder is walked
        // at its sorted place among the files.
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                if (this.isSubDir) {
                    this.subDirectories.add(child.getAbsolutePath());
                    collectFiles(child, files);
                }
            } else {
                int type = FileEntry.getFileType(child.getName());
                // A negative type is never taken. Type 6 files are taken only in audioMode and
                // every other type only outside it, so type 6 with audioMode false is skipped.
                if (type >= 0 && (type == 6) == this.audioMode) {
                    files.add(child);
                }
            }
        }
    }

    /** Imports the folder's files on a thread behind a progress dialog; a summary follows. */
    public final void startImport(File folder) {
        final ArrayList files = new ArrayList();
        // Cleared before the walk, so folders from an earlier run are not kept.
        this.subDirectories.clear();
        collectFiles(folder, files);
        this.cancelled = false;
        this.importer = new ImportHelper(null, this, (SheetsApplication) getApplication(), 0, false, false);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle(getString(R.string.batch_import_title));
        // The bar's maximum is the file count, and each finished file sets the progress to its
        // 1-based count.
        this.progressDialog.setMax(files.size());
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.progressDialog.setOnCancelListener(new DialogCancelListener(this, 3));
        this.progressDialog.show();
        new Thread(() -> {
            ScanSession session = new ScanSession();
            // Checked before each file only, so a file already being imported is finished before
            // the loop stops.
            for (int i = 0; i < files.size() && !this.cancelled; i++) {
                this.importer.importFile((File) files.get(i), session, null);
                // Copied to a final local, so the posted lambda shows this file's count and not a
                // later value of i.
                final int done = i + 1;
                runOnUiThread(() -> this.progressDialog.setProgress(done));
            }
            // Called after the loop even when the import was cancelled.
            this.importer.flushPending(session);
            runOnUiThread(this::onImportFinished);
        }).start();
    }

    /** Says how many songs came in (and what failed); closing it returns to the library. */
    public final void onImportFinished() {
        // The dialog is dismissed first in every case, even when no summary follows.
        AppUtils.dismissDialogSafely(this.progressDialog);
        // A cancelled import has said so already (DialogCancelListener 3).
        if (isFinishing() || this.cancelled) {
            return;
        }
        // The number shown is the size of importer.duplicates.
        StringBuilder message = new StringBuilder(getString(R.string.batch_import_done, this.importer.duplicates.size()));
        if (this.importer.logBuilder.length() > 0) {
            message.append("\n\n").append(this.importer.logBuilder);
        }
        DialogBuilder builder = AppUtils.createAlertDialogBuilder(this);
        DialogParams params = (DialogParams) builder.target;
        params.message = message.toString();
        params.dismissListener = new ActionCallback(this, 1);
        builder.setPositiveButtonText(getString(R.string.okText), null);
        builder.show();
    }
}
