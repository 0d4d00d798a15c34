/*
 * Wraps a SetMultimap so that each call runs while holding the mutex inherited from
 * LockedMultimap. Set views handed out are wrapped in LockedSet with that same mutex, so using
 * them locks the same object.
 */
package unnamed;

import com.google.common.collect.Multimap;
import com.google.common.collect.SetMultimap;

import java.util.Set;

/*
 * A synchronized {@code SetMultimap}
 */
public class LockedSetMultimap extends LockedMultimap implements SetMultimap {

    public transient LockedSet entryView;

    @Override
    public Multimap delegateMultimap() {
        return delegate();
    }


    @Override
    public final Set entries() {
        synchronized (mutex) {
            // The entries view is built lazily under the lock and cached in the transient field,
            // so later calls return the same wrapper.
            return (entryView == null) ? entryView = new LockedSet(delegate().entries(), mutex) : entryView;
        }
    }

    public SetMultimap delegate() {
        // The constructor accepts any Object, so a delegate that is not a SetMultimap fails here
        // with a ClassCastException.
        return (SetMultimap) (Multimap) delegate;
    }

    @Override
    public Set get(Object key) {
        synchronized (mutex) {
            return new LockedSet(delegate().get(key), mutex);
        }
    }

    @Override
    public Set removeAll(Object key) {
        synchronized (mutex) {
            // removeAll and replaceValues return the delegate's set as is, without a LockedSet
            // wrapper.
            return delegate().removeAll(key);
        }
    }

    @Override
    public Set replaceValues(Object key, Iterable values) {
        synchronized (mutex) {
            return delegate().replaceValues(key, values);
        }
    }

    public LockedSetMultimap(Object delegate, Object mutex) {
        super(delegate, mutex);
    }
}
