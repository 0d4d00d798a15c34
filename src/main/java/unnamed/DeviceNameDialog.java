package unnamed;

import android.content.Context;

import com.quabevel.mobilesheetsfree.R;

/**
 * Asks for the name this device shows to the others it connects to, starting with defaultName.
 * OK saves it as "device_name" in the preference file prefsName and hands it to listener.
 */
public final class DeviceNameDialog extends NameInputDialog {
    public final String prefsName;

    public DeviceNameDialog(Context context, NameEnteredListener listener, String defaultName, String prefsName) {
        super(context, context.getSharedPreferences(prefsName, 0).getString("device_name", defaultName), context.getString(R.string.device_name), false, false);
        this.listener = listener;
        this.prefsName = prefsName;
    }

    @Override
    public void onConfirm() {
        String name = this.nameEdit.getText().toString().trim();
        if (name.length() > 0) {
            this.context.getSharedPreferences(this.prefsName, 0).edit().putString("device_name", name).apply();
        }
        super.onConfirm();
    }
}
