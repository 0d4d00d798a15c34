/*
 * Turns MIDI commands and SysEx bytes into display text, and parses typed SysEx back into bytes.
 * parseSysEx and formatSysEx are static, while format needs the context for the type names.
 */
package unnamed;

import android.content.Context;

import com.quabevel.mobilesheetsfree.R;

import java.util.Locale;

/**
 * Text forms of MIDI commands. SysEx bytes are written as two-digit hex values separated by
 * spaces, e.g. "F0 7E 7F 06 01 F7".
 */
public final class MidiCommandFormatter {
    public final Context context;
    public final boolean shortForm;

    public MidiCommandFormatter(Context context, boolean shortForm) {
        this.context = context;
        this.shortForm = shortForm;
    }

    /**
     * Reads hex byte values separated by spaces or commas; "F0,7e 7F" gives F0 7E 7F. A value that
     * is not hex, or above FF, throws NumberFormatException.
     */
    public static byte[] parseSysEx(String text) {
        // Splitting on runs of whitespace or commas means "F0, 7E" gives two parts, not an empty
        // one between them.
        String[] parts = text.trim().split("[\\s,]+");
        // Blank input leaves one empty part, so it gives an empty array instead of a parse error.
        if (parts.length == 1 && parts[0].length() == 0) {
            return new byte[0];
        }
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // A 0x prefix is allowed on each value, so "0xF0 7E" parses too.
            if (part.startsWith("0x") || part.startsWith("0X")) {
                part = part.substring(2);
            }
            int value = Integer.parseInt(part, 16);
            // Integer.parseInt accepts a leading minus, so "-1" parses and is rejected here, as is
            // anything from 100 hex upward.
            if (value < 0 || value > 0xFF) {
                throw new NumberFormatException("Not a byte: " + parts[i]);
            }
            bytes[i] = (byte) value;
        }
        return bytes;
    }

    public static String formatSysEx(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // Masking with 0xFF turns a signed byte such as -16 into 240, written as F0.
            sb.append(String.format(Locale.US, "%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The text of a command in a list: its label when it has one, else the name of its type
     * (fullCommandTypes) and, for types with a value, the value.
     */
    public String format(MidiCommand command) {
        if (command.label != null && command.label.length() > 0) {
            return command.label;
        }
        String[] names = context.getResources().getStringArray(R.array.fullCommandTypes);
        // A type outside the array's range gives an empty name, not an exception.
        String name = command.commandType >= 0 && command.commandType < names.length ? names[command.commandType] : "";
        if (command.commandType == 3 && command.sysexBytes != null) {
            return name + " " + formatSysEx(command.sysexBytes);
        }
        String value = describeValue(command);
        return value.length() > 0 ? name + " " + value : name;
    }

    /**
     * The value part of a command's text: its value when it carries one (0 or more), else "".
     */
    public String describeValue(MidiCommand command) {
        // Start, stop and continue are recorded with -1, so they show the type name alone.
        return command.value >= 0 ? String.valueOf(command.value) : "";
    }
}
