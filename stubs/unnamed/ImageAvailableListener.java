// Stands in for CameraX's ImageReaderProxy.OnImageAvailableListener (androidx.camera.core, not served).
package unnamed;

public interface ImageAvailableListener {
    void onImageAvailable(ImageReaderProxy reader);
}
