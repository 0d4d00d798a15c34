/*
 * Runs two sync sessions in one process and checks how they find and talk to each other over the
 * network. A leader SyncSession is built by hand and driven by a ServerWorker, either on its own
 * thread or run directly on the test thread, while the app's main screen acts as the follower
 * through its connect dialogs. Socket work runs off the main thread, so the tests poll: they
 * sleep, then drain Robolectric's main looper, until a condition holds. Other tests send a bad
 * packet to the follower's discovery socket before a good one, hold the leader's port so hosting
 * fails, and break the follower's output stream to check how often the heartbeat retries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Two devices on this machine turn pages together: a leader's sync session (the program's own
 * SyncSession) takes followers on port 48000; the main screen joins it by direct connect to
 * 127.0.0.1, opens a song, and follows the leader's turn to page 2.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesWifiSyncTest {

    /**
     * Polls at most 100 times with 50 ms sleeps, about 5 seconds in all, and drains the main
     * looper after each sleep so results posted from socket threads reach the UI. On timeout it
     * returns without failing, and the assertion that follows reports the failure.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void followerJoinedByDirectConnectShowsTheLeadersPage() throws Exception {
        HostActivity2 activity = MidipedalsPedalKeyTest.launch();
        // The leader device: its session accepts followers (the accepting part of hosting).
        AudioController leaderController = new AudioController(null, activity.application, null);
        // The leader shares the main screen's executor. Its name and hosting flag are set before
        // the worker thread starts, so the worker sees them from its first step.
        SyncSession leader = new SyncSession(leaderController, activity, activity.application.sheetView.executor);
        leader.hostName = "Band";
        leader.hostingActive = true;
        // Mode 4 is the accepting side, as the class comment describes. The thread is never
        // joined, and cleanup relies on disconnect in the finally block.
        new Thread(new ServerWorker(leader, 4)).start();
        try {
            // Connect devices -> free version warning -> OK -> Direct connect to the leader's address.
            activity.songController.connectDevicesButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialogInstance) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Kept in a variable because this dialog stays open behind the direct-connect dialog
            // and is cancelled once the join has been checked.
            AlertDialogInstance connect = (AlertDialogInstance) ShadowDialog.getLatestDialog();
            connect.findViewById(R.id.btnDirectConnect).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialogInstance direct = (AlertDialogInstance) ShadowDialog.getLatestDialog();
            ((EditText) direct.findViewById(R.id.editDeviceName)).setText("Follower");
            ((EditText) direct.findViewById(R.id.editLeaderAddress)).setText("127.0.0.1");
            direct.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Waits for both sides: the leader has registered one client and the follower reports
            // connected. Either check alone could pass while the other side is still in progress.
            idleUntil(() -> leader.clients.size() == 1 && activity.application.audioPlayer.connected);
            assertEquals(1, leader.clients.size());
            // The peer name recorded on the leader must be the device name typed into the direct
            // dialog.
            assertEquals("Follower", ((ClientConnection) leader.clients.values().iterator().next()).peer.name);
            // The follower's list shows the leader under the connected label, formatted with the
            // leader's host name.
            assertTrue(((ConnectDevicesDialog) activity.application.audioPlayer.listener).listItems
                    .contains(activity.getString(R.string.connected_list_label, "Band")));
            // Closes the connect dialog so the song opens on the main screen with no dialog over
            // it.
            connect.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

            MidipedalsPedalKeyTest.openTwoPageSong(activity);
            ReaderController reader = (ReaderController) activity.application.sheetView;
            // Page indexes are 0-based here, so the song starts on its first page.
            assertEquals(0, reader.viewState.currentPage);

            // The leader turns to page 2 (sent 1-based).
            leader.sendPlayState(2, true);
            // Page 2, sent 1-based, arrives as index 2 - 1 = 1.
            idleUntil(() -> reader.viewState.currentPage == 1);
            // The extra 500 ms of looper time runs any delayed tasks, so the assertion checks that
            // the page stays at 1 rather than passing through it briefly.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(1, reader.viewState.currentPage);
            // The label is 1-based and shows current over total, so index 1 of a two-page song
            // reads 2 / 2.
            assertEquals("2 / 2", ((TextView) activity.findViewById(R.id.pageNum)).getText().toString());
        } finally {
            // Both sessions are disconnected even when an assertion fails. The follower's
            // connection may be null if the join never happened, which is why it is checked first.
            leader.disconnect();
            if (activity.application.audioPlayer != null && activity.application.audioPlayer.connection != null) {
                activity.application.audioPlayer.connection.disconnect();
            }
        }
    }

    @Test
    public void aLeaderAnnouncedAfterAMalformedPacketIsStillListed() throws Exception {
        HostActivity2 activity = MidipedalsPedalKeyTest.launch();
        // Connect devices -> free version warning -> OK: the connect dialog discovers leaders.
        activity.songController.connectDevicesButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialogInstance) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The connect dialog made the audio player's connection a follower session. Polling until
        // its multicast socket exists makes sure it is listening before any packet is sent.
        SyncSession follower = (SyncSession) activity.application.audioPlayer.connection;
        idleUntil(() -> follower.multicastSocket != null);
        // A leader on another device (its own id) announces itself after a packet with the marker
        // and a name that is not valid UTF-8.
        activity.getSharedPreferences("connect_devices_settings", 0).edit().putString("device_id", "leader-2").commit();
        SyncSession leader = new SyncSession(new AudioController(null, activity.application, null), activity, null);
        leader.hostName = "Band";
        ByteArrayOutputStream bad = new ByteArrayOutputStream();
        // Eight bytes, big-endian from DataOutputStream: the marker fills the upper four and the
        // malformed rest fills the lower four.
        new DataOutputStream(bad).writeLong((long) GroupAnnouncer.MARKER << 32 | 0x0002FFFFL);
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress group = InetAddress.getByName("224.0.0.252");
            socket.send(new DatagramPacket(bad.toByteArray(), 8, group, 50123));
            // The pause lets the follower take the bad packet first, so the good one checks that
            // discovery still works after it.
            Thread.sleep(200);
            // The well-formed announcement comes from the program's own packet builder, so it has
            // the shape the follower parses.
            byte[] good = GroupAnnouncer.buildPacket(leader, true);
            socket.send(new DatagramPacket(good, good.length, group, 50123));
            ConnectDevicesDialog dialog = (ConnectDevicesDialog) activity.application.audioPlayer.listener;
            idleUntil(() -> dialog.listItems.contains("Band"));
            assertTrue(dialog.listItems.contains("Band"));
        } finally {
            // Releases the follower's multicast lock whether or not the leader was listed.
            follower.releaseMulticastLock();
        }
    }

    @Test
    public void hostingOnATakenPortStopsAndIsReportedAsFailed() throws Exception {
        HostActivity2 activity = MidipedalsPedalKeyTest.launch();
        AudioController leaderController = new AudioController(null, activity.application, null);
        SyncSession leader = new SyncSession(leaderController, activity, null);
        leader.hostName = "Band";
        leader.hostingActive = true;
        // Another program holds port 48000 when the leader starts accepting followers.
        try (ServerSocket taken = new ServerSocket(48000)) {
            // Called with run rather than start, so the worker has returned before the assertions
            // read its results.
            new ServerWorker(leader, 4).run();
            assertFalse(leader.hostingActive);
            // The controller holds the state value the session reports for this failure.
            assertEquals(23, leaderController.connectionState);
        } finally {
            leader.disconnect();
        }
    }

    @Test
    public void aFollowersHeartbeatWaitsAfterAFailedWrite() throws Exception {
        HostActivity2 activity = MidipedalsPedalKeyTest.launch();
        SyncSession follower = new SyncSession(new AudioController(null, activity.application, null), activity, null);
        // Set before the worker starts, and cleared in the finally block together with the
        // interrupt.
        follower.isClient = true;
        // The link to the leader has dropped: every write fails at once.
        AtomicInteger writes = new AtomicInteger();
        // Each single-byte write is counted and then throws, so an attempt fails on its first byte
        // and adds exactly one to the count.
        follower.outputStream = new DataOutputStream(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                writes.incrementAndGet();
                throw new IOException("Broken pipe");
            }
        });
        // The heartbeat loops, so it runs in mode 2 on its own thread.
        Thread heartbeat = new Thread(new ServerWorker(follower, 2));
        heartbeat.start();
        try {
            // Waits up to about 1 second for the first attempt.
            for (int i = 0; i < 100 && writes.get() == 0; i++) {
                Thread.sleep(10);
            }
            // Another 300 ms is well inside the 3 second pause, so a second count here would mean
            // the worker retried without waiting.
            Thread.sleep(300);
            // One try, then the 3 second wait before the next.
            assertEquals(1, writes.get());
        } finally {
            // Clearing the flag and interrupting the thread end the test's use of the worker. join
            // waits at most 5 seconds for it to exit.
            follower.isClient = false;
            heartbeat.interrupt();
            heartbeat.join(5000);
        }
    }
}
