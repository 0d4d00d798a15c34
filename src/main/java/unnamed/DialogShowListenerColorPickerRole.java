// App role moved out of DialogShowListener (kind 0: the show step of ColorPickerDialog, a colour picker that no code creates; the app picks colours through ColorPickerBuilder). Out of the build.
package unnamed;

import android.content.DialogInterface;
import android.view.View;

/**
 * Show-step handler holding a kind and an untyped target; only kind 0 acts, casting target to
 * ColorPickerDialog, and any other kind returns without touching a dialog.
 */
final class DialogShowListenerColorPickerRole {
    public final int kind;
    public final Object target;

    /**
     * Takes the target first and the kind second, the reverse of the field order.
     */
    DialogShowListenerColorPickerRole(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    public final void onShow(DialogInterface dialog) {
        switch (this.kind) {
            case 0: {
                ColorPickerDialog colorPickerDialog = (ColorPickerDialog) this.target;
                // 131080 is FLAG_NOT_FOCUSABLE (8) plus FLAG_ALT_FOCUSABLE_IM (131072). Clearing
                // both lets the window take focus and the soft keyboard.
                colorPickerDialog.dialog.getWindow().clearFlags(131080);
                // 4 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard opens with the dialog.
                colorPickerDialog.dialog.getWindow().setSoftInputMode(4);
                // -3 is BUTTON_NEUTRAL. The listener is set after show so the dialog's own
                // dismissing handler is replaced; a dialog without that button is left alone.
                View button = colorPickerDialog.dialog.getButton(-3);
                if (button != null) {
                    // The new handler is a DialogButtonListener of kind 1 bound to the same
                    // picker, so a press of the neutral button goes to that listener instead.
                    button.setOnClickListener(new DialogButtonListener(colorPickerDialog, 1));
                    return;
                }
                return;
            }
        }
    }
}
