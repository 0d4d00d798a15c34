/*
 * Wraps a map so that each operation runs while holding a shared mutex, making single calls atomic
 * with respect to one another and to any other wrapper holding the same mutex. The key set, entry
 * set and values collection are each built lazily on first request and then cached in transient
 * fields. They are given the same mutex, so they lock on the same object as the map.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class SynchronizedMap extends SynchronizedObject implements Map {
    public transient SynchronizedSet set2;
    public transient SynchronizedCollection values;
    public transient SynchronizedSet set;

    public SynchronizedMap(Object delegate, Object mutex) {
        super(delegate, mutex);
    }

    /**
     * The delegate passed to the constructor is cast to Map on every call, so a delegate that is
     * not a Map fails with ClassCastException on first use, not at construction.
     */
    public Map getMap() {
        return (Map) this.delegate;
    }

    @Override
    public final void clear() {
        synchronized (this.mutex) {
            getMap().clear();
        }
    }

    @Override
    public final boolean containsKey(Object key) {
        boolean contains;
        synchronized (this.mutex) {
            contains = getMap().containsKey(key);
        }
        return contains;
    }

    @Override
    public boolean containsValue(Object value) {
        boolean contains;
        synchronized (this.mutex) {
            contains = getMap().containsValue(value);
        }
        return contains;
    }

    @Override
    public Set entrySet() {
        Set entries;
        synchronized (this.mutex) {
            // The view is built inside the lock so two threads cannot each create one. Later calls
            // return the same cached wrapper around the delegate's live entry set.
            if (this.set == null) {
                this.set = new SynchronizedSet((Set) getMap().entrySet(), this.mutex);
            }
            entries = this.set;
        }
        return entries;
    }

    @Override
    public final boolean equals(Object o) {
        // Identity is checked before the lock is taken, so comparing the wrapper with itself never
        // waits on the mutex.
        if (o == this) {
            return true;
        }
        boolean equals;
        synchronized (this.mutex) {
            // The result depends on the delegate's own equals applied to the other object.
            equals = getMap().equals(o);
        }
        return equals;
    }

    @Override
    public Object get(Object key) {
        Object obj;
        synchronized (this.mutex) {
            obj = getMap().get(key);
        }
        return obj;
    }

    @Override
    public final int hashCode() {
        int hashCode;
        synchronized (this.mutex) {
            hashCode = getMap().hashCode();
        }
        return hashCode;
    }

    @Override
    public final boolean isEmpty() {
        boolean isEmpty;
        synchronized (this.mutex) {
            isEmpty = getMap().isEmpty();
        }
        return isEmpty;
    }

    @Override
    public Set keySet() {
        Set keys;
        synchronized (this.mutex) {
            if (this.set2 == null) {
                this.set2 = new SynchronizedSet(getMap().keySet(), this.mutex);
            }
            keys = this.set2;
        }
        return keys;
    }

    @Override
    public final Object put(Object key, Object value) {
        Object put;
        synchronized (this.mutex) {
            // Returns whatever the delegate reports as the key's previous value.
            put = getMap().put(key, value);
        }
        return put;
    }

    @Override
    public final void putAll(Map map) {
        synchronized (this.mutex) {
            getMap().putAll(map);
        }
    }

    @Override
    public final Object remove(Object key) {
        Object remove;
        synchronized (this.mutex) {
            remove = getMap().remove(key);
        }
        return remove;
    }

    @Override
    public final int size() {
        int size;
        synchronized (this.mutex) {
            size = getMap().size();
        }
        return size;
    }

    @Override
    public Collection values() {
        Collection collection;
        synchronized (this.mutex) {
            if (this.values == null) {
                this.values = new SynchronizedCollection(getMap().values(), this.mutex);
            }
            collection = this.values;
        }
        return collection;
    }
}
