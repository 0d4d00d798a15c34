package unnamed;

import java.util.List;
import java.util.RandomAccess;

/**
 * A random-access list that can produce a new list of its own kind.
 */
public interface SliceableList<E> extends List<E>, RandomAccess {
    /**
     * Returns a list of the same kind, so callers keep random access after slicing.
     */
    public SliceableList<E> sliceAt(int end);
}
