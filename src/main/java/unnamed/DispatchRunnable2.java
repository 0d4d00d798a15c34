/*
 * Runs one of three handlers on a BaseSyncConnection with the stored flag: kind 0 calls
 * handleStateChange, kind 1 handleAvailabilityChange, and any other kind handleActivityChange.
 * Each run repeats the same call with the same flag.
 */
package unnamed;

public final class DispatchRunnable2
implements Runnable {
    public final boolean flag;
    public final BaseSyncConnection target;
    public final int kind;

    public DispatchRunnable2(BaseSyncConnection baseSyncConnection, boolean bl, int n) {
        this.kind = n;
        this.target = baseSyncConnection;
        this.flag = bl;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                this.target.handleStateChange(this.flag);
                return;
            }
            case 1: {
                this.target.handleAvailabilityChange(this.flag);
                return;
            }
            default: {
                this.target.handleActivityChange(this.flag);
                return;
            }
        }
    }
}
