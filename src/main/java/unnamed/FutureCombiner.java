package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Allows for pooling a set of futures together with a flag to indicate that all
 * futures should be cancelled once all have completed.
 */
public final class FutureCombiner {

    public final ListenableFuture[] futures;
    public final AtomicInteger remaining;
    public boolean cancelOnCompletion;

    public boolean mayInterruptIfRunning;

    public volatile int state;

    public FutureCombiner(ListenableFuture[] futures) {
        this.cancelOnCompletion = false;
        this.mayInterruptIfRunning = true;
        this.state = 0;
        this.futures = futures;
        // The count starts at the array length, so null slots count too.
        this.remaining = new AtomicInteger(futures.length);
    }

    /**
     * Call this once per finished future. The call that takes the count to exactly zero cancels
     * every non-null future, and only if cancelOnCompletion is already set. Any further calls go
     * below zero and never cancel.
     */
    public final void onFutureDone() {
        if (this.remaining.decrementAndGet() == 0 && this.cancelOnCompletion) {
            for (Future future : this.futures) {
                if (future != null) {
                    future.cancel(this.mayInterruptIfRunning);
                }
            }
        }

    }
}
