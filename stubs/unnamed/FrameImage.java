// Stands in for CameraX's ImageProxy (androidx.camera.core, not served): one analysis frame over its source image.
package unnamed;

public final class FrameImage {
    public final AndroidImageProxy source;

    public FrameImage(AndroidImageProxy source) {
        this.source = source;
    }

    public void close() {
        source.close();
    }
}
