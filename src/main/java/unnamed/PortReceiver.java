/*
 * Parses the raw byte stream of one MIDI port and passes complete messages to the listeners of
 * manager.eventHub. onSend feeds each byte to receive, whose state lasts across calls: running
 * status, up to two data bytes and a sysex buffer. Finished channel and system messages go to
 * dispatch, which maps them to listener callbacks; a sysex message goes out whole when F7 arrives.
 * manager and portName must be set before bytes arrive. Listeners are called while hub.lock is
 * held.
 */
package unnamed;

import android.media.midi.MidiReceiver;

import java.io.ByteArrayOutputStream;

/**
 * Receives the bytes of one opened Android MIDI output port, takes them apart into messages
 * (running status, sysex across calls) and hands each to the MIDI context's listeners with the
 * port name.
 */
public final class PortReceiver extends MidiReceiver {
    public MidiPortManager manager;
    public String portName;
    private final ByteArrayOutputStream sysex = new ByteArrayOutputStream();
    private boolean inSysex = false;
    private int runningStatus = 0;
    private final int[] data = new int[2];
    private int dataCount = 0;

    @Override
    public void onSend(byte[] msg, int offset, int count, long timestamp) {
        for (int i = offset; i < offset + count; i++) {
            // & 0xff turns the signed byte into 0..255, so status bytes compare against 0x80 and
            // above.
            receive(msg[i] & 0xff);
        }
    }

    private void receive(int b) {
        if (b >= 0xf8) {
            // Real-time bytes may come anywhere, even inside other messages.
            dispatch(b, 0, 0);
            return;
        }
        if (inSysex) {
            // Data bytes and the closing F7 are buffered; any other status byte leaves the sysex
            // unfinished and unsent, and is then handled below as a normal status.
            if (b < 0x80 || b == 0xf7) {
                sysex.write(b);
                if (b == 0xf7) {
                    inSysex = false;
                    byte[] bytes = sysex.toByteArray();
                    // The finished message, F0 through F7, goes to every listener together with
                    // its length.
                    MidiContext hub = manager.eventHub;
                    synchronized (hub.lock) {
                        for (MidiEventListener listener : hub.messageListeners) {
                            listener.onSysex(portName, bytes, bytes.length, portName);
                        }
                    }
                }
                return;
            }
            inSysex = false;
        }
        if (b == 0xf0) {
            // The buffer is reused, so a new F0 drops whatever was left from an unfinished sysex.
            sysex.reset();
            sysex.write(b);
            inSysex = true;
            return;
        }
        if (b >= 0x80) {
            // A new status byte becomes the running status and drops any partly received data.
            runningStatus = b;
            dataCount = 0;
        } else if (runningStatus != 0) {
            // Data bytes arriving before any status are ignored. dataCount never passes 2, because
            // a message is sent and the count reset once it reaches dataLength, which is at most
            // 2.
            data[dataCount++] = b;
        }
        // Example: 90 3C 64 3C 00 gives a note on for 60, then, by running status, a second
        // message with velocity 0, which dispatch reports as a note off. A status with no data
        // bytes is sent as soon as it arrives.
        if (runningStatus != 0 && dataCount == dataLength(runningStatus)) {
            dispatch(runningStatus, data[0], data[1]);
            dataCount = 0;
            // System common messages do not set running status, so data bytes after them are
            // ignored until a new status byte comes.
            if (runningStatus >= 0xf0) {
                runningStatus = 0;
            }
        }
    }

    private static int dataLength(int status) {
        // Under the MIDI standard: program change and channel pressure have one data byte, song
        // position two, time code and song select one, and other system messages none. All other
        // channel messages have two.
        switch (status & 0xf0) {
            case 0xc0:
            case 0xd0:
                return 1;
            case 0xf0:
                return status == 0xf2 ? 2 : status == 0xf3 || status == 0xf1 ? 1 : 0;
            default:
                return 2;
        }
    }

    private void dispatch(int status, int data1, int data2) {
        MidiContext hub = manager.eventHub;
        // The low four bits give the channel, 0 to 15.
        int channel = status & 15;
        synchronized (hub.lock) {
            for (MidiEventListener listener : hub.messageListeners) {
                // Each handled channel message uses continue to skip the system checks below.
                // Polyphonic pressure (A0) and channel pressure (D0) match no case and reach no
                // listener.
                switch (status & 0xf0) {
                    case 0x80:
                        listener.onNoteOff(channel, data1, portName);
                        continue;
                    case 0x90:
                        // A note on with velocity 0 is a note off.
                        if (data2 == 0) {
                            listener.onNoteOff(channel, data1, portName);
                        } else {
                            listener.onNoteOn(channel, data1, portName);
                        }
                        continue;
                    case 0xb0:
                        listener.onControlChange(channel, data1, data2, portName);
                        continue;
                    case 0xc0:
                        listener.onProgramChange(channel, data1, portName);
                        continue;
                    case 0xe0:
                        // The bend value is 14 bits, low data byte first: data 00 40 gives 0x40 <<
                        // 7 = 8192, the centre.
                        listener.onPitchWheel(channel, data2 << 7 | data1);
                        continue;
                }
                // Song position, time code, clock and the other real-time bytes reach no listener.
                if (status == 0xf3) {
                    listener.onSongSelect(data1, portName);
                } else if (status == 0xfa) {
                    listener.onStart(portName);
                } else if (status == 0xfb) {
                    listener.onContinue(portName);
                } else if (status == 0xfc) {
                    listener.onStop(portName);
                }
            }
        }
    }
}
