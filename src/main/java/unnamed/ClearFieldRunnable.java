/*
 * Clears one pending field of a CommandHistory chosen by fieldIndex: 0 clears pendingSave, 1
 * pendingUndo and 2 pendingRedo, while any other value, negatives included, clears pendingDiscard.
 */
package unnamed;

public final class ClearFieldRunnable implements Action {
    public final CommandHistory target;
    public final int fieldIndex;

    public ClearFieldRunnable(CommandHistory target, int fieldIndex) {
        this.fieldIndex = fieldIndex;
        this.target = target;
    }

    @Override // unnamed.Action
    public final void run() {
        int i = this.fieldIndex;
        if (i == 0) {
            this.target.pendingSave = null;
        } else if (i == 1) {
            this.target.pendingUndo = null;
        } else if (i == 2) {
            this.target.pendingRedo = null;
        } else {
            this.target.pendingDiscard = null;
        }
    }
}
