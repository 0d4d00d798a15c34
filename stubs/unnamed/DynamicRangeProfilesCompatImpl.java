// Stands in for CameraX's DynamicRangeProfiles compat (androidx.camera.camera2, not served): plain, knows no profiles.
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class DynamicRangeProfilesCompatImpl {
    // No profile is known here, so no range brings capture constraints.
    public Set getDynamicRangeCaptureRequestConstraints(DynamicRange range) {
        return Collections.emptySet();
    }
}
