/*
 * Dialog dismiss listener whose kind picks its behaviour: kind 0 wakes every thread waiting on the
 * activity's monitor, and any other kind finishes the activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.quabevel.mobilesheetspro.ui.activities.FixFilePathsActivity;

public final class FixPathsDismissListener implements DialogInterface.OnDismissListener {

    public final FixFilePathsActivity activity;

    public final int kind;

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                // Wake the thread waiting on the activity.
                FixFilePathsActivity fixFilePathsActivity = this.activity;
                // notifyAll needs the monitor held, so it runs inside a block synchronized on the
                // same activity.
                synchronized (fixFilePathsActivity) {
                    fixFilePathsActivity.notifyAll();
                }
                return;
            default:
                this.activity.finish();
                return;
        }
    }

    public FixPathsDismissListener(FixFilePathsActivity fixFilePathsActivity, int i) {
        this.kind = i;
        this.activity = fixFilePathsActivity;
    }
}
