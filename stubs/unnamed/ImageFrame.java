// Stands in for CameraX's ImageProxy (androidx.camera.core, not served): one camera frame.
package unnamed;

public interface ImageFrame extends AutoCloseable {
    @Override
    void close();
}
