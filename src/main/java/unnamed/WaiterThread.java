/*
 * Runs one of two loops, chosen by the constructor. In read mode it pulls bulk transfers from a
 * UsbMidiDevice endpoint, regroups the bytes into 4-byte packets, and dispatches each packet to
 * the device's listener, buffering multi-packet data per cable. In write mode it drains byte-array
 * messages from a LinkedList, sends each in endpoint-sized chunks over the output's connection,
 * and records 4-byte messages in the output's sentMessages. Both loops run until the public
 * volatile stopped flag is set, which each loop also does itself after repeated transfer failures.
 */
package unnamed;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Build;
import android.os.SystemClock;

import java.util.LinkedList;

// Reads incoming USB MIDI packets, or writes queued outgoing messages, depending on the mode.
public final class WaiterThread extends Thread {
    /**
     * A UsbMidiDevice in mode 0 or a UsbMidiOutput in mode 1; each use casts it to the type that
     * matches mode.
     */
    public final Object device;
    /**
     * A plain monitor in mode 0; in mode 1 the LinkedList of pending outgoing messages, which is
     * also the monitor guarding it and the output's sentMessages.
     */
    public final Object lock;
    /**
     * Volatile so a stop set on another thread is seen at the next loop check.
     */
    public volatile boolean stopped;
    /**
     * 0 runs readLoop and 1 runs the write loop in run.
     */
    public final int mode;

    public WaiterThread(UsbMidiDevice device) {
        super();
        mode = 0;
        this.device = device;
        this.lock = new Object();
        this.stopped = false;
    }

    /**
     * The lock here is the message queue itself.
     */
    public WaiterThread(UsbMidiOutput output) {
        super();
        mode = 1;
        this.device = output;
        this.lock = new LinkedList();
        this.stopped = false;
    }

    /**
     * Each pass does one bulk read, then either counts an error or appends the bytes to a
     * carry-over buffer and dispatches every complete 4-byte packet.
     */
    private void readLoop() {
        int res;
        long fst_err = 0;
        int err_cnt = 0;
        UsbMidiDevice sys_dev = (UsbMidiDevice) this.device;
        UsbDeviceConnection conn = sys_dev.connection;
        UsbEndpoint read_ep = sys_dev.endpoint;
        // One read returns at most the endpoint's max packet size, so every buffer is sized from
        // it.
        int data_len = read_ep.getMaxPacketSize();
        UsbMidiDevice new_sys_dev = (UsbMidiDevice) this.device;
        byte[] new_buf = new byte[data_len];
        int out_ofs = 0;
        // Twice the packet size holds the at most three leftover bytes plus one full read; out_msg
        // receives the whole-packet prefix copied out of in_buf.
        byte[] in_buf = new byte[data_len * 2];
        byte[] out_msg = new byte[data_len * 2];
        // One accumulator per cable; the cable is a 4-bit field, so indexes 0 to 15 always fit.
        ByteAccumulator[] accs = new ByteAccumulator[16];
        for (int i = 0; i < 16; ++i) {
            accs[i] = new ByteAccumulator(0);
        }
        while (!this.stopped) {
            // From SDK 26 a read waits at most 1000 ms; earlier versions pass a timeout of 0.
            if (Build.VERSION.SDK_INT >= 26) {
                res = conn.bulkTransfer(read_ep, new_buf, data_len, 1000);
            } else {
                res = conn.bulkTransfer(read_ep, new_buf, data_len, 0);
            }
            // Only acquires and releases the lock before handling the transfer result.
            Object lock = this.lock;
            synchronized (lock) {
            }
            // A zero-length read carries nothing and neither counts as an error nor resets the
            // count.
            if (res == 0) continue;
            if (this.stopped) {
                return;
            }
            // Errors are counted in windows of 100: the first stamps the time, and at the 100th
            // the thread stops only if all came within 1000 ms of the first, otherwise the count
            // restarts. For example, 100 failures in 400 ms stop the thread and report
            // onUsbDeviceSuspended, while 100 failures over 5 s only reset the counter.
            if (res < 0) {
                long now = SystemClock.elapsedRealtime();
                ++err_cnt;
                if (err_cnt == 1) {
                    fst_err = now;
                    continue;
                }
                if (err_cnt < 100) continue;
                if (fst_err + 1000 > now) {
                    this.stopped = true;
                    UsbSessionListener listener = ((UsbMidiDevice) this.device).listener;
                    if (listener != null) {
                        listener.onUsbDeviceSuspended(new_sys_dev);
                    }
                }
                err_cnt = 0;
                continue;
            }
            // New bytes go after any partial packet left over from the previous read.
            System.arraycopy(new_buf, 0, in_buf, out_ofs, res);
            // Fewer than four bytes in all cannot form a packet, so they wait for the next read.
            if ((out_ofs += res) < 4) continue;
            // Rounds down to whole packets and moves the remainder to the front: 2 leftover bytes
            // plus a 7-byte read give out_ofs 9, proc_len 8 and 1 byte carried over.
            int proc_len = out_ofs / 4 * 4;
            System.arraycopy(in_buf, 0, out_msg, 0, proc_len);
            if ((out_ofs -= proc_len) > 0) {
                System.arraycopy(in_buf, proc_len, in_buf, 0, out_ofs);
            } else {
                out_ofs = 0;
            }
            for (int i = 0; i < proc_len; i += 4) {
                // The first byte's high nibble is the cable and its low nibble picks the case
                // below; the other three bytes are masked to 0..255, except bit8_idx, which keeps
                // its sign and is later cut to its low 7 bits.
                int cable = out_msg[i] >> 4 & 15;
                int code_idx = out_msg[i + 1] & 0xFF;
                int val16_idx = out_msg[i + 2] & 0xFF;
                int bit8_idx = out_msg[i + 2];
                int val16_idx3 = out_msg[i + 3] & 0xFF;
                switch (out_msg[i] & 15) {
                    case 12: {
                        UsbSessionListener listener = ((UsbMidiDevice) this.device).listener;
                        if (listener == null) break;
                        // Each of these callbacks gets the low nibble of the second byte as its
                        // third argument.
                        listener.onUsbProgramChange(new_sys_dev, cable, code_idx & 15, val16_idx);
                        break;
                    }
                    case 9: {
                        UsbSessionListener listener = ((UsbMidiDevice) this.device).listener;
                        if (listener == null) break;
                        // A case-9 packet whose fourth byte is 0 is reported through onUsbNoteOff
                        // rather than onUsbNoteOn.
                        if (val16_idx3 == 0) {
                            listener.onUsbNoteOff(new_sys_dev, cable, code_idx & 15, val16_idx, val16_idx3);
                            break;
                        }
                        listener.onUsbNoteOn(new_sys_dev, cable, code_idx & 15, val16_idx, val16_idx3);
                        break;
                    }
                    case 8: {
                        UsbSessionListener listener = ((UsbMidiDevice) this.device).listener;
                        if (listener == null) break;
                        listener.onUsbNoteOff(new_sys_dev, cable, code_idx & 15, val16_idx, val16_idx3);
                        break;
                    }
                    case 11: {
                        UsbSessionListener listener = ((UsbMidiDevice) this.device).listener;
                        if (listener == null) break;
                        listener.onUsbControlChange(new_sys_dev, cable, code_idx & 15, val16_idx, val16_idx3);
                        break;
                    }
                    case 14: {
                        UsbSessionListener listener = ((UsbMidiDevice) this.device).listener;
                        if (listener == null) break;
                        // Joins two 7-bit bytes, fourth byte high: bytes 0x00 and 0x40 give 64 <<
                        // 7 = 8192.
                        listener.onUsbPitchWheel(new_sys_dev, cable, code_idx & 15, val16_idx3 << 7 | val16_idx);
                        break;
                    }
                    case 2:
                    case 1: {
                        UsbSessionListener listener = ((UsbMidiDevice) this.device).listener;
                        // Reports only a second byte of 243, passing the third byte's low 7 bits.
                        if (listener == null || code_idx != 243) break;
                        listener.onUsbSongSelect(new_sys_dev, cable, bit8_idx & 127);
                        break;
                    }
                    // Cases 7, 6 and 5 append their last three, two or one bytes to the cable's
                    // accumulator, deliver everything collected through onUsbData, and reset it;
                    // case 4 only appends. For example, packets of case 4, 4, then 6 arrive as one
                    // 8-byte callback.
                    case 7: {
                        ByteAccumulator acc = accs[cable];
                        synchronized (acc) {
                            accs[cable].write(code_idx);
                            accs[cable].write(val16_idx);
                            accs[cable].write(val16_idx3);
                            UsbSessionListener listener = ((UsbMidiDevice) this.device).listener;
                            if (listener != null) {
                                byte[] data = accs[cable].toByteArray();
                                listener.onUsbData(new_sys_dev, cable, data);
                            }
                            // Reset even without a listener, so a later message never starts with
                            // stale bytes.
                            accs[cable].reset();
                            break;
                        }
                    }
                    case 6: {
                        ByteAccumulator acc = accs[cable];
                        synchronized (acc) {
                            accs[cable].write(code_idx);
                            accs[cable].write(val16_idx);
                            UsbSessionListener listener = ((UsbMidiDevice) this.device).listener;
                            if (listener != null) {
                                byte[] data = accs[cable].toByteArray();
                                listener.onUsbData(new_sys_dev, cable, data);
                            }
                            accs[cable].reset();
                            break;
                        }
                    }
                    case 5: {
                        ByteAccumulator acc = accs[cable];
                        synchronized (acc) {
                            accs[cable].write(code_idx);
                            if (((UsbMidiDevice) this.device).listener != null) {
                                byte[] data = accs[cable].toByteArray();
                                // A lone byte of 250, 251 or 252 with no earlier case-4 data also
                                // fires onUsbStart, onUsbContinue or onUsbStop before the usual
                                // onUsbData.
                                if (data.length == 1) {
                                    switch (data[0] & 255) {
                                        case 250: {
                                            ((UsbMidiDevice) this.device).listener.onUsbStart(new_sys_dev, cable);
                                            break;
                                        }
                                        case 251: {
                                            ((UsbMidiDevice) this.device).listener.onUsbContinue(new_sys_dev, cable);
                                            break;
                                        }
                                        case 252: {
                                            ((UsbMidiDevice) this.device).listener.onUsbStop(new_sys_dev, cable);
                                        }
                                    }
                                }
                                ((UsbMidiDevice) this.device).listener.onUsbData(new_sys_dev, cable, data);
                            }
                            accs[cable].reset();
                            break;
                        }
                    }
                    // The bytes stay buffered for the closing packet; nothing is reported here.
                    case 4: {
                        ByteAccumulator acc = accs[cable];
                        synchronized (acc) {
                            accs[cable].write(code_idx);
                            accs[cable].write(val16_idx);
                            accs[cable].write(val16_idx3);
                            break;
                        }
                    }
                    // A single byte: 250, 251 and 252 fire the start, continue and stop callbacks,
                    // and any other value is dropped.
                    case 15: {
                        UsbSessionListener listener = ((UsbMidiDevice) this.device).listener;
                        if (listener == null) break;
                        if (code_idx == 250) {
                            listener.onUsbStart(new_sys_dev, cable);
                            break;
                        }
                        if (code_idx == 251) {
                            listener.onUsbContinue(new_sys_dev, cable);
                            break;
                        }
                        if (code_idx != 252) break;
                        listener.onUsbStop(new_sys_dev, cable);
                    }
                }
            }
        }
    }

    @Override
    public final void run() {
        // Mode 0 hands off to readLoop; the rest of run is the write loop, which sleeps up to 500
        // ms after a pass that found the queue empty.
        if (this.mode == 0) {
            readLoop();
            return;
        }
        int maxPacketSize = ((UsbMidiOutput) this.device).endpoint.getMaxPacketSize();
        byte[] buffer = new byte[maxPacketSize];
        // Same SDK-based timeout as the read side.
        int timeout = Build.VERSION.SDK_INT >= 26 ? 1000 : 0;
        while (!this.stopped) {
            int queueSize;
            byte[] message;
            Object queueLock = this.lock;
            // Size and poll happen under one lock so the count and the taken message agree;
            // queueSize is the size before the poll, so a queue of one skips the sleep once and
            // the next pass finds it empty.
            synchronized (queueLock) {
                queueSize = ((LinkedList)this.lock).size();
                message = queueSize > 0 ? (byte[])((LinkedList)this.lock).poll() : null;
            }
            if (message != null) {
                int length = message.length;
                // Sending under the connection's monitor keeps this message's chunks from
                // interleaving with other code that locks the same connection.
                Object connectionLock = ((UsbMidiOutput)this.device).connection;
                synchronized (connectionLock) {
                    int offset = 0;
                    while (offset < length) {
                        int retries = 0;
                        int nextRetries;
                        UsbMidiOutput output;
                        int count = length - offset;
                        // Each chunk is at most one packet: a 100-byte message with 64-byte
                        // packets goes out as bytes 0..63 and then 64..99.
                        int chunkSize = count > maxPacketSize ? maxPacketSize : count;
                        // Retries a failed transfer up to ten times, then stops the thread.
                        while ((count = (output = (UsbMidiOutput)this.device).connection.bulkTransfer(output.endpoint, message, offset, chunkSize, timeout)) < 0 && ((nextRetries = retries + 1) <= 10 || !(this.stopped = true))) {
                            retries = nextRetries;
                        }
                        if (this.stopped) break;
                        // After a short last chunk this passes length, which ends the loop.
                        offset += maxPacketSize;
                    }
                }
                // Only 4-byte messages are kept in sentMessages, appended under the queue lock.
                if (message.length == 4) {
                    Object queue = this.lock;
                    synchronized (queue) {
                        ((UsbMidiOutput)this.device).sentMessages.addLast(message);
                    }
                }
            }
            // Thread.interrupted clears the interrupt flag, so an interrupt skips one sleep, and
            // one arriving during the sleep is caught and the loop goes on at once.
            if (queueSize != 0 || Thread.interrupted()) continue;
            try {
                Thread.sleep(500);
                continue;
            }
            catch (InterruptedException e) {
            }
        }
    }

}
