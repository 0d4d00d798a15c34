/*
 * Builds timed MIDI actions for one connection. The constructors record an event's parameters and
 * compute scheduledTime from the current clock and from the throttle and timing fields kept on the
 * ConnectionHost. run() later sends the matching message through the host's midiHost to
 * host.device. Each constructor call reads and updates those shared host fields, so the time given
 * to one event depends on the events built before it.
 */
package unnamed;

public final class CallbackTask implements Runnable {

    public final byte[] data;
    public final long scheduledTime;
    public final int param1, param2, param3;
    /**
     * eventType and host are set only by the secondary constructors, after the main constructor
     * returns, and run() uses eventType to pick the message.
     */
    public int eventType;
    public ConnectionHost host;

    /**
     * A zero interval always schedules the event now and only moves the throttle state. From null,
     * three zero-interval events raise throttleCount and the fourth sets throttleState true. From
     * false, a single zero sets the state back to null. A nonzero interval from null or true
     * resets the state to false and clears lastSentTime, so timing restarts.
     */
    public CallbackTask(ConnectionHost host, int param1, int param2, int param3, byte[] data, int interval) {
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.data = data;
        long l = System.currentTimeMillis();
        if (host.throttleState != null) {
            if (host.throttleState) {
                if (interval == 0) {
                    scheduledTime = l;
                    return;
                }
                host.throttleState = false;
                host.throttleCount = 0;
                host.lastSentTime = 0;
            } else if (interval == 0) {
                host.throttleState = null;
                host.throttleCount = 0;
                scheduledTime = l;
                return;
            }
        } else if (interval == 0) {
            if (host.throttleCount >= 3) {
                host.throttleState = true;
                scheduledTime = l;
                return;
            }
            host.throttleCount += 1;
            scheduledTime = l;
            return;
        } else {
            host.throttleState = false;
            host.throttleCount = 0;
            host.lastSentTime = 0;
        }

        // With no reference time this event becomes the reference and runs now, and the same
        // happens when 8192 ms or more have passed since the last event.
        if (host.lastSentTime == 0) {
            host.lastInterval = interval;
            host.lastSentTime = l;
        } else {
            long l2 = l - host.lastSentTime;
            if (l2 >= 8192L) {
                host.lastInterval = interval;
                host.lastSentTime = l;
            } else {
                // align the event with the sender's timestamps, which wrap every 8192 ms
                l2 += host.lastInterval;
                // l3 counts whole 8192 ms cycles between the two events, and one cycle is dropped
                // when interval exceeds 7000.
                long l3 = l2 / 8192L;
                if (l3 > 0 && interval > 7000) {
                    l3 -= 1;
                }
                // The resulting time is lastSentTime + 50 + (interval - lastInterval) + l3 * 8192.
                // Example: lastSentTime 1000, lastInterval 100, now 1200 and interval 300 give l2
                // 300, l3 0 and a scheduledTime of 1250.
                long adjusted = host.lastSentTime + 50L - host.lastInterval + interval + (l3 * 8192L) - l;
                host.lastInterval = interval;
                host.lastSentTime = l;
                l += adjusted;
            }
        }

        scheduledTime = l;
    }

    /**
     * The progress argument is used as the timing value, the interval argument becomes eventType,
     * and the fourth argument is ignored.
     */
    public CallbackTask(ConnectionHost host, int progress, int interval, byte notused) {
        this(host, -1, -1, -1, null, progress);
        eventType = interval;
        this.host = host;
    }

    public CallbackTask(ConnectionHost host, int index, int vol, int delay, int interval, int eventType) {
        this(host, index, vol, delay, null, interval);
        this.eventType = eventType;
        this.host = host;
    }

    public CallbackTask(ConnectionHost host, byte[] data, int interval, int eventType) {
        this(host, -1, -1, -1, data, interval);
        this.eventType = eventType;
        this.host = host;
    }

    /**
     * program goes to param1 and bank to param2, and eventType 6 makes run() send a program
     * change.
     */
    public CallbackTask(ConnectionHost host, int program, int bank, int delay) {
        this(host, program, bank, -1, null, delay);
        eventType = 6;
        this.host = host;
    }

    /**
     * eventType 7 makes run() send channel pressure with i as its value, while delta is the timing
     * value.
     */
    public CallbackTask(ConnectionHost host, int i, int delta) {
        this(host, i, -1, -1, null, delta);
        this.eventType = 7;
        this.host = host;
    }

    @Override
    public final void run() {
        BluetoothMidiHost midiHost;
        // param1 & 0xF keeps the channel in 0..15 for the channel messages, but channel pressure
        // passes param1 unmasked.
        switch (eventType) {
            case 1:
                midiHost = host.midiHost;
                if (midiHost != null) {
                    midiHost.sendBytes(host.device, data);
                }
                return;
            case 3:
                midiHost = host.midiHost;
                if (midiHost != null) {
                    midiHost.connect(host.device);
                }
                return;
            case 4:
                midiHost = host.midiHost;
                if (midiHost != null) {
                    midiHost.disconnect(host.device);
                }
                return;
            case 5:
                midiHost = host.midiHost;
                if (midiHost != null) {
                    midiHost.sendReset(host.device);
                }
                return;
            case 6:
                midiHost = host.midiHost;
                if (midiHost != null) {
                    midiHost.sendProgramChange(host.device, param1 & 0xF, param2);
                }
                return;
            case 7:
                midiHost = host.midiHost;
                if (midiHost != null) {
                    midiHost.sendChannelPressure(host.device, param1);
                }
                return;
            case 8:
                midiHost = host.midiHost;
                if (midiHost != null) {
                    midiHost.sendNoteOn(host.device, param1 & 0xF, param2, param3);
                }
                return;
            case 9:
                midiHost = host.midiHost;
                if (midiHost != null) {
                    // noteMode 0 turns type 9 into a note-on, and any other mode sends a note-off.
                    if (host.noteMode == 0) {
                        midiHost.sendNoteOn(host.device, param1 & 0xF, param2, param3);
                    } else {
                        midiHost.sendNoteOff(host.device, param1 & 0xF, param2, param3);
                    }
                }
                return;
        }

        switch (eventType) {
            case 0:
                midiHost = host.midiHost;
                if (midiHost != null) {
                    // param3 gives the high seven bits and param2 the low seven of a 14-bit value,
                    // so param2 0 and param3 64 give 8192.
                    midiHost.sendPitchBend(host.device, param1 & 0xF, ((param3 & 127) << 7) | (param2 & 127));
                }
                return;
            case 2:
                midiHost = host.midiHost;
                if (midiHost != null) {
                    midiHost.sendBytes(host.device, data);
                }
                return;
            // Any eventType not matched by either switch, including negatives and values above 9,
            // is sent as a control change.
            default:
                midiHost = host.midiHost;
                if (midiHost != null) {
                    midiHost.sendControlChange(host.device, param1 & 0xF, param2, param3);
                }
        }
    }
}
