/*
 * Lets the user change how one file of a song is laid out and drawn, and shows the result on a
 * preview image. onCreate loads the song from the app's database by the id extra and picks one of
 * its files. It then edits that file's DisplaySettings object in place: the style rows, font box,
 * colour swatch and check boxes all write into that same object and then call refreshPreview.
 * refreshPreview gathers quick bursts of changes into a single posted task, and
 * scheduleSongPreview lays the file out at the preview size and draws its first page.
 * onBackPressed is the only place the settings are written back to the database.
 */
package com.quabevel.mobilesheetspro.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.quabevel.mobilesheetsfree.R;

import unnamed.AppFileTypes;
import unnamed.ChordProRenderer;
import unnamed.ChordProSettingsRunnable;
import unnamed.ColorChangeListener2;
import unnamed.ColorPickerBuilder;
import unnamed.ColorPickerFactory;
import unnamed.DisplaySettings;
import unnamed.HostActivity;
import unnamed.InputSyncWatcher;
import unnamed.MidiValueControl;
import unnamed.PdfDocumentState;
import unnamed.PreferencesProvider;
import unnamed.SheetsApplication;
import unnamed.Song;
import unnamed.SongRenderer;

/**
 * Display settings of a song's text (ChordPro) file: fonts, colours, sizes, with a preview of the
 * song. Opened from the reader with the song id (cpro_song_id), the file (cpro_file_index), the
 * preview size (cpro_width, cpro_height) and the ids of the songs around it (cpro_song_ids). The
 * rows (MidiValueControl) set the size, visibility and font of the title, lyrics and chords; the
 * font box sets the text's font, the swatch the grid line colour; the check boxes switch the chord
 * diagrams on and put them in the panel over the page. Leaving the
 * screen saves the file's settings and returns RESULT_OK, and the reader lays the song out again.
 */
public class ChordProSettingsActivity extends HostActivity {
    public static final String EXTRA_SONG_ID = "cpro_song_id";
    public static final String EXTRA_FILE_INDEX = "cpro_file_index";
    public static final String EXTRA_WIDTH = "cpro_width";
    public static final String EXTRA_HEIGHT = "cpro_height";
    public static final String EXTRA_SONG_IDS = "cpro_song_ids";

    /**
     * Null when the id extra is missing or negative, the database is not open, or no song has that
     * id; refreshPreview then never posts the preview task.
     */
    public Song song = null;
    public PdfDocumentState file = null;
    public DisplaySettings settings = null;
    public EditText editFont = null;
    public View gridLineColorImage = null;
    public View settingsPanels = null;
    public View previewView = null;
    public MidiValueControl titleRow = null;
    public MidiValueControl lyricsRow = null;
    public MidiValueControl chordsRow = null;
    public CheckBox showDiagramsCheck = null;
    public CheckBox diagramPanelCheck = null;
    /**
     * The page size used both for layout and for the preview bitmap, read from the width and
     * height extras (800 by 1200 when they are absent).
     */
    public int previewWidth;
    public int previewHeight;
    // Changes are shown once they stop for a moment, not on every step.
    public final ChordProSettingsRunnable previewTask = new ChordProSettingsRunnable(this, 4);
    /**
     * Posted to settingsPanels by refreshPreview when relayout is true; like previewTask it is
     * removed before each post, so at most one is queued.
     */
    public final ChordProSettingsRunnable relayoutTask = new ChordProSettingsRunnable(this, 3);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chordpro_settings_activity);
        this.editFont = (EditText) findViewById(R.id.cproFontEdit);
        this.gridLineColorImage = findViewById(R.id.cproGridLineColor);
        this.settingsPanels = findViewById(R.id.cproSettingsPanels);
        this.previewView = findViewById(R.id.cproPreview);
        SheetsApplication app = (SheetsApplication) getApplication();
        int songId = getIntent().getIntExtra(EXTRA_SONG_ID, -1);
        if (songId >= 0 && app.database != null) {
            this.song = app.database.getSong(songId);
        }
        if (this.song != null && this.song.files.size() > 0) {
            int index = getIntent().getIntExtra(EXTRA_FILE_INDEX, 0);
            // The index is clamped into the file list: with three files, an index of 5 picks file
            // 2 and -1 picks file 0. The settings edited are the file's own format object, so
            // edits reach the file at once.
            this.file = (PdfDocumentState) this.song.files.get(Math.min(Math.max(index, 0), this.song.files.size() - 1));
            this.settings = this.file.format;
        }
        // With no song, no file, or a file without a format, a fresh DisplaySettings is edited
        // instead; when there is no file it is never saved.
        if (this.settings == null) {
            this.settings = new DisplaySettings(-1);
        }
        this.previewWidth = getIntent().getIntExtra(EXTRA_WIDTH, 800);
        this.previewHeight = getIntent().getIntExtra(EXTRA_HEIGHT, 1200);
        // The box text is copied back into settings.fontFamily in onBackPressed, trimmed of
        // spaces.
        this.editFont.setText(this.settings.fontFamily);
        // The font typed (or a font file's path) is taken once typing stops for a second.
        this.editFont.addTextChangedListener(new InputSyncWatcher(this));
        this.gridLineColorImage.setBackgroundColor(this.settings.gridLineColor);
        this.gridLineColorImage.setOnClickListener(view -> {
            ColorPickerBuilder builder = ColorPickerFactory.create();
            builder.initialColor = this.settings.gridLineColor;
            // The picker starts from the current grid line colour and reports the colour picked to
            // ColorChangeListener2 kind 0.
            builder.listener = new ColorChangeListener2(this, 0);
            builder.cancelText = getString(R.string.cancelText);
            builder.show(this);
        });
        // Each row is bound to one of the three style objects held by settings, so its controls
        // change that style directly.
        this.titleRow = new MidiValueControl(this, R.id.cproTitleMinus, R.id.cproTitleSeek, R.id.cproTitlePlus, R.id.cproTitleValue, R.id.cproTitleToggle, R.id.cproTitleEdit, this.settings.titleStyle, false, R.id.cproTitleRow, null);
        this.lyricsRow = new MidiValueControl(this, R.id.cproLyricsMinus, R.id.cproLyricsSeek, R.id.cproLyricsPlus, R.id.cproLyricsValue, R.id.cproLyricsToggle, R.id.cproLyricsEdit, this.settings.lyricsStyle, false, R.id.cproLyricsRow, null);
        this.chordsRow = new MidiValueControl(this, R.id.cproChordsMinus, R.id.cproChordsSeek, R.id.cproChordsPlus, R.id.cproChordsValue, R.id.cproChordsToggle, R.id.cproChordsEdit, this.settings.chordsStyle, true, R.id.cproChordsRow, null);
        this.showDiagramsCheck = (CheckBox) findViewById(R.id.cproShowDiagrams);
        this.showDiagramsCheck.setChecked(this.settings.showDiagrams);
        this.showDiagramsCheck.setOnCheckedChangeListener((box, checked) -> {
            this.settings.showDiagrams = checked;
            refreshPreview(false);
        });
        this.diagramPanelCheck = (CheckBox) findViewById(R.id.cproDiagramPanel);
        // The diagram panel choice is an app-wide static, AppFileTypes.diagramPosition, and not
        // part of this file's settings; checking the box stores 1 and unchecking it stores 0.
        this.diagramPanelCheck.setChecked(AppFileTypes.diagramPosition == 1);
        this.diagramPanelCheck.setOnCheckedChangeListener((box, checked) -> {
            AppFileTypes.diagramPosition = checked ? 1 : 0;
            refreshPreview(false);
        });
        // Posted, so it runs on the main thread after onCreate has returned.
        this.settingsPanels.post(new ChordProSettingsRunnable(this, 1));
    }

    /** The settings are saved for the file and the reader is told to lay the song out again. */
    @Override
    public void onBackPressed() {
        this.settings.fontFamily = this.editFont.getText().toString().trim();
        // The diagram position goes to preferences even when there is no file to save settings
        // for.
        PreferencesProvider.getPreferences(this).edit().putInt("chord_diagram_position", AppFileTypes.diagramPosition).apply();
        SheetsApplication app = (SheetsApplication) getApplication();
        if (this.file != null && app.database != null) {
            // The settings object is put back on the file in case it was a fresh one. A non-null
            // file implies the song was loaded, so song.id is available here.
            this.settings.changed = true;
            this.file.format = this.settings;
            app.database.saveDisplaySettings(this.song.id, this.file, true);
        }
        // The intent that opened the screen is returned, so the caller gets back its own song id
        // and file index extras; setResult must come before super.onBackPressed, which finishes
        // the activity.
        setResult(RESULT_OK, getIntent());
        super.onBackPressed();
    }

    /**
     * Called after a setting changed; relayout also lays the settings panels out again.
     */
    public final void refreshPreview(boolean relayout) {
        // Removing before posting keeps at most one of each task queued: five quick changes draw
        // the preview once, 300 ms after the last of them.
        if (relayout) {
            this.settingsPanels.removeCallbacks(this.relayoutTask);
            this.settingsPanels.post(this.relayoutTask);
        }
        // With no song there is nothing to draw, so only the relayout is done.
        if (this.song != null) {
            this.previewView.removeCallbacks(this.previewTask);
            this.previewView.postDelayed(this.previewTask, 300L);
        }
    }

    public final void relayoutSettingsPanels() {
        this.settingsPanels.requestLayout();
    }

    // Gives the file the settings and draws its first page into the preview.
    public final void scheduleSongPreview() {
        if (this.file != null) {
            // Gives the file this settings object so the renderer uses the edited values,
            // including a fresh object created in onCreate.
            this.file.format = this.settings;
            // ChordPro files use ChordProRenderer and other files fall back to SongRenderer, both
            // at scale 1.0.
            SongRenderer renderer = this.file.isChordPro() ? new ChordProRenderer(this, 1.0F) : new SongRenderer(this, 1.0F);
            // When layout fails, the preview keeps its old image. Each successful pass allocates a
            // new bitmap: at 800 by 1200 that is 800 × 1200 × 4 = 3,840,000 bytes.
            if (renderer.layoutWithSize(this.file, this.previewWidth, this.previewHeight)) {
                Bitmap page = Bitmap.createBitmap(this.previewWidth, this.previewHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(page);
                // -1 is opaque white as an ARGB int, so the page is drawn on a white background.
                canvas.drawColor(-1);
                renderer.drawPage(canvas, 0);
                ((ImageView) this.previewView).setImageBitmap(page);
            }
        }
        // Also runs without a file, where it only redraws the current image.
        this.previewView.invalidate();
    }
}
