/*
 * Ties the reader's setlist side panel to the current setlist. refresh rebuilds the adapter from
 * setlist.songs under the filter. Row taps and next or previous go through reader.goToSongPage.
 * Drops reorder setlist.songs in place, set modified and pendingReset, and enable saving only for
 * stored setlists; onClick writes the order through the database and clears modified only when
 * that succeeds.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * The reader's setlist side panel: lists the shown setlist's songs (optionally filtered), opens a
 * song on tap and reorders songs by drag. A reordered saved setlist is written back with the save
 * button.
 */
public final class SetlistPanel implements AdapterView.OnItemClickListener, DragSortListView.DropListener, View.OnClickListener {
    public DragSortListView listView;
    public ReaderController reader;
    public Setlist setlist;
    public SetlistAdapter adapter;
    public TextView titleView;
    public boolean modified;
    public View view;
    public boolean firstLoad;
    public String filter;
    public SheetsApplication activityHost;
    public ImageButton searchButton;
    public ImageButton addSongButton;
    public ImageButton saveButton;
    public ImageButton editButton;
    public ImageButton addPlaceholderButton;
    public ImageButton pauseButton;
    public String title;
    /** Set when the setlist changed here, so the library's setlist tab refreshes on return. */
    public boolean pendingReset;

    /** Rebuilds the list from the setlist, keeping the songs whose title holds the filter. */
    public void refresh() {
        // Without a setlist the list is emptied and the adapter dropped.
        if (setlist == null) {
            listView.setAdapter(null);
            adapter = null;
            return;
        }
        ArrayList items = new ArrayList();
        // An empty or null filter keeps every song. Otherwise the match is case-insensitive, and
        // songs with a null title are left out.
        String query = filter == null ? "" : filter.toLowerCase();
        for (Object o : setlist.songs) {
            Song song = (Song) o;
            if (query.isEmpty() || (song.title != null && song.title.toLowerCase().contains(query))) {
                items.add(new LibraryListItem(song.title, activityHost.captionFormatter.render(song), song, false, false));
            }
        }
        // A fresh adapter on every refresh, with a base text size of 16 scaled by
        // AppSettings.uiScale.
        adapter = new SetlistAdapter(reader.getActivity(), items, AppSettings.uiScale * 16.0f, this);
        // The highlight follows the reader's song index.
        adapter.setSelected(reader.viewState.songIndex);
        listView.setAdapter(adapter);
        firstLoad = false;
    }

    public void previousSong() {
        int index = reader.viewState.songIndex;
        // Does nothing on the first song or without a setlist.
        if (setlist != null && index > 0) {
            reader.goToSongPage(index - 1, 0, true);
        }
    }

    public void nextSong() {
        int index = reader.viewState.songIndex;
        // Does nothing on the last song.
        if (setlist != null && index + 1 < setlist.songs.size()) {
            reader.goToSongPage(index + 1, 0, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // While filtered, row positions differ from setlist positions, so the row's Song object is
        // looked up in the setlist instead.
        Object item = ((LibraryListItem) parent.getItemAtPosition(position)).data;
        int index = setlist == null ? -1 : setlist.songs.indexOf(item);
        if (index >= 0) {
            reader.goToSongPage(index, 0, true);
        }
    }

    @Override
    public void drop(int from, int to) {
        // Drop positions count filtered rows, so drops are ignored while a filter is set.
        if (setlist == null || from == to || (filter != null && !filter.isEmpty())) {
            return;
        }
        // Removes first, then inserts at to in the shortened list. Example: [A, B, C] with drop(0,
        // 2) becomes [B, C] and then [B, C, A].
        Song song = (Song) setlist.songs.remove(from);
        setlist.songs.add(to, song);
        modified = true;
        pendingReset = true;
        // Only a stored setlist (id 0 or more) has a row to write back.
        if (setlist.id >= 0) {
            saveButton.setEnabled(true);
        }
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton && setlist != null && setlist.id >= 0) {
            // On failure, modified stays set and the button stays enabled so saving can be tried
            // again.
            if (activityHost.database.saveGroupSongs(setlist, false)) {
                modified = false;
                saveButton.setEnabled(false);
            }
        }
    }
}
