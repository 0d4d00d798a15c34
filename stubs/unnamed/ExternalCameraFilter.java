// Stands in for CameraX's filter for external (USB) cameras (androidx.camera.core, not served).
package unnamed;

public final class ExternalCameraFilter {
}
