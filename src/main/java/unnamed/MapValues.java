/*
 * Reads a value by key from a BundleHolder's map, falling back to a caller-supplied default.
 */
package unnamed;

import java.io.Serializable;
import java.util.Arrays;

public abstract class MapValues {

    public static final Object getValueOrDefault(BundleHolder holder, BundleKey key, Serializable defaultValue) {
        holder.getClass();
        key.getClass();
        Object value = holder.values.get(key);
        // Byte arrays are handed out as copies
        if (value instanceof byte[]) {
            value = Arrays.copyOf((byte[]) value, ((byte[]) value).length);
        }
        // A stored null and an absent key both return defaultValue.
        return value == null ? defaultValue : value;
    }
}
