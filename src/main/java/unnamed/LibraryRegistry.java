/*
 * Looks up a library handle by name in a cache, which is created on first use with argument 2.
 * Lookups hold the class lock. A null name throws NullPointerException before the cache is
 * touched.
 */
package unnamed;

public abstract class LibraryRegistry {

    public static KeyedCache cache;

    public static LibraryHandle getLibrary(String itemUri) {
        synchronized (LibraryRegistry.class)
        {
            if (itemUri == null)
                throw new NullPointerException("Null libraryName");

            LibraryKey libraryRef = new LibraryKey(itemUri);

            synchronized (LibraryRegistry.class)
            {
                if (cache == null)
                {
                    cache = new KeyedCache(2);
                }

                return (LibraryHandle) cache.get(libraryRef);
            }
        }
    }
}
