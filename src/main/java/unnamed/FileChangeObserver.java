/*
 * Watches one path for FileObserver.MOVED_TO events (mask 128) and passes the name of each
 * affected entry to every registered listener.
 */
package unnamed;

import android.os.FileObserver;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FileChangeObserver extends FileObserver {
    public static final Object LOCK = new Object();
    public static final LinkedHashMap OBSERVERS = new LinkedHashMap();
    /**
     * Copy-on-write, so listeners can be added or removed while onEvent is iterating over them.
     */
    public final CopyOnWriteArrayList listeners;

    public FileChangeObserver(String path) {
        super(path, 128);
        this.listeners = new CopyOnWriteArrayList();
    }

    @Override
    public final void onEvent(int event, String path) {
        // The event code is dropped, and each listener receives only the path.
        Iterator it = this.listeners.iterator();
        while (it.hasNext()) {
            ((Predicate2) it.next()).invoke(path);
        }
    }
}
