/*
 * Computes a value once, on the first getValue, using double-checked locking on a volatile field
 * with an UNINITIALIZED marker. The initializer is dropped after it has run.
 */
package unnamed;

import java.io.Serializable;

public final class SynchronizedLazy implements Lazy, Serializable {
    public volatile Object value;
    public Initializer initializer;
    public final Object lock;

    public SynchronizedLazy(Initializer initializer) {
        this.initializer = initializer;
        this.value = UninitializedMarker.UNINITIALIZED;
        this.lock = this;
    }

    @Override
    public final Object getValue() {
        Object _v1 = this.value;
        if (_v1 != UninitializedMarker.UNINITIALIZED) {
            return _v1;
        }
        Object _v2;
        synchronized (this.lock) {
            _v1 = this.value;
            // If invoke throws, value stays UNINITIALIZED and the initializer is kept, so the next
            // call tries again.
            if (_v1 == UninitializedMarker.UNINITIALIZED) {
                Initializer initializer = this.initializer;
                _v1 = initializer.invoke();
                this.value = _v1;
                this.initializer = null;
            }
            _v2 = _v1;
        }
        return _v2;
    }

    @Override
    public final String toString() {
        // Checks value directly so that printing never starts the computation.
        return this.value != UninitializedMarker.UNINITIALIZED ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
