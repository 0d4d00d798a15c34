/*
 * Strips a fixed set of punctuation characters from text entered into an Android text field and
 * keeps the rest in order.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

public final class FileNameInputFilter implements InputFilter {
    @Override
    public final CharSequence filter(CharSequence charSequence, int start, final int end,
                                     final Spanned dest, final int dstart, final int dend) {
        // Capacity is the length of the inserted range, which is the largest the result can be.
        final StringBuilder sb = new StringBuilder(end - start);
        while (start < end) {
            final char ch = charSequence.charAt(start);
            if (ch != '|' && ch != '\\' && ch != '?' && ch != '<' && ch != '\"' && ch != ':'
                    && ch != '>' && ch != '+' && ch != '[' && ch != ']' && ch != '/' && ch != '\'') {
                sb.append(ch);
            }
            ++start;
        }
        // A new string is always returned, even when nothing was removed, and the field uses it in
        // place of the typed text. For example, a/b:c becomes abc.
        return sb.toString();
    }
}
