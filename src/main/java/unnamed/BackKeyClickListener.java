/*
 * Adds keyCode to the dialog's key list and appends its name, without the KEYCODE_ prefix, to the
 * text field, joined with a comma when the field already holds text.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

// Kind 1: the back key was confirmed as a pedal key despite the warning; it is added to the pedal's keys
public final class BackKeyClickListener implements DialogInterface.OnClickListener {
    public final int keyCode;
    public final int kind;
    public final PedalKeyDialog dialog;

    public BackKeyClickListener(int keyCode, int kind, PedalKeyDialog dialog) {
        this.keyCode = keyCode;
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        PedalKeyDialog dialog = this.dialog;
        String current = dialog.editKeys.getText().toString();
        dialog.keys.add(keyCode);
        // Example: KEYCODE_BACK is shown as BACK; an empty field takes the name alone.
        String shortName = KeyEvent.keyCodeToString(keyCode).replace("KEYCODE_", "");
        dialog.editKeys.setText(current.length() <= 0 ? shortName : ListUtils.join(current, ", ", shortName));
    }
}
