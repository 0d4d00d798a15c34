package unnamed;

import android.widget.CompoundButton;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int settingIndex;
    public final ExportOptionsPanel owner;

    public SettingToggleListener(ExportOptionsPanel owner, int settingIndex) {
        this.settingIndex = settingIndex;
        this.owner = owner;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Index 0 to 2 map to fixed option keys; any other index controls include_audio.
        switch (this.settingIndex) {
            case 0:
                owner.setOption("include_metadata", isChecked);
                return;
            case 1:
                owner.setOption("include_annotations", isChecked);
                return;
            case 2:
                owner.setOption("include_midi", isChecked);
                return;
            default:
                owner.setOption("include_audio", isChecked);
                return;
        }
    }
}
