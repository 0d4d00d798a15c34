/*
 * Gives the HTTP/2 payload length left after padding; with the PADDED flag 0x8 the pad-length byte
 * counts too, e.g. length 10 and padding 3 give 6.
 */
package unnamed;

public abstract class Http2PaddingUtil {

    public static int paddingLength(final int length, final int flags, final int padding) {
        int remaining = length;
        if ((flags & 0x8) != 0x0) {
            remaining = length - 1;
        }
        if (padding <= remaining) {
            return remaining - padding;
        }
        // Padding beyond the remaining length raises a protocol error; 0 is returned if that call
        // returns.
        Http2Errors.protocolError(DateFormatter.concat(padding, "PROTOCOL_ERROR padding ", " > remaining length ", remaining));
        return 0;
    }
}
