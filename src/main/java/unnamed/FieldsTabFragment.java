/*
 * Builds the fields tab once its layout is inflated. setupViews finds every view, fills the group
 * boxes from the library's names and the song's values, loads the song's text fields and
 * difficulty, and attaches listeners. The listeners write each change straight into
 * editorData.song and set editorData.dirty, so the editor knows there is something to save. The
 * text fields use DebouncedTextWatchers kept in textWatchers, while the difficulty spinner writes
 * at once.
 */
package unnamed;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.AutoCompleteMultiInputBox;

import java.util.ArrayList;

/**
 * The song editor's fields tab: title, the group fields (artists, albums, ...), keywords and the
 * other text fields of the song.
 */
public class FieldsTabFragment extends BaseFragment {
    public EditText titleEdit = null;
    public EditText keywordsEdit = null;
    public EditText extraInfoEdit = null;
    public EditText notesEdit = null;
    public EditText commentsEdit = null;
    public TextView beatsText = null;
    public TextView durationText = null;
    /**
     * The difficulty picker; its position is the stored difficulty.
     */
    public Spinner selectionSpinner = null;
    /**
     * The popup view that hidePopup hides.
     */
    public View popupView = null;
    /**
     * Null until setupViews runs.
     */
    public Sections sections = null;
    // Debounced watchers of the text fields; a save applies the ones still pending.
    public final ArrayList textWatchers = new ArrayList();

    /**
     * The group fields of the tab, one box each.
     */
    public static final class Sections {
        public FileSection keys;
        public FileSection albums;
        public FileSection artists;
        public FileSection composers;
        public FileSection years;
        public FileSection signatures;
        public FileSection collections;
        public FileSection setlists;
        public FileSection genres;
        public FileSection customGroups;
        public FileSection sources;
    }

    /**
     * Offers the names of the library's items as suggestions, and shows each of the song's values
     * not shown yet.
     */
    public static void updateSection(FileSection section, ArrayList libraryItems, ArrayList songValues) {
        // Replaces the field's adapter on each call with one built from the library names.
        AutoCompleteMultiInputBox box = section.input;
        ArrayList names = new ArrayList();
        for (Object item : libraryItems) {
            // Items are turned into text by String.valueOf, so their toString gives the suggestion
            // text, and a null item becomes "null".
            names.add(String.valueOf(item));
        }
        box.inputField.setAdapter(new ArrayAdapter<>(box.getContext(), android.R.layout.simple_dropdown_item_1line, names));
        for (Object value : songValues) {
            // The song's values are turned into text by the same rule as the names.
            box.addValue(String.valueOf(value), false);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.song_editor_fields_fragment;
    }

    @Override
    public final void setupViews() {
        // editorData and rootView must be set before this runs, and the editor activity must still
        // be alive, since it is read through a weak reference below.
        SongFileImporter importer = this.editorData;
        // Lets the importer reach this tab.
        importer.songInfoFragment = this;
        this.titleEdit = (EditText) this.rootView.findViewById(R.id.titleEdit);
        this.keywordsEdit = (EditText) this.rootView.findViewById(R.id.keywordsEdit);
        this.extraInfoEdit = (EditText) this.rootView.findViewById(R.id.extraInfoEdit);
        this.notesEdit = (EditText) this.rootView.findViewById(R.id.notesEdit);
        this.commentsEdit = (EditText) this.rootView.findViewById(R.id.commentsEdit);
        this.beatsText = (TextView) this.rootView.findViewById(R.id.beatsText);
        this.durationText = (TextView) this.rootView.findViewById(R.id.durationText);
        this.selectionSpinner = (Spinner) this.rootView.findViewById(R.id.selectionSpinner);
        this.popupView = this.rootView.findViewById(R.id.fieldsPopup);
        // All eleven sections are built before any box is filled, and the field is set only once
        // they all exist.
        Sections s = new Sections();
        s.keys = section(R.id.keysInput);
        s.albums = section(R.id.albumsInput);
        s.artists = section(R.id.artistsInput);
        s.composers = section(R.id.composersInput);
        s.years = section(R.id.yearsInput);
        s.signatures = section(R.id.signaturesInput);
        s.collections = section(R.id.collectionsInput);
        s.setlists = section(R.id.setlistsInput);
        s.genres = section(R.id.genresInput);
        s.customGroups = section(R.id.customGroupsInput);
        s.sources = section(R.id.sourcesInput);
        this.sections = s;
        // Each box offers the library's names and shows the song's own values, which a save reads
        // back from the boxes.
        SongLibrary library = ((com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity) importer.activityRef.get()).sheetsApp.database;
        updateSection(s.keys, library.keys, importer.keys);
        // Albums are filled from the library's books, and setlists from the importer's
        // setlistSongs.
        updateSection(s.albums, library.books, importer.albums);
        updateSection(s.artists, library.artists, importer.artists);
        updateSection(s.composers, library.composers, importer.composers);
        updateSection(s.years, library.years, importer.years);
        updateSection(s.signatures, library.signatures, importer.signatures);
        updateSection(s.collections, library.collections, importer.collections);
        updateSection(s.setlists, library.setlists, importer.setlistSongs);
        updateSection(s.genres, library.genres, importer.genres);
        updateSection(s.customGroups, library.customGroups, importer.customGroups);
        updateSection(s.sources, library.sourceTypes, importer.sources);
        Song song = importer.song;
        this.titleEdit.setText(song.title);
        this.keywordsEdit.setText(song.keywords);
        // The duration is only shown, formatted by Clock; nothing in this tab edits it.
        this.durationText.setText(Clock.formatDuration(song.duration));
        // Typing is written to the song a moment after the last key, not on every key.
        DebouncedTextWatcher titleWatcher = new DebouncedTextWatcher(300L) {
            @Override
            public void applyInput(String text) {
                // editorData is read when the text settles, not when the watcher is built, so the
                // text goes to whatever song the importer holds at that moment.
                editorData.song.title = text;
                editorData.dirty = true;
            }
        };
        DebouncedTextWatcher keywordsWatcher = new DebouncedTextWatcher(300L) {
            @Override
            public void applyInput(String text) {
                editorData.song.keywords = text;
                editorData.dirty = true;
            }
        };
        this.titleEdit.addTextChangedListener(titleWatcher);
        this.keywordsEdit.addTextChangedListener(keywordsWatcher);
        this.textWatchers.add(titleWatcher);
        this.textWatchers.add(keywordsWatcher);
        // Extra info is the song's custom field, comments its second custom field; the notes are
        // the song's own notes. The difficulty is offered as 1..15 and kept as 0..14.
        this.extraInfoEdit.setText(song.custom);
        this.commentsEdit.setText(song.custom2);
        // With no notes, the box starts empty.
        this.notesEdit.setText(song.notes != null ? song.notes.text : "");
        ArrayList levels = new ArrayList();
        for (int i = 1; i < 16; i++) {
            levels.add(String.valueOf(i));
        }
        this.selectionSpinner.setAdapter(new ArrayAdapter<>(this.rootView.getContext(), android.R.layout.simple_spinner_dropdown_item, levels));
        // Set without animation before the listener is attached; the listener also compares with
        // the stored value, so reselecting the same position does not mark the song dirty.
        this.selectionSpinner.setSelection(song.difficulty, false);
        this.selectionSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView parent, View view, int position, long id) {
                if (editorData.song.difficulty != position) {
                    editorData.song.difficulty = position;
                    editorData.dirty = true;
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView parent) {
            }
        });
        DebouncedTextWatcher extraInfoWatcher = new DebouncedTextWatcher(300L) {
            @Override
            public void applyInput(String text) {
                editorData.song.custom = text;
                editorData.dirty = true;
            }
        };
        DebouncedTextWatcher commentsWatcher = new DebouncedTextWatcher(300L) {
            @Override
            public void applyInput(String text) {
                editorData.song.custom2 = text;
                editorData.dirty = true;
            }
        };
        DebouncedTextWatcher notesWatcher = new DebouncedTextWatcher(300L) {
            @Override
            public void applyInput(String text) {
                // The edited copy gets notes of its own, so the library's song keeps its notes
                // until the save.
                Song edited = editorData.song;
                // A new SongNotes carries the song's id; a clone keeps the other fields of the
                // existing notes.
                SongNotes notes = edited.notes != null ? edited.notes.clone() : new SongNotes(-1, edited.id, "", false, 0, 24, 0);
                notes.text = text;
                edited.notes = notes;
                editorData.dirty = true;
            }
        };
        this.extraInfoEdit.addTextChangedListener(extraInfoWatcher);
        this.commentsEdit.addTextChangedListener(commentsWatcher);
        this.notesEdit.addTextChangedListener(notesWatcher);
        this.textWatchers.add(extraInfoWatcher);
        this.textWatchers.add(commentsWatcher);
        this.textWatchers.add(notesWatcher);
    }

    private FileSection section(int id) {
        // The view with this id must exist in the layout and be an AutoCompleteMultiInputBox.
        return new FileSection((AutoCompleteMultiInputBox) this.rootView.findViewById(id));
    }

    public final void hidePopup() {
        // GONE also frees the space the popup took in the layout.
        this.popupView.setVisibility(View.GONE);
    }
}
