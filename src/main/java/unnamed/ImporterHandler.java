/*
 * Built on the main looper, so its messages run on the UI thread. The weak reference lets the
 * importer be collected while messages are still pending.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler of a song import started from the import dialog; holds its importer weakly.
 */
public final class ImporterHandler extends Handler {
    public final WeakReference importerRef;

    public ImporterHandler(ImportHelper importer) {
        super(Looper.getMainLooper());
        this.importerRef = new WeakReference(importer);
    }
}
