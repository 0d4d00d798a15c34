/*
 * Carries one sync count to the main thread, where run forwards it to the sync screen's
 * reportProgress or reportTotal.
 */
package unnamed;

import com.quabevel.mobilesheetspro.synclibrary.SyncToDeviceActivity;

/**
 * Passes a sync count to the sync screen on the main thread: kind 1 the items done so far, kind 0
 * the total.
 */
public final class ProgressUiTask implements Runnable {
    public final SyncToDeviceActivity activity;
    public final int value;
    public final int kind;

    public ProgressUiTask(SyncToDeviceActivity activity, int value, int kind) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any kind other than 1, not just 0, is treated as the total.
        if (kind == 1) {
            activity.reportProgress(value);
        } else {
            activity.reportTotal(value);
        }
    }
}
