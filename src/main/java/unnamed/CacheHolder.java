package unnamed;

import java.util.logging.Logger;

/**
 * Holds one shared LRU cache with a size of 5.
 */
public abstract class CacheHolder {
    public static final LruCache cache;

    static {
        // reading the logger makes sure LogHolder is initialized first
        Logger logger = LogHolder.logger;
        LruCache lruCache = new LruCache((int) 5);
        cache = lruCache;
    }
}
