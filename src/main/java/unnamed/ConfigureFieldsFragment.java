/*
 * Lets the user pick which song fields the editor shows, with one checkbox for each flag held in
 * the static EditorFieldSettings. bindViews must run first: it finds every box in the inflated
 * layout and copies the current flags into them. commitChanges then goes the other way. It copies
 * each box back into the static flags, saves them to the "editor_fields" preferences when a
 * context is present, and asks the editor's fields page to refresh. The static flags are the state
 * shared with the rest of the editor; the preferences only persist them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.util.regex.Matcher;

public final class ConfigureFieldsFragment extends BaseDialog {

    /**
     * Set by whoever opens the dialog. When it is left null, commitChanges still saves the flags
     * but refreshes no editor page.
     */
    public EditorHost editorHost;

    /**
     * Each box stays null until bindViews assigns it. commitChanges reads every box without a null
     * check, so it must not be called before bindViews.
     */
    public CheckBox artistsBox;
    public CheckBox composersBox;
    public CheckBox genresBox;
    public CheckBox albumsBox;
    public CheckBox yearsBox;
    public CheckBox sourcesBox;
    public CheckBox customGroupBox;
    public CheckBox customSortBox;
    public CheckBox songIdBox;
    public CheckBox ratingBox;
    public CheckBox setlistsBox;
    public CheckBox collectionsBox;
    public CheckBox signaturesBox;
    public CheckBox keysBox;
    public CheckBox temposBox;
    public CheckBox keywordsBox;
    public CheckBox customBox;
    public CheckBox custom2Box;
    public CheckBox difficultyBox;
    public CheckBox durationBox;

    @Override
    public final String getTitle() {
        // The title comes from a string resource, so this needs a non-null context.
        return this.context.getString(R.string.configure_fields_title);
    }

    @Override
    public final void commitChanges() {
        // The static flags are updated before the context check, so the in-memory settings change
        // even when nothing can be persisted.
        EditorFieldSettings.customSort = this.customSortBox.isChecked();

        EditorFieldSettings.songId = this.songIdBox.isChecked();

        EditorFieldSettings.rating = this.ratingBox.isChecked();

        EditorFieldSettings.setlists = this.setlistsBox.isChecked();

        EditorFieldSettings.collections = this.collectionsBox.isChecked();

        EditorFieldSettings.keys = this.keysBox.isChecked();

        EditorFieldSettings.artists = this.artistsBox.isChecked();

        EditorFieldSettings.composers = this.composersBox.isChecked();

        EditorFieldSettings.genres = this.genresBox.isChecked();

        EditorFieldSettings.albums = this.albumsBox.isChecked();

        EditorFieldSettings.years = this.yearsBox.isChecked();

        EditorFieldSettings.sources = this.sourcesBox.isChecked();

        EditorFieldSettings.customGroup = this.customGroupBox.isChecked();

        EditorFieldSettings.signatures = this.signaturesBox.isChecked();

        EditorFieldSettings.keywords = this.keywordsBox.isChecked();

        EditorFieldSettings.custom = this.customBox.isChecked();

        EditorFieldSettings.custom2 = this.custom2Box.isChecked();

        EditorFieldSettings.difficulty = this.difficultyBox.isChecked();

        EditorFieldSettings.tempos = this.temposBox.isChecked();

        EditorFieldSettings.duration = this.durationBox.isChecked();

        Context context = this.context;
        // With no context, nothing is written, and the new flags last only as long as the static
        // fields do.
        if (context != null) {
            // Mode 0 is Context.MODE_PRIVATE.
            SharedPreferences.Editor editor = context.getSharedPreferences("editor_fields", 0).edit();
            // Not every key matches its field name: customSort is stored under "custom_sort_title"
            // and customGroup under "custom_group". Code that loads these flags must use the same
            // keys.
            editor.putBoolean("custom_sort_title", EditorFieldSettings.customSort);
            editor.putBoolean("song_id", EditorFieldSettings.songId);
            editor.putBoolean("rating", EditorFieldSettings.rating);
            editor.putBoolean("setlists", EditorFieldSettings.setlists);
            editor.putBoolean("collections", EditorFieldSettings.collections);
            editor.putBoolean("keys", EditorFieldSettings.keys);
            editor.putBoolean("artists", EditorFieldSettings.artists);
            editor.putBoolean("composers", EditorFieldSettings.composers);
            editor.putBoolean("genres", EditorFieldSettings.genres);
            editor.putBoolean("albums", EditorFieldSettings.albums);
            editor.putBoolean("years", EditorFieldSettings.years);
            editor.putBoolean("sources", EditorFieldSettings.sources);
            editor.putBoolean("custom_group", EditorFieldSettings.customGroup);
            editor.putBoolean("signatures", EditorFieldSettings.signatures);
            editor.putBoolean("keywords", EditorFieldSettings.keywords);
            editor.putBoolean("custom", EditorFieldSettings.custom);
            editor.putBoolean("custom2", EditorFieldSettings.custom2);
            editor.putBoolean("difficulty", EditorFieldSettings.difficulty);
            editor.putBoolean("tempos", EditorFieldSettings.tempos);
            editor.putBoolean("duration", EditorFieldSettings.duration);
            Matcher matcher = RegexHolder.matcher;
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so no write failure reaches this method.
            editor.apply();
        }

        // The refresh runs after the flags are updated, so the page is redrawn from the new
        // values.
        EditorHost editorHost = this.editorHost;
        if (editorHost != null) {
            SongEditorActivity activity = editorHost.activity;
            int sharedValue = SongEditorActivity.REQUEST_CODE;
            FieldsPage fieldsPage = activity.editorTabs.fieldsPage;
            // The fields page is null until that tab has been built; in that case the refresh is
            // skipped.
            if (fieldsPage != null) {
                fieldsPage.refresh();
            }
        }
    }

    @Override
    public final void bindViews(View v, DialogBuilder dialogBuilder) {
        // Every box is found by id in the inflated view. An id missing from the layout leaves a
        // null box, and the setText or setChecked calls below then throw.
        this.customSortBox = (CheckBox) v.findViewById(R.id.checkCustomSort);
        this.songIdBox = (CheckBox) v.findViewById(R.id.checkSongId);
        this.ratingBox = (CheckBox) v.findViewById(R.id.checkRating);
        this.setlistsBox = (CheckBox) v.findViewById(R.id.checkSetlists);
        this.collectionsBox = (CheckBox) v.findViewById(R.id.checkCollections);
        this.keysBox = (CheckBox) v.findViewById(R.id.checkKeys);
        this.artistsBox = (CheckBox) v.findViewById(R.id.checkArtists);
        this.composersBox = (CheckBox) v.findViewById(R.id.checkComposers);
        this.genresBox = (CheckBox) v.findViewById(R.id.checkGenres);
        this.albumsBox = (CheckBox) v.findViewById(R.id.checkAlbums);
        this.yearsBox = (CheckBox) v.findViewById(R.id.checkYears);
        this.sourcesBox = (CheckBox) v.findViewById(R.id.checkSources);
        this.customGroupBox = (CheckBox) v.findViewById(R.id.checkCustomGroup);
        this.signaturesBox = (CheckBox) v.findViewById(R.id.checkSignatures);
        this.keywordsBox = (CheckBox) v.findViewById(R.id.checkKeywords);
        this.customBox = (CheckBox) v.findViewById(R.id.checkCustom);
        this.custom2Box = (CheckBox) v.findViewById(R.id.checkCustom2);
        this.difficultyBox = (CheckBox) v.findViewById(R.id.checkDifficulty);
        this.temposBox = (CheckBox) v.findViewById(R.id.checkTempos);
        this.durationBox = (CheckBox) v.findViewById(R.id.checkDuration);

        // The custom group box takes its label from AppFlags.customGroupTitle instead of keeping
        // the text set in the layout.
        this.customGroupBox.setText(AppFlags.customGroupTitle);

        // Boxes start from the current static flags, so the dialog opens showing the last
        // committed choices.
        this.customSortBox.setChecked(EditorFieldSettings.customSort);
        this.songIdBox.setChecked(EditorFieldSettings.songId);
        this.ratingBox.setChecked(EditorFieldSettings.rating);
        this.setlistsBox.setChecked(EditorFieldSettings.setlists);
        this.collectionsBox.setChecked(EditorFieldSettings.collections);
        this.keysBox.setChecked(EditorFieldSettings.keys);
        this.artistsBox.setChecked(EditorFieldSettings.artists);
        this.composersBox.setChecked(EditorFieldSettings.composers);
        this.genresBox.setChecked(EditorFieldSettings.genres);
        this.albumsBox.setChecked(EditorFieldSettings.albums);
        this.yearsBox.setChecked(EditorFieldSettings.years);
        this.sourcesBox.setChecked(EditorFieldSettings.sources);
        this.customGroupBox.setChecked(EditorFieldSettings.customGroup);
        this.signaturesBox.setChecked(EditorFieldSettings.signatures);
        this.keywordsBox.setChecked(EditorFieldSettings.keywords);
        this.customBox.setChecked(EditorFieldSettings.custom);
        this.custom2Box.setChecked(EditorFieldSettings.custom2);
        this.difficultyBox.setChecked(EditorFieldSettings.difficulty);
        this.temposBox.setChecked(EditorFieldSettings.tempos);
        this.durationBox.setChecked(EditorFieldSettings.duration);
    }

    /**
     * Both arguments go to BaseDialog unchanged.
     */
    public ConfigureFieldsFragment(Context context, int i) {
        super(context, i);
    }
}
