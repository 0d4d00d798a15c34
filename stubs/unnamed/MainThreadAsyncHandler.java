// Stands in for CameraX's MainThreadAsyncHandler (androidx.camera.core.impl.utils, not served).
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler.createAsync exists only from API 28; CameraX uses HandlerCompat.createAsync instead.
 */
public final class MainThreadAsyncHandler {
    private static Handler instance;

    public static synchronized Handler getInstance() {
        if (instance == null) {
            instance = Handler.createAsync(Looper.getMainLooper());
        }
        return instance;
    }
}
