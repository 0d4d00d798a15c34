/*
 * Lets the user pick a backup through the system content chooser, checks its header, asks for a
 * restore mode, and then restores on a worker thread. openBackup builds the BackupArchiveRestorer
 * and keeps the opened stream in backupStream. performRestore later runs that same restorer, so a
 * successful openBackup must come first. closeBackup runs either after the restore or as soon as
 * the header is refused. The restorer reports through the listener methods below, most of which
 * post their work to the UI thread. onRestoreFinished then clears the progress dialog and shows
 * the outcome.
 */
package com.quabevel.mobilesheetspro.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AppUtils;
import unnamed.BackupArchiveRestorer;
import unnamed.DialogBuilder;
import unnamed.DialogCancelListener;
import unnamed.DialogParams;
import unnamed.ExportTarget;
import unnamed.HostActivity;
import unnamed.HostActivity2;
import unnamed.PreferencesProvider;
import unnamed.ProgressDialogView;
import unnamed.RestoreActivityTask;
import unnamed.RestoreDialogListener;
import unnamed.SheetsApplication;
import unnamed.StoragePaths;

/**
 * Restores the library from a backup file (.msb). The backup is chosen from a source (local
 * storage or a cloud account); the last backup's folder is where choosing starts. The restore
 * itself (BackupArchiveRestorer) runs on its own thread and reports here.
 */
public class RestoreActivity extends HostActivity implements BackupArchiveRestorer.ProgressListener {
    public static final int REQUEST_CODE = 117;
    /** The system picker's result: the backup file chosen. */
    public static final int PICK_BACKUP_REQUEST = 800;
    /** The storage tree granted when the library's storage folder can't be written. */
    public static final int STORAGE_TREE_REQUEST = 801;

    /** How far the restore has come: the restored library's song count. */
    public static final class RestoreState {
        /**
         * Written on the restore thread in onDatabaseReady and read on the UI thread by
         * setSongProgress to build the song counter line.
         */
        public int totalCount;
    }

    // Path and source of the backup last made or chosen; empty when there is none.
    public String backupPath = "";
    public ExportTarget backupSource = ExportTarget.Local;
    public boolean delegateReady = false;
    public boolean stateChanged = false;
    // Shows how far the restore has come; its maximum is the backup's song count.
    public ProgressDialogView progressDialog = null;
    public final RestoreState restoreState = new RestoreState();
    /**
     * Bound to the main looper, so tasks posted from onResume run on the UI thread after onResume
     * has returned.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public SheetsApplication hostState;
    public BackupArchiveRestorer restorer;
    /**
     * Opened in openBackup and left open while the mode dialog shows, until closeBackup closes it
     * and sets it to null.
     */
    public InputStream backupStream;
    /** The restore mode chosen (BackupArchiveRestorer.readHeader): 0 files back to their paths, 1 into the storage folder. */
    public int restoreMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hostState = (SheetsApplication) getApplication();
        setContentView(R.layout.restore_activity);
        setTitle(R.string.restore_title);
        // The stored path is only shown; picking a file replaces it.
        this.backupPath = AppUtils.getPreferenceString(PreferencesProvider.getPreferences(this), "lastBackupPath", "");
        ((TextView) findViewById(R.id.restoreBackupPath)).setText(this.backupPath);
        findViewById(R.id.restoreSelectBackup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any file type can be picked. A file that is not a backup is caught by the header
                // check in openBackup.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                AppUtils.addFileChooserExtras(intent);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_backup)), PICK_BACKUP_REQUEST);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted rather than run directly, so the task runs after the resume completes.
        this.handler.post(new RestoreActivityTask(this, 0));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_BACKUP_REQUEST) {
            // A cancelled picker, or a result without a Uri, leaves the screen as it was.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                openBackup(data.getData());
            }
        } else if (requestCode == STORAGE_TREE_REQUEST) {
            // The waiting restore goes on: with the granted folder, or without it when cancelled.
            this.restorer.onStorageUriPicked(this, resultCode == Activity.RESULT_OK ? data : null);
        }
    }

    /** Reads the chosen file's header; a backup is offered for restoring, anything else refused. */
    public final void openBackup(Uri uri) {
        // Some Uris have no path; the full Uri string is shown for those.
        this.backupPath = uri.getPath() != null ? uri.getPath() : uri.toString();
        ((TextView) findViewById(R.id.restoreBackupPath)).setText(this.backupPath);
        // -1 means the size is unknown. The provider's SIZE column is tried first.
        long size = -1L;
        try (Cursor cursor = getContentResolver().query(uri, new String[] {OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                size = cursor.getLong(0);
            }
        } catch (Exception e) {
            // the size stays unknown: the restore reads to the end
        }
        // Also covers a provider that reported 0. For a file: Uri the file's length is read
        // directly; a missing file gives 0, which still counts as unknown.
        if (size <= 0L && "file".equals(uri.getScheme())) {
            size = new java.io.File(uri.getPath()).length();
        }
        // A new restorer is made for each pick, so picking again starts over. It is built before
        // the stream opens because readHeader belongs to it.
        this.restorer = new BackupArchiveRestorer(this, this.hostState, this);
        boolean valid;
        try {
            this.backupStream = getContentResolver().openInputStream(uri);
            // Any exception while opening the stream or reading the header counts as an invalid
            // backup.
            DataInputStream in = new DataInputStream(new BufferedInputStream(this.backupStream, 65536));
            // A size of 0 or less is passed as -1, the unknown value.
            valid = this.restorer.readHeader(in, 0, StoragePaths.createSubdirs, true, size > 0L ? size : -1L, true);
        } catch (Exception e) {
            valid = false;
        }
        // A refused file is closed at once, so no stream is left open while the message shows.
        if (!valid) {
            closeBackup();
            AppUtils.showMessageDialog(this, getString(R.string.invalid_backup), null);
            return;
        }
        // The restore mode is chosen, then the replacement confirmed (RestoreDialogListener).
        DialogBuilder builder = AppUtils.createAlertDialogBuilder(this);
        DialogParams params = (DialogParams) builder.target;
        params.title = getString(R.string.restore_mode_title);
        params.items = getResources().getStringArray(R.array.restore_mode_entries);
        params.itemClickListener = new RestoreDialogListener(this, 1);
        params.onCancelListener = new DialogCancelListener(this, 27);
        builder.show();
    }

    /** Runs the restore of the opened backup on its own thread, showing its progress. */
    public final void performRestore() {
        // restoreMode is set by the mode dialog before this runs. It is copied into the restorer
        // just before the thread starts.
        this.restorer.mode = this.restoreMode;
        this.progressDialog = ProgressDialogView.newInstance(this, getString(R.string.restoring_library),
                getString(R.string.updating_database), null);
        // The dialog cannot be cancelled, so it stays until onRestoreFinished dismisses it.
        this.progressDialog.setCancelable(false);
        registerDialog(this.progressDialog);
        // This window flag is set for the length of the restore and cleared first thing in
        // onRestoreFinished.
        getWindow().addFlags(128);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    result = restorer.restoreBackup();
                } catch (IOException e) {
                    showError(e.toString());
                    result = -1;
                }
                // The stream is closed on the worker before the result is posted, on both the
                // success path and the error path.
                closeBackup();
                final int finalResult = result;
                // The result goes back to the UI thread because onRestoreFinished changes the
                // window and shows dialogs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRestoreFinished(finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Accepts a null stream and always clears the field, so a second call does nothing.
     */
    private void closeBackup() {
        try {
            if (this.backupStream != null) {
                this.backupStream.close();
            }
        } catch (IOException e) {
            // nothing more to read
        }
        this.backupStream = null;
    }

    /** 1 is a finished restore; -5 a cancelled one; anything else failed. */
    public final void onRestoreFinished(int result) {
        // The flag and the dialog are cleared before the isFinishing check, so they are released
        // even while the screen is closing.
        getWindow().clearFlags(128);
        AppUtils.dismissDialogSafely(this.progressDialog);
        if (isFinishing()) {
            return;
        }
        // A cancelled restore closes the screen with no message and without setting RESULT_OK.
        if (result == -5) {
            finish();
            return;
        }
        if (result != 1) {
            AppUtils.showMessageDialog(this, getString(R.string.restore_failed), null);
            return;
        }
        // The main screen's lists show the restored library.
        if (this.hostState.activity instanceof HostActivity2) {
            ((HostActivity2) this.hostState.activity).songController.markPagesForReload();
        }
        // RESULT_OK is set only after a finished restore. The message depends on
        // restorer.corrupted, and RestoreDialogListener handles its dismissal.
        setResult(Activity.RESULT_OK);
        AppUtils.showMessageDialog(this, getString(this.restorer.corrupted ? R.string.restore_corrupted : R.string.restore_complete),
                new RestoreDialogListener(this, 0));
    }

    @Override
    public void showError(final String message) {
        // Called from the restore thread, so the dialog is shown on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.showMessageDialog(RestoreActivity.this, message, null);
            }
        });
    }

    @Override
    public void setSongProgress(final int songIndex) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check covers reports that arrive before performRestore has created the
                // dialog.
                if (progressDialog != null) {
                    // For example, songIndex 3 with totalCount 40 fills restoring_song with 3 and
                    // 40 and moves the bar to 3.
                    progressDialog.setLine1Text(getString(R.string.restoring_song, songIndex, restoreState.totalCount));
                    progressDialog.updateProgress(songIndex);
                }
            }
        });
    }

    @Override
    public void showStatus(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.setLine1Text(status);
                }
            }
        });
    }

    @Override
    public void onCorrupted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    // Only the second line changes, so the status on the first line stays visible.
                    // The final message checks restorer.corrupted separately.
                    progressDialog.setLine2Text(getString(R.string.restore_corrupted));
                }
            }
        });
    }

    @Override
    public void promptStorage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The chosen tree comes back in onActivityResult under STORAGE_TREE_REQUEST, which
                // hands it to the waiting restorer.
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), STORAGE_TREE_REQUEST);
            }
        });
    }

    @Override
    public void onDatabaseReady() {
        // totalCount is set before the task is posted, so the song counter uses the restored
        // library's count from then on.
        this.restoreState.totalCount = this.restorer.libraryCount;
        runOnUiThread(new RestoreActivityTask(this, 2));
    }
}
