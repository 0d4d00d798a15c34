package com.quabevel.mobilesheetspro.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;

import unnamed.ChordProSettingsRunnable;
import unnamed.DisplaySettings;
import unnamed.HostActivity;
import unnamed.PdfDocumentState;
import unnamed.SheetsApplication;
import unnamed.Song;

/**
 * Display settings of a song's text (ChordPro) file: fonts, colours, sizes, with a preview of the
 * song. Opened from the reader with the song id (cpro_song_id), the file (cpro_file_index), the
 * preview size (cpro_width, cpro_height) and the ids of the songs around it (cpro_song_ids).
 */
public class ChordProSettingsActivity extends HostActivity {
    public static final String EXTRA_SONG_ID = "cpro_song_id";
    public static final String EXTRA_FILE_INDEX = "cpro_file_index";
    public static final String EXTRA_WIDTH = "cpro_width";
    public static final String EXTRA_HEIGHT = "cpro_height";
    public static final String EXTRA_SONG_IDS = "cpro_song_ids";

    public Song song = null;
    public PdfDocumentState file = null;
    public DisplaySettings settings = null;
    public EditText editFont = null;
    public View gridLineColorImage = null;
    public View settingsPanels = null;
    public View previewView = null;
    // Changes are shown once they stop for a moment, not on every step.
    public final ChordProSettingsRunnable previewTask = new ChordProSettingsRunnable(this, 4);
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
            this.file = (PdfDocumentState) this.song.files.get(Math.min(Math.max(index, 0), this.song.files.size() - 1));
            this.settings = this.file.format;
        }
        if (this.settings == null) {
            this.settings = new DisplaySettings(-1);
        }
        this.settingsPanels.post(new ChordProSettingsRunnable(this, 1));
    }

    /**
     * Called after a setting changed; relayout also lays the settings panels out again.
     */
    public final void refreshPreview(boolean relayout) {
        if (relayout) {
            this.settingsPanels.removeCallbacks(this.relayoutTask);
            this.settingsPanels.post(this.relayoutTask);
        }
        if (this.song != null) {
            this.previewView.removeCallbacks(this.previewTask);
            this.previewView.postDelayed(this.previewTask, 300L);
        }
    }

    public final void relayoutSettingsPanels() {
        this.settingsPanels.requestLayout();
    }

    // Gives the file the settings and redraws the preview.
    public final void scheduleSongPreview() {
        if (this.file != null) {
            this.file.format = this.settings;
        }
        this.previewView.invalidate();
    }
}
