/*
 * Exposes a RuntimeConfig through a delegate created by MemoizingSuppliers.memoize around an
 * InstanceProvider that holds a config built at construction. get casts the delegate's result.
 */
package unnamed;

public final class CachedRuntimeSupplier implements OverrideProvider {
    public static final CachedRuntimeSupplier INSTANCE = new CachedRuntimeSupplier();
    public final OverrideProvider delegate;

    public CachedRuntimeSupplier() {
        RuntimeConfig config = new RuntimeConfig();
        InstanceProvider provider = new InstanceProvider(config);
        delegate = MemoizingSuppliers.memoize(provider);
    }

    @Override
    public final RuntimeConfig get() {
        return (RuntimeConfig) this.delegate.get();
    }
}
