/*
 * Key-matching helpers for keyed context entries: on a match replaceByKey gives the empty context
 * and filterByKey gives the entry; otherwise they give the entry and null respectively.
 */
package unnamed;

@SuppressWarnings({"NullableProblems", "rawtypes", "unchecked"})
public abstract class EntryFilters {

    public static CoroutineContext replaceByKey(KeyedEntry entry, EntryKey key) {
        // getClass serves as a null check and throws NullPointerException for a null key.
        key.getClass();
        if (ByteUtil.equal(entry.getKey(), key)) {
            return EmptyContext.INSTANCE;
        } else {
            return entry;
        }
    }

    public static KeyedEntry filterByKey(KeyedEntry entry, EntryKey key) {
        key.getClass();
        if (ByteUtil.equal(entry.getKey(), key)) {
            return entry;
        } else {
            return null;
        }
    }
}
