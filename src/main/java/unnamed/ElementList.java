package unnamed;

import kotlin.jvm.internal.markers.KMutableList;

import java.util.AbstractList;
import java.util.List;

/**
 * An AbstractList whose size comes from count() and whose elements come from elementAt().
 */
public abstract class ElementList extends AbstractList implements List, KMutableList {
    public ElementList() {
        super();
    }

    public abstract Object elementAt(int index);

    @Override
    public final Object remove(int i) {
        return this.elementAt(i);
    }

    @Override
    public final int size() {
        return this.count();
    }

    public abstract int count();
}
