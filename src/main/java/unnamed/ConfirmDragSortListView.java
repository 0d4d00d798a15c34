/*
 * Swaps the list's remove listener for one that shows a confirmation dialog, and keeps the
 * caller's listener as the target of the dialog's OK button.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import com.mobeta.android.dslv.DragSortListView;
import com.quabevel.mobilesheetsfree.R;

/**
 * A drag-sort list whose removals are confirmed first: with a confirm-delete listener set, a
 * removed row is handed to it only after the user agrees; otherwise the row comes back.
 */
public class ConfirmDragSortListView extends DragSortListView {
    public RemoveListener confirmDeleteListener;

    public ConfirmDragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setConfirmDeleteListener(RemoveListener listener) {
        confirmDeleteListener = listener;
        // Only OK passes the row position to the stored listener. invalidateViews runs on every
        // dismissal, OK or cancel, so the rows are redrawn and a cancelled row shows again.
        setRemoveListener(which -> new AlertDialog.Builder(getContext())
                .setMessage(R.string.confirm_delete_bookmarks)
                .setPositiveButton(android.R.string.ok, (d, w) -> confirmDeleteListener.remove(which))
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(d -> invalidateViews())
                .show());
    }
}
