/*
 * Weak reference carrying an int id that is still readable after the referent is cleared and the
 * reference is queued.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public final class IdWeakReference extends WeakReference {
    public final int id;

    public IdWeakReference(int mediaId, Object referent, final ReferenceQueue referenceQueue) {
        super(referent, referenceQueue);
        this.id = mediaId;
    }
}
