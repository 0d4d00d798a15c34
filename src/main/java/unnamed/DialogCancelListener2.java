package unnamed;

import android.content.DialogInterface;


/**
 * One listener class serves several dialogs. The kind picks the branch, and the target must be the
 * type that branch casts to, or a ClassCastException follows. Kinds 1 to 5 and the default
 * (nothing in the tree creates them) were moved to DialogCancelListener2UnusedAppRoles.
 */
public final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    public final Object target;
    public final int kind;

    @Override
    public final void onCancel(DialogInterface alertDialog) {
        switch (this.kind) {
            case 0:
                SmartButtonDialog smartButtonDialog = ((SmartButtonDialog) this.target);
                // Cancelling stops waiting for both the sysex reply and its tail, and clears the
                // host's registrationStarted flag.
                smartButtonDialog.awaitingSysex = false;
                smartButtonDialog.awaitingSysexTail = false;
                smartButtonDialog.dialogHost.registrationStarted = false;
                break;
        }
    }

    public DialogCancelListener2(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }
}
