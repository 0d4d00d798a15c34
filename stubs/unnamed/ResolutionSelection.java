// Stands in for CameraX's ResolutionSelector (androidx.camera.core.resolutionselector, not served).
package unnamed;

/**
 * Unlike CameraX's ResolutionSelector, it is built without a Builder and holds no resolution
 * filter.
 */
public final class ResolutionSelection {
    public final AspectRatioOption aspectRatio;
    public final ResolutionTarget resolution;
    public final int mode;

    public ResolutionSelection(AspectRatioOption aspectRatio, ResolutionTarget resolution, int mode) {
        this.aspectRatio = aspectRatio;
        this.resolution = resolution;
        this.mode = mode;
    }
}
