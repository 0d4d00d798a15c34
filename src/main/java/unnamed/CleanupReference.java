/*
 * Weak reference to a TrackedObject that is registered on one static ReferenceQueue, so the
 * collector enqueues it once the object is cleared; each instance also owns its own thread-safe
 * listener queue.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class CleanupReference extends WeakReference
{
    public static final ReferenceQueue referenceQueue;
    public final ConcurrentLinkedQueue listeners;
    
    static {
        referenceQueue = new ReferenceQueue();
    }
    
    public CleanupReference(final TrackedObject trackedObject) {
        super(trackedObject, CleanupReference.referenceQueue);
        this.listeners = new ConcurrentLinkedQueue();
    }
}
