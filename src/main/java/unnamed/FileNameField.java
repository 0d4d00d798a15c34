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
public class FileNameField extends BaseFragment {
    public EditText titleEdit = null;
    public EditText keywordsEdit = null;
    public EditText extraInfoEdit = null;
    public EditText notesEdit = null;
    public EditText commentsEdit = null;
    public TextView beatsText = null;
    public TextView durationText = null;
    public Spinner selectionSpinner = null;
    public View popupView = null;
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
        AutoCompleteMultiInputBox box = section.input;
        ArrayList names = new ArrayList();
        for (Object item : libraryItems) {
            names.add(String.valueOf(item));
        }
        box.inputField.setAdapter(new ArrayAdapter<>(box.getContext(), android.R.layout.simple_dropdown_item_1line, names));
        for (Object value : songValues) {
            box.addValue(String.valueOf(value), false);
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.song_editor_fields_fragment;
    }

    @Override
    public final void setupViews() {
        SongFileImporter importer = this.editorData;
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
        this.durationText.setText(Clock.formatDuration(song.duration));
        // Typing is written to the song a moment after the last key, not on every key.
        DebouncedTextWatcher titleWatcher = new DebouncedTextWatcher(300L) {
            @Override
            public void applyInput(String text) {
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
    }

    private FileSection section(int id) {
        return new FileSection((AutoCompleteMultiInputBox) this.rootView.findViewById(id));
    }

    public final void hidePopup() {
        this.popupView.setVisibility(View.GONE);
    }
}
