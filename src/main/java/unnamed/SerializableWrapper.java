/*
 * Wraps a delegate that must not be null, together with the object that guards it; the lock
 * defaults to the wrapper itself. toString reads the delegate's text while holding that lock.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.io.Serializable;

public abstract class SerializableWrapper implements Serializable {
    public final Object delegate;
    public final Object lock;

    public SerializableWrapper(Object delegate, Object lock) {
        this.delegate = Preconditions.checkNotNull(delegate);
        this.lock = lock == null ? this : lock;
    }

    @Override
    public final String toString() {
        String delegateString;

        synchronized(this.lock) {
            delegateString = delegate.toString();
        }

        return delegateString;
    }
}
