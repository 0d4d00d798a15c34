/*
 * Watches capture results until one reflects the controller's requested external-flash AE mode,
 * then completes the pending callback. onCaptureResult returns true only on that match and false
 * for every other result.
 */
package unnamed;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

public final class FlashAeModeListener implements CaptureResultListener {
    public final FocusMeteringControl controller;
    public final long timestamp;
    public final CaptureRequestCallback completer;

    public FlashAeModeListener(FocusMeteringControl focusMeteringControl, long j, CaptureRequestCallback captureRequestCallback) {
        this.controller = focusMeteringControl;
        this.timestamp = j;
        this.completer = captureRequestCallback;
    }

    @Override
    public final boolean onCaptureResult(TotalCaptureResult totalCaptureResult) {
        // The outcome of this comparison is logged as isAeModeExternalFlash.
        boolean z = ((Integer) totalCaptureResult.get(CaptureResult.CONTROL_AE_MODE)).intValue() == 5;
        Logger3.debug("FocusMeteringControl", "enableExternalFlashAeMode: isAeModeExternalFlash = " + z);
        // Completes only when the AE state matches the controller's flag and
        // CaptureChecks.isSessionUpdated accepts the result for the timestamp given at
        // construction.
        if (z == this.controller.externalFlashAeMode && CaptureChecks.isSessionUpdated(totalCaptureResult, this.timestamp)) {
            Logger3.debug("FocusMeteringControl", "enableExternalFlashAeMode: session updated with isAeModeExternalFlash = " + z);
            this.completer.complete(null);
            return true;
        }
        return false;
    }
}
