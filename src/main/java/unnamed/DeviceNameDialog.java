/*
 * Builds the direct connect dialog from its layout and fills both fields from the named preference
 * file when the views are bound. On confirm it trims the entries, stores them back and forwards
 * them to the callback. bindViews must run before onConfirm, since onConfirm reads the two
 * EditText fields that bindViews sets.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.quabevel.mobilesheetsfree.R;

/**
 * Direct connect: asks for the name this device shows to the others (starting with defaultName)
 * and the IP address of the leader to join. OK saves both in the preference file prefsName
 * ("device_name", "direct_address") and hands them to listener, which connects.
 */
public final class DeviceNameDialog extends BaseDialog {
    public final DeviceGroupCallback listener;
    public final String defaultName;
    public final String prefsName;
    public EditText nameEdit;
    public EditText addressEdit;

    public DeviceNameDialog(Context context, DeviceGroupCallback listener, String defaultName, String prefsName) {
        super(context, R.layout.direct_connect_dialog);
        this.listener = listener;
        this.defaultName = defaultName;
        this.prefsName = prefsName;
    }

    @Override
    public String getTitle() {
        return this.context.getString(R.string.direct_connect_title);
    }

    @Override
    public void bindViews(View view, DialogBuilder builder) {
        // Mode 0 is private access. On a first run nothing is stored yet, so the dialog shows
        // defaultName and an empty address.
        android.content.SharedPreferences prefs = this.context.getSharedPreferences(this.prefsName, 0);
        this.nameEdit = (EditText) view.findViewById(R.id.editDeviceName);
        this.nameEdit.setText(prefs.getString("device_name", this.defaultName));
        this.addressEdit = (EditText) view.findViewById(R.id.editLeaderAddress);
        this.addressEdit.setText(prefs.getString("direct_address", ""));
    }

    @Override
    public void onConfirm() {
        String name = this.nameEdit.getText().toString().trim();
        String address = this.addressEdit.getText().toString().trim();
        android.content.SharedPreferences.Editor editor = this.context.getSharedPreferences(this.prefsName, 0).edit();
        // An empty name is not stored, so the previously saved name stays. An empty address,
        // however, overwrites the saved one.
        if (name.length() > 0) {
            editor.putString("device_name", name);
        }
        // apply writes asynchronously. The callback runs at once with the values just entered
        // rather than with the stored ones.
        editor.putString("direct_address", address).apply();
        this.listener.onDirectConnect(name, address);
    }
}
