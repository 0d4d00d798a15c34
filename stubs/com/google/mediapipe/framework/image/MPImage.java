// Stand-in for MediaPipe's MPImage (not served by the registry): holds the frame's bitmap.
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

public class MPImage implements AutoCloseable {
    public final Bitmap bitmap;

    public MPImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Empty here, while MediaPipe's close releases the image.
     */
    @Override
    public void close() {
    }
}
