/*
 * Keeps the index from an earlier choice so the later button can act on it; the button's own which
 * argument is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.quabevel.mobilesheetspro.ui.activities.RestoreActivity;

/**
 * A dialog button that carries an index chosen before it (the item of an earlier list), picked by
 * kind: 2 restores a RestoreActivity's backup with the chosen restore mode.
 */
public final class IndexedClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final int kind;
    public final Object target;

    public IndexedClickListener(int index, int kind, Object target) {
        this.index = index;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Other kinds do nothing. For kind 2, target must be a RestoreActivity, or the cast
        // throws.
        if (this.kind == 2) {
            RestoreActivity activity = (RestoreActivity) this.target;
            // The mode is set first so it is in place when performRestore runs.
            activity.restoreMode = this.index;
            activity.performRestore();
        }
    }
}
