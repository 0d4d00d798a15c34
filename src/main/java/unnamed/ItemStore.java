/*
 * Contract for a mutable item collection with add, remove, bulk add, compare-and-set and array
 * copy.
 */
package unnamed;

public interface ItemStore {
    void add(Object item);

    void addAll(ItemConsumer consumer);

    boolean compareAndSet(Object expectIndex, Object updateIndex);

    void remove(Object item);

    Object[] toArray(Object[] array);
}
