/*
 * Stateless static helpers that work only on their arguments. unmodifiableCopy is the one that
 * builds a new map, a HashMap copy wrapped read-only, and does not keep the caller's map.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Small map and string-building helpers shared across the app.
 */
public final class CommonUtils {
    /**
     * Puts two keys with their values into the map.
     */
    public static void putTwo(int valueA, Map map, String keyA, int valueB, String keyB) {
        // The values are autoboxed to Integer. If keyB equals keyA, the map keeps only valueB.
        map.put(keyA, valueA);
        map.put(keyB, valueB);
    }

    /**
     * Capacity for joining count items with a separator: (count - gaps) separators of sepLength
     * plus extra characters. Joining n items passes (n, 1, separator length, n).
     */
    public static int joinCapacity(int count, int gaps, int sepLength, int extra) {
        // Example: joining 4 items with a 2-character separator gives (4 - 1) * 2 + 4 = 10.
        return (count - gaps) * sepLength + extra;
    }

    public static String concat(StringBuilder sb, Object value, String suffix) {
        // The caller's builder is changed in place and still holds value and suffix after the
        // call.
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static Map unmodifiableCopy(Map map) {
        // Later changes to the source map do not show in the result. Any attempt to change the
        // result throws UnsupportedOperationException.
        return Collections.unmodifiableMap(new HashMap(map));
    }
}
