/*
 * Loads the model off the main thread, publishes the result under the tracker's lock, then hands
 * any waiting start back to the main thread.
 */
package unnamed;

import com.google.mediapipe.tasks.vision.facelandmarker.FaceLandmarker;

/**
 * Kind 1, on the tracker's executor: builds the face landmarker from its model; a start that was
 * asked for before it was ready then runs on the main thread. A landmarker that cannot be built
 * is reported as a camera error.
 */
public final class FaceTrackerTask implements Runnable {
    public final FaceTracker tracker;
    public final HostActivity activity;
    public final int kind;

    public FaceTrackerTask(FaceTracker tracker, HostActivity activity, int kind) {
        this.tracker = tracker;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        FaceTracker tracker = this.tracker;
        try {
            FaceLandmarker landmarker = FaceLandmarker.createFromFile(activity, "face_landmarker.task");
            // Written under landmarkerLock, so code that reads faceLandmarker under the same lock
            // sees the finished object.
            synchronized (tracker.landmarkerLock) {
                tracker.faceLandmarker = landmarker;
            }
        } catch (Exception e) {
            tracker.listener.onCameraError(e.toString());
            // On failure, startPending stays set and no start is posted.
            return;
        }
        if (tracker.startPending) {
            // Cleared before posting, so the waiting start is run once.
            tracker.startPending = false;
            tracker.mainHandler.post(() -> tracker.startTracking(activity));
        }
    }
}
