/*
 * Sets the storage activity's cancelRequested flag when its progress dialog is cancelled.
 */
package unnamed;

import android.content.DialogInterface;

import com.quabevel.mobilesheetspro.ui.activities.StorageActivity;

/**
 * Cancel listener of a screen's progress dialog. Kind 2: the storage screen's file move is asked
 * to stop.
 */
public final class ActivityCancelListener implements DialogInterface.OnCancelListener {
    public final Object activity;
    public final int kind;

    public ActivityCancelListener(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Every kind reaches the same branch, so the object passed in must be a StorageActivity or
        // the cast throws.
        switch (kind) {
            case 2:
            default:
                ((StorageActivity) activity).cancelRequested = true;
        }
    }
}
