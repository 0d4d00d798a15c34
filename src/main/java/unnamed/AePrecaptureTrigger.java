/*
 * Runs one capture-pipeline step that starts auto-exposure precapture metering when a capture
 * result calls for it, and undoes it on cancel. process checks the result against the flash mode
 * and returns false at once when no trigger is needed. Otherwise it asks the controller's metering
 * control to start precapture, sets the shared session's precaptureActive flag and returns a
 * transformed future that runs on the switching executor. cancel acts only after process has set
 * triggered.
 */
package unnamed;

import android.hardware.camera2.TotalCaptureResult;

import com.google.common.util.concurrent.ListenableFuture;

public final class AePrecaptureTrigger implements CaptureTask {
    public final CameraController controller;
    public final int mode;
    public final CaptureQuirks session;
    /**
     * Set by process before the trigger call, so cancel sends its cancel only after a trigger was
     * attempted.
     */
    public boolean triggered = false;

    public AePrecaptureTrigger(CameraController controller, int flashMode, CaptureQuirks session) {
        this.controller = controller;
        this.mode = flashMode;
        this.session = session;
    }

    @Override // unnamed.CaptureTask
    public ListenableFuture process(TotalCaptureResult result) {
        if (!CaptureResultChecks.isAeTriggerNeeded(result, this.mode)) {
            return FutureUtils.immediate(Boolean.FALSE);
        }
        Logger3.debug("Camera2CapturePipeline", "Trigger AE");
        // Set before the try block, so a later cancel still runs even if the trigger call threw.
        this.triggered = true;
        FutureCompleter completer = new FutureCompleter();
        completer.cancellationFuture = new PendingFuture();
        CompleterFuture future = new CompleterFuture(completer);
        completer.future = future;
        completer.tag = DateFormatter.class;
        try {
            this.controller.meteringControl.triggerAePrecapture(completer);
            // Reached only when triggerAePrecapture returns normally, so a throwing trigger leaves
            // precaptureActive unset and fails the future instead.
            this.session.precaptureActive = true;
            completer.tag = "AePreCapture";
        } catch (Exception e) {
            future.setException(e);
        }
        return FutureUtils.transform(ChainedFuture.from(future), new ContextHolder(new Log2(21), 20), SwitchingExecutor.getInstance());
    }

    @Override // unnamed.CaptureTask
    public boolean isReady() {
        // True only for mode 0.
        return this.mode == 0;
    }

    @Override // unnamed.CaptureTask
    public void cancel() {
        if (this.triggered) {
            Logger3.debug("Camera2CapturePipeline", "cancel TriggerAePreCapture");
            this.controller.meteringControl.cancelTriggers(false, true);
            this.session.precaptureActive = false;
        }
    }
}
