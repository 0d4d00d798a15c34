package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Watches one of the two path fields of a folder mapping dialog (kind 0 the device path, kind 1
 * the backup path) and enables the dialog's positive button only while both fields hold text.
 */
public final class FieldTextWatcher implements TextWatcher {
    public final OptionsDialog dialog;
    public final int kind;

    public FieldTextWatcher(OptionsDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button is kept in extra once the dialog has been shown; before that there is
        // nothing to update.
        if (dialog.extra instanceof View) {
            ((View) dialog.extra).setEnabled(((EditText) dialog.third).length() > 0
                    && ((EditText) dialog.fourth).length() > 0);
        }
    }
}
