package unnamed;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;

/**
 * One show listener shared by several dialogs. kind picks the action and the type target must
 * have; any kind above 2 expects an EditText.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Object target;

    public DialogShowListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialog) {
        switch (this.kind) {
            case 0: {
                ColorPickerDialog colorPickerDialog = (ColorPickerDialog) this.target;
                // 131080 is FLAG_NOT_FOCUSABLE (8) plus FLAG_ALT_FOCUSABLE_IM (131072). Clearing
                // both lets the window take focus and the soft keyboard.
                colorPickerDialog.dialog.getWindow().clearFlags(131080);
                // 4 is SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the keyboard opens with the dialog.
                colorPickerDialog.dialog.getWindow().setSoftInputMode(4);
                // -3 is BUTTON_NEUTRAL. The listener is set after show so the dialog's own
                // dismissing handler is replaced; a dialog without that button is left alone.
                View button = colorPickerDialog.dialog.getButton(-3);
                if (button != null) {
                    button.setOnClickListener(new DialogButtonListener(colorPickerDialog, 1));
                    return;
                }
                return;
            }
            case 1: {
                ConnectDevicesDialog connectDevicesDialog = (ConnectDevicesDialog) this.target;
                AppUtils.showLocationRequiredDialog(connectDevicesDialog.controller.owner.getHostContext());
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
