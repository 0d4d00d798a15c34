// Stands in for CameraX's Logger (androidx.camera.core, not served): hands on to android.util.Log.
package unnamed;

import android.util.Log;

public final class CameraLogger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
