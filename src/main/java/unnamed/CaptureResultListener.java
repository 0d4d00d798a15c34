/*
 * Forwards each TotalCaptureResult to the zoom implementation of the owning ZoomControl.
 */
package unnamed;

import android.hardware.camera2.TotalCaptureResult;

public final class CaptureResultListener implements CaptureResultCallback {
    public final ZoomControl owner;

    public CaptureResultListener(ZoomControl zoomControl) {
        this.owner = zoomControl;
    }

    @Override // unnamed.CaptureResultCallback
    public final boolean onCaptureResult(TotalCaptureResult totalCaptureResult) {
        this.owner.zoomImpl.onCaptureResult(totalCaptureResult);
        // Always returns false, whatever the zoom implementation did with the result.
        return false;
    }
}
