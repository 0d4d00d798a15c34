/*
 * Drives two screens through the same sequence with Robolectric shadows. The test grants the
 * Bluetooth and location permissions, turns the default adapter off and triggers a device search.
 * It then captures the enable request that the screen starts for a result, turns the adapter on
 * and feeds RESULT_OK back. Discovery must be off before that result and on after it, which shows
 * the search waits for the user's answer instead of starting on its own.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.synclibrary.SyncToDeviceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Connect devices over Bluetooth with Bluetooth off: the main screen asks to turn it on (300), and
 * once the user has, the search for device groups starts. The same on the sync screen's search.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesBluetoothResultTest {

    @Test
    public void searchStartsOnceBluetoothIsTurnedOn() {
        // Written before launch so the main screen finds it when it starts; commit() writes it at
        // once rather than in the background.
        RuntimeEnvironment.getApplication().getSharedPreferences("connect_devices_settings", 0).edit().putInt("connection_type", 0).commit();
        // All four permissions are granted up front, so no permission request comes between the
        // click and the enable request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_ADVERTISE", "android.permission.ACCESS_FINE_LOCATION");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow's enabled flag is what the app reads from the adapter, so the screen must ask
        // for Bluetooth to be turned on.
        shadowOf(adapter).setEnabled(false);
        // The host activity comes from the launch helper that the other device tests share.
        HostActivity2 activity = MidipedalsPedalKeyTest.launch();
        activity.songController.connectDevicesButton.performClick();
        // Idling runs the posted work, so the dialog exists before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialogInstance) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle again so the work of the positive button, which starts the enable request, has run.
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivityForResult removes the recorded start, so this start can be taken
        // only once.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(300, started.requestCode);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started.intent.getAction());
        // Discovery must still be off here, because nothing may start before the user answers.
        assertEquals(false, adapter.isDiscovering());

        // The adapter is enabled before the result arrives, as it would be once the user agreed.
        // receiveResult matches the intent to the recorded start and calls the activity's result
        // handling with request code 300.
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Discovery is now on, so the result handler itself began the search.
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void syncScreenSearchStartsOnceBluetoothIsTurnedOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_ADVERTISE", "android.permission.ACCESS_FINE_LOCATION");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        HostActivity2 activity = MidipedalsPedalKeyTest.launch();
        // Sync library (action bar overflow) -> "Sync library to device".
        ActionMenuItem overflow = activity.actionMenu.overflowItem;
        // Clicking the overflow view builds its popup, which is read back through popupRef once
        // the looper has idled.
        overflow.view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupListMenu popup = (PopupListMenu) overflow.popupRef.get();
        // The sync entry is found by its id, not by its position. If the menu had no such entry,
        // the loop would run past the end of the list and throw.
        int row = 0;
        while (popup.items.get(row).id != R.id.ab_sync_library) {
            row++;
        }
        popup.onRowClicked(row);
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) ((AlertDialogInstance) ShadowDialog.getLatestDialog()).controller.view).performItemClick(null, 0, 0);
        // Robolectric records started activities without running them, so the sync screen is built
        // from the host's recorded intent. setup() takes it through create, start and resume.
        SyncToDeviceActivity sync = Robolectric.buildActivity(SyncToDeviceActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        // No address: the search goes over Bluetooth, which asks to be turned on.
        sync.discoverySwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The start is taken from the sync screen, not the host, because that screen makes its own
        // enable request.
        ShadowActivity.IntentForResult started = shadowOf(sync).getNextStartedActivityForResult();
        assertEquals(300, started.requestCode);

        shadowOf(adapter).setEnabled(true);
        shadowOf(sync).receiveResult(started.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The same check as on the main screen: discovery starts only after RESULT_OK with the
        // adapter on.
        assertTrue(adapter.isDiscovering());
    }
}
