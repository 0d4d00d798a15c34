/*
 * Converts bytes to lowercase hex through a 512-entry table built once when the class loads. The
 * first 256 entries hold each byte's high digit and the next 256 hold its low digit, so one byte
 * needs two array reads.
 */
package unnamed;

import java.util.Arrays;

public abstract class HexEncoder {
    public static final char[] HEX_CHARS;

    static {
        final char[] chars = new char[512];
        for (int i = 0; i < 256; ++i) {
            chars[i] = "0123456789abcdef".charAt(i >>> 4);
            // i | 0x100 adds 256 to index the low-digit half. For i = 0xA7, entry 167 holds 'a'
            // and entry 423 holds '7'.
            chars[i | 0x100] = "0123456789abcdef".charAt(i & 0xF);
        }
        HEX_CHARS = chars;
        final byte[] decodeTable = new byte[128];
        // Codes that are not hex digits keep -1, and each digit's code then maps to its value 0 to
        // 15.
        Arrays.fill(decodeTable, (byte) (-1));
        for (int j = 0; j < 16; ++j) {
            decodeTable["0123456789abcdef".charAt(j)] = (byte) j;
        }
    }

    /**
     * Writes two chars at offset and offset+1, so chars needs room for index offset+1.
     */
    public static void writeHexByte(final byte b, final char[] chars, final int offset) {
        // Masking maps the signed byte into 0..255 so negative bytes index the table correctly.
        // (byte) -1 becomes 255 and writes "ff".
        final int unsignedByte = b & 0xFF;
        chars[offset] = HexEncoder.HEX_CHARS[unsignedByte];
        chars[offset + 1] = HexEncoder.HEX_CHARS[unsignedByte | 0x100];
    }

    /**
     * Writes sixteen '0' chars from offset to offset+15, eight zero bytes.
     */
    public static void writeZeros(final int offset, final char[] chars) {
        writeHexByte((byte) 0, chars, offset);
        writeHexByte((byte) 0, chars, offset + 2);
        writeHexByte((byte) 0, chars, offset + 4);
        writeHexByte((byte) 0, chars, offset + 6);
        writeHexByte((byte) 0, chars, offset + 8);
        writeHexByte((byte) 0, chars, offset + 10);
        writeHexByte((byte) 0, chars, offset + 12);
        writeHexByte((byte) 0, chars, offset + 14);
    }
}
