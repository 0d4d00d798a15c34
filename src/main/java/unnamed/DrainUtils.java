/*
 * Serializes onNext deliveries with completion and error handling by using a caller-supplied
 * AtomicInteger as a work-in-progress counter. An emit claims the counter by moving it from 0 to
 * 1, delivers the value, then decrements it. Drain and error calls increment the counter, and they
 * terminate immediately only when no emit is in progress. Otherwise the emitting thread sees the
 * nonzero result of its decrement and calls the DrainHelper to terminate on their behalf.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class DrainUtils {

    public static void emitObserver(final Observer observer, final Object o, final AtomicInteger atomicInteger, final DrainHelper drainHelper) {
        // Values arriving while another signal holds the counter are not queued; they are dropped.
        if (atomicInteger.get() == 0 && atomicInteger.compareAndSet(0, 1)) {
            observer.onNext(o);
            // A nonzero result means a drain or error arrived during onNext, so termination falls
            // to this thread.
            if (atomicInteger.decrementAndGet() != 0) {
                drainHelper.terminateObserver(observer);
            }
        }
    }

    public static boolean emitSingle(
            final DownstreamSubscriber downstreamSubscriber,
            final Object o,
            final AtomicInteger atomicInteger,
            final DrainHelper drainHelper) {
        if (atomicInteger.get() == 0 && atomicInteger.compareAndSet(0, 1)) {
            downstreamSubscriber.onNext(o);
            // Returns true only when the value was delivered and no other signal arrived
            // meanwhile.
            if (atomicInteger.decrementAndGet() == 0) {
                return true;
            }
            drainHelper.terminateSubscriber(downstreamSubscriber);
        }
        // Also returned when the counter was busy and the value was dropped.
        return false;
    }

    public static void drainObserver(final Observer observer, final AtomicInteger atomicInteger, final DrainHelper drainHelper) {
        // The previous value is 0 only when no emit is running; otherwise the running emit sees
        // the increment and terminates.
        if (atomicInteger.getAndIncrement() == 0) {
            drainHelper.terminateObserver(observer);
        }
    }

    public static void drainSingle(final DownstreamSubscriber downstreamSubscriber, final AtomicInteger atomicInteger, final DrainHelper drainHelper) {
        if (atomicInteger.getAndIncrement() == 0) {
            drainHelper.terminateSubscriber(downstreamSubscriber);
        }
    }

    public static void errorObserver(final Observer observer, final Throwable t, final AtomicInteger atomicInteger, final DrainHelper drainHelper) {
        // The counter is touched only if the helper accepts the error, so an error it rejects
        // leaves the state unchanged.
        if (drainHelper.tryAddError(t) && atomicInteger.getAndIncrement() == 0) {
            drainHelper.terminateObserver(observer);
        }
    }

    public static void errorSingle(final DownstreamSubscriber downstreamSubscriber, final Throwable t, final AtomicInteger atomicInteger, final DrainHelper drainHelper) {
        if (drainHelper.tryAddError(t) && atomicInteger.getAndIncrement() == 0) {
            drainHelper.terminateSubscriber(downstreamSubscriber);
        }
    }
}
