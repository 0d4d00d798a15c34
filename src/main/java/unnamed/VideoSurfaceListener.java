/*
 * Base for video surface lifecycle callbacks. Subclasses must handle created, destroyed, prepared
 * and released, while the start, pause, resume and surface-change hooks default to doing nothing.
 */
package unnamed;

import android.view.Surface;

public abstract class VideoSurfaceListener {
    public abstract void onCreated(Observer observer);

    public abstract void onDestroyed(Observer observer);

    public abstract void onPrepared(Observer observer);

    public abstract void onReleased(Observer observer);

    public void onStart(Observer observer) {
    }

    public void onPause(Observer observer) {
    }

    public void onResume(Observer observer) {
    }

    public void onSurfaceChanged(Observer observer, Surface surface) {
    }
}
