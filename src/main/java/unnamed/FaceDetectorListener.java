/*
 * Only the error callback takes an argument; which gesture fired is told by which method is
 * called.
 */
package unnamed;

/** Told by the FaceTracker about a camera failure and about each face gesture it recognises. */
public interface FaceDetectorListener {
    void onCameraError(String message);

    void onSmile();

    void onLeftWink();

    void onRightWink();

    void onTurnHeadLeft();

    void onTurnHeadRight();

    void onRaiseEyebrows();

    void onOpenMouth();

    void onTiltHeadUp();

    void onTiltHeadDown();

    void onMoveLipsLeft();

    void onMoveLipsRight();
}
