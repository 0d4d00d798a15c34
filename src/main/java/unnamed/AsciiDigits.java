/*
 * Static helpers that turn runs of ASCII characters into integers and return -1 instead of
 * throwing when a character is not a valid digit. parseDigits walks a range one char at a time.
 * The other two parsers test and convert several chars packed into one long using a few arithmetic
 * steps.
 */
package unnamed;

public abstract class AsciiDigits {

    public static boolean isDigit(char c) {
        // The char cast wraps anything below '0' to a large value, so one comparison checks both
        // bounds: '/' (47) becomes 65535 and fails.
        return (char)(c - 48) < 10;
    }

    // Parses eight ASCII decimal digits at once, packed four per long in 16-bit lanes; -1 if any is not a digit.
    public static int parseEightDigits(CharSequence digits, int index) {
        // Reads chars index through index+7, so charAt throws if fewer than eight remain; char 0
        // sits in the low lane of first.
        long first = digits.charAt(index) | (long) digits.charAt(index + 1) << 16
                | (long) digits.charAt(index + 2) << 32 | (long) digits.charAt(index + 3) << 48;
        long second = digits.charAt(index + 4) | (long) digits.charAt(index + 5) << 16
                | (long) digits.charAt(index + 6) << 32 | (long) digits.charAt(index + 7) << 48;
        long firstValues = first - 13511005043687472L;
        long secondValues = second - 13511005043687472L;
        if(((second + 19703549022044230L | secondValues | (first + 19703549022044230L | firstValues))
                & ~0x7f007f007f007fL) != 0L){
            return -1;
        }
        // Each half becomes a four-digit value and the first is scaled by 10000, so "12345678"
        // gives 1234*10000+5678.
        return (int) (firstValues * 281475406208040961L >>> 48) * 10000 +
                (int) (secondValues * 281475406208040961L >>> 48);
    }

    // Decodes four hex digit chars packed in 16-bit lanes into a 16-bit value; -1 if any is invalid.
    public static long parseEightDigitsWord(long word) {
        long shifted = word - 13511005043687472L;
        long letters = word - -9207186978729525190L & 0x8000800080008000L;
        if(letters != (word - -9196209287131529119L & 0x8000800080008000L
                & (0x7fff7fff7fff7fffL ^ shifted) + 15481359945891895L)) {
            return -1L;
        }
        // Shifting each lane's top bit down to bit 0 and multiplying by 65535 turns it into an
        // all-ones 16-bit lane mask.
        long letterMask = (letters >>> 15) * 65535L;
        long nibbles = ~letterMask & shifted | shifted - (letterMask & 0x27002700270027L);
        // Two shift-or steps gather the four lane values into the low 16 bits, which the final
        // mask keeps.
        long packed = nibbles | nibbles >>> 12;
        return (packed | packed >>> 24) & 0xffffL;
    }

    /**
     * An empty range returns 0. A non-digit anywhere gives -1, but the loop still reads every
     * char. Ten or more digits can overflow int and wrap silently.
     */
    public static int parseDigits(CharSequence chars, int start, int end) {
        int value = 0;
        boolean isDigit = true;
        while(start < end) {
            char c = chars.charAt(start);
            isDigit &= AsciiDigits.isDigit(c);
            value = value * 10 + c - 48;
            ++start;
        }

        if(isDigit) {
            return value;
        }

        return -1;
    }

}
