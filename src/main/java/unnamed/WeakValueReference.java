/*
 * getValue returns the volatile value field, which starts as null and is set nowhere here, not the
 * object passed to the superclass constructor.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;

public class WeakValueReference extends ReferenceBase {
    public volatile Object value = null;

    public WeakValueReference(int i, Object obj, ReferenceQueue referenceQueue) {
        super(i, obj, referenceQueue);
    }

    @Override
    public final Object getValue() {
        return this.value;
    }
}
