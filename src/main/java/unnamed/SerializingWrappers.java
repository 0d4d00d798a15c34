/*
 * Wraps an OverrideProvider for serialization: an already-wrapped provider comes back unchanged, a
 * Serializable one gets a SerializableProviderWrapper, and any other gets a PlainProviderWrapper
 * delegating to it. Repeat calls on the result return the same object.
 */
package unnamed;

import java.io.Serializable;

public abstract class SerializingWrappers {
    public static OverrideProvider ensureSerializable(OverrideProvider provider) {
        if (!(provider instanceof PlainProviderWrapper)) {
            if (provider instanceof SerializableProviderWrapper) {
                return provider;
            }
            if (provider instanceof Serializable) {
                return new SerializableProviderWrapper(provider);
            }
            PlainProviderWrapper wrapper = new PlainProviderWrapper();
            wrapper.delegate = provider;
            return wrapper;
        }
        return provider;
    }
}
