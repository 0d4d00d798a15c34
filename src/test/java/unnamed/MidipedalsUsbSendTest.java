/*
 * Simulates USB MIDI keyboards through the shadow UsbManager and drives the app's MIDI context
 * from a launched main activity. The first test adds a keyboard without permission, polls until
 * the connection watcher has requested it, then grants it and polls until the device opens. It
 * then opens a song carrying a program change and reads the 4-byte USB-MIDI packet from the shadow
 * connection's outgoing stream. The second test opens two permitted keyboards, lets a scheduled
 * stop end the MIDI threads, and counts the writer threads that resume starts. Polls sleep in 100
 * ms steps, up to about 5 s, because the MIDI work runs on threads of its own.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A USB MIDI keyboard is plugged in: the app asks for permission, opens it once granted, and a
 * song's MIDI command goes out to it when the song opens, on the send channel of the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MidipedalsUsbSendTest {

    @Test
    public void songsProgramChangeIsSentOnTheSettingsChannelWhenItOpens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stored as a string, 1-based: channel 3 goes out as 0-based 2 in the status byte.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("midi_send_channel", "3").commit();
        // A USB MIDI streaming interface (audio class 1, subclass 3) with one bulk OUT endpoint.
        UsbInterface midi = new UsbInterface(0, 0, "MIDI", 1, 3, 0);
        // Endpoint address 0x01 has the direction bit clear, so it is OUT; type 2 is bulk and 64
        // is the maximum packet size.
        midi.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, 2, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "c", 0, 0);
        config.setInterfaces(new Parcelable[]{midi});
        UsbDevice keyboard = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0499, 0x1600, 0, 0, 0, "Maker", "Keys", "1.0",
                new UsbConfiguration[]{config}, "1", false, false, true, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // Added without permission, so the app has to ask for it before opening the device.
        shadowOf(usb).addOrUpdateUsbDevice(keyboard, false);

        HostActivity2 activity = MidipedalsPedalKeyTest.launch();
        MidiContext midiContext = activity.application.midiDevice;
        ConnectionWatchThread watch = midiContext.usbHost.connectionWatcher.watchThread;
        // Up to 50 checks 100 ms apart for the watcher thread to have asked permission for this
        // device.
        for (int i = 0; i < 50 && !watch.requestedDevices.contains(keyboard); i++) {
            Thread.sleep(100);
        }
        assertTrue(watch.requestedDevices.contains(keyboard));
        // A requested but ungranted device must stay closed.
        assertFalse(midiContext.hasOpenDevices());
        // The user grants the request.
        shadowOf(usb).addOrUpdateUsbDevice(keyboard, true);
        // The main looper is idled in each round as well as sleeping, so work the open posts there
        // can run.
        for (int i = 0; i < 50 && !midiContext.hasOpenDevices(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(midiContext.hasOpenDevices());

        // Program change 5, sent on load.
        MidipedalsPedalKeyTest.openTwoPageSong(activity, new MidiCommand("", -1, 2, 0, 0, 0, 0, 5, 0, true, false, false, false, true, "", ""));

        // Only one keyboard is connected, so the first output is the one that was opened.
        UsbMidiOutput output = (UsbMidiOutput) midiContext.usbHost.outputDevices.iterator().next();
        InputStream sent = shadowOf(output.connection).getOutgoingDataStream();
        // The send runs on another thread, so the stream is polled until a whole 4-byte packet is
        // there.
        for (int i = 0; i < 50 && sent.available() < 4; i++) {
            Thread.sleep(100);
        }
        byte[] packet = new byte[4];
        assertTrue(sent.available() >= 4);
        sent.read(packet);
        // USB-MIDI event packet: code index 12 (program change), then 0xC0 | channel 3 (0-based 2).
        assertArrayEquals(new byte[]{0x0C, (byte) 0xC2, 5, 0}, packet);
    }

    @Test
    public void afterPauseAndResumeEachOutputOfTwoKeyboardsHasOneWriter() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // Two devices that differ in path and serial (the serial reader returns the path), so the
        // app treats them as separate keyboards.
        for (String path : new String[]{"/dev/bus/usb/001/002", "/dev/bus/usb/001/003"}) {
            UsbInterface midi = new UsbInterface(0, 0, "MIDI", 1, 3, 0);
            midi.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, 2, 64, 0)});
            UsbConfiguration config = new UsbConfiguration(1, "c", 0, 0);
            config.setInterfaces(new Parcelable[]{midi});
            // Added with permission already granted, so both can open without a request.
            shadowOf(usb).addOrUpdateUsbDevice(new UsbDevice.Builder(path, 0x0499, 0x1600, 0, 0, 0, "Maker", "Keys", "1.0",
                    new UsbConfiguration[]{config}, path, false, false, true, false, false).build(new IUsbSerialReader.Stub() {
                        @Override
                        public String getSerial(String packageName) {
                            return path;
                        }
                    }), true);
        }
        HostActivity2 activity = MidipedalsPedalKeyTest.launch();
        MidiContext midiContext = activity.application.midiDevice;
        // Polled until both outputs are open, up to about 5 s.
        for (int i = 0; i < 50 && midiContext.usbHost.outputDevices.size() < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(2, midiContext.usbHost.outputDevices.size());
        // The app goes to the background long enough for the MIDI threads to stop, then comes back.
        midiContext.scheduleStop();
        // Advancing the main looper's clock 10 s lets a delayed stop, if it is posted there, run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Waits up to 5 s for each stopped writer to end, so the old threads are gone before the
        // snapshot below.
        for (Object output : midiContext.usbHost.outputDevices) {
            ((UsbMidiOutput) output).waiterThread.join(5000);
        }
        // Snapshot of the live threads, so only threads started by resume are counted.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        midiContext.resume();
        // Counted right after resume returns, so the writers must have been started within resume;
        // a count of 2 means one writer for each output and no duplicates.
        long writers = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> !before.contains(t) && t instanceof WaiterThread
                        && midiContext.usbHost.outputDevices.contains(((WaiterThread) t).device)).count();
        assertEquals(2, writers);
    }
}
