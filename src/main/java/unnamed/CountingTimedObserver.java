/*
 * A timed observer that emits on each tick and once more on completion. A shared counter makes
 * onComplete follow the final emit, whichever of complete and a tick finishes last.
 */
package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class CountingTimedObserver
extends TimedObserver {
    public final AtomicInteger pendingCount = new AtomicInteger(1);

    public CountingTimedObserver(Observer2 observer2, long l, TimeUnit timeUnit, y55 scheduler, Consumer2 consumer2) {
        super(observer2, l, timeUnit, scheduler, consumer2);
    }

    @Override
    public final void complete() {
        this.emit();
        if (this.pendingCount.decrementAndGet() == 0) {
            this.observer.onComplete();
        }
    }

    @Override
    public final void run() {
        AtomicInteger pendingCount = this.pendingCount;
        // Starting from 1, a tick raises the count to 2, emits and drops back to 1. After complete
        // has taken the count to 0, a tick only raises it to 1 and skips emitting. If complete
        // lands mid-tick, the tick's decrement reaches 0 and the tick completes.
        if (pendingCount.incrementAndGet() == 2) {
            this.emit();
            if (pendingCount.decrementAndGet() == 0) {
                this.observer.onComplete();
            }
        }
    }
}
