package unnamed;

import java.util.Arrays;

public abstract class HexEncoder {
    public static final char[] HEX_CHARS;

    static {
        // First 256 entries hold the high nibble digit of each byte value, entries 256 to 511 the
        // low nibble, e.g. 0xA7 gives 'a' and '7'.
        final char[] chars = new char[512];
        for (int i = 0; i < 256; ++i) {
            chars[i] = "0123456789abcdef".charAt(i >>> 4);
            chars[i | 0x100] = "0123456789abcdef".charAt(i & 0xF);
        }
        HEX_CHARS = chars;
        // Decode table maps lowercase hex digits to 0 to 15 and every other ASCII code to -1; it
        // is built but not stored.
        final byte[] array = new byte[128];
        Arrays.fill(array, (byte) (-1));
        for (int j = 0; j < 16; ++j) {
            array["0123456789abcdef".charAt(j)] = (byte) j;
        }
    }

    /**
     * Writes two chars at n and n+1, so the array needs room for index n+1.
     */
    public static void writeHexByte(final byte b, final char[] array, final int n) {
        final int n2 = b & 0xFF;
        array[n] = HexEncoder.HEX_CHARS[n2];
        array[n + 1] = HexEncoder.HEX_CHARS[n2 | 0x100];
    }

    /**
     * Writes sixteen '0' chars from n to n+15, eight zero bytes.
     */
    public static void writeZeros(final int n, final char[] array) {
        writeHexByte((byte) 0, array, n);
        writeHexByte((byte) 0, array, n + 2);
        writeHexByte((byte) 0, array, n + 4);
        writeHexByte((byte) 0, array, n + 6);
        writeHexByte((byte) 0, array, n + 8);
        writeHexByte((byte) 0, array, n + 10);
        writeHexByte((byte) 0, array, n + 12);
        writeHexByte((byte) 0, array, n + 14);
    }
}
