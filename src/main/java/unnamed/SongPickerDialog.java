/*
 * Builds a one-column list dialog from a snapshot of the library's songs. The titles and the
 * snapshot share positions, so a tapped row index picks its song straight from the copy before the
 * callback runs.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the library's songs by title; tapping one hands it to the callback and closes the list.
 */
public final class SongPickerDialog extends Dialog {
    public final ArrayList<Song> songs;
    public final EditorCallback callback;

    public SongPickerDialog(Context context, SheetsApplication host, String title, EditorCallback callback) {
        super(context);
        this.callback = callback;
        // A copy, so the list stays as shown while the library changes.
        synchronized (host.database) {
            this.songs = new ArrayList<>(host.database.songs);
        }
        setTitle(title);
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.title);
        }
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
        // position indexes both titles and songs, because titles was filled from songs in the same
        // order.
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The dialog is dismissed before the callback, so the list is closed even if the
            // callback throws.
            dismiss();
            this.callback.onSongPicked(songs.get(position));
        });
        setContentView(list);
    }
}
