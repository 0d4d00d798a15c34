/*
 * Builds a HashMap from an inline key-value list.
 */
package unnamed;

import java.util.HashMap;

public final class MapUtils {
    // A new map of the given key, value, key, value ... pairs.
    public static HashMap mapOf(Object... keysAndValues) {
        HashMap map = new HashMap<>();
        // An odd trailing key is skipped: mapOf("a", 1, "b") holds only "a".
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
