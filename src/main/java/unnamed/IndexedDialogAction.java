/*
 * Picks the dismiss behaviour by the kind number given at construction and casts target to the
 * type that kind expects. Only kind 2 does any work; any other kind returns without touching
 * target.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Runs when a dialog is gone, by kind: 2 takes a smart button dialog's MIDI listeners off the
 * host's MIDI device, the same three it added when the dialog was built.
 */
public final class IndexedDialogAction implements DialogInterface.OnDismissListener {
    public final Object target;
    public final int kind;

    public IndexedDialogAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (kind == 2) {
            SmartButtonDialog owner = (SmartButtonDialog) target;
            // The same owner object fills all three listener slots, matching the way it was
            // registered.
            owner.dialogHost.midiDevice.removeListeners(owner, owner, owner);
        }
    }
}
