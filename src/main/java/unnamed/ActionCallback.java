package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.quabevel.mobilesheetsfree.LicenseActivity;
import com.quabevel.mobilesheetspro.ui.activities.BatchImportActivity;
import com.quabevel.mobilesheetspro.ui.activities.FaceGestureActivity;
import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;

/**
 * One dismiss listener shared by many dialogs. kind selects how target is cast, so a mismatched
 * pair fails with ClassCastException. Any kind above 28 is treated as a SelectionDialog.
 */
public final class ActionCallback implements DialogInterface.OnDismissListener {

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
                Intent result = new Intent();
                result.putExtra("collections_changed", activity.collectionsChanged);
                // -1 is Activity.RESULT_OK. It is set before finish so the caller receives
                // collections_changed.
                activity.setResult(-1, result);
                activity.finish();
                break;

            case 3:
                ConnectDevicesDialog jr = (ConnectDevicesDialog) target;
                AudioController e = jr.manager;
                // The listener is cleared before any stop, so the manager no longer reports back.
                // stop runs only when enabled is false.
                e.listener = null;
                if (!e.enabled) {
                    e.stop();
                }

                if (jr.dismissListener != null) {
                    jr.dismissListener.onDismiss(dialog);
                }
                break;

            case 12:
                SongImportDialog s = (SongImportDialog) target;
                if(s.callback != null) {
                    ((DialogHost) s.callback).unregisterDialog(s);
                }

                if(s.dismissListener != null) {
                    s.dismissListener.onDismiss(dialog);
                }
                break;

            case 13:
                NumberInputDialog d = (NumberInputDialog) target;
                if(d.dialogCallback != null) {
                    d.dialogCallback.onDialogDismissed();
                }

                if(d.dismissListener != null) {
                    d.dismissListener.onDismiss(dialog);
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
                PlayerPanel pl = (PlayerPanel) target;
                // The settings click cancelled the auto-hide; it is restarted only in fade-out
                // mode 2 (auto-hide after a delay). Any other mode is left alone.
                if(pl.fadeOut == 2){
                    pl.scheduleAutoHide();
                }
                break;

            case 26:
                ((PedalKeyDialog)target).backWarningShown = false;
                break;

            case 28:
                QuickFindDialog d6 = (QuickFindDialog) target;
                DialogHost host2 = d6.callback;
                if(host2 != null) {
                    host2.unregisterDialog(d6);
                }

                if(d6.dismissListener != null) {
                    d6.dismissListener.onDismiss(dialog);
                }
                break;

            default:
                SelectionDialog d7 = (SelectionDialog) target;
                DialogHost host3 = d7.host;
                if(host3 != null) {
                    host3.unregisterDialog(d7);
                }

                if(d7.dismissListener != null) {
                    d7.dismissListener.onDismiss(dialog);
                }
                break;
        }
    }

}
