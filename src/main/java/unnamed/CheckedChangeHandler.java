/*
 * Enables the count edit field and its minus and plus buttons, and shows their layout, exactly
 * while the switch is checked. The dialog's views must already be bound before the switch changes.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Count-in switch of the metronome playback dialog: the count field and its buttons are usable,
 * and shown, only while count-in is on.
 */
public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final MetronomePlaybackDialog dialog;
    public final int kind;

    public CheckedChangeHandler(MetronomePlaybackDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        dialog.countEdit.setEnabled(checked);
        dialog.minusCountButton.setEnabled(checked);
        dialog.plusCountButton.setEnabled(checked);
        // GONE, not INVISIBLE, so the hidden count row takes no space in the layout.
        dialog.numCountLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
    }
}
