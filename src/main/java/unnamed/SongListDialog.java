/*
 * A dialog that lists songs in a single-choice list and checks the current song, or a given
 * position if that song is missing. A click opens the chosen song in the app's reader. The song
 * opens through its setlist index when the reader's setlist contains it, and directly otherwise.
 * The dialog then closes.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * The reader's "Song list" action: the songs of the current list with the song being read
 * checked. Picking a song shows it in the reader (by its place in the setlist when it is in
 * it) and closes the dialog.
 */
public final class SongListDialog extends BaseDialog implements AdapterView.OnItemClickListener {
    public final HostActivity activity;
    public final int position;
    public final ArrayList songs;
    public final Song current;

    public SongListDialog(HostActivity activity, int position, ArrayList songs, Song current) {
        super(activity, R.layout.song_list_dialog);
        this.activity = activity;
        this.position = position;
        // A null list becomes an empty one, so bindViews and onItemClick never meet a null songs.
        this.songs = songs != null ? songs : new ArrayList();
        this.current = current;
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.songs);
    }

    @Override
    public boolean hasPositiveButton() {
        return false;
    }

    @Override
    public void bindViews(View view, DialogBuilder builder) {
        ListView list = (ListView) view.findViewById(R.id.songListView);
        list.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_single_choice, songs));
        // indexOf matches with equals, so a missing or null current gives -1, and the passed
        // position is used instead.
        int checked = songs.indexOf(current);
        if (checked < 0) {
            checked = position;
        }
        // Guards against a fallback position that is -1 or past the end. For example, with 3 songs
        // and position 5, nothing is checked and the list stays at the top.
        if (checked >= 0 && checked < songs.size()) {
            list.setItemChecked(checked, true);
            list.setSelection(checked);
        }
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int index, long id) {
        Song song = (Song) songs.get(index);
        // The reader is held by the application and may be null. In that case the click only
        // dismisses the dialog.
        ReaderController reader = ((SheetsApplication) activity.getApplication()).sheetView;
        if (reader != null) {
            Setlist setlist = (Setlist) reader.viewState.setlist;
            // With no setlist, or a song not in it, the index is -1 and the song opens directly.
            int setlistIndex = setlist != null ? setlist.songs.indexOf(song) : -1;
            if (setlistIndex >= 0) {
                reader.goToSetlistSong(setlistIndex, true);
            } else {
                reader.showUnnamedSong(0, song);
            }
        }
        dismiss();
    }
}
