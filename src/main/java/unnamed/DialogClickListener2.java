/*
 * Routes a prompt-dialog button click by the index fixed at construction. Index 0 runs the
 * helper's confirm action, 1 only forgets the dialog, and any other value opens locale settings
 * from the host activity. The button argument from the dialog is not read.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

public final class DialogClickListener2 implements android.content.DialogInterface.OnClickListener {
    public final int which;
    public final PromptDialogHelper dialog;

    public DialogClickListener2(PromptDialogHelper helper, int i) {
        which = i;
        dialog = helper;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int button) {
        int which = this.which;
        PromptDialogHelper helper = this.dialog;
        switch (which) {
            case 0:
                helper.onConfirm();
                // The dialog reference is cleared only after onConfirm has run; the settings
                // branch leaves it in place.
                helper.dialog = null;
                return;
            case 1:
                helper.dialog = null;
                return;
            default: {
                Activity activity = helper.host.getHostActivity();
                activity.startActivity(LocaleSettings.createSettingsIntent(activity));
                return;
            }
        }
    }
}
