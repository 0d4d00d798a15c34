/*
 * Cache loader that produces a value in one of two ways: kind 0 applies a Function to the key, and
 * kind 1 calls a Supplier that ignores the key. The constructor used sets the kind and rejects a
 * null delegate.
 */
package unnamed;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.cache.CacheLoader;

import java.io.Serializable;

public final class ForwardingCacheLoader extends CacheLoader implements Serializable {
    public final int kind;
    public final Object delegate;

    public ForwardingCacheLoader(Supplier supplier) {
        kind = 1;
        delegate = Preconditions.checkNotNull(supplier);
    }

    public ForwardingCacheLoader(Function function) {
        kind = 0;
        delegate = Preconditions.checkNotNull(function);
    }

    @Override
    public final Object load(Object key) {
        switch (kind) {
            default:
                // Null keys are rejected here even though the Supplier never sees the key.
                Preconditions.checkNotNull(key);
                return ((Supplier) this.delegate).get();

            case 0:
                return ((Function)delegate).apply(Preconditions.checkNotNull(key));
        }
    }
}
