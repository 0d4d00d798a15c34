/*
 * ContentObserver serving one of three targets, fixed by the constructor used: a cursor adapter
 * (kind 0), an observed loader (kind 1) or a flag loader (kind 2). Kind 0 requeries the adapter's
 * open cursor when auto-requery is on, and kind 1 marks the loader changed and reloads it. Kind 2
 * clears the loader's cached values and increments the shared cache version. Only kind 1 handles
 * the URI overload itself; the others reach onChange(boolean) through ContentObserver's default.
 */
package unnamed;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import java.util.Iterator;

public final class MultiTypeContentObserver extends ContentObserver {

    public final Object target;

    public final int kind;

    @Override
    public boolean deliverSelfNotifications() {
        // Only the cursor adapter also reacts to changes made through this observer.
        switch (this.kind) {
            case 0:
                return true;
            default:
                return super.deliverSelfNotifications();
        }
    }

    @Override
    public final void onChange(boolean z) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                BaseCursorAdapter adapter = (CursorListAdapter) obj;
                if (adapter.autoRequery && adapter.cursor != null && !adapter.cursor.isClosed()) {
                    // requery's result is stored in dataValid, so a failed requery marks the data
                    // invalid.
                    adapter.dataValid = adapter.cursor.requery();
                    return;
                }
                return;
            case 1:
                ObservedContentLoader contentLoader = (ObservedContentLoader) obj;
                contentLoader.setContentChanged(true);
                contentLoader.reload();
                return;
            default:
                FlagContentLoader flagLoader = (FlagContentLoader) obj;
                // Both steps share cacheLock, so no other block locked on it runs between them.
                synchronized (flagLoader.cacheLock) {
                    flagLoader.cachedValues = null;
                    Platform.cacheVersion.incrementAndGet();
                }
                synchronized (flagLoader) {
                    // No listener type is expected; any registered entry fails the cast.
                    Iterator it2 = flagLoader.listeners.iterator();
                    if (it2.hasNext()) {
                        if (it2.next() == null) {
                            throw null;
                        }
                        throw new ClassCastException();
                    }
                }
                return;
        }
    }

    @Override
    public void onChange(boolean z, Uri uri) {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 1:
                ObservedContentLoader contentLoader = (ObservedContentLoader) obj;
                contentLoader.setContentChanged(true);
                contentLoader.reload();
                return;
            default:
                super.onChange(z, uri);
                return;
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this constructor must run on a thread
     * that has one.
     */
    public MultiTypeContentObserver(CursorListAdapter adapter) {
        super(new Handler());
        this.kind = 0;
        this.target = adapter;
    }

    public MultiTypeContentObserver(ObservedContentLoader contentLoader, Handler handler) {
        super(handler);
        this.kind = 1;
        this.target = contentLoader;
    }

    public MultiTypeContentObserver(FlagContentLoader flagLoader) {
        // A null Handler makes callbacks run directly on the thread that delivers the
        // notification.
        super((Handler) null);
        this.kind = 2;
        this.target = flagLoader;
    }
}
