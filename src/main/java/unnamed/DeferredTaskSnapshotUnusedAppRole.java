// App roles moved out of DeferredTask (the default case and kind 1) that no code creates: no file hands DeferredTask a DeferredAction or a page snapshot (kind 1 is created only by the S Pen holder, with its connector); they need classes the tree lacks (PageSnapshot, DeferredAction.execute(boolean)). Out of the build.
package unnamed;

/**
 * Wraps one target object and a type code so that run() can later perform, once, the action the
 * type selects on that target.
 */
final class DeferredTaskSnapshotUnusedAppRole {
    final Object target;
    /**
     * Selects the case in run(): 1 treats the target as a page snapshot and releases its bitmap,
     * and any other value runs the target as a DeferredAction.
     */
    final int type;

    DeferredTaskSnapshotUnusedAppRole(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    /**
     * The target's runtime class must match the type, or the cast in the chosen case throws
     * ClassCastException.
     */
    public final void run() {
        switch (this.type) {
            // Any type without its own case treats the target as a DeferredAction.
            default: {
                ((DeferredAction) this.target).execute(true);
                break;
            }
            case 1: {
                DisplayUtils.releaseBitmap(((PageSnapshot) this.target).bitmap);
                break;
            }
        }
    }
}
