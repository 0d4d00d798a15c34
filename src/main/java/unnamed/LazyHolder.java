/*
 * Holds a name, a lock object and a volatile cachedValue that starts null; the constructor keeps
 * only the name.
 */
package unnamed;

public final class LazyHolder {
    public final Object lock;
    public final String name;
    public volatile CachedValue cachedValue;


    public LazyHolder(String name, ValueInflater inflater, ValueSource source, HolderCallback callback) {
        this.name = name;
        lock = new Object();
    }
}
