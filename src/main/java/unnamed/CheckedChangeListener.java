/*
 * Handles a switch of ConnectDevicesDialog according to kind; any other kind does nothing.
 */
package unnamed;

import android.preference.PreferenceManager;
import android.widget.CompoundButton;

/**
 * Switches of the connect-devices dialog: kind 0, turned on, makes this device discoverable over
 * Bluetooth; kind 1 is "reconnect to the last group at start", kept in the app's preferences.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final ConnectDevicesDialog dialog;
    public final int kind;

    public CheckedChangeListener(ConnectDevicesDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        if (kind == 0) {
            // Turning the switch off never ends discoverability, and no request is made while the
            // dialog is already discovering.
            if (checked && !dialog.discovering) {
                dialog.manager.requestDiscoverable();
            }
        } else if (kind == 1) {
            LocaleSettings.isLiteVersion = checked;
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background, under the key "auto_connect_last".
            PreferenceManager.getDefaultSharedPreferences(dialog.context).edit().putBoolean("auto_connect_last", checked).apply();
        }
    }
}
