/*
 * finishWith needs secondary to hold a ChainState and primary a Runnable, so because of the
 * crossed constructor order the ChainState is passed first and the Runnable second. Both fields
 * are non-final and can be replaced after construction.
 */
package unnamed;

/**
 * Queued on a cloud upload's ChainState: once the provider's delegate finishes, its result is put
 * on the chain state and the export task runs.
 */
public final class CloudReadyTask {
    public final int kind;
    public Object primary;
    public Object secondary;

    /**
     * The argument order is crossed: first goes to secondary and second goes to primary.
     */
    public CloudReadyTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.secondary = first;
        this.primary = second;
    }

    public final void finishWith(ActivityDelegate activityDelegate) {
        // The cancelled flag is cleared and the delegate's ready state is stored before the runnable runs, so the
        // runnable sees the result.
        ChainState chainState = (ChainState) this.secondary;
        chainState.cancelled = false;
        chainState.ready = activityDelegate.isReady();
        ((Runnable) this.primary).run();
    }
}
