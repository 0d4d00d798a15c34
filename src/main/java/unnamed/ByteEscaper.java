/*
 * Turns a byte sequence into printable text with C-style escapes. Quotes and backslash get a
 * backslash, printable ASCII passes through as is, common control bytes use letter escapes, and
 * every other byte becomes a three-digit octal escape.
 */
package unnamed;

public abstract class ByteEscaper {

    public static String escapeBytes(ByteSequence input) {
        // The input size is only a starting capacity, since escaped bytes take two or four
        // characters each and the builder grows past it.
        StringBuilder result = new StringBuilder(input.size());
        for (int i = 0; i < input.size(); i++) {
            byte b = input.byteAt(i);
            // These checks come before the printable-range test because 34, 39 and 92 all lie in
            // 32..126 and would otherwise pass through unescaped.
            if ((b == 34) || (b == 39)) {
                result.append('\\').append((char) b);
            } else if (b == 92) {
                result.append("\\\\");
            } else if ((b >= 32) && (b <= 126)) {
                result.append((char) b);
            } else {
                switch (b) {
                    case 7:
                        result.append("\\a");
                        break;
                    case 8:
                        result.append("\\b");
                        break;
                    case 12:
                        result.append("\\f");
                        break;
                    case 10:
                        result.append("\\n");
                        break;
                    case 13:
                        result.append("\\r");
                        break;
                    case 9:
                        result.append("\\t");
                        break;
                    case 11:
                        result.append("\\v");
                        break;

                    default:
                        // three-digit octal escape
                        result.append('\\');
                        // The byte is signed, so -1 promotes to a negative int, but the masks keep
                        // only its low eight bits and give \377, while 0 gives \000.
                        result.append((char) (48 + ((b >>> 6) & 3)));
                        result.append((char) (48 + ((b >>> 3) & 7)));
                        result.append((char) (48 + (b & 7)));
                }
            }
        }

        return result.toString();
    }
}
