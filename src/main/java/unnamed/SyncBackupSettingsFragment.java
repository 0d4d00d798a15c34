/*
 * Shows the sync-to-backup settings dialog. bindViews finds the checkboxes and spinners, fills the
 * spinners and loads the current SyncOptions and keep-screen-on flag into them. saveSettings
 * copies the controls back into settings. When a sync activity is attached, it also writes that
 * activity's options and the keep-screen-on choice to the sync_backup_settings preferences and
 * sets the flag on the activity. settings must be set before bindViews, and bindViews must run
 * before saveSettings, which reads the views bound there.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.synclibrary.SyncToBackupActivity;

import java.util.regex.Matcher;

public final class SyncBackupSettingsFragment extends BaseDialog {
    public CheckBox addNewSongsCheckBox;
    public CheckBox removeSongsCheckBox;
    public Spinner mergeBehaviorSpinner;
    public Spinner syncAudioSpinner;
    public SyncOptions settings;
    public CheckBox syncMetadataCheckBox;
    public CheckBox syncAnnotationsCheckBox;
    public CheckBox syncMidiCheckBox;
    public CheckBox syncGroupsCheckBox;
    public CheckBox syncNotesCheckBox;
    public CheckBox syncDisplayCheckBox;
    public CheckBox keepScreenOnCheckBox;
    public boolean keepScreenOn;
    public SyncToBackupActivity syncActivity;

    @Override
    public final void bindViews(View settingsView, DialogBuilder builder) {
        addNewSongsCheckBox = (CheckBox) settingsView.findViewById(R.id.cbAddNewSongs);
        removeSongsCheckBox = (CheckBox) settingsView.findViewById(R.id.cbRemoveSongs);
        syncMetadataCheckBox = (CheckBox) settingsView.findViewById(R.id.cbSyncSongMetadata);
        syncAnnotationsCheckBox = (CheckBox) settingsView.findViewById(R.id.cbSyncAnnotations);
        syncMidiCheckBox = (CheckBox) settingsView.findViewById(R.id.cbSyncMidiCommands);
        syncGroupsCheckBox = (CheckBox) settingsView.findViewById(R.id.cbSyncGroups);
        syncNotesCheckBox = (CheckBox) settingsView.findViewById(R.id.cbSyncNotes);
        syncDisplayCheckBox = (CheckBox) settingsView.findViewById(R.id.cbSyncDisplaySettings);
        keepScreenOnCheckBox = (CheckBox) settingsView.findViewById(R.id.cbKeepScreenOn);
        mergeBehaviorSpinner = (Spinner) settingsView.findViewById(R.id.spinnerMergeBehavior);
        syncAudioSpinner = (Spinner) settingsView.findViewById(R.id.spinnerSyncAudio);
        // The spinners are filled before the setSelection calls below, so the saved positions have
        // items to select.
        ViewUtils.populateSpinner(context, mergeBehaviorSpinner, R.array.merge_backup_behaviors);
        ViewUtils.populateSpinner(context, syncAudioSpinner, R.array.sync_audio_entries);

        addNewSongsCheckBox.setChecked(settings.addNewSongs);
        removeSongsCheckBox.setChecked(settings.removeSongs);
        syncMetadataCheckBox.setChecked(settings.syncSongMetadata);
        syncAnnotationsCheckBox.setChecked(settings.syncAnnotations);
        syncMidiCheckBox.setChecked(settings.syncMidi);
        syncGroupsCheckBox.setChecked(settings.syncGroups);
        syncNotesCheckBox.setChecked(settings.syncNotes);
        syncDisplayCheckBox.setChecked(settings.syncDisplaySettings);
        keepScreenOnCheckBox.setChecked(keepScreenOn);
        mergeBehaviorSpinner.setSelection(settings.mergeBehavior, true);
        syncAudioSpinner.setSelection(settings.syncAudio, true);

        // Merge behavior 1 or 3 hides the add-new-songs box; this code only hides it and never
        // shows it again.
        if (settings.mergeBehavior == 1 || settings.mergeBehavior == 3) addNewSongsCheckBox.setVisibility(View.GONE);
        // Remove-songs is hidden for merge behavior 2 or sync mode 2 and shown in every other
        // case.
        removeSongsCheckBox.setVisibility((settings.mergeBehavior == 2 || settings.syncMode == 2) ? View.GONE : View.VISIBLE);

        // The merge spinner's listener is attached only after its initial selection is set, and it
        // receives this dialog and code 8.
        mergeBehaviorSpinner.setOnItemSelectedListener(new ItemSelectedListener(this, 8));
    }

    @Override
    public final String getTitle() {
        return context.getString(R.string.ab_settings);
    }

    @Override
    public final void saveSettings() {
        settings.addNewSongs = addNewSongsCheckBox.isChecked();
        settings.removeSongs = removeSongsCheckBox.isChecked();
        settings.syncSongMetadata = syncMetadataCheckBox.isChecked();
        settings.syncAnnotations = syncAnnotationsCheckBox.isChecked();
        settings.syncMidi = syncMidiCheckBox.isChecked();
        settings.syncGroups = syncGroupsCheckBox.isChecked();
        settings.syncNotes = syncNotesCheckBox.isChecked();
        settings.syncDisplaySettings = syncDisplayCheckBox.isChecked();
        settings.mergeBehavior = mergeBehaviorSpinner.getSelectedItemPosition();
        settings.syncAudio = syncAudioSpinner.getSelectedItemPosition();

        // With no sync activity only the in-memory settings change, and the keep-screen-on choice
        // is not stored anywhere.
        if (syncActivity != null) {
            boolean keepScreenOn = keepScreenOnCheckBox.isChecked();

            SharedPreferences.Editor editor = syncActivity.getSharedPreferences("sync_backup_settings", 0).edit();
            // The preferences are written from syncActivity.syncOptions rather than settings, so
            // they match the edits only when both refer to the same object.
            SyncOptions options = syncActivity.syncOptions;
            editor.putBoolean("add_new_songs", options.addNewSongs);
            editor.putBoolean("remove_songs", options.removeSongs);
            editor.putBoolean("sync_song_metadata", options.syncSongMetadata);
            editor.putBoolean("sync_annotations", options.syncAnnotations);
            editor.putBoolean("sync_midi", options.syncMidi);
            editor.putBoolean("sync_groups", options.syncGroups);
            editor.putBoolean("sync_notes", options.syncNotes);
            editor.putBoolean("sync_display_settings", options.syncDisplaySettings);
            editor.putInt("merge_behavior", options.mergeBehavior);
            // keep_screen_on is taken straight from the checkbox rather than from the options.
            editor.putBoolean("keep_screen_on", keepScreenOn);
            editor.putInt("sync_audio", options.syncAudio);

            SyncToBackupActivity syncActivity = this.syncActivity;
            syncActivity.keepScreenOn = keepScreenOn;

            Matcher punctuationMatcher = AppUtils.matcher;
            // apply commits the edits in the background and returns nothing, so a failed write is
            // not reported here.
            editor.apply();
        }
    }

    public SyncBackupSettingsFragment(Context context, int theme) {
        super(context, theme);
    }
}
