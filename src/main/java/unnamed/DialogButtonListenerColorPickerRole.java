// App role moved out whole (DialogButtonListener: the buttons of ColorPickerDialog, a colour picker that no code creates; the app picks colours through ColorPickerBuilder). Out of the build.
package unnamed;

import android.content.DialogInterface;

/**
 * Click listener for a colour picker's dialog buttons. The mode given at construction, not the
 * clicked button index, decides what is reported to the picker's listener.
 */
final class DialogButtonListenerColorPickerRole implements DialogInterface.OnClickListener {
    /**
     * Mode 0 is the confirm role. Every other value acts as the role that reports colour 0.
     */
    public final int mode;
    public final ColorPickerDialog owner;

    DialogButtonListenerColorPickerRole(ColorPickerDialog owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        ColorPickerDialog owner = this.owner;
        // Mode 0 reports the selected colour; any other mode reports 0, and nothing is sent when
        // no listener is set.
        switch (mode) {
            case 0: {
                // selectedColor is read at click time, so it reflects the last colour picked
                // before the button was pressed.
                int color = owner.selectedColor;
                OnColorSelectedListener listener = owner.listener;
                if (listener != null) {
                    listener.onColorSelected(color);
                }
                return;
            }
            default: {
                OnColorSelectedListener listener = owner.listener;
                if (listener != null) {
                    listener.onColorSelected(0);
                }
                return;
            }
        }
    }
}
