/*
 * Edits notes in one of two places: the setlist's notes map keyed by song id when a setlist is
 * given, otherwise the song's own notes, loading the song's details first if needed. bindViews
 * fills the box from currentNotes, and onConfirm writes the text back through the library and
 * updates the copy in memory. Callers open the dialog with show.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;

/**
 * A text box for a song's notes: the song's own notes, or with a setlist, its notes within that
 * setlist. OK saves the text to the library (empty text removes the notes).
 */
public final class NotesEditorDialog extends BaseDialog {
    public final Setlist setlist;
    public final Song song;
    public final SongLibrary database;
    public final ReaderController reader;
    public EditText notesText;

    public NotesEditorDialog(Context context, Setlist setlist, Song song, SongLibrary database, ReaderController reader) {
        super(context, R.layout.notes_editor_dialog);
        this.setlist = setlist;
        this.song = song;
        this.database = database;
        this.reader = reader;
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.notes_editor_title);
    }

    public final SongNotes currentNotes() {
        if (this.setlist != null) {
            SparseArray notes = this.setlist.songNotes;
            // songNotes is null when the setlist has no notes map, and a missing entry for this
            // song also gives null.
            return notes != null ? (SongNotes) notes.get(this.song.id) : null;
        }
        if (!this.song.detailsLoaded) {
            this.database.loadSongDetails(this.song, false);
        }
        return this.song.notes;
    }

    @Override
    public final void bindViews(View view, DialogBuilder builder) {
        this.notesText = view.findViewById(R.id.notesText);
        SongNotes notes = this.currentNotes();
        // When there are no notes yet, the box starts empty.
        this.notesText.setText(notes != null ? notes.text : "");
    }

    @Override
    public final void onConfirm() {
        String text = this.notesText.getText().toString();
        if (this.setlist != null) {
            ImageEntry notes = (ImageEntry) this.currentNotes();
            if (notes == null) {
                // A new entry gets id -1 and the song and setlist ids, with the same 0, 24, 0
                // values passed for new song notes below.
                notes = new ImageEntry(-1, this.song.id, this.setlist.id, 0, 24, 0, text, false);
            }
            notes.text = text;
            // The map in memory is changed only when the library call returns true and the text is
            // not empty; the map is created on first use.
            if (this.database.insertSetlistSongNotes(this.setlist, notes) && text.length() > 0) {
                if (this.setlist.songNotes == null) {
                    this.setlist.songNotes = new SparseArray();
                }
                this.setlist.songNotes.put(this.song.id, notes);
            }
            return;
        }
        if (this.song.notes == null) {
            // When there are no notes yet, an empty box saves nothing; otherwise a new notes
            // object with id -1 is created and then saved.
            if (text.length() == 0) {
                return;
            }
            this.song.notes = new SongNotes(-1, this.song.id, text, false, 0, 24, 0);
        }
        this.song.notes.text = text;
        // Notes that already exist are saved even when the text is now empty.
        this.database.saveSongNotes(this.song);
    }

    public final void show() {
        this.showDialog();
    }
}
