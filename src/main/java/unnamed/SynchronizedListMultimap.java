/*
 * ListMultimap whose list operations run while holding mutex. get wraps the returned list so later
 * use of it locks on the same mutex. RandomAccess lists stay RandomAccess, so callers keep indexed
 * access. removeAll and replaceValues return the delegate's lists unwrapped.
 */
package unnamed;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.RandomAccess;

public final class SynchronizedListMultimap extends LockedMultimap implements ListMultimap {
    @Override
    public final Multimap delegate() {
        return (ListMultimap)this.delegate;
    }

    @Override
    public final List get(Object object) {
        Object lock = this.mutex;
        synchronized (lock) {
            // The wrapper is built inside the lock and given the same mutex, so access to the
            // returned list is serialized with access to the multimap.
            List list = ((ListMultimap)this.delegate).get(object);
            Object mutex = this.mutex;
            if (!(list instanceof RandomAccess)) {
                return new LockedList(list, mutex);
            }
            return new LockedRandomAccessList(list, mutex);
        }
    }

    @Override
    public final List removeAll(Object object) {
        Object lock = this.mutex;
        synchronized (lock) {
            return ((ListMultimap)this.delegate).removeAll(object);
        }
    }

    @Override
    public final List replaceValues(Object object, Iterable iterable) {
        Object lock = this.mutex;
        synchronized (lock) {
            return ((ListMultimap)this.delegate).replaceValues(object, iterable);
        }
    }

    public SynchronizedListMultimap(Object object, Object object2) {
        super(object, object2);
    }
}
