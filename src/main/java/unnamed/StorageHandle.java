/*
 * Wraps one DriveConfig document and keeps its listing. listFiles asks the document only on the
 * first call, reuses any child handle already stored under the same name, and returns the same
 * array on every later call. Children inherit the cached flag. The other methods pass straight
 * through to the document.
 */
package unnamed;

import java.util.HashMap;

/**
 * A cached node of a storage-access-framework folder tree: the document of one path segment and
 * the handles of its children by name, so walking the same paths again skips the provider.
 * When cached is set, a listed folder's children are all known, and a name missing from
 * childHandles does not exist.
 */
public class StorageHandle {
    public final DriveConfig document;
    public final boolean cached;
    public final HashMap<String, StorageHandle> childHandles = new HashMap<>();
    /** The listed children; null until listFiles has run. */
    public StorageHandle[] children;

    public StorageHandle(DriveConfig document, boolean cached) {
        this.document = document;
        this.cached = cached;
    }

    public boolean isDirectory() {
        return document.isDirectory();
    }

    public boolean delete() {
        return document.delete();
    }

    /** Whether the document is there. */
    public boolean isOpen() {
        return document.exists();
    }

    /** The folder's children (none for a file). */
    public StorageHandle[] getContent() {
        // A file yields a new empty array on each call; a directory yields the kept listing.
        return document.isDirectory() ? listFiles() : new StorageHandle[0];
    }

    /** Removes the document (BackupArchiveRestorer's writable-folder probe). */
    public void close() {
        // Unlike delete, the result of the document's delete is dropped here.
        document.delete();
    }

    /** Lists the folder once and keeps its children, by name in childHandles. */
    public StorageHandle[] listFiles() {
        // The listing is taken once and never refreshed, so documents added or removed later are
        // not seen through this handle.
        if (children == null) {
            DriveConfig[] docs = document.listFiles();
            StorageHandle[] list = new StorageHandle[docs.length];
            for (int i = 0; i < docs.length; i++) {
                String name = docs[i].getName();
                // Reusing an existing handle keeps that handle's own kept listing. A document with
                // a null name still gets a handle but is not stored by name.
                StorageHandle h = name != null ? childHandles.get(name) : null;
                if (h == null) {
                    h = new StorageHandle(docs[i], cached);
                    if (name != null)
                        childHandles.put(name, h);
                }
                list[i] = h;
            }
            children = list;
        }
        return children;
    }
}
