/*
 * Carries a value to a target so that the change can be posted as a Runnable and applied later.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.activities.StorageActivity;

/**
 * Applies a value on the UI thread. Kind 13: the total song count becomes the maximum of the
 * storage screen's progress dialog.
 */
public final class ValueRunnable implements Runnable {
    public final Object value;
    public final int kind;
    public final Object target;

    public ValueRunnable(Object value, int kind, Object target) {
        this.value = value;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // Every kind, not only 13, takes this branch, so target must be a StorageActivity and
        // value an Integer; a null dialog is skipped.
        switch (kind) {
            case 13:
            default:
                StorageActivity activity = (StorageActivity) target;
                if (activity.progressDialog != null) {
                    activity.progressDialog.setMax((Integer) value);
                }
        }
    }
}
