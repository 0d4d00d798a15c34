/*
 * Value object pairing a text range with an optional style and an optional list of highlight
 * spans. The constructor rejects a list that holds a null span. equals and hashCode use the same
 * three fields, so equal models hash alike and can key hash-based collections.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class HighlightModel {
    public final TextRange range;
    public final HighlightStyle style;
    public final List highlightSpans;

    public HighlightModel(TextRange range, HighlightStyle style, List list) {
        this.range = range;
        this.style = style;
        // A null list is allowed; only null elements inside it fail.
        if (list != null) {
            for (HighlightSpan span : (List<HighlightSpan>) list) {
                if (span == null) {
                    Log2.fail("An item in list 'highlightSpans' is null");
                    throw null;
                }
            }
        }
        this.highlightSpans = list;
    }

    public final boolean equals(Object obj) {
        if (obj != this) {
            if (obj != null && obj.getClass().equals(HighlightModel.class)) {
                HighlightModel highlightModel = (HighlightModel) obj;
                TextRange otherRange = highlightModel.range;
                TextRange ownRange = this.range;
                // range is compared through its own equals with no null check, so equals treats it
                // as required.
                if (ownRange == otherRange || ownRange.equals(otherRange)) {
                    HighlightStyle otherStyle = highlightModel.style;
                    HighlightStyle ownStyle = this.style;
                    if (ownStyle == otherStyle || (ownStyle != null && ownStyle.equals(otherStyle))) {
                        List otherSpans = highlightModel.highlightSpans;
                        List ownSpans = this.highlightSpans;
                        // The span lists match when both are null, are the same instance, or are
                        // element-wise equal by List.equals.
                        if (ownSpans != otherSpans) {
                            return ownSpans != null && ownSpans.equals(otherSpans);
                        }
                        return true;
                    }
                    return false;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.range, this.style, this.highlightSpans});
    }

    public final String toString() {
        return TextFormatter.DEFAULT.format(this, false);
    }
}
