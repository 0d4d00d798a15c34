/*
 * Runnable that cancels the stored ScheduledFuture when it runs, passing true so a task already
 * running is interrupted. Both values of variant take the same action.
 */
package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;

public final class FutureCanceller implements Runnable {
    public final int variant;
    public final ScheduledFuture future;

    public FutureCanceller(ScheduledFuture scheduledFuture, int variant) {
        this.variant = variant;
        this.future = scheduledFuture;
    }

    @Override
    public final void run() {
        Future future = this.future;
        switch (this.variant) {
            case 0:
                future.cancel(true);
                return;
            default:
                future.cancel(true);
                return;
        }
    }
}
