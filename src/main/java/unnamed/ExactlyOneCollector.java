/*
 * Collects non-null items for a one-element check. The first item goes into value and later ones
 * go into overflow, up to four. After that, adding fails with a message listing what was seen.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

public final class ExactlyOneCollector {
    public Object value;
    public List overflow;

    public final void add(Object item) {
        // A null item fails here, before any field changes.
        Preconditions.checkNotNull(item);
        if(value == null) {
            value = item;
        } else {
            if(overflow == null) {
                overflow = new ArrayList(4);
                overflow.add(item);
            } else if(overflow.size() < 4) {
                overflow.add(item);
            } else {
                // This branch is reached on the sixth item, when value and four overflow entries
                // are held. The message then lists those five and ends with "...".
                throwTooMany(true);
            }
        }
    }

    /**
     * Builds "expected one element but was: <a, b>" and appends ", ..." when truncated is true.
     * overflow must be non-null, because the loop iterates it.
     */
    public final void throwTooMany(boolean truncated) {
        final StringBuilder builder = new StringBuilder("expected one element but was: <").append(value);
        for(Object value : overflow) {
            builder.append(", ").append(value);
        }
        if(truncated) {
            builder.append(", ...");
        }
        builder.append('>');
        throw new IllegalArgumentException(builder.toString());
    }
}
