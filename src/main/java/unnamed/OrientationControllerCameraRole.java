// CameraX role moved out of OrientationController: the preview size for the locked orientation. It needs CameraX internals the tree lacks (CaptureResult3, DisplayRotation), and nothing in the tree calls it. Out of the build.
package unnamed;

import android.util.Size;

final class OrientationControllerCameraRole {
    /**
     * The current orientation handed to the relative rotation calculation.
     */
    public int orientation;
    /**
     * Only the value 1 changes the result, through the flag built below.
     */
    public int requestedOrientation;

    /**
     * Returns null when the request carries no size. A relative rotation of 90 or 270 swaps the
     * sides, so 1920x1080 becomes 1080x1920.
     */
    public Size getPreviewSize(CaptureResult3 request) {
        int osr = request.getTargetRotation();
        Size previewOutputSize = (Size) request.retrieveOption(CaptureResult3.SIZE_OPTION, null);

        if (previewOutputSize == null) {
            return null;
        }

        int autoRotateScreen = this.requestedOrientation;
        int orientation = this.orientation;
        int screenOrientation = DisplayRotation.toDegrees(osr);
        // The last argument is true only while orientation 1 is requested.
        int autoRotation = DisplayRotation.relativeRotation(screenOrientation, orientation, 1 == autoRotateScreen);
        // Only quarter turns swap the sides. For 0 and 180, the request's own Size object is
        // returned unchanged.
        if (autoRotation == 90 || autoRotation == 270) {
            return new Size(previewOutputSize.getHeight(), previewOutputSize.getWidth());
        }
        return previewOutputSize;
    }
}
