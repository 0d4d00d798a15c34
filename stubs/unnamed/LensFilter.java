// Stands in for CameraX's LensFacingCameraFilter (androidx.camera.core, not served): 0 the front lens.
package unnamed;

public final class LensFilter {
    public final int lensFacing;

    public LensFilter(int lensFacing) {
        this.lensFacing = lensFacing;
    }
}
