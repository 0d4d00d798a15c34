/*
 * One call writes two entries; e.g. putAliases(map, "a", 3, 4, "b") stores a→3 and b→4 and returns
 * 4 for the caller's next call.
 */
package unnamed;

import java.util.Map;

/**
 * Fills the CSV header name table: a name with its field number, then the field number after it
 * with its first spelling.
 */
public final class ArtistAlias {
    private ArtistAlias() {
    }

    /** Maps key to value and alias to next; returns next for the following entries. */
    public static Integer putAliases(Map map, String key, Integer value, int next, String alias) {
        map.put(key, value);
        Integer nextValue = next;
        map.put(alias, nextValue);
        return nextValue;
    }
}
