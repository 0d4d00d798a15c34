/*
 * Runs on a worker thread but does its work on the UI thread. It posts one step that calls
 * onServiceReady on the host's song controller, and skips the call when that controller is null at
 * the moment the step runs.
 */
package unnamed;

/**
 * Started on its own thread once the device is connected: hands the main screen's controller
 * its onServiceReady step on the UI thread.
 */
public final class ServiceStarter implements Runnable {
    public final HostActivity2 activity;
    public final int kind;

    public ServiceStarter(HostActivity2 activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        HostActivity2 host = this.activity;
        host.runOnUiThread(() -> {
            if (host.songController != null) {
                host.songController.onServiceReady();
            }
        });
    }
}
