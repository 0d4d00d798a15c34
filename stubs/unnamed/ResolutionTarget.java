// Stands in for CameraX's ResolutionStrategy (androidx.camera.core.resolutionselector, not served): the size asked for.
package unnamed;

import android.util.Size;

public final class ResolutionTarget {
    /**
     * Only the size is kept; CameraX's ResolutionStrategy also carries a fallback rule.
     */
    public final Size size;

    public ResolutionTarget(Size size) {
        this.size = size;
    }
}
