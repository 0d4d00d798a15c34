/*
 * Builds and shows a fresh capo dialog on every showDialog call. It holds a NumberPicker preset
 * from callback.getValue(); OK passes the picked value to onValueSet, and Cancel just closes.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.quabevel.mobilesheetsfree.R;

/** Capo settings: a number from 0 to 11; OK hands it to the callback. */
public final class OptionDialog {
    public final Context context;
    public final ToolbarCallback callback;
    public final boolean lightStyle;
    /**
     * Read only inside showDialog, so it must be set before that call to take effect; a null value
     * leaves the dialog with no dismiss listener.
     */
    public DialogInterface.OnDismissListener dismissCallback;

    public OptionDialog(Context context, ToolbarCallback callback, boolean lightStyle) {
        this.context = context;
        this.callback = callback;
        this.lightStyle = lightStyle;
    }

    public final void showDialog() {
        NumberPicker picker = new NumberPicker(context);
        // The bounds are set before the value, so setValue works against 0 to 11 rather than the
        // picker's defaults.
        picker.setMinValue(0);
        picker.setMaxValue(11);
        picker.setValue(callback.getValue());
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.title_capo_settings)
                .setView(picker)
                .setPositiveButton(android.R.string.ok, (d, which) -> callback.onValueSet(picker.getValue()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(dismissCallback);
        dialog.show();
    }
}
