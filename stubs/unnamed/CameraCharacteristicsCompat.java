// Stands in for CameraX's CameraCharacteristicsCompat (androidx.camera.camera2, not served): hands on to CameraCharacteristics.
package unnamed;

import android.hardware.camera2.CameraCharacteristics;

public final class CameraCharacteristicsCompat {
    public final CameraCharacteristics characteristics;

    public CameraCharacteristicsCompat(CameraCharacteristics characteristics) {
        this.characteristics = characteristics;
    }

    public Object get(CameraCharacteristics.Key key) {
        return characteristics.get(key);
    }
}
