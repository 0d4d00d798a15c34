/*
 * Serves a group picker. createAdapter shows the group entries as plain text rows. onGroupChosen
 * adds the held songs to the group picked and saves it.
 */
package unnamed;

import android.R;
import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Serves the "add songs to a group" selection: lists the groups, and adds the songs (those not
 * already in it) to the group chosen and saves it.
 */
public final class GroupCallback implements ListAdapterFactory {
    public final int kind;
    public final Context context;
    public final ArrayList songs;
    public final SongLibrary database;
    public final boolean flag;

    public GroupCallback(int kind, Context context, ArrayList songs, SongLibrary database, boolean flag) {
        this.kind = kind;
        this.context = context;
        this.songs = songs;
        this.database = database;
        this.flag = flag;
    }

    @Override
    public final ArrayAdapter createAdapter(ArrayList items) {
        // R here is the platform's android.R, so this is the system's one-line list row.
        return new ArrayAdapter(this.context, R.layout.simple_list_item_1, items);
    }

    @Override
    public final void onGroupChosen(LibraryListItem item) {
        // Entries whose data is not a group are ignored.
        if (!(item.data instanceof SortableSongList)) {
            return;
        }
        SortableSongList group = (SortableSongList) item.data;
        for (Object song : this.songs) {
            // Songs already in the group are skipped, so adding twice creates no duplicates.
            if (!group.songs.contains(song)) {
                group.songs.add((Song) song);
            }
        }
        // Saved once, after all the songs are added.
        this.database.saveGroupSongs(group, false);
    }
}
