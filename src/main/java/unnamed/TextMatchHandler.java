/*
 * Match callback that compares a span of the input with a fixed text, marks the match state when
 * they are equal, and returns itself as its result.
 */
package unnamed;

import android.text.TextUtils;

public final class TextMatchHandler implements MatchCallback {
    public final String text;
    public final int type;

    public TextMatchHandler(String text, int type) {
        this.type = type;
        this.text = text;
    }

    @Override
    public final boolean match( CharSequence in, int start, int end,  MatchState matchInfo) {
        // On an exact match it keeps the low two flag bits, sets bit 4 and returns false; for
        // example, flags 9 become 5. Any mismatch returns true and leaves the flags alone.
        if (TextUtils.equals(in.subSequence(start, end), this.text)) {
            matchInfo.flags = ( matchInfo.flags & 3) | 4;
            return false;
        }
        return true;
    }

    @Override
    public final Object getResult() {
        return this;
    }

    public final String toString() {
        // Type 1 prints the text in angle brackets, such as <abc>; every other type falls back to
        // Object.toString.
        switch (this.type) {
            default:
                return super.toString();
            case 1:
                StringBuilder sb = new StringBuilder("<");
                sb.append(this.text);
                sb.append('>');
                return sb.toString();
        }
    }
}
