/*
 * Edits its own copy of the song's auto-scroll settings, so the song changes only when readFields
 * and applyTo run. bindViews shows the copy, readFields pulls the fields back into it, and applyTo
 * gives each target song its own clone and saves it.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * The reader's scroll settings (tools menu "Scroll Settings"): the current song's auto-scroll
 * settings (how it scrolls, the time a screen takes, the pause, the fixed duration, the page percent
 * a step, the time before scrolling, starting on load). OK saves them for the song; the Apply
 * button (ViewClickDispatcher kind 26) asks whether they go to this song or to all songs of the
 * setlist, and ApplyScrollListener applies that choice (applyChoice).
 */
public final class ScrollOptionsPanel extends BaseDialog {
    public final ReaderController controller;
    public final Song song;
    /** The settings being edited, a copy of the song's (or of the defaults). */
    public final AutoScrollSettings settings;
    /** The choice made in the apply dialog: 0 this song, 1 all songs of the setlist, -1 none. */
    public int applyChoice = -1;
    public Spinner behaviorSpinner;
    public EditText speedEdit;
    public EditText pauseEdit;
    public EditText fixedDurationEdit;
    public EditText percentEdit;
    public EditText timeBeforeEdit;
    public CheckBox scrollOnLoadCheck;

    public ScrollOptionsPanel(ReaderController controller, Song song) {
        super(controller.getActivity(), R.layout.scroll_options_dialog);
        this.controller = controller;
        this.song = song;
        // When the song has no settings the defaults are the starting point, and the song's
        // autoScroll stays null until applyTo runs.
        this.settings = (song.autoScroll != null ? song.autoScroll : DefaultAutoScrollSettings.defaultConfig).clone();
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.scroll_settings);
    }

    @Override
    public void bindViews(View view, DialogBuilder builder) {
        behaviorSpinner = view.findViewById(R.id.scrollBehaviorSpinner);
        speedEdit = view.findViewById(R.id.editScrollSpeed);
        pauseEdit = view.findViewById(R.id.editScrollPause);
        fixedDurationEdit = view.findViewById(R.id.editScrollFixedDuration);
        percentEdit = view.findViewById(R.id.editScrollPercent);
        timeBeforeEdit = view.findViewById(R.id.editTimeBeforeScroll);
        scrollOnLoadCheck = view.findViewById(R.id.checkScrollOnLoad);
        behaviorSpinner.setSelection(settings.behavior);
        speedEdit.setText(String.valueOf(settings.speed));
        pauseEdit.setText(String.valueOf(settings.pauseDuration));
        // One field serves two values: with behavior 3 it shows songLengthDuration, otherwise
        // fixedDuration.
        fixedDurationEdit.setText(String.valueOf(settings.behavior == 3 ? settings.songLengthDuration : settings.fixedDuration));
        percentEdit.setText(String.valueOf(settings.scrollPercent));
        timeBeforeEdit.setText(String.valueOf(settings.timeBeforeScroll));
        scrollOnLoadCheck.setChecked(settings.scrollOnLoad);
        view.findViewById(R.id.btnApplyScroll).setOnClickListener(new ViewClickDispatcher(this, 26));
    }

    /** Reads the fields into settings; a field that is no number keeps the value it had. */
    public void readFields() {
        // Behavior is read first because it decides which duration the shared field fills.
        settings.behavior = behaviorSpinner.getSelectedItemPosition();
        // For example, a blank or "abc" speed field leaves settings.speed as it was.
        settings.speed = AppUtils.parseIntOr(settings.speed, speedEdit.getText().toString());
        settings.pauseDuration = AppUtils.parseIntOr(settings.pauseDuration, pauseEdit.getText().toString());
        if (settings.behavior == 3) {
            settings.songLengthDuration = AppUtils.parseIntOr(settings.songLengthDuration, fixedDurationEdit.getText().toString());
        } else {
            settings.fixedDuration = AppUtils.parseIntOr(settings.fixedDuration, fixedDurationEdit.getText().toString());
        }
        settings.scrollPercent = AppUtils.parseIntOr(settings.scrollPercent, percentEdit.getText().toString());
        settings.timeBeforeScroll = AppUtils.parseIntOr(settings.timeBeforeScroll, timeBeforeEdit.getText().toString());
        settings.scrollOnLoad = scrollOnLoadCheck.isChecked();
    }

    /** Saves the edited settings for this song (choice 0) or for every song of the setlist (1). */
    public void applyTo(int choice) {
        readFields();
        ArrayList songs = new ArrayList();
        Setlist setlist = (Setlist) controller.viewState.setlist;
        // Choice 1 with no setlist falls back to this song alone.
        if (choice == 1 && setlist != null) {
            songs.addAll(setlist.songs);
        } else {
            songs.add(song);
        }
        SongRepository database = controller.activityHost.database;
        for (Object item : songs) {
            Song target = (Song) item;
            // A separate clone per song, so the songs never share one settings object.
            AutoScrollSettings copy = settings.clone();
            // Each song keeps its own stored row.
            copy.id = target.autoScroll != null ? target.autoScroll.id : -1;
            // songId ties the copy to the target, not to the song the panel was opened on.
            copy.songId = target.id;
            target.autoScroll = copy;
            database.saveAutoScroll(target);
        }
    }

    @Override
    public void onConfirm() {
        // OK applies to this song only; the setlist path is reached only through applyTo(1).
        applyTo(0);
    }
}
