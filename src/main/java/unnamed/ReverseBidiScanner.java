/*
 * Walks a character sequence backwards one code point at a time and returns each code point's
 * bidirectional category from Character.getDirectionality, using a lookup table for chars below
 * 1792.
 */
package unnamed;

public final class ReverseBidiScanner {
    // cached directionality of the first 1792 code points
    public static final byte[] DIRECTIONALITY_TABLE = new byte[1792];
    public int position;
    public char currentChar;
    public final int length;
    public final CharSequence text;

    static {
        for (int i = 0; i < 1792; i++) {
            DIRECTIONALITY_TABLE[i] = Character.getDirectionality(i);
        }
    }

    public ReverseBidiScanner(CharSequence charSequence) {
        this.text = charSequence;
        this.length = charSequence.length();
    }

    public final byte previousDirectionality() {
        // position must be greater than 0 before each call, and the caller has to set it because
        // the constructor leaves it at 0.
        this.currentChar = this.text.charAt(this.position - 1);
        byte directionality;
        if (!Character.isLowSurrogate(this.currentChar)) {
            this.position--;
            char c = this.currentChar;
            if (c < 1792) {
                directionality = DIRECTIONALITY_TABLE[c];
            } else {
                directionality = Character.getDirectionality(c);
            }
        } else {
            // A low surrogate is read together with a preceding high surrogate, which moves
            // position back 2, while an unpaired low surrogate moves it back 1.
            int codePoint = Character.codePointBefore(this.text, this.position);
            this.position -= Character.charCount(codePoint);
            directionality = Character.getDirectionality(codePoint);
        }
        return directionality;
    }
}
