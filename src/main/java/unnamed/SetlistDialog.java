/*
 * Shows a single-choice AlertDialog of the setlist's song titles in list order. A pick loads that
 * song into the reader from page 0, passes its index and song id to the selection listener if one
 * is set, then closes the dialog. dismissListener is read when show runs, so it must be set before
 * then.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Lists the songs of a setlist, the current one checked; choosing one opens it in the reader and
 * tells the selection listener.
 */
public final class SetlistDialog {
    public final HostActivity activity;
    public final Setlist setlist;
    public final Song song;
    public final SongLibrary database;
    public final ReaderController reader;
    public PieOptionListener selectionListener;
    public DialogInterface.OnDismissListener dismissListener;

    public SetlistDialog(HostActivity activity, Setlist setlist, Song song, SongLibrary database, ReaderController reader) {
        this.activity = activity;
        this.setlist = setlist;
        this.song = song;
        this.database = database;
        this.reader = reader;
    }

    public final void show() {
        String[] titles = new String[setlist.songs.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = setlist.songs.get(i).title;
        }
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(setlist.name)
                .setSingleChoiceItems(titles, setlist.songs.indexOf(song), (d, which) -> {
                    reader.loadSong(setlist, which, 0);
                    if (selectionListener != null) {
                        // The id is read from the setlist at the moment of the pick, so it matches
                        // the chosen row's song.
                        selectionListener.onOptionSelected(null, which, setlist.songs.get(which).id);
                    }
                    d.dismiss();
                })
                .create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }
}
