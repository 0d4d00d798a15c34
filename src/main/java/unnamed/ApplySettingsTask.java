/*
 * Copies the current song's display settings to other songs, then reports back on the UI thread.
 * The action number picks the step. Action 0 copies to the reader's current song list and action 1
 * copies to every song in the repository. Each of these then posts a new task of this class, with
 * action 3 or 2, through runOnUiThread. That task dismisses the progress dialog and shows a
 * snackbar message.
 */
package unnamed;

import android.app.ProgressDialog;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

public final class ApplySettingsTask implements Runnable {
    public final int action;
    public final SettingsOwner owner;
    public final ProgressDialog progressDialog;

    public ApplySettingsTask(SettingsOwner owner, ProgressDialog progressDialog, int action) {
        this.action = action;
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        // Any action other than 0, 1 or 2 takes the default branch; action 3 is the one posted
        // after a song-list copy.
        switch (action) {
            case 0: {
                SongRepository db = owner.repository;

                ReaderController readerView = owner.readerView;
                ArrayList<Song> songs = readerView.getCurrentSongList();
                // With no song list, nothing is saved and only the dialog is dismissed.
                if (songs != null) {
                    db.beginTransaction();
                    for (Song song : songs) {
                        // The source song is skipped, compared by identity, so its settings are
                        // not applied onto themselves.
                        if (song != owner.song) {
                            // save settings
                            if (song.displaySettings == null) {
                                song.displaySettings = new SongDisplaySettings();
                            }
                            song.displaySettings.apply(owner.song.displaySettings, true, false);
                            db.saveDisplaySettings(song);
                        }
                    }
                    // Every save in the loop shares one transaction, which is closed here after
                    // all songs are written.
                    db.endTransaction(true);
                    // dismiss the dialog on the UI thread
                    readerView.getActivity().runOnUiThread(new ApplySettingsTask(owner, progressDialog, 3));
                } else {
                    // dismiss the dialog on the UI thread
                    readerView.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            StringUtils.dismissDialogSafely(progressDialog);
                        }
                    });
                }
                return;
            }
            case 1: {
                final Song source = owner.song;
                SongRepository db = owner.repository;
                db.beginTransaction();
                ArrayList<Song> songs = db.songs;
                for (Song s2 : songs) {
                    if (s2 != source) {
                        // load settings for song
                        if (!s2.loaded) {
                            db.loadSongDisplaySettings(s2);
                        }
                        if (s2.displaySettings == null) {
                            s2.displaySettings = new SongDisplaySettings();
                        }

                        SongDisplaySettings settings = s2.displaySettings;
                        settings.apply(source.displaySettings, true, false);
                        db.saveDisplaySettings(s2);
                        // A song that was not loaded drops its settings object again after saving,
                        // so it ends in the same unloaded state it started in.
                        if (!s2.loaded) {
                            s2.displaySettings = null;
                        }
                    }
                }
                db.endTransaction(true);
                // dismiss the dialog on the UI thread
                owner.readerView.getActivity().runOnUiThread(new ApplySettingsTask(owner, progressDialog, 2));
                return;
            }
            // Action 2 follows an all-songs copy and uses the successfully-applied message; the
            // default branch uses the settings-applied-to-songs message.
            case 2: {
                StringUtils.dismissDialogSafely(progressDialog);
                StringUtils.showSnackbarMessage(owner.context, owner.activity.getWindow().getDecorView(), owner.context.getString(R.string.successfully_applied_settings), 1);
                return;
            }
            default: {
                StringUtils.dismissDialogSafely(progressDialog);
                StringUtils.showSnackbarMessage(owner.context, owner.activity.getWindow().getDecorView(), owner.context.getString(R.string.settings_applied_to_songs), 1);
                return;
            }
        }
    }

}
