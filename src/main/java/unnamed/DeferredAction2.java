/*
 * Runnable that defers one call on a group editor listener, chosen by an action code.
 */
package unnamed;

public final class DeferredAction2 implements Runnable {
    public final int action;
    public final GroupEditorListener target;

    public DeferredAction2(GroupEditorListener target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        // Only code 0 renames the group; every other code, negatives included, updates the checked
        // states.
        switch (action) {
            case 0:
                target.renameGroup();
                return;
            default:
                target.updateCheckedStates();
                return;
        }
    }
}
