/*
 * A Transformer that deletes every match of one shared Matcher from the text it is given.
 */
package unnamed;

import java.util.regex.Matcher;

/**
 * Takes every match of the matcher out of a line's text (chord brackets, whitespace, ...), so a
 * line can be tested for what is left. kind tells the caller's uses apart; all remove the same.
 */
public final class MatchSpan implements Transformer {
    public final Matcher matcher;
    public final int kind;

    public MatchSpan(Matcher matcher, int kind) {
        this.matcher = matcher;
        this.kind = kind;
    }

    @Override
    public final String applyReplacement(String text) {
        // Replacing with an empty string removes each match, so the text on either side joins up.
        return AppUtils.replaceAll(matcher, text, "");
    }
}
