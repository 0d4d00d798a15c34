/*
 * Both tests start without the needed permissions and capture the request the app makes. They then
 * grant the permissions in the shadow and call onRequestPermissionsResult by hand, because
 * Robolectric never answers requests itself. Each test checks that the work tied to the request is
 * absent before the answer and present after it. That work is a discovery receiver on the
 * application's audioPlayer for the device search, or scanning on the MIDI port manager.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Connect devices over Bluetooth waits for the Bluetooth permissions: once the user grants them,
 * the main screen hands the result on and the device search is set up. The same for the search
 * for BLE MIDI devices.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesSyncPermissionTest {

    @Test
    public void bluetoothSearchIsSetUpOnceThePermissionsAreGranted() {
        // Stored before launch so the connect-devices flow reads it; no permissions are granted in
        // this test.
        RuntimeEnvironment.getApplication().getSharedPreferences("connect_devices_settings", 0).edit().putInt("connection_type", 0).commit();
        HostActivity2 activity = MidipedalsPedalKeyTest.launch();
        activity.songController.connectDevicesButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialogInstance) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The test keeps this reference and checks it again after the grant. discoveryReceiver
        // stays null until the permissions arrive.
        AudioController sync = activity.application.audioPlayer;
        assertNull(sync.discoveryReceiver);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 147 is the code that the host passes back to onRequestPermissionsResult below.
        assertEquals(147, request.requestCode);

        // The permissions are granted in the shadow as well, so a permission check made while
        // handling the result agrees with the results passed in.
        shadowOf(activity).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED entry for each requested permission, so the two arrays have the
        // same length.
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(147, request.requestedPermissions, granted);
        // Idling lets any work posted by the result handler run before the receiver is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(sync.discoveryReceiver);
    }

    @Test
    public void bleMidiSearchStartsOnceThePermissionsAreGranted() {
        // The platform MIDI manager with Bluetooth as the source and a port remembered.
        RuntimeEnvironment.getApplication().getSharedPreferences("midi_settings", 0).edit().putInt("midi_manager_type", 1)
                .putInt("midi_source_type", 1).putInt("num_input_ports", 1).putString("input_port_0", "Pedal").commit();
        // The platform MIDI feature is declared so the package manager reports MIDI support.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.software.midi", true);
        HostActivity2 activity = MidipedalsPedalKeyTest.launch();
        MidiPortManager midi = activity.application.midiDevice.androidHost;
        // The request is made during launch itself, with no click, because the preferences above
        // already name a Bluetooth source.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(146, request.requestCode);
        assertEquals(false, midi.scanning);

        shadowOf(activity).grantPermissions(request.requestedPermissions);
        // Two results are passed, so the request is expected to name two permissions. scanning
        // turns true straight away, without idling.
        activity.onRequestPermissionsResult(146, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(true, midi.scanning);
    }
}
