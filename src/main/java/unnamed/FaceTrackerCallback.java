/*
 * Lets a FaceTracker queue its steps as Runnables: one instance per step, with the kind fixed at
 * construction picking the branch in run.
 */
package unnamed;

/**
 * Runs one step for a FaceTracker, chosen by kind: 7 processes the frame held back by throttling;
 * the others report a detected gesture to the tracker's listener.
 */
public final class FaceTrackerCallback implements Runnable {
    public final FaceTracker tracker;
    public final int kind;

    public FaceTrackerCallback(FaceTracker tracker, int kind) {
        this.tracker = tracker;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Read before the switch, though kind 7 does not use it.
        FaceDetectorListener listener = this.tracker.listener;
        switch (this.kind) {
            // These kinds are this class's own codes and do not match the gesture ids 1 to 11 used
            // by FaceGestureController.
            case 7:
                this.tracker.processPendingFrame();
                return;
            case 18:
                listener.onSmile();
                return;
            case 19:
                listener.onLeftWink();
                return;
            case 20:
                listener.onRightWink();
                return;
            case 21:
                listener.onTurnHeadLeft();
                return;
            case 22:
                listener.onTurnHeadRight();
                return;
            case 23:
                listener.onTiltHeadUp();
                return;
            case 0:
                listener.onTiltHeadDown();
                return;
            case 1:
                listener.onRaiseEyebrows();
                return;
            case 2:
                listener.onOpenMouth();
                return;
            case 16:
                listener.onMoveLipsLeft();
                return;
            // Any kind not listed, such as 3 or 17, reports moving lips right.
            default:
                listener.onMoveLipsRight();
                return;
        }
    }
}
