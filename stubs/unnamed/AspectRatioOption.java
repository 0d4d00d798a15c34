// Stands in for CameraX's AspectRatioStrategy (androidx.camera.core.resolutionselector, not served).
package unnamed;

public final class AspectRatioOption {
    public static final AspectRatioOption DEFAULT = new AspectRatioOption();
}
