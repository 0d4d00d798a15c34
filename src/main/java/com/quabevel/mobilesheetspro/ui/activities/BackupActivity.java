package com.quabevel.mobilesheetspro.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.AudioFile;
import unnamed.BackupTask;
import unnamed.ChainState;
import unnamed.DriveConfig;
import unnamed.ExportTarget;
import unnamed.HostActivity;
import unnamed.LocaleSettings;
import unnamed.PdfDocumentState;
import unnamed.ProgressDialogView;
import unnamed.SheetsApplication;
import unnamed.Song;
import unnamed.SongFileUtils;

/**
 * Library backup screen. A BackupTask writes the backup through writeBackupData to filePath on
 * the chosen provider (or to contentUri), uploading it afterwards for cloud providers.
 */
public class BackupActivity extends HostActivity {
    public static final int REQUEST_CODE = 119;
    /** Marks the start of each song's entries, so a reader can find its place after bad data. */
    public static final long SONG_MARKER = 1287706427353294236L;
    /** Backup format 3: preferences, the database, then each song's files. */
    public static final int FORMAT_MAGIC = 1234567893;

    public SheetsApplication hostState;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ProgressDialogView progressDialog;
    public ChainState uploadTask;
    public ChainState chainState;
    public ExportTarget providerType = ExportTarget.Local;
    public String filePath = "";
    public String remotePath = "";
    public String outputPath = "";
    public boolean contentUriMode;
    public Uri contentUri;
    public boolean hasTreeUri;
    public boolean encrypted;
    public DriveConfig cipherPassword;
    public String cipherSalt;
    public boolean useSdCard;
    public boolean cancelled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hostState = (SheetsApplication) getApplication();
    }

    /** Shows an error of the backup; may be called from the task's thread. */
    public final void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.showMessageDialog(BackupActivity.this, message, null);
            }
        });
    }

    /**
     * Writes the backup in the layout the restore reads: the format number, the preferences, the
     * database file, then for each song a marker, its id and the length-prefixed contents of its
     * stored files (types 0 and 1) and audio files. A missing file is written with length 0.
     * Returns false when anything fails or the backup was cancelled.
     */
    public final boolean writeBackupData(DataOutputStream out, OutputStream fos, BackupTask task) {
        byte[] buffer = new byte[32768];
        try {
            out.writeInt(FORMAT_MAGIC);
            if (!SongFileUtils.backupPreferences(this, buffer, out)) {
                return false;
            }
            writeEntry(getDatabasePath(LocaleSettings.databaseName), buffer, out);
            ArrayList songs = this.hostState.database.songs;
            int songCount = songs.size();
            for (int i = 0; i < songCount; i++) {
                if (this.cancelled) {
                    return false;
                }
                task.reportProgress((double) i);
                Song song = (Song) songs.get(i);
                out.writeLong(SONG_MARKER);
                out.writeLong(song.id);
                for (Object item : song.files) {
                    PdfDocumentState file = (PdfDocumentState) item;
                    if (file.type == 0 || file.type == 1) {
                        writeEntry(file.getFile(), buffer, out);
                    }
                }
                for (Object item : song.audioFiles) {
                    AudioFile audio = (AudioFile) item;
                    if (audio.type == 0 || audio.type == 1) {
                        writeEntry(audio.getFile(), buffer, out);
                    }
                }
            }
            out.flush();
            fos.flush();
            return true;
        } catch (IOException e) {
            showError(e.toString());
            return false;
        }
    }

    private void writeEntry(File file, byte[] buffer, DataOutputStream out) throws IOException {
        if (file.exists()) {
            SongFileUtils.writeFileToStream(this, file, buffer, out, true);
        } else {
            out.writeLong(0L);
        }
    }
}
