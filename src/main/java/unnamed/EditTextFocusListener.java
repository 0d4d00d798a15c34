/*
 * Focus listener that clears the SysEx example text when the field gains focus, so typing starts
 * from an empty field.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

/**
 * Focus on the MIDI dialog's SysEx field (kind 7) clears the example text shown there, so the
 * user types into an empty field in the normal colour.
 */
public final class EditTextFocusListener implements View.OnFocusChangeListener {
    public final MidiCommandDialog dialog;
    public final int kind;

    public EditTextFocusListener(MidiCommandDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Only gaining focus on kind 7 acts; losing focus and all other kinds are ignored.
        if (kind != 7 || !hasFocus) {
            return;
        }
        EditText edit = (EditText) view;
        String example = dialog.context.getString(com.quabevel.mobilesheetsfree.R.string.sysExExample);
        // The text is cleared only while it still equals the example exactly, so anything the user
        // typed is kept.
        if (edit.getText().toString().equals(example)) {
            edit.setText("");
            edit.setTextColor(-1);
        }
    }
}
