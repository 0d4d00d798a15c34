/*
 * Keeps the new device group dialog's layer controls in step with its book mode switch and
 * annotation sync box. Both controls share this listener and are told apart by kind.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

/**
 * Check listener of the new device group dialog (ExportOptionsDialog in mode 1). Kind 0, the book
 * mode switch: the annotation sync box shows the stored flag that belongs to the new mode. Kind 1,
 * the annotation sync box. Either way the layer controls show only for annotation sync outside
 * book mode, and the custom layer name only when its (fourth) layer entry is chosen.
 */
public final class DeviceGroupCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ExportOptionsDialog dialog;
    public final int kind;

    public DeviceGroupCheckListener(ExportOptionsDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        ExportOptionsDialog d = this.dialog;
        // The switch is held in the dialog's listener field, so the cast is needed to read book
        // mode.
        boolean bookMode = ((Switch) d.listener).isChecked();
        if (kind == 0) {
            // Only a book mode change rewrites the box. For example, turning book mode on checks
            // it exactly when hasProtectedSongs is true.
            d.annotationsBox.setChecked(bookMode ? d.hasProtectedSongs : d.joinMode);
        }
        // This is read after the possible rewrite above, so the visibility below follows the box's
        // new state.
        boolean layers = d.annotationsBox.isChecked() && !bookMode;
        int visibility = layers ? View.VISIBLE : View.GONE;
        d.nameText.setVisibility(visibility);
        d.pathView.setVisibility(visibility);
        d.joinFilesBox.setVisibility(visibility);
        // Position 3 is the fourth spinner entry, with pathView read as the layer spinner.
        boolean custom = layers && ((Spinner) d.pathView).getSelectedItemPosition() == 3;
        ((View) d.exportItems).setVisibility(custom ? View.VISIBLE : View.GONE);
    }
}
