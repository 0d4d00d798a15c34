/*
 * Strips every '[' and ']' from a string so that chord text is measured without its bracket
 * characters. The switch has only a default branch, so kind never changes the output.
 */
package unnamed;

/**
 * The text filter the chord layout measures and breaks lines through (TextLine.transform,
 * measureRange, breakRange). kind tells the caller's use apart; every kind takes the chord
 * brackets '[' and ']' out, so that a line is measured as it is shown with its brackets stripped.
 */
public final class SegmentFilter implements Transformer {
    public final int kind;

    public SegmentFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final String applyReplacement(String text) {
        switch (this.kind) {
            default:
                // Example: "Amazing [G]grace" becomes "Amazing Ggrace". Text without brackets
                // comes back unchanged.
                return text.replace("[", "").replace("]", "");
        }
    }
}
