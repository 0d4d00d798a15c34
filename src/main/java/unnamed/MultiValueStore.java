package unnamed;

import java.util.Iterator;
import java.util.Set;

/**
 * A map-like store in which one key can hold several values.
 */
public interface MultiValueStore
{
    Set entrySet();

    Set keySet();

    Set valueSet();

    void putEntry(Object obj, Object obj1);

    Object getValue(Object obj);

    Object removeKey(Object obj);

    void clearKey(Object obj);

    Iterator iteratorFor(Object obj);

    Object replaceValue(Object obj, Object obj1);
}
