/*
 * Runs once the camera provider future has completed. It stores the provider on the tracker and
 * then binds the camera for the activity. If future.get() throws, the error text goes to the
 * tracker's listener and bindCamera is skipped, so binding never runs without a provider.
 */
package unnamed;

// Kind 19: the camera provider is ready; the tracker keeps it and binds the camera
public final class ProviderReadyTask implements Runnable {
    public final FaceTracker tracker;
    public final CameraProviderFuture future;
    public final HostActivity activity;
    public final int kind;

    public ProviderReadyTask(FaceTracker tracker, CameraProviderFuture future, HostActivity activity, int kind) {
        this.tracker = tracker;
        this.future = future;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            tracker.cameraProvider = future.get();
        } catch (Exception e) {
            tracker.listener.onCameraError(e.toString());
            return;
        }
        tracker.bindCamera(activity);
    }
}
