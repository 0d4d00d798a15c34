package unnamed;

import kotlin.jvm.internal.markers.KMutableList;

import java.util.AbstractList;
import java.util.List;

/**
 * An AbstractList whose size comes from getSize() and whose remove(int) goes to removeAt().
 */
public abstract class ElementList extends AbstractList implements List, KMutableList {
    public ElementList() {
        super();
    }

    public abstract Object removeAt(int index);

    @Override
    public final Object remove(int index) {
        return this.removeAt(index);
    }

    @Override
    public final int size() {
        return this.getSize();
    }

    public abstract int getSize();
}
