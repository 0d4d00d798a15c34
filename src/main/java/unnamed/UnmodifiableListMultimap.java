/*
 * Read-only ListMultimap view. get wraps the delegate's list in Collections.unmodifiableList, and
 * removeAll and replaceValues always throw UnsupportedOperationException. Other operations are
 * inherited from lx3.
 */
package unnamed;

import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.List;

public final class UnmodifiableListMultimap extends lx3 implements ListMultimap {
    public UnmodifiableListMultimap(Multimap delegate) {
        super(delegate);
    }

    @Override
    public final Multimap delegate() {
        // The delegate is cast to ListMultimap here and in get, so a delegate that is only a
        // Multimap fails at these calls with ClassCastException.
        return (ListMultimap) this.a;
    }

    @Override // com.google.common.collect.ListMultimap
    public final List get(Object key) {
        // The returned list reflects later changes to the delegate but rejects writes made through
        // it.
        return Collections.unmodifiableList(((ListMultimap) this.a).get(key));
    }

    @Override // com.google.common.collect.Multimap, com.google.common.collect.ListMultimap
    public final List removeAll(Object key) {
        throw new UnsupportedOperationException();
    }

    @Override // com.google.common.collect.Multimap, com.google.common.collect.ListMultimap
    public final List replaceValues(Object key, Iterable values) {
        throw new UnsupportedOperationException();
    }
}
