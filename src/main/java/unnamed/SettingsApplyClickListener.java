/*
 * Handles two buttons of a metronome playback dialog. Action 0 copies the dialog's auto-start,
 * count-in, number-count and auto-turn settings to every other song in the dialog's list, loading
 * unloaded songs inside a library batch. It then writes each song's settings to the
 * MetronomeSettings table in one transaction and shows a confirmation. Any other action parses the
 * beats-per-page field, assigns the number to every anchor of the dialog's current song, marks the
 * settings changed and reports the value in a snackbar.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

public final class SettingsApplyClickListener implements View.OnClickListener {
    public final int action;
    public final MetronomePlaybackDialog dialog;

    public SettingsApplyClickListener(MetronomePlaybackDialog metronomePlaybackDialog, int n) {
        this.action = n;
        this.dialog = metronomePlaybackDialog;
    }

    @Override
    public final void onClick(View view) {
        MetronomePlaybackDialog metronomePlaybackDialog = this.dialog;
        // default is placed first, but case 0 is still matched by value, so only other actions
        // reach the default block.
        switch (this.action) {
            default: {
                Context context = metronomePlaybackDialog.context;
                Song song = metronomePlaybackDialog.song;
                int beatsPerPage = 0;
                try {
                    beatsPerPage = Integer.parseInt(metronomePlaybackDialog.beatsEdit.getText().toString());
                } catch (NumberFormatException numberFormatException) {
                    // keep 0 when the field holds no number
                }
                metronomePlaybackDialog.settingsChanged = true;
                // Applies to all anchors of this one song. Other songs in the list are not
                // changed.
                int size = song.anchors.size();
                for (int i = 0; i < size; i++) {
                    ((Anchor) song.anchors.get(i)).beatsPerPage = beatsPerPage;
                }
                AppUtils.showSnackbarMessage(context, ((Activity) metronomePlaybackDialog.context).getWindow().getDecorView(), context.getString(R.string.bpp_applied_to_all, new Object[]{beatsPerPage}), 0);
                return;
            }
            case 0: {
                Context context = metronomePlaybackDialog.context;
                Song song = metronomePlaybackDialog.song;
                SongLibrary songLibrary = metronomePlaybackDialog.metronome;
                ArrayList<Song> songs = metronomePlaybackDialog.items;
                // With no song list, nothing is saved and no message is shown.
                if (songs != null) {
                    // Runs before the copy loop, so the current song's anchor at songIndex is
                    // saved first.
                    metronomePlaybackDialog.saveSongSettings(song.getAnchor(metronomePlaybackDialog.songIndex));
                    songLibrary.beginBatch();
                    for (Song listSong : songs) {
                        // Songs whose details are not loaded yet are loaded inside the batch before
                        // their settings are copied.
                        if (!listSong.detailsLoaded) {
                            songLibrary.loadSongDetails(listSong, true);
                        }
                        // The load check comes before this skip, so the current song is loaded too
                        // if its details are missing.
                        if (listSong == song) continue;
                        MetronomeSettings target = listSong.metronome;
                        MetronomeSettings settings = metronomePlaybackDialog.settings;
                        target.autoStart = settings.autoStart;
                        target.countIn = settings.countIn;
                        target.numberCount = settings.numberCount;
                        target.autoTurn = settings.autoTurn;
                    }
                    songLibrary.endBatch(true);
                    SongLibrary database = metronomePlaybackDialog.metronome;
                    // All row updates share one transaction, which is marked successful and ended
                    // after the loop.
                    database.database.beginTransaction();
                    boolean updated = true;
                    for (Song listSong : songs) {
                        // Songs without metronome settings get no row update.
                        if (listSong.metronome == null) continue;
                        ContentValues values = new ContentValues();
                        values.put("AutoStart", Integer.valueOf(listSong.metronome.autoStart ? 1 : 0));
                        values.put("CountIn", Integer.valueOf(listSong.metronome.countIn ? 1 : 0));
                        values.put("NumberCount", Integer.valueOf(listSong.metronome.numberCount));
                        values.put("AutoTurn", Integer.valueOf(listSong.metronome.autoTurn ? 1 : 0));
                        // Once one update returns a negative count, updated stays false. After
                        // that, touchSongModified is skipped for every later song.
                        updated &= database.database.update("MetronomeSettings", values, "SongId = ?",
                                new String[]{String.valueOf(listSong.id)}) >= 0;
                        if (updated) {
                            database.touchSongModified(listSong);
                        }
                    }
                    database.database.setTransactionSuccessful();
                    database.database.endTransaction();
                    AppUtils.showSnackbarMessage(context, ((Activity) metronomePlaybackDialog.context).getWindow().getDecorView(), context.getString(R.string.settings_applied_to_songs), 1);
                }
                return;
            }
        }
    }
}
