package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

import com.quabevel.mobilesheetspro.ui.activities.SelectMidiDevicesActivity;

/**
 * Runnable for SelectMidiDevicesActivity in which action picks the step. 0 refreshes the device
 * list. 1 restarts the MIDI helper, handles Bluetooth setup and schedules action 0 one second
 * later. Any other value refreshes the locale when the configured locale differs from the app
 * locale.
 */
public final class SelectMidiDevicesTask implements Runnable {

    public final int action;
    public final SelectMidiDevicesActivity activity;

    public SelectMidiDevicesTask(SelectMidiDevicesActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = action;
        SelectMidiDevicesActivity a = activity;
        switch (i) {
            case 0:
                a.updateDeviceList(true);
                // Manager type 1 also gets an explicit device refresh.
                if (MidiSettings.midiManagerType == 1) {
                    a.refreshDevices();
                }
                return;
            case 1:
                a.midiHelper.release();
                a.midiHelper.initialize();
                // On SDK 26 or newer, with manager type 0 and source type 1, the Bluetooth options
                // are shown when the connection settings are enabled; any exception while reading
                // them leaves the view as it was.
                if (SdkVersion.isAtLeast(26) && MidiSettings.midiManagerType == 0 && MidiSettings.midiSourceType == 1) {
                    try {
                        if (a.midiHelper.connection.settings.enabled) {
                            a.bluetoothOptionsView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                }
                if (MidiSettings.midiSourceType == 1) {
                    // Without Bluetooth permissions (request code 146) the helper is told, and
                    // both the scan and the delayed list refresh are skipped.
                    if (!AppUtils.ensureBluetoothPermissions(a, 146)) {
                        a.midiHelper.onPermissionDenied();
                        return;
                    }
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // A disabled adapter gets an enable request with result code 300; otherwise
                    // fine-location permission is checked unless the manager type is 2. The scan
                    // starts in both cases.
                    if (!adapter.isEnabled()) {
                        a.startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), 300);
                    } else if (MidiSettings.midiManagerType != 2) {
                        AppUtils.ensureFineLocationPermission(a);
                    }
                    a.midiHelper.startScan(false);
                }
                // Schedules action 0 after 1000 ms, so the list is refreshed after the restart and
                // any scan.
                a.handler.postDelayed(new SelectMidiDevicesTask(a, 0), 1000);
                return;
            default:
                // The locale is refreshed, with false, only on a mismatch; a matching locale does
                // nothing.
                if (!a.getResources().getConfiguration().locale.equals(LocaleSettings.appLocale)) {
                    LocaleSettings.refreshLocale(a, false);
                    return;
                }
                return;
        }
    }
}
