/*
 * Dialog click listener whose kind decides the action. Only kind 2 acts: it returns RESULT_OK with
 * a collections_changed extra taken from the activity's flag, then finishes the activity. Other
 * kinds ignore the click.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.quabevel.mobilesheetspro.ui.activities.BatchImportActivity;

/**
 * A dialog button, picked by kind: 2 closes a BatchImportActivity after its import was cancelled,
 * telling the library (as ActionCallback 1 does) whether collections changed.
 */
public final class DialogClickAction implements DialogInterface.OnClickListener {
    public final Object target;
    public final int kind;

    public DialogClickAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.kind == 2) {
            BatchImportActivity activity = (BatchImportActivity) this.target;
            Intent result = new Intent();
            // The flag is read at click time, so any collection changes made during the import are
            // reported.
            result.putExtra("collections_changed", activity.collectionsChanged);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }
}
