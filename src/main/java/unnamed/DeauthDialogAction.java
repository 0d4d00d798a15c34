/*
 * Dialog button listener that ends DeauthActivity with a result chosen from the action code alone;
 * which button was pressed is ignored.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.quabevel.mobilesheetsfree.DeauthActivity;

/**
 * Closes the deauthorize screen once its message is read. Actions 6 and 7 follow a successful
 * deauthorization and report RESULT_OK; the others (no licence, no internet, server refusals)
 * report RESULT_CANCELED.
 */
public final class DeauthDialogAction implements DialogInterface.OnClickListener {
    public final DeauthActivity activity;
    public final int action;

    public DeauthDialogAction(DeauthActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Action 7 gives RESULT_OK and action 3 RESULT_CANCELED; the result is set before finish
        // so the caller receives it.
        this.activity.setResult(this.action >= 6 ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        this.activity.finish();
    }
}
