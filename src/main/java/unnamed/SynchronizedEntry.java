/*
 * Map.Entry wrapper that forwards every entry method to the entry held in a while locking on b.
 * This keeps entry access serialized with any other code that synchronizes on the same mutex
 * object.
 */
package unnamed;

import java.util.Map;

public final class SynchronizedEntry extends rw5 implements Map.Entry {
    public SynchronizedEntry(Object delegate, Object mutex) {
        super(delegate, mutex);
    }

    @Override // java.util.Map.Entry
    public final boolean equals(Object other) {
        boolean equals;
        synchronized (this.b) {
            // The delegate, not this wrapper, is compared with other, so the wrapper equals any
            // entry that equals its delegate.
            equals = ((Map.Entry) this.a).equals(other);
        }
        return equals;
    }

    @Override // java.util.Map.Entry
    public final Object getKey() {
        Object key;
        synchronized (this.b) {
            key = ((Map.Entry) this.a).getKey();
        }
        return key;
    }

    @Override // java.util.Map.Entry
    public final Object getValue() {
        Object value;
        synchronized (this.b) {
            value = ((Map.Entry) this.a).getValue();
        }
        return value;
    }

    @Override // java.util.Map.Entry
    public final int hashCode() {
        int hashCode;
        synchronized (this.b) {
            hashCode = ((Map.Entry) this.a).hashCode();
        }
        return hashCode;
    }

    @Override // java.util.Map.Entry
    public final Object setValue(Object newValue) {
        Object value;
        synchronized (this.b) {
            // Per the Map.Entry contract, the delegate's previous value is returned.
            value = ((Map.Entry) this.a).setValue(newValue);
        }
        return value;
    }
}
