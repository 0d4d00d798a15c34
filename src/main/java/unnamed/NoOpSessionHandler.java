/*
 * SessionHandler that does nothing. Setters ignore their input, getMetadata returns null, and both
 * processing calls return futures that are already complete.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Collections;

public final class NoOpSessionHandler implements SessionHandler {
    @Override
    public void addMetadata(SessionMetadata metadata) {
    }

    @Override
    public void clearMetadata() {
    }

    @Override
    public ListenableFuture processBitmap(BitmapRequest bitmap) {
        // Completes at once with a BitmapResult built from false, without looking at the request.
        return FutureUtils.immediateFuture(new BitmapResult(false));
    }

    @Override
    public void setRotation(int rotation) {
    }

    @Override
    public void applySettings(SessionSettings settings) {
    }

    @Override
    public SessionMetadata getMetadata() {
        return null;
    }

    @Override
    public ListenableFuture processBitmaps(ArrayList bitmaps, int rotation, int jpegQuality) {
        // The bitmaps, rotation and quality are ignored, and the result is an empty list.
        return FutureUtils.immediateFuture(Collections.emptyList());
    }

    @Override
    public void reset() {
    }
}
