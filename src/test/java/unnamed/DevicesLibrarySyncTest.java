/*
 * Builds two SyncToDeviceActivity instances from the single intent that the host screen starts, so
 * both sides of the exchange run in one process over the loopback address. Real sockets do the
 * work on background threads. The test therefore polls with idleUntil, sleeping and then draining
 * the main looper, until both screens reach their final state. The finally block always tears down
 * both activities, so their connections close even when an assertion fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.synclibrary.SyncToDeviceActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sync library -> to device over Wi-Fi, two devices on this machine: the main screen's sync screen
 * waits on 127.0.0.1, a second sync screen searches that address, lists the device and connects
 * when it is tapped; the waiting one lists the device by the name it sent, and both go back to idle
 * once the exchange ends.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesLibrarySyncTest {

    /**
     * Checks up to 100 times, 50 ms apart, for about 5 seconds in all. The sleep lets the socket
     * threads progress, and the idle runs whatever they posted to the main thread. On timeout it
     * simply returns, and the caller's assertions report the failure.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void deviceConnectedOverWifiIsListedOnTheWaitingDevice() throws Exception {
        HostActivity2 activity = MidipedalsPedalKeyTest.launch();
        // Sync library (action bar overflow) -> "Sync library to device".
        ActionMenuItem overflow = activity.actionMenu.overflowItem;
        overflow.view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupListMenu popup = (PopupListMenu) overflow.popupRef.get();
        int row = 0;
        while (popup.items.get(row).id != R.id.ab_sync_library) {
            row++;
        }
        popup.onRowClicked(row);
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) ((AlertDialogInstance) ShadowDialog.getLatestDialog()).controller.view;
        // The menu has exactly one entry, so position 0 is the to-device entry clicked next.
        assertEquals(1, menu.getAdapter().getCount());
        menu.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 131 is the request code the host uses for this start; the test only checks it.
        assertEquals(131, started.requestCode);

        // Both screens are built from the same intent: one waits for a connection and the other
        // searches for it.
        ActivityController<SyncToDeviceActivity> waitingController = Robolectric.buildActivity(SyncToDeviceActivity.class, started.intent).setup();
        ActivityController<SyncToDeviceActivity> searchingController = Robolectric.buildActivity(SyncToDeviceActivity.class, started.intent).setup();
        SyncToDeviceActivity waiting = waitingController.get();
        SyncToDeviceActivity searching = searchingController.get();
        try {
            // This device waits on 127.0.0.1.
            ((EditText) waiting.findViewById(R.id.etSyncAddress)).setText("127.0.0.1");
            // Checking the box starts the waiting side listening, and the progress view stays
            // visible while it waits.
            waiting.syncCheckBox.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, waiting.progressView.getVisibility());

            // The other device searches 127.0.0.1 and taps the device found.
            ((EditText) searching.findViewById(R.id.etSyncAddress)).setText("127.0.0.1");
            searching.discoverySwitch.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The search lists the device under its address, as the only entry.
            assertEquals(Collections.singletonList("127.0.0.1"), searching.deviceNames);
            ListView devices = searching.findViewById(R.id.lvDevices);
            devices.performItemClick(null, 0, 0);

            // Waits until the waiting side has recorded a task and cleared currentTask, and the
            // searching side has started sync and enabled its checkbox again. That is, both sides
            // have finished the exchange.
            idleUntil(() -> !waiting.taskNames.isEmpty() && waiting.currentTask == null && searching.syncStarted && searching.syncCheckBox.isEnabled());
            // The waiting side names the device by what the searching side sent, which under
            // Robolectric is Build.MODEL.
            assertEquals(Arrays.asList(Build.MODEL), waiting.taskNames);
            assertEquals(View.GONE, waiting.progressView.getVisibility());
            assertTrue(searching.syncStarted);
            assertEquals(View.GONE, searching.progressView.getVisibility());
        } finally {
            // Each controller goes through pause, stop and destroy in lifecycle order, the
            // searching screen first.
            searchingController.pause().stop().destroy();
            waitingController.pause().stop().destroy();
        }
    }
}
