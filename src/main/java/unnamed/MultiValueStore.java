/*
 * Declares a keyed store contract: set views of entries, keys and values, plus per-key put, get,
 * remove, clear, iterate and replace.
 */
package unnamed;

import java.util.Iterator;
import java.util.Set;

public interface MultiValueStore
{
    Set entrySet();

    Set keySet();

    Set valueSet();

    void putEntry(Object key, Object value);

    Object getValue(Object key);

    Object removeKey(Object key);

    void clearKey(Object key);

    Iterator iteratorFor(Object key);

    Object replaceValue(Object key, Object value);
}
