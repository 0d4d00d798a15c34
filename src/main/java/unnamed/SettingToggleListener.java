/*
 * Saves a checkbox's new state to the export dialog under a setting key chosen by the index given
 * at construction.
 */
package unnamed;

import android.widget.CompoundButton;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int settingIndex;
    public final ExportOptionsDialog2 owner;

    public SettingToggleListener(ExportOptionsDialog2 owner, int settingIndex) {
        this.settingIndex = settingIndex;
        this.owner = owner;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Indices 0, 1 and 2 map to the metadata, annotations and MIDI keys; any other index,
        // negatives included, saves include_audio, so each toggle writes exactly one key.
        switch (this.settingIndex) {
            case 0:
                owner.saveSetting("include_metadata", isChecked);
                return;
            case 1:
                owner.saveSetting("include_annotations", isChecked);
                return;
            case 2:
                owner.saveSetting("include_midi", isChecked);
                return;
            default:
                owner.saveSetting("include_audio", isChecked);
                return;
        }
    }
}
