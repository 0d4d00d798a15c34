/*
 * Escapes characters through a table indexed by char value: a non-null entry is the replacement,
 * while a null entry or a char at or past the table length passes through unchanged.
 * escape(String) scans for the first char needing replacement and hands the rest to escapeSlow
 * from that index, returning the input itself when none is found.
 */
package unnamed;

import com.google.common.escape.CharEscaper;

public final class CharArrayEscaper extends CharEscaper {

    public final char[][] replacements;
    public final int replacementsLength;

    public CharArrayEscaper(char[][] replacements) {
        this.replacements = replacements;
        this.replacementsLength = replacements.length;
    }

    @Override // com.google.common.escape.CharEscaper
    public final char[] escape(char c) {
        if (c < this.replacementsLength) {
            return this.replacements[c];
        }
        return null;
    }

    @Override // com.google.common.escape.Escaper
    public final String escape(String str) {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char ch = str.charAt(i);
            char[][] table = this.replacements;
            if (ch < table.length && table[ch] != null) {
                return escapeSlow(str, i);
            }
        }
        return str;
    }
}
