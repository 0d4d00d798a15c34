/*
 * Parses a number through NumberFieldParser, then requires the field to span exactly minDigits
 * characters, plus one for a leading sign when signed. A failure is returned as the bitwise
 * complement of a position, since negative results mean failure.
 */
package unnamed;

public final class OffsetAwareParser extends NumberFieldParser
{
    public OffsetAwareParser(Dimension2 element, int minWidth, boolean fixedLength, int maxWidth) {
        super(element, minWidth, fixedLength, maxWidth);
    }

    @Override
    public final int parseInto(ParseBucket bucket, CharSequence text, int position) {
        int pos = super.parseInto(bucket, text, position);
        if (pos >= 0) {
            int minEndIndex = position + minDigits;
            if (pos != minEndIndex) {
                if (signed) {
                    char signChar = text.charAt(position);
                    if (signChar == '-' || signChar == '+') {
                        // For position 3 and minDigits 2, minEndIndex is 5, or 6 when the field
                        // starts with '-' or '+'.
                        minEndIndex++;
                    }
                }
                if (pos > minEndIndex) {
                    // parsed past the fixed width
                    return ~(minEndIndex + 1);
                } else if (pos < minEndIndex) {
                    // parsed fewer characters than the fixed width
                    return ~pos;
                }
            }
        }
        return pos;
    }
}
