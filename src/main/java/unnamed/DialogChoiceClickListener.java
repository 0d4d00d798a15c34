/*
 * Drives a single-choice reset dialog through one shared ResetDialogState. The item listener
 * (which 0) records the picked index, and the confirm listener (1) resets that item and shows a
 * message on success. Any other button clears the pick.
 */
package unnamed;

import android.content.DialogInterface;

import com.quabevel.mobilesheetsfree.R;

public final class DialogChoiceClickListener implements DialogInterface.OnClickListener {
    public final ResetDialogState dialogHolder;
    public final int which;

    public DialogChoiceClickListener(ResetDialogState resetDialogState, int n) {
        this.which = n;
        this.dialogHolder = resetDialogState;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ResetDialogState state = this.dialogHolder;
        // This reads the field that names the listener's role, not the which parameter, which
        // holds the clicked item.
        int n = this.which;

        switch(n) {
            case 0: {
                state.selectedIndex = which;
                return;
            }
            case 1: {
                n = state.selectedIndex;
                // An index of -1 means nothing was picked; after a confirm the index is cleared
                // whether or not the reset succeeded.
                if(n >= 0 && state.resetTarget.resetItem(n)) {
                    AppUtils.showMessage(state.context, state.dialog.getWindow().getDecorView(), R.string.reset_successful, 1);
                }

                state.selectedIndex = -1;
                return;
            }
            default: {
                state.selectedIndex = -1;
            }
        }
    }
}
