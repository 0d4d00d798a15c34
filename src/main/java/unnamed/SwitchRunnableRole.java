// Roles moved out of SwitchRunnable (cases 2, 5, 10, 12, 14, 16, 28: payloads of classes the tree lacks: TextInputPanel, PendingUpdate, DeferredRefresh, InputDialog, ListPanel, FileNameDialog, CopyGroupListener); nothing creates these cases; kept out of the build.
package unnamed;

import android.view.View;
import android.widget.EditText;

import java.util.Collection;

/**
 * Runs one deferred action chosen by caseId. The class of the payload depends on the case. A
 * payload of any other class makes run throw ClassCastException at that case's cast.
 */
final class SwitchRunnableRole implements Runnable {
    public final int caseId;
    public final Object payload;

    public SwitchRunnableRole(Object payload, int caseId) {
        this.caseId = caseId;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // An id with no matching case does nothing. Cases 2, 12 and 16 all end in
        // DisplayUtils.showKeyboard. They differ only in which payload class holds the edit field.
        switch (caseId){

            case 2:
            {
                TextInputPanel inputPanel = (TextInputPanel) payload;
                DisplayUtils.showKeyboard(inputPanel.editText);
                break;
            }

            case 5:
            {
                PendingUpdate pendingUpdate = (PendingUpdate) payload;
                pendingUpdate.apply();
                break;
            }

            case 10:
            {
                DeferredRefresh deferredRefresh = (DeferredRefresh) payload;

                deferredRefresh.perform();
                break;
            }

            case 12:
            {
                InputDialog inputDialog = (InputDialog) payload;
                DisplayUtils.showKeyboard(inputDialog.editText);
                break;
            }

            case 14:
            {
                ListPanel listPanel = (ListPanel)payload;
                // Scrolls to the last item; an empty adapter passes -1.
                AppUtils.scrollToPositionIfNeeded(listPanel.listView, listPanel.adapter.getCount() - 1);
                break;
            }

            case 16:
            {
                DisplayUtils.showKeyboard((EditText)((FileNameDialog)payload).nameEdit);
                break;
            }

            case 28:
            {
                CopyGroupListener copyGroupListener = (CopyGroupListener) payload;

                ProgressMap progressMaps = (ProgressMap) copyGroupListener.progressMap;
                // A null map is skipped. Otherwise stop is called on every value. Each value must
                // be a ProgressTracker, or the cast inserted for the loop variable throws
                // ClassCastException.
                if (progressMaps != null) {
                    for (ProgressTracker progress : (Collection<ProgressTracker>) progressMaps.values()) {
                        progress.stop();
                    }
                }
                break;
            }

        }
    }
}
