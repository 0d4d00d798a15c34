/*
 * Holds one MIDI command as a mutable record. The constructors fill the general, sysex and batch
 * forms. sameCommand compares two commands field by field, and recursively through batches. clone
 * makes an independent deep copy. Fields are public and are written directly by the dialogs and
 * listeners.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One MIDI message a song or smart button sends: a bank/program change, control change, program
 * change, sysex bytes, a batch of other commands, start/stop/continue, notes, song select, a clock
 * tick or a pause. Command types as MidiContext.sendCommand dispatches them: 0 bank select and
 * program change, 1 control change, 2 program change, 3 sysex, 4 NRPN value, 5 note off, 6 note
 * on, 7 batch, 8 pause (customField ms), 9 song select, 10 start, 11 continue, 12 stop, 13 clock.
 */
public class MidiCommand implements Cloneable {
    public String label;
    public int id;
    public int commandType;
    public int cable;
    public int channel;
    public int msb;
    public int lsb;
    public int value;
    public int customField;
    /**
     * sendOnLoad sends the command when the song loads; loadOnReceive loads the song when the
     * command is received. Both are set by the command dialog's switches.
     */
    public boolean sendOnLoad;
    public boolean loadOnReceive;
    /**
     * These choose which of bank MSB, bank LSB and program value are sent, as the command dialog's
     * switches set them.
     */
    public boolean sendMsb;
    public boolean sendLsb;
    public boolean sendValue;
    public String inputPort;
    public String outputPort;
    /**
     * Stays null for non-sysex types unless it is set.
     */
    public byte[] sysexBytes;
    /**
     * The nested commands of a batch (type 7); null for other types unless set.
     */
    public ArrayList commands;

    /**
     * The general constructor. sysexBytes and commands stay null here.
     */
    public MidiCommand(String label, int id, int commandType, int cable, int channel, int msb, int lsb, int value,
                       int customField, boolean sendOnLoad, boolean loadOnReceive, boolean sendMsb, boolean sendLsb,
                       boolean sendValue, String inputPort, String outputPort) {
        this.label = label;
        this.id = id;
        this.commandType = commandType;
        this.cable = cable;
        this.channel = channel;
        this.msb = msb;
        this.lsb = lsb;
        this.value = value;
        this.customField = customField;
        this.sendOnLoad = sendOnLoad;
        this.loadOnReceive = loadOnReceive;
        this.sendMsb = sendMsb;
        this.sendLsb = sendLsb;
        this.sendValue = sendValue;
        this.inputPort = inputPort;
        this.outputPort = outputPort;
    }

    // A sysex command (type 3).
    public MidiCommand(String label, int id, int cable, int channel, byte[] sysexBytes, boolean sendOnLoad,
                       boolean loadOnReceive, String inputPort, String outputPort) {
        // For sysex, the msb, lsb, value and customField numbers are zeroed and the send flags are
        // false; only cable, channel, flags for load and ports are kept.
        this(label, id, 3, cable, channel, 0, 0, 0, 0, sendOnLoad, loadOnReceive, false, false, false, inputPort, outputPort);
        this.sysexBytes = sysexBytes;
    }

    // A batch command (type 7) sending each of its commands in turn.
    public MidiCommand(String label, int id, int cable, int channel, ArrayList commands, boolean sendOnLoad,
                       boolean loadOnReceive, String inputPort, String outputPort) {
        this(label, id, 7, cable, channel, 0, 0, 0, 0, sendOnLoad, loadOnReceive, false, false, false, inputPort, outputPort);
        this.commands = commands;
    }

    /**
     * Stores the array itself, not a copy.
     */
    public void setSysexBytes(byte[] sysexBytes) {
        this.sysexBytes = sysexBytes;
    }

    /**
     * Whether two commands send the same thing: type, addressing, values, flags, ports, sysex bytes
     * and batch contents. Ids count only when compareIds is set.
     */
    public static boolean sameCommand(MidiCommand a, MidiCommand b, boolean compareIds) {
        // The same object, including both null, is equal; exactly one null is not.
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (compareIds && a.id != b.id) return false;
        if (a.commandType != b.commandType || a.cable != b.cable || a.channel != b.channel || a.msb != b.msb
                || a.lsb != b.lsb || a.value != b.value || a.customField != b.customField
                || a.sendOnLoad != b.sendOnLoad || a.loadOnReceive != b.loadOnReceive || a.sendMsb != b.sendMsb
                || a.sendLsb != b.sendLsb || a.sendValue != b.sendValue) {
            return false;
        }
        // String.valueOf turns null into "null", so two null labels or ports compare equal without
        // a separate null check.
        if (!String.valueOf(a.label).equals(String.valueOf(b.label))
                || !String.valueOf(a.inputPort).equals(String.valueOf(b.inputPort))
                || !String.valueOf(a.outputPort).equals(String.valueOf(b.outputPort))
                || !Arrays.equals(a.sysexBytes, b.sysexBytes)) {
            return false;
        }
        // A null batch list counts as empty, so null and an empty list match. Entries are compared
        // in order, recursively, with the same id rule.
        int count = a.commands == null ? 0 : a.commands.size();
        if (count != (b.commands == null ? 0 : b.commands.size())) return false;
        for (int i = 0; i < count; i++) {
            if (!sameCommand((MidiCommand) a.commands.get(i), (MidiCommand) b.commands.get(i), compareIds)) return false;
        }
        return true;
    }

    // A deep copy: the sysex bytes and the batch's commands are copied too.
    @Override
    public MidiCommand clone() {
        MidiCommand copy;
        try {
            // super.clone copies all fields shallowly. The lines after it replace the array and
            // the list, so edits to the copy leave this command alone.
            copy = (MidiCommand) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
        if (sysexBytes != null) copy.sysexBytes = sysexBytes.clone();
        if (commands != null) {
            copy.commands = new ArrayList(commands.size());
            // Each entry is cloned in turn, so nested batches are copied to any depth.
            for (Object command : commands) copy.commands.add(((MidiCommand) command).clone());
        }
        return copy;
    }

    // The SysEx byte strings of a keyboard's registration reply (its 7-byte reply prefix, its
    // 11-byte status prefix and the 12-byte status message sent back) are not in the tree. Without
    // them no reply is taken as a registration, and SmartButtonDialog's wait ends on its timeout.
    public static final byte[] SYSEX_REPLY_PREFIX = null;
    public static final byte[] SYSEX_STATUS_PREFIX = null;
    public static final byte[] SYSEX_STATUS_MESSAGE = null;
    // The SysEx request that asks a keyboard for its current registration: its 10 bytes are not in
    // the tree, so sendCommand sends nothing for it and SmartButtonDialog's wait ends on its timeout.
    public static final MidiCommand REGISTRATION_REQUEST = new MidiCommand("", -1, 0, 0, new byte[0], false, false, "", "");
}
