/*
 * Handles a resource release in one of two ways, chosen by mode. Mode 0 queues work on the
 * executor of an owner held through a weak reference. Any other mode decrements a reader's open
 * count and closes the reader once it is both marked closed and no longer in use.
 */
package unnamed;

import java.lang.ref.WeakReference;

public final class ReleaseCallback implements ReleaseListener
{
    public final int mode;
    public final Object target;
    
    public ReleaseCallback(final Object target, final int mode) {
        this.mode = mode;
        this.target = target;
    }
    
    @Override
    public final void accept(final ReleasedResource resource) {
        switch (this.mode) {
            default: {
                final RefCountedReader reader = (RefCountedReader)this.target;
                CloseForwarder listener;
                synchronized (reader.lock) {
                    // Both conditions are needed, so a reader that is marked closed stays open
                    // until its last user releases it.
                    final int remaining = --reader.openCount;
                    if (reader.closed && remaining == 0) {
                        reader.close();
                    }
                    // The listener is read under the lock but called after the lock is released,
                    // so its code never runs while reader.lock is held.
                    listener = reader.closeListener;
                }
                if (listener != null) {
                    listener.accept(resource);
                }
                return;
            }
            case 0:
                break;
        }
        final WeakOwnerHolder holder = (WeakOwnerHolder)this.target;
        final AnalysisOwner owner = (AnalysisOwner)((WeakReference)holder.ownerRef).get();
        // If the owner has been garbage-collected, the reference yields null and the release is
        // ignored.
        if (owner != null) {
            owner.executor.execute(new DelayedRunnable(owner, 3));
        }
    }
}
