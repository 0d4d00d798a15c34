/*
 * parse walks one packet byte by byte and keeps two pieces of state between packets: running
 * status and an unfinished sysex buffer. Packets must therefore be fed in the order received, from
 * one thread. Finished messages are mapped to listener callbacks in deliver and queued on the
 * reader thread; parse itself never calls the listener.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Takes BLE-MIDI packets apart: a header byte, then messages each led by a timestamp byte, with
 * running status, and sysex that may span packets. Each message goes to the listener through the
 * reader thread.
 */
public final class BleMidiParser {
    public final BleMidiDevice device;
    public volatile BleSessionListener listener;
    public final BleInputReader reader = new BleInputReader();
    private final ByteArrayOutputStream sysex = new ByteArrayOutputStream();
    private boolean inSysex = false;
    private int runningStatus = 0;

    public BleMidiParser(BleMidiDevice device, BleSessionListener listener) {
        this.device = device;
        this.listener = listener;
        reader.start();
    }

    public void parse(byte[] packet) {
        // The header byte must have bit 7 set; a packet holding only a header carries no message.
        if (packet == null || packet.length < 2 || (packet[0] & 0x80) == 0) {
            return;
        }
        int i = 1;
        while (i < packet.length) {
            int b = packet[i] & 0xff;
            if (inSysex) {
                // Inside sysex a byte with bit 7 set is a timestamp before F7 or a real-time byte.
                if ((b & 0x80) == 0) {
                    sysex.write(b);
                    i++;
                    continue;
                }
                // A timestamp byte directly followed by F7 ends the sysex; both bytes are
                // consumed.
                if (i + 1 < packet.length && (packet[i + 1] & 0xff) == 0xf7) {
                    sysex.write(0xf7);
                    inSysex = false;
                    deliverSysex(sysex.toByteArray());
                    i += 2;
                    continue;
                }
                // Any other high byte inside sysex is skipped and not stored.
                i++;
                continue;
            }
            // Outside sysex a high byte is taken as a timestamp and skipped; a low byte is data
            // that continues the previous running status without a new timestamp.
            if ((b & 0x80) != 0 && i + 1 < packet.length && (packet[i + 1] & 0x80) != 0) {
                // A timestamp byte followed by a status byte.
                i++;
                b = packet[i] & 0xff;
            } else if ((b & 0x80) != 0) {
                // A timestamp byte followed by data under running status.
                i++;
                // A timestamp at the very end of the packet carries nothing and ends parsing.
                if (i >= packet.length) {
                    break;
                }
                b = packet[i] & 0xff;
            }
            if (b == 0xf0) {
                // Starts a fresh buffer and keeps the F0, so the delivered array runs from F0 to
                // F7.
                sysex.reset();
                sysex.write(b);
                inSysex = true;
                i++;
                continue;
            }
            int status;
            if ((b & 0x80) != 0) {
                status = b;
                i++;
                // System messages (F0 and up) do not replace running status, so data after a
                // real-time byte still uses the last channel status.
                if (status < 0xf0) {
                    runningStatus = status;
                }
            } else {
                status = runningStatus;
            }
            int length = dataLength(status);
            // Stops the packet when there is no status yet or the message is cut short: 90 3C with
            // the velocity missing drops the rest of the packet.
            if (status == 0 || i + length > packet.length) {
                break;
            }
            // Data bytes are masked to 7 bits.
            int data1 = length > 0 ? packet[i] & 0x7f : 0;
            int data2 = length > 1 ? packet[i + 1] & 0x7f : 0;
            i += length;
            deliver(status, data1, data2);
        }
    }

    private static int dataLength(int status) {
        switch (status & 0xf0) {
            case 0x80:
            case 0x90:
            case 0xa0:
            case 0xb0:
            case 0xe0:
                return 2;
            case 0xc0:
            case 0xd0:
                return 1;
            default:
                // Among system messages F2 takes two data bytes and F1 and F3 take one; real-time
                // bytes such as FA take none.
                return status == 0xf2 ? 2 : status == 0xf3 || status == 0xf1 ? 1 : 0;
        }
    }

    private void deliverSysex(byte[] data) {
        post(() -> listener.onBleSysexData(device, data));
    }

    private void deliver(int status, int data1, int data2) {
        // The low nibble is the channel, 0 to 15.
        int channel = status & 15;
        switch (status & 0xf0) {
            case 0x80:
                post(() -> listener.onBleNoteOff(device, channel, data1, data2));
                return;
            case 0x90:
                // A note on with velocity 0 is a note off.
                if (data2 == 0) {
                    post(() -> listener.onBleNoteOff(device, channel, data1, data2));
                } else {
                    post(() -> listener.onBleNoteOn(device, channel, data1, data2));
                }
                return;
            case 0xb0:
                post(() -> listener.onBleControlChange(device, channel, data1, data2));
                return;
            case 0xc0:
                post(() -> listener.onBleProgramChange(device, channel, data1));
                return;
            case 0xe0:
                // Pitch bend is rebuilt as a 14-bit value, LSB first: data1 0 and data2 64 give
                // 8192, the centre.
                post(() -> listener.onBlePitchWheel(device, channel, data2 << 7 | data1));
                return;
        }
        // Status values without a case in either switch produce no callback.
        switch (status) {
            case 0xf3:
                post(() -> listener.onBleSongSelect(device, data1));
                return;
            case 0xfa:
                post(() -> listener.onBleStart(device));
                return;
            case 0xfb:
                post(() -> listener.onBleContinue(device));
                return;
            case 0xfc:
                post(() -> listener.onBleStop(device));
        }
    }

    private void post(Runnable event) {
        if (listener != null) {
            // listener is read again when the event runs, so clearing it also stops events that
            // are already queued.
            reader.events.add((Runnable) () -> {
                if (listener != null) {
                    event.run();
                }
            });
        }
    }
}
