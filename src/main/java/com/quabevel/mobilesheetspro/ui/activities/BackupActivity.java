/*
 * Backs up the library. onCreate proposes a dated file path in the folder of the previous backup,
 * and the start button hands the typed path to a BackupTask. The task calls writeBackupData to
 * stream the archive, checking cancelled between songs, and posts result codes to handler, which
 * passes them on the main looper to onBackupMessage. On success, the time, the file name and, for
 * local backups, the folder are saved to preferences, so the next backup is proposed in the same
 * folder.
 */
package com.quabevel.mobilesheetspro.ui.activities;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import unnamed.AppUtils;
import unnamed.AudioFile;
import unnamed.BackupTask;
import unnamed.ChainState;
import unnamed.DriveConfig;
import unnamed.ExportTarget;
import unnamed.HostActivity;
import unnamed.LocaleSettings;
import unnamed.PdfDocumentState;
import unnamed.PreferencesProvider;
import unnamed.ProgressDialogView;
import unnamed.SheetsApplication;
import unnamed.Song;
import unnamed.SongFileUtils;
import unnamed.StoragePaths;

/**
 * Library backup screen. A BackupTask writes the backup through writeBackupData to filePath on
 * the chosen provider (or to contentUri), uploading it afterwards for cloud providers. The task
 * reports through handler: -1 the backup is done, -3 it ran out of memory, -5 the upload starts.
 */
public class BackupActivity extends HostActivity {
    public static final int REQUEST_CODE = 119;
    /** Marks the start of each song's entries, so a reader can find its place after bad data. */
    public static final long SONG_MARKER = 1287706427353294236L;
    /** Backup format 3: preferences, the database, then each song's files. */
    public static final int FORMAT_MAGIC = 1234567893;

    public SheetsApplication hostState;
    /**
     * Bound to the main looper, so messages sent from the task's thread are handled on the UI
     * thread, where dialogs can be shown.
     */
    public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return onBackupMessage(msg.what);
        }
    });
    public ProgressDialogView progressDialog;
    public ChainState uploadTask;
    public ChainState chainState;
    public ExportTarget providerType = ExportTarget.Local;
    public String filePath = "";
    public String remotePath = "";
    /**
     * When the task fills this in, it takes the place of filePath in the success message and in
     * the saved name.
     */
    public String outputPath = "";
    public boolean contentUriMode;
    public Uri contentUri;
    public boolean hasTreeUri;
    public boolean encrypted;
    public DriveConfig cipherPassword;
    public String cipherSalt;
    public boolean useSdCard;
    /**
     * Checked before each song by writeBackupData, and reset to false at each start.
     */
    public boolean cancelled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hostState = (SheetsApplication) getApplication();
        setContentView(R.layout.backup_activity);
        setTitle(R.string.backup_title);
        // The backup goes to the folder of the last one (the storage folder at first), under a dated name.
        SharedPreferences prefs = PreferencesProvider.getPreferences(this);
        String folder = AppUtils.getStringPref(prefs, "lastBackupPath", "");
        // A missing or empty saved folder falls back to the storage folder.
        if (folder == null || folder.length() == 0) {
            folder = StoragePaths.storageDir;
        }
        // With the yyyy-MM-dd pattern, names sort by day; two backups on one day are proposed the
        // same name.
        String name = "backup_" + new SimpleDateFormat("yyyy-MM-dd", LocaleSettings.getLocale()).format(new Date()) + ".msb";
        final EditText pathField = findViewById(R.id.backupFilePath);
        pathField.setText(new File(folder, name).getAbsolutePath());
        findViewById(R.id.backupStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filePath = pathField.getText().toString().trim();
                // A blank field does nothing and shows no message.
                if (filePath.length() == 0) {
                    return;
                }
                // Cleared before the task starts, so a cancel from an earlier run does not stop
                // this one.
                cancelled = false;
                new BackupTask(BackupActivity.this).execute();
            }
        });
    }

    /** The task's messages: a finished backup is recorded (the reminder counts from it) and said. */
    public final boolean onBackupMessage(int what) {
        switch (what) {
            case -1: {
                // outputPath is used when the task filled it in; otherwise the typed filePath is
                // reported.
                File file = new File(this.outputPath.length() > 0 ? this.outputPath : this.filePath);
                // The same timestamp is kept in LocaleSettings and saved, so memory and
                // preferences agree.
                LocaleSettings.lastSyncTime = System.currentTimeMillis();
                LocaleSettings.currentFolder = file.getName();
                SharedPreferences.Editor editor = PreferencesProvider.getPreferences(this).edit();
                editor.putLong("last_backup_time", LocaleSettings.lastSyncTime);
                editor.putString("last_backup_name", LocaleSettings.currentFolder);
                // Only local backups update lastBackupPath, so a cloud path never becomes the
                // proposed folder; a path with no parent is skipped as well.
                if (this.providerType == ExportTarget.Local && file.getParent() != null) {
                    editor.putString("lastBackupPath", file.getParent());
                }
                editor.apply();
                AppUtils.showMessageDialog(this, getString(R.string.backup_complete, file.getAbsolutePath()), null);
                return true;
            }
            case -3:
                // Of the codes handled here, only -3 dismisses the progress dialog.
                AppUtils.dismissDialogSafely(this.progressDialog);
                AppUtils.showMessageDialog(this, getString(R.string.backup_out_of_memory), null);
                return true;
            case -5:
                // If there is no dialog, the upload notice is simply dropped.
                if (this.progressDialog != null) {
                    this.progressDialog.setLine1Text(getString(R.string.uploading_backup));
                }
                return true;
            default:
                // Other codes return false, so the Handler treats the message as unhandled.
                return false;
        }
    }

    /** Shows an error of the backup; may be called from the task's thread. */
    public final void showError(final String message) {
        // Posted to the UI thread, because writeBackupData calls this from the task's thread when
        // an IOException occurs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.showMessageDialog(BackupActivity.this, message, null);
            }
        });
    }

    /**
     * Writes the backup in the layout the restore (BackupArchiveRestorer) reads: the format number, the
     * preferences, the database file, then for each song a marker, its id and the length-prefixed
     * contents of its files and audio files stored on this device (sources 0 and 1; text kept
     * without a file has none). A missing file is written with length 0.
     * Returns false when anything fails or the backup was cancelled.
     */
    public final boolean writeBackupData(DataOutputStream out, OutputStream fos, BackupTask task) {
        // One 32 KB buffer is reused for every file written.
        byte[] buffer = new byte[32768];
        try {
            out.writeInt(FORMAT_MAGIC);
            // A failed preferences step ends the backup at once, before any song is written.
            if (!SongFileUtils.backupPreferences(this, buffer, out)) {
                return false;
            }
            writeEntry(getDatabasePath(LocaleSettings.databaseName), buffer, out);
            ArrayList songs = this.hostState.database.songs;
            int songCount = songs.size();
            for (int i = 0; i < songCount; i++) {
                // A cancel is only seen between songs; a song already begun is written in full.
                if (this.cancelled) {
                    return false;
                }
                // Reports the index of the song about to be written, so the first song reports 0
                // and the last reports songCount - 1.
                task.reportProgress((double) i);
                Song song = (Song) songs.get(i);
                out.writeLong(SONG_MARKER);
                out.writeLong(song.id);
                for (Object item : song.files) {
                    PdfDocumentState file = (PdfDocumentState) item;
                    // Linked files are left out, as are files of any source other than 0 and 1.
                    if (!file.isLinked() && (file.source == 0 || file.source == 1)) {
                        writeEntry(storedFile(file), buffer, out);
                    }
                }
                for (Object item : song.audioFiles) {
                    AudioFile audio = (AudioFile) item;
                    if (audio.source == 0 || audio.source == 1) {
                        writeEntry(storedFile(audio), buffer, out);
                    }
                }
            }
            // Both streams are flushed before true is returned, so the written data has left the
            // buffers when the task goes on.
            out.flush();
            fos.flush();
            return true;
        } catch (IOException e) {
            // The error is shown, and the caller gets the same false it would get for a cancel.
            showError(e.toString());
            return false;
        }
    }

    /** A file kept in the app's private folder (source 0) is named there without a folder. */
    private File storedFile(unnamed.FileEntry entry) {
        // A source-0 path with no slash is a bare name, resolved in the app's private files
        // folder; for example, source 0 with "a.pdf" becomes getFileStreamPath("a.pdf").
        // Everything else goes through getFile.
        return entry.source == 0 && !entry.path.contains("/") ? getFileStreamPath(entry.path) : entry.getFile();
    }

    private void writeEntry(File file, byte[] buffer, DataOutputStream out) throws IOException {
        // The 0 length holds the missing file's place, so the entries after it are still read in
        // order.
        if (file.exists()) {
            SongFileUtils.writeFileToStream(this, file, buffer, out, true);
        } else {
            out.writeLong(0L);
        }
    }
}
