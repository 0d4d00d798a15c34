/*
 * Edits many songs at once. onCreate turns the "song_ids" extra into Song objects, loading each
 * one's details, then sets up eleven check box and input pairs for the group kinds, plus the
 * single-value fields. checkIds, inputIds, libraryItems, groupChecks, groupInputs, GROUP_KINDS,
 * the lists in save and the fields of BatchValues all share one index order, from books at 0 to
 * setlists at 10. save reads the form into batchValues and the difficulty, rating, duration and
 * tempo fields, then starts a BatchEditWorker thread. The worker gets the check box states, the
 * texts and this activity, which still holds the values not passed as arguments.
 */
package com.quabevel.mobilesheetspro.ui.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.AutoCompleteMultiInputBox;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BatchEditWorker;
import unnamed.BeatCounter;
import unnamed.Clock;
import unnamed.FieldsTabFragment;
import unnamed.FileSection;
import unnamed.HostActivity;
import unnamed.SheetsApplication;
import unnamed.Song;
import unnamed.SongLibrary;

/**
 * Edits several songs at once. Started with "song_ids", the ids of the selected songs in
 * selection order (request code 124). Each field of the form (the song's groups, setlists,
 * difficulty, rating, duration, tempos, keywords and the two custom fields) is applied to every
 * selected song once its box is checked; Save hands the choices to BatchEditWorker, which writes
 * the songs off the UI thread, and the screen closes with RESULT_OK once all are saved.
 */
public final class BatchEditActivity extends HostActivity {
    public static int editState;

    public SheetsApplication core;
    /**
     * Filled once in onCreate, in the order of the ids; ids with no song are skipped, so this can
     * be shorter than the extra.
     */
    public final ArrayList<Song> selectedSongs = new ArrayList<>();
    // The groups and setlists chosen on the form, looked up (made when new) on Save.
    public final BatchValues batchValues = new BatchValues();
    // The difficulty (0..14), rating (0..5), duration (seconds) and tempos chosen on the form.
    public int difficulty;
    public int rating;
    public int duration;
    public BeatCounter tempos = new BeatCounter();
    public SongLibrary dbHelper;

    /**
     * One slot per group kind, in GROUP_KINDS order; index 10 is setlists.
     */
    public final CheckBox[] groupChecks = new CheckBox[11];
    public final FileSection[] groupInputs = new FileSection[11];
    public CheckBox difficultyCheck, ratingCheck, durationCheck, temposCheck, keywordsCheck, customCheck, custom2Check;
    public Spinner difficultySpinner, ratingSpinner;
    public EditText durationEdit, temposEdit, keywordsEdit, customEdit, custom2Edit;

    /** The groups and setlists a batch edit gives every song, in the library's group kinds. */
    public static final class BatchValues {
        public ArrayList books = new ArrayList();
        public ArrayList artists = new ArrayList();
        public ArrayList genres = new ArrayList();
        public ArrayList composers = new ArrayList();
        public ArrayList customGroups = new ArrayList();
        public ArrayList keys = new ArrayList();
        public ArrayList signatures = new ArrayList();
        public ArrayList sourceTypes = new ArrayList();
        public ArrayList years = new ArrayList();
        public ArrayList collections = new ArrayList();
        public ArrayList setlists = new ArrayList();
    }

    // The group kinds findGroupsByName takes, in the order of the form's group fields.
    private static final int[] GROUP_KINDS = {3, 2, 4, 8, 7, 5, 9, 6, 10, 1, 0};

    /**
     * A song's own groups are copied into a new list, so an edit of one song's list never reaches
     * another's.
     */
    public static ArrayList copyIds(Object[] items) {
        // A null array gives an empty list rather than null; the elements themselves are shared,
        // not copied.
        return items == null ? new ArrayList() : new ArrayList(Arrays.asList(items));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.core = (SheetsApplication) this.getApplication();
        this.dbHelper = this.core.database;
        int[] ids = this.getIntent().getIntArrayExtra("song_ids");
        // A missing extra leaves selectedSongs empty, and the form still opens.
        if (ids != null && this.core.database != null) {
            for (int id : ids) {
                Song song = (Song) this.core.database.songsById.get(id);
                if (song != null) {
                    // Each song's details are loaded before the song is kept.
                    this.core.database.loadSongDetails(song, false);
                    this.selectedSongs.add(song);
                }
            }
        }
        // The layout is set before the library check, so with no library the screen closes right
        // after.
        this.setContentView(R.layout.batch_edit_activity);
        int[] checkIds = {R.id.batchCheckBooks, R.id.batchCheckArtists, R.id.batchCheckGenres, R.id.batchCheckComposers,
                R.id.batchCheckCustomGroups, R.id.batchCheckKeys, R.id.batchCheckSignatures, R.id.batchCheckSources,
                R.id.batchCheckYears, R.id.batchCheckCollections, R.id.batchCheckSetlists};
        int[] inputIds = {R.id.batchBooksInput, R.id.batchArtistsInput, R.id.batchGenresInput, R.id.batchComposersInput,
                R.id.batchCustomGroupsInput, R.id.batchKeysInput, R.id.batchSignaturesInput, R.id.batchSourcesInput,
                R.id.batchYearsInput, R.id.batchCollectionsInput, R.id.batchSetlistsInput};
        SongLibrary library = this.dbHelper;
        if (library == null) {
            this.finish();
            return;
        }
        // Same index order as checkIds and inputIds, so row i's check box, input and offered names
        // all belong to one group kind.
        ArrayList[] libraryItems = {library.books, library.artists, library.genres, library.composers, library.customGroups,
                library.keys, library.signatures, library.sourceTypes, library.years, library.collections, library.setlists};
        // Runs to checkIds.length, which must not exceed the eleven slots of groupChecks and
        // groupInputs.
        for (int i = 0; i < checkIds.length; i++) {
            this.groupChecks[i] = (CheckBox) this.findViewById(checkIds[i]);
            this.groupInputs[i] = new FileSection((AutoCompleteMultiInputBox) this.findViewById(inputIds[i]));
            // The library's names are offered; the form starts empty.
            FieldsTabFragment.updateSection(this.groupInputs[i], libraryItems[i], new ArrayList());
        }
        this.difficultyCheck = (CheckBox) this.findViewById(R.id.batchCheckDifficulty);
        this.ratingCheck = (CheckBox) this.findViewById(R.id.batchCheckRating);
        this.durationCheck = (CheckBox) this.findViewById(R.id.batchCheckDuration);
        this.temposCheck = (CheckBox) this.findViewById(R.id.batchCheckTempos);
        this.keywordsCheck = (CheckBox) this.findViewById(R.id.batchCheckKeywords);
        this.customCheck = (CheckBox) this.findViewById(R.id.batchCheckCustom);
        this.custom2Check = (CheckBox) this.findViewById(R.id.batchCheckCustom2);
        this.difficultySpinner = (Spinner) this.findViewById(R.id.batchDifficulty);
        this.ratingSpinner = (Spinner) this.findViewById(R.id.batchRating);
        this.durationEdit = (EditText) this.findViewById(R.id.batchDuration);
        this.temposEdit = (EditText) this.findViewById(R.id.batchTempos);
        this.keywordsEdit = (EditText) this.findViewById(R.id.batchKeywords);
        this.customEdit = (EditText) this.findViewById(R.id.batchCustom);
        this.custom2Edit = (EditText) this.findViewById(R.id.batchCustom2);
        // Difficulties are offered as 1..15 (kept as 0..14), ratings as 0..5 stars.
        ArrayList levels = new ArrayList();
        // Shows 1..15, but save stores the spinner position, so picking "5" stores 4.
        for (int i = 1; i < 16; i++) {
            levels.add(String.valueOf(i));
        }
        ArrayList stars = new ArrayList();
        // Ratings start at 0, so a position equals its star count.
        for (int i = 0; i < 6; i++) {
            stars.add(String.valueOf(i));
        }
        this.difficultySpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, levels));
        this.ratingSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, stars));
        this.findViewById(R.id.batchCancel).setOnClickListener(v -> this.finish());
        this.findViewById(R.id.batchSave).setOnClickListener(v -> this.save());
    }

    /**
     * Reads the form and hands it to BatchEditWorker on a worker thread, behind a progress dialog.
     * The checked group fields are looked up by name (new names are made).
     */
    public final void save() {
        SongLibrary library = this.dbHelper;
        ArrayList[] lists = new ArrayList[11];
        for (int i = 0; i < lists.length; i++) {
            // An unchecked field gives an empty list, never null. For example, with only Artists
            // checked, lists[1] comes from findGroupsByName(GROUP_KINDS[1], ...) and the other ten
            // lists are empty.
            lists[i] = this.groupChecks[i].isChecked()
                    ? library.findGroupsByName(GROUP_KINDS[i], this.groupInputs[i].input.getValues(), true) : new ArrayList();
        }
        BatchValues values = this.batchValues;
        // These assignments follow the form's index order; changing one index also means changing
        // GROUP_KINDS and the id arrays.
        values.books = lists[0];
        values.artists = lists[1];
        values.genres = lists[2];
        values.composers = lists[3];
        values.customGroups = lists[4];
        values.keys = lists[5];
        values.signatures = lists[6];
        values.sourceTypes = lists[7];
        values.years = lists[8];
        values.collections = lists[9];
        values.setlists = lists[10];
        this.difficulty = this.difficultySpinner.getSelectedItemPosition();
        this.rating = this.ratingSpinner.getSelectedItemPosition();
        // Parsed even when the duration box is unchecked; only the check box passed to the worker
        // decides whether the value is used.
        this.duration = Clock.parseDuration(this.durationEdit.getText().toString(), false);
        // A fresh BeatCounter on each save, so tempos from an earlier attempt never carry over.
        this.tempos = new BeatCounter();
        // For example, "120, abc,,96" gives 120 and 96: the blank piece is skipped, and "abc" is
        // dropped by the catch.
        for (String tempo : this.temposEdit.getText().toString().split(",")) {
            try {
                if (tempo.trim().length() > 0) {
                    this.tempos.add(Integer.parseInt(tempo.trim()));
                }
            } catch (NumberFormatException e) {
                // a word that is no number is left out
            }
        }
        // Indeterminate and not cancelable, so the user cannot dismiss it; the dialog is passed to
        // the worker.
        ProgressDialog dialog = ProgressDialog.show(this, null, this.getString(R.string.song_edit_progress_message), true, false);
        // The arguments follow BatchEditWorker's order, not the form's: groupChecks[0..9] come
        // first, and groupChecks[10] (setlists) comes last, after the dialog.
        new Thread(new BatchEditWorker(this, this.groupChecks[0].isChecked(), this.groupChecks[1].isChecked(),
                this.groupChecks[2].isChecked(), this.groupChecks[3].isChecked(), this.groupChecks[4].isChecked(),
                this.groupChecks[5].isChecked(), this.groupChecks[6].isChecked(), this.groupChecks[7].isChecked(),
                this.groupChecks[8].isChecked(), this.groupChecks[9].isChecked(), this.difficultyCheck.isChecked(),
                this.difficulty, this.ratingCheck.isChecked(), this.durationCheck.isChecked(), this.temposCheck.isChecked(),
                this.keywordsCheck.isChecked(), this.keywordsEdit.getText().toString(), this.customCheck.isChecked(),
                this.customEdit.getText().toString(), this.custom2Check.isChecked(), this.custom2Edit.getText().toString(),
                dialog, this.groupChecks[10].isChecked())).start();
    }
}
