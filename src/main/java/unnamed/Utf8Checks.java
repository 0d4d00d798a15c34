package unnamed;

public abstract class Utf8Checks {
    /**
     * Returns true if the given byte is not a UTF-8 continuation byte (10xxxxxx).
     */
    public static boolean isUtf8LeadByte(byte b) {
        // Signed compare: (byte) 0xBF is -65, so only 0x80–0xBF return false.
        return b > (byte) 0xBF;
    }

}
