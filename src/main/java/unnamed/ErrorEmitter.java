/*
 * Child node that, on error, cancels the SuspendedTask it was built with, using the cancellation
 * cause derived from the parent job. For a reusable task it first settles the delegate's state
 * slot with compare-and-swap loops. A claimed slot receives the cause, and the method returns
 * without cancelling. A slot already holding a Throwable also returns early, and any other state
 * is cleared to null before cancelling. Non-reusable tasks are detached after cancel.
 */
package unnamed;

import sun.misc.Unsafe;

public final class ErrorEmitter extends ChildNode {

    public final SuspendedTask emitter;

    public ErrorEmitter(SuspendedTask emitter) {
        this.emitter = emitter;
    }

    @Override
    public final boolean isDisposed() {
        return true;
    }

    @Override
    public final void onError(Throwable t) {
        ParentJob subscriber = getParentJob();
        SuspendedTask e = emitter;
        Throwable ex = e.getCancellationCause(subscriber);
        if (e.isReusable()) {
            ReusableDelegate q = (ReusableDelegate)e.delegate;
            long index = ReusableDelegate.STATE_OFFSET;
            // hand the error to a claimed delegate, or release the delegate's state
            outer:
            while (true) {
                Object old = UnsafeAccess.UNSAFE.getObjectVolatile(q, index);
                Marker empty = Markers.REUSABLE_CLAIMED;
                if (ObjectUtils.areEqual(old, empty)) {
                    Unsafe unsafe;
                    do {
                        unsafe = UnsafeAccess.UNSAFE;
                        if (unsafe.compareAndSwapObject(q, ReusableDelegate.STATE_OFFSET, empty, ex)) {
                            return;
                        }
                    } while (unsafe.getObjectVolatile(q, index) == empty);
                    continue;
                }
                if (old instanceof Throwable) {
                    return;
                }
                Unsafe unsafe;
                do {
                    unsafe = UnsafeAccess.UNSAFE;
                    if (unsafe.compareAndSwapObject(q, ReusableDelegate.STATE_OFFSET, old, null)) {
                        break outer;
                    }
                } while (unsafe.getObjectVolatile(q, index) == old);
            }
        }
        e.cancel(ex);
        if (!e.isReusable())
            e.detachChild();
    }

}
