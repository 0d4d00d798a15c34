// Stands in for CameraX's AndroidImageReaderProxy listener relay (androidx.camera.core, not served).
package unnamed;

import android.media.ImageReader;

import java.util.concurrent.Executor;

/**
 * Passes the reader's frame-available calls on to the listener, on its executor; none once the
 * holder's listener has been cleared (its flag set).
 */
public final class ImageAvailableRelay implements ImageReader.OnImageAvailableListener {
    public final TypedHolder holder;
    public final Executor executor;
    public final ImageAvailableListener listener;

    public ImageAvailableRelay(TypedHolder holder, Executor executor, ImageAvailableListener listener) {
        this.holder = holder;
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        executor.execute(() -> {
            if (!holder.flag) {
                listener.onImageAvailable(holder);
            }
        });
    }
}
