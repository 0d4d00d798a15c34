package com.quabevel.mobilesheetspro.ui.activities;

import android.os.Bundle;

import java.util.ArrayList;

import unnamed.HostActivity;
import unnamed.SheetsApplication;
import unnamed.Song;

/**
 * Edits several songs at once. Started with "song_ids", the ids of the selected songs in
 * selection order (request code 124); BatchEditWorker applies the edits to selectedSongs.
 */
public final class BatchEditActivity extends HostActivity {
    public static int editState;

    public SheetsApplication core;
    public final ArrayList<Song> selectedSongs = new ArrayList<>();

    /**
     * A song's own id list is copied, so an edit of one song's list never reaches another's.
     */
    public static ArrayList copyIds(ArrayList ids) {
        return new ArrayList(ids);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.core = (SheetsApplication) this.getApplication();
        int[] ids = this.getIntent().getIntArrayExtra("song_ids");
        if (ids != null && this.core.database != null) {
            for (int id : ids) {
                Song song = (Song) this.core.database.songsById.get(id);
                if (song != null) {
                    this.selectedSongs.add(song);
                }
            }
        }
    }
}
