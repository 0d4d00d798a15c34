// Library role moved out of Log2: Guava's BaseEncoding.DecodingException can only be built inside
// its own package, and nothing calls throwDecoding. Stays out of the build.
package unnamed;

import com.google.common.io.BaseEncoding;

public final class Log2DecodingRole {
    public static void throwDecoding(String message, int position) throws BaseEncoding.DecodingException {
        // The position is appended in decimal with no separator, so message "bad input at " and
        // position 5 give "bad input at 5".
        String sb = new StringBuilder(message).append(position).toString();

        throw new BaseEncoding.DecodingException(sb);
    }
}
