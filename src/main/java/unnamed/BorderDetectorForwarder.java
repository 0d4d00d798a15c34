/*
 * Passes border-detection events to a BorderOverlayController. A result first redraws the
 * controller's border view for its image size and is then handed to the controller's listener,
 * while a failure goes only to that listener. The listener is read at each event, so one set or
 * cleared later applies from the next event, and when it is null the event stops here.
 */
package unnamed;

import com.zalmerex.camera.realtime.BorderDetector;
import com.zalmerex.core.QuadStreamAnalyzer;

public final class BorderDetectorForwarder implements BorderDetector.BorderDetectorListener {
    public final BorderOverlayController owner;

    public BorderDetectorForwarder(BorderOverlayController controller) {
        this.owner = controller;
    }

    @Override
    public final void onBorderDetectionFailure(Exception exception) {
        BorderDetector.BorderDetectorListener borderDetectorListener = this.owner.listener;
        if (borderDetectorListener != null) {
            borderDetectorListener.onBorderDetectionFailure(exception);
        }
    }

    @Override
    public final void onBorderDetectionResult(QuadStreamAnalyzer.Result result) {
        BorderOverlayController controller = this.owner;
        controller.borderView.updateBorder(result, controller.imageSize);
        controller = this.owner;
        BorderDetector.BorderDetectorListener borderDetectorListener = controller.listener;
        if (borderDetectorListener != null) {
            borderDetectorListener.onBorderDetectionResult(result);
        }
    }
}
