// Stands in for CameraX's ImageProxy.toBitmap (androidx.camera.core, not served): RGBA_8888 frames (the analysis output format asked for) are copied into a bitmap.
package unnamed;

import android.graphics.Bitmap;
import android.media.Image;

public final class ImageConverter {
    public static Bitmap toBitmap(FrameImage frame) {
        Image image = frame.source.getImage();
        // Assumes RGBA_8888; CameraX's toBitmap also converts YUV_420_888 and JPEG frames.
        Image.Plane plane = image.getPlanes()[0];
        int width = plane.getRowStride() / plane.getPixelStride();
        Bitmap bitmap = Bitmap.createBitmap(width, image.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(plane.getBuffer());
        return Bitmap.createBitmap(bitmap, 0, 0, image.getWidth(), image.getHeight());
    }
}
