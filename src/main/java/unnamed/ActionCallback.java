/*
 * Routes a dialog's dismissal to one of several follow-up actions, picked by the kind code given
 * at construction, with target holding the object that action works on. Each kind casts target to
 * a different type, so whoever builds the callback must pair the kind and the target correctly, or
 * onDismiss throws ClassCastException. Several kinds first remove a dialog from its host and then
 * pass the same dismissal on to that dialog's own dismiss listener.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.quabevel.mobilesheetsfree.LicenseActivity;
import com.quabevel.mobilesheetspro.ui.activities.BatchImportActivity;
import com.quabevel.mobilesheetspro.ui.activities.FaceGestureActivity;
import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;

public final class ActionCallback implements DialogInterface.OnDismissListener {

    /**
     * Chooses the branch in onDismiss; a value without its own case falls to the default branch,
     * which expects a SelectionDialog target.
     */
    public final int kind;
    public final Object target;

    public ActionCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0:
                ReaderToolbar.applyFullscreen((HostActivity)target);
                break;

            case 1:
                BatchImportActivity activity = (BatchImportActivity) target;
                // Result code -1 is Activity.RESULT_OK; the extra tells the caller whether the
                // import changed any collections.
                Intent result = new Intent();
                result.putExtra("collections_changed", activity.collectionsChanged);
                activity.setResult(-1, result);
                // setResult runs before finish, so the caller receives the result when the
                // activity closes.
                activity.finish();
                break;

            case 3:
                ConnectDevicesDialog devicesDialog = (ConnectDevicesDialog) target;
                AudioController manager = devicesDialog.manager;
                // The listener is cleared before any stop, so the manager no longer reports back.
                // stop runs only when enabled is false.
                manager.listener = null;
                if (!manager.enabled) {
                    manager.stop();
                }

                // The dialog's own listener hears about the dismissal only after the manager has
                // been detached and possibly stopped.
                if (devicesDialog.dismissListener != null) {
                    devicesDialog.dismissListener.onDismiss(dialog);
                }
                break;

            case 12:
                SongImportDialog importDialog = (SongImportDialog) target;
                // The host drops its record of the dialog before the dialog's own dismiss listener
                // runs.
                if(importDialog.callback != null) {
                    ((DialogHost) importDialog.callback).unregisterDialog(importDialog);
                }

                if(importDialog.dismissListener != null) {
                    importDialog.dismissListener.onDismiss(dialog);
                }
                break;

            case 13:
                NumberInputDialog numberDialog = (NumberInputDialog) target;
                // The dialog callback is told first, and then the dismissal is forwarded to the
                // plain dismiss listener.
                if(numberDialog.dialogCallback != null) {
                    numberDialog.dialogCallback.onDialogDismissed();
                }

                if(numberDialog.dismissListener != null) {
                    numberDialog.dismissListener.onDismiss(dialog);
                }
                break;

            case 15:
                ((SongActivityController)target).showWelcomeOrTerminology();
                break;

            case 16:
                LicenseActivity licenseActivity = (LicenseActivity) target;
                licenseActivity.finish();
                break;

            case 19:
                PlayerPanel playerPanel = (PlayerPanel) target;
                // The settings click cancelled the auto-hide; it is restarted only in fade-out
                // mode 2 (auto-hide after a delay). Any other mode is left alone.
                if(playerPanel.fadeOut == 2){
                    playerPanel.scheduleAutoHide();
                }
                break;

            case 26:
                ((PedalKeyDialog)target).backWarningShown = false;
                break;

            case 28:
                QuickFindDialog quickFindDialog = (QuickFindDialog) target;
                DialogHost callback = quickFindDialog.callback;
                if(callback != null) {
                    callback.unregisterDialog(quickFindDialog);
                }

                if(quickFindDialog.dismissListener != null) {
                    quickFindDialog.dismissListener.onDismiss(dialog);
                }
                break;

            default:
                // Reached for kind 2 and for every other number without its own case, so all of
                // those kinds need a SelectionDialog target.
                SelectionDialog selectionDialog = (SelectionDialog) target;
                DialogHost host = selectionDialog.host;
                if(host != null) {
                    host.unregisterDialog(selectionDialog);
                }

                if(selectionDialog.dismissListener != null) {
                    selectionDialog.dismissListener.onDismiss(dialog);
                }
                break;
        }
    }

}
