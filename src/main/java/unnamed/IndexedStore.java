/*
 * Lookup and insert take a key's hash and shift, and insert returns the resulting store.
 */
package unnamed;

public interface IndexedStore {
    Object lookup(int hash, int shift, Object key);

    IndexedStore insert(Object key, NodeEntry entry, int hash, int shift);

    int size();
}
