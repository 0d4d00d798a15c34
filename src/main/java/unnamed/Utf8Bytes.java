package unnamed;

public abstract class Utf8Bytes {

    // UTF-8 continuation bytes are -128..-65 as signed bytes
    public static boolean isNotContinuationByte(byte b) {
        // Any value above -65 cannot be a continuation byte.
        return b > -65;
    }
}
