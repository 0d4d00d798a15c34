package unnamed;

import android.content.DialogInterface;

/**
 * Told when the folder mapping dialog opened from a MappingsFragment closes; the fragment may
 * then open another one.
 */
public final class MappingDialogListener implements DialogInterface.OnDismissListener {
    public final MappingsFragment owner;
    public final int kind;

    public MappingDialogListener(MappingsFragment owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.pendingState = null;
    }
}
