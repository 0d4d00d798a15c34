/*
 * Runs one action when a dialog is shown, chosen by kind. Kind 1 prompts for location access
 * through a ConnectDevicesDialog's host activity. Kind 2 notifies a BaseDialog. Any other kind
 * focuses an EditText. The target must have the type its kind expects, or the cast throws
 * ClassCastException.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Object target;

    public DialogShowListener(Object owner, int listenerKind) {
        this.kind = listenerKind;
        this.target = owner;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialog) {
        switch (this.kind) {
            case 1: {
                ConnectDevicesDialog connectDevicesDialog = (ConnectDevicesDialog) this.target;
                AppUtils.showLocationRequiredDialog(connectDevicesDialog.manager.activityController.getHostActivity());
                // The deferred refresh flag is cleared once the prompt has been raised.
                connectDevicesDialog.deferredRefresh = false;
                return;
            }
            case 2:
                ((BaseDialog) this.target).onDialogShown();
                return;
            default: {
                View view = (EditText) this.target;
                String str = FileChooserActivity.currentPath;
                view.requestFocus();
                return;
            }
        }
    }
}
