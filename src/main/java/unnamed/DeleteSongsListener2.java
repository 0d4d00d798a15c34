/*
 * Handles a song list's delete confirmation. onDelete turns the confirmed item, either one Song or
 * an ArrayList of them, into a list. It asks the application's database to delete each song for
 * the fragment's activity, with the ticked file and audio options. It then re-runs the fragment's
 * search so the deleted songs leave the list. No custom message is ever supplied.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Deletes the song (or list of songs) a song list's delete confirmation was shown for, with the
 * files and audio files when those options were ticked, then refreshes the list.
 */
public final class DeleteSongsListener2 implements DeleteConfirmListener {
    public final BaseSongListFragment fragment;
    public final int kind;

    public DeleteSongsListener2(BaseSongListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final String getCustomMessage(Object item) {
        return null;
    }

    @Override
    public final void onDelete(Object item, boolean deleteFiles, boolean deleteAudio) {
        SheetsApplication app = this.fragment.screenState;
        // Without an application state or an open database, nothing is deleted and the list is not
        // refreshed.
        if (app == null || app.database == null) {
            return;
        }
        ArrayList songs = new ArrayList();
        if (item instanceof Song) {
            songs.add(item);
        } else if (item instanceof ArrayList) {
            songs.addAll((ArrayList) item);
        }
        HostActivity2 activity = this.fragment.activity;
        for (Object song : songs) {
            app.database.deleteSong(activity, null, activity, (Song) song, deleteFiles, deleteAudio, false);
        }
        this.fragment.refreshSearch();
    }
}
