package unnamed;

import java.util.List;
import java.util.RandomAccess;

/**
 * A random-access list that can produce a new list of its own kind.
 */
public interface SliceableList<E> extends List<E>, RandomAccess {
    /**
     * Returns a mutable copy of the same kind with room for capacity elements, so callers keep
     * random access.
     */
    public SliceableList<E> mutableCopyWithCapacity(int capacity);
}
