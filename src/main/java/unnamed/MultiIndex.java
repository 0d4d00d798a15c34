/*
 * Declares a key-value structure that can be read from both sides: lookups by key and by value,
 * inverse views, and put, replace and remove, where replace and remove take an extra boolean flag.
 */
package unnamed;

import java.util.Set;

public interface MultiIndex {

    public Set keySet();

    public Set values();

    public Set entrySet();

    public Object getByKey(Object key);

    public Set valueSet();

    public Object getByValue(Object value);

    public Set inverseKeys();

    public Object removeByKey(Object key, boolean emitEvent);

    public void put(Object key, Object value);

    public void replace(Object key, Object newValue, boolean emitEvent);

    public Set inverseValues();

    public Set lookupAll(Object value);

}
