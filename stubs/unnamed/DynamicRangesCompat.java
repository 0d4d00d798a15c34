// Stands in for CameraX's DynamicRangesCompat (androidx.camera.camera2, not served).
package unnamed;

public final class DynamicRangesCompat {
    public final DynamicRangeProfilesCompatImpl impl;

    public DynamicRangesCompat(DynamicRangeProfilesCompatImpl impl) {
        this.impl = impl;
    }

    public static DynamicRangesCompat fromCameraCharacteristics(CameraCharacteristicsCompat characteristics) {
        // Ignores characteristics, whose profiles CameraX reads.
        return new DynamicRangesCompat(new DynamicRangeProfilesCompatImpl());
    }
}
