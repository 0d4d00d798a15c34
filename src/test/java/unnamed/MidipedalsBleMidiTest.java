/*
 * Feeds hand-built BLE-MIDI notification packets to the scanner's GATT callback and records what
 * reaches the listener as one string per event. setUp builds a host with empty listener lists and
 * a context, starts it, and registers a BleMidiDevice under a shadow GATT's address, so
 * notifications on that GATT are routed to it. Each test sets the latch to the number of events it
 * expects before sending, then waits on it, because delivery may happen on another thread. Other
 * tests check that a device reported twice by the scan is linked once, and that an outgoing sysex
 * is split into queued packets; tearDown stops the device readers and the scanner's handler
 * thread.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A BLE-MIDI notification from a connected device is taken apart and each message reaches the
 * listener, as the scanner's GATT callback hands it on.
 */
@RunWith(RobolectricTestRunner.class)
public class MidipedalsBleMidiTest {
    private BleMidiSession scanner;
    private BluetoothGatt gatt;
    /**
     * Filled in arrival order by add; each test compares the whole list, so an extra or missing
     * event fails it.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Must be set at the start of each test that sends packets, before notify, because add counts
     * it down on every event.
     */
    private CountDownLatch expected;

    /**
     * Note off drops its velocity and sysex reports only its length and its first and last bytes
     * as unsigned values, so the expected strings stay short.
     */
    private final BleSessionListener listener = new BleSessionListener() {
        public void onBleNoteOn(BleMidiDevice d, int channel, int note, int velocity) { add("on " + channel + " " + note + " " + velocity); }
        public void onBleNoteOff(BleMidiDevice d, int channel, int note, int velocity) { add("off " + channel + " " + note); }
        public void onBlePitchWheel(BleMidiDevice d, int channel, int value) { add("bend " + channel + " " + value); }
        public void onBleSongSelect(BleMidiDevice d, int song) { add("song " + song); }
        public void onBleProgramChange(BleMidiDevice d, int channel, int program) { add("pc " + channel + " " + program); }
        public void onBleControlChange(BleMidiDevice d, int channel, int controller, int value) { add("cc " + channel + " " + controller + " " + value); }
        public void onBleSysexData(BleMidiDevice d, byte[] data) { add("sysex " + data.length + " " + (data[0] & 0xff) + " " + (data[data.length - 1] & 0xff)); }
        public void onBleStart(BleMidiDevice d) { add("start"); }
        public void onBleStop(BleMidiDevice d) { add("stop"); }
        public void onBleContinue(BleMidiDevice d) { add("continue"); }
    };

    /**
     * Synchronized because callbacks may run on a session thread while the test thread reads the
     * list.
     */
    private synchronized void add(String event) {
        events.add(event);
        expected.countDown();
    }

    @Before
    public void setUp() {
        // The listener lists and the context reference are set before start, which creates the
        // scanner read just below.
        BluetoothMidiHost host = new BluetoothMidiHost();
        host.deviceListeners = new ArrayList();
        host.portListeners = new ArrayList();
        host.eventListeners = new ArrayList();
        host.contextRef = new WeakReference<>(RuntimeEnvironment.getApplication());
        host.eventListeners.add(listener);
        host.start(false);
        scanner = host.scanner;
        // A shadow GATT on a fixed address; the device registered under that same address is what
        // the callback finds for it.
        gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        scanner.gattRegistry.inputDevices(gatt.getDevice().getAddress()).add(new BleMidiDevice(gatt, listener));
    }

    @After
    public void tearDown() {
        // Stops each registered device's reader loop and ends the handler thread, so no thread
        // from one test keeps running into the next.
        for (Object device : scanner.gattRegistry.inputDevices(gatt.getDevice().getAddress())) {
            ((BleMidiDevice) device).session.reader.running = false;
        }
        scanner.handlerThread.quitSafely();
    }

    /**
     * The ints are cast to bytes, so values above 127 wrap to negative bytes (0x92 becomes -110);
     * the packet then goes in as the platform's characteristic-changed callback would deliver it.
     */
    private void notify(int... bytes) throws InterruptedException {
        byte[] packet = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) packet[i] = (byte) bytes[i];
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BleMidiSession.MIDI_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        characteristic.setValue(packet);
        scanner.gattCallback.onCharacteristicChanged(gatt, characteristic);
    }

    @Test
    public void notificationReachesListener() throws Exception {
        expected = new CountDownLatch(3);
        // header, timestamp + note on ch 2, running status note, timestamp + control change ch 0
        notify(0x80, 0x81, 0x92, 60, 100, 64, 90, 0x82, 0xB0, 7, 127);
        // await returns false on a timeout rather than failing; the assertion below then shows
        // which events did arrive.
        expected.await(2, TimeUnit.SECONDS);
        // Traced: 0x80 header, 0x81 timestamp, 0x92 is note on with channel 2 in the low nibble,
        // then 60 100; 64 90 reuse that status; 0x82 timestamp, 0xB0 control change on channel 0,
        // controller 7, value 127.
        assertEquals(List.of("on 2 60 100", "on 2 64 90", "cc 0 7 127"), events);
    }

    @Test
    public void zeroVelocityIsNoteOffAndSysexSpansPackets() throws Exception {
        expected = new CountDownLatch(3);
        // Note on (0x90) with velocity 0 must come out as a note off on channel 0.
        notify(0x80, 0x81, 0x90, 60, 0);
        // sysex F0 43 10 4C | 00 00 7E 00 F7 over two packets, then a start byte
        notify(0x80, 0x81, 0xF0, 0x43, 0x10, 0x4C);
        // The second packet has only a header before the continuing data bytes; 0x82 is the
        // timestamp before F7, so the message is F0 43 10 4C 00 00 7E 00 F7, nine bytes, first 240
        // and last 247; 0x83 then stamps 0xFA.
        notify(0x80, 0x00, 0x00, 0x7E, 0x00, 0x82, 0xF7, 0x83, 0xFA);
        expected.await(2, TimeUnit.SECONDS);
        assertEquals(List.of("off 0 60", "sysex 9 240 247", "start"), events);
    }

    @Test
    public void deviceFoundByTheScanIsLinkedOnce() {
        assertTrue(scanner.startScan());
        // The shadow adapter holds the single LE scan callback that startScan registered.
        BluetoothAdapter.LeScanCallback found = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        BluetoothDevice keys = ShadowBluetoothDevice.newInstance("00:11:22:33:44:66");
        shadowOf(keys).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // The scan reports the device twice; each report connects, the second link is closed.
        found.onLeScan(keys, -50, new byte[0]);
        found.onLeScan(keys, -50, new byte[0]);
        // Each report opened its own GATT link, so two links exist before either is connected.
        assertEquals(2, shadowOf(keys).getBluetoothGatts().size());
        for (BluetoothGatt link : shadowOf(keys).getBluetoothGatts()) {
            scanner.gattCallback.onConnectionStateChange(link, 0, BluetoothProfile.STATE_CONNECTED);
        }
        // After both links report connected, the registry keeps one link for the address.
        assertEquals(1, ((List) scanner.gattRegistry.gattLists.get("00:11:22:33:44:66")).size());
    }

    @Test
    public void sysexOverThreePacketsSendsEachPacketsOwnBytes() {
        // An output port of the connected device; its writes wait on the main looper, so the
        // queued packets are what goes out.
        BleMidiPort port = new BleMidiPort(gatt, new BluetoothGattCharacteristic(BleMidiSession.MIDI_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE, 0), new Handler(Looper.getMainLooper()));
        // Registered under the connected GATT's address so the send path finds it as an output of
        // that device.
        scanner.gattRegistry.outputPorts(gatt.getDevice().getAddress()).add(port);
        MidiContext midi = new MidiContext(RuntimeEnvironment.getApplication());
        // A separate host is given the test's scanner so the send reaches the registered port.
        midi.bluetoothHost = new BluetoothMidiHost();
        midi.bluetoothHost.scanner = scanner;
        // A 40-byte sysex takes two full 20-byte packets and a short last one.
        byte[] sysex = new byte[40];
        // Bytes 1 to 38 hold their own index, so any misplaced byte shows in the comparisons
        // below.
        for (int i = 1; i < 39; i++) sysex[i] = (byte) i;
        sysex[0] = (byte) 0xF0;
        sysex[39] = (byte) 0xF7;
        midi.sendSysex(sysex, sysex.length, "");
        // The main looper is never idled here, so no queued write has run and all three packets
        // are still in the queue.
        assertEquals(3, port.writeQueue.size());
        byte[] first = ((GattOperation) port.writeQueue.get(0)).data;
        byte[] second = ((GattOperation) port.writeQueue.get(1)).data;
        // Header and timestamp, then the first 18 bytes; the second packet has the next 19.
        assertArrayEquals(Arrays.copyOfRange(sysex, 0, 18), Arrays.copyOfRange(first, 2, 20));
        // The second packet has one header byte, then 19 data bytes, sysex 18 up to 36.
        assertArrayEquals(Arrays.copyOfRange(sysex, 18, 37), Arrays.copyOfRange(second, 1, 20));
    }
}
