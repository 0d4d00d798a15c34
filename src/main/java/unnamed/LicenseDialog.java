/*
 * Dialog for activating a license with a key and a name. bindViews wires the verify button and a
 * watcher on the key field. onDialogShown disables the positive button and installs a cancel
 * listener, and onConfirm or onCancel reports the result to the listener. The presenter and
 * networkListener helpers are bound to this dialog at construction.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

public final class LicenseDialog extends BaseDialog {

    public LicenseCallback callback;
    public LicenseDialogListener listener;

    public final MainHandler presenter;

    public EditText keyInput;
    public EditText nameInput;
    public Button verifyButton;

    public Button positiveButton;

    public Button negativeButton;

    public TextView statusText;
    public ConnectivityManager.NetworkCallback networkCallback;
    public final Runnable networkListener;
    public final String licenseKey;
    public final SharedPreferences preferences;

    public LicenseDialog(Context context, LicenseCallback callback, LicenseDialogListener onDismissListener, SharedPreferences sharedPreferences, String key) {
        super(context, R.layout.license_dialog);
        this.listener = onDismissListener;
        this.callback = callback;
        this.preferences = sharedPreferences;
        this.licenseKey = key;
        // A MainHandler of kind 5 whose target is set to this dialog, so its work acts on this
        // instance.
        MainHandler handler = new MainHandler(5);
        handler.target = this;
        this.presenter = handler;
        this.networkListener = new LicenseVerifier(this, 3);
    }


    @Override
    public final String getTitle() {
        return context.getString(R.string.activate_license);
    }


    @Override
    public final void onConfirm() {
        this.listener.onPositive();
        // The listener is cleared after notifying, so a later onConfirm or onCancel
        // finds it null.
        this.listener = null;
    }

    @Override
    public final void onDialogShown() {
        this.positiveButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The positive button starts disabled when the dialog shows; nothing in this class enables
        // it.
        this.positiveButton.setEnabled(false);
        this.negativeButton = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the dialog is routed through a DialogCancelListener bound to this dialog.
        this.dialog.setOnCancelListener(new DialogCancelListener(this, 23));
    }

    @Override
    public final void onCancel() {
        // Reports the negative result, then drops the listener in the same way onConfirm does.
        this.listener.onNegative();
        this.listener = null;
    }

    @Override
    public final void bindViews(View view, DialogBuilder builder) {
        this.keyInput = view.findViewById(R.id.edit_license_key);
        this.nameInput = view.findViewById(R.id.edit_license_name);
        this.verifyButton = view.findViewById(R.id.btnSubmit);
        this.statusText = view.findViewById(R.id.tvStatus);
        // Clicks on the verify button and edits to the key field are both handed back to this
        // dialog through small dispatcher objects.
        this.verifyButton.setOnClickListener(new ViewClickDispatcher(this, 16));
        this.keyInput.addTextChangedListener(new TextChangeWatcher(this, 4));
    }

    /**
     * These three fields are static, so every LicenseDialog shares their values and they outlive
     * any one dialog.
     */
    public static int attemptCount;
    public static int waitMillis;
    public static long waitStart;
}
