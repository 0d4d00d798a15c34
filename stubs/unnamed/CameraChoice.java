// Stands in for CameraX's CameraSelector (androidx.camera.core, not served): the camera filters in order.
package unnamed;

import java.util.LinkedHashSet;

public final class CameraChoice {
    public final LinkedHashSet filters;

    public CameraChoice(LinkedHashSet filters) {
        this.filters = filters;
    }
}
