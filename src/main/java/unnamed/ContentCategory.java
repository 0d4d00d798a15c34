/*
 * Tagged category value whose equality depends on its tag. Two instances with the same tag at
 * ordinal 0 are equal only when their labels match, tags at ordinals 1 and 2 are equal whatever
 * the label, and any other tag is equal only to the same instance. hashCode mixes tag and label,
 * and toString goes through the shared serializer.
 */
package unnamed;

import java.util.Arrays;

public final class ContentCategory {
    public final static ContentCategory restrictedContent, otherContent;
    public String label;
    public ContentCategoryTag category;

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof ContentCategory) {
            ContentCategory other = (ContentCategory) obj;
            if (this.category == other.category) {
                switch (this.category.ordinal()) {
                    case 0:
                        // The identity check comes first, so matching references, including two
                        // nulls, are equal without calling equals.
                        return this.label == other.label || this.label.equals(other.label);
                    case 1:
                    case 2:
                        return true;
                    default:
                        return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.category, this.label});
    }

    @Override
    public final String toString() {
        return Formatter.serializer.serialize(this, false);
    }

    static {
        // Both shared constants leave label null, so they differ only by tag.
        ContentCategory powerSell = new ContentCategory();
        powerSell.category = ContentCategoryTag.RESTRICTED_CONTENT;
        restrictedContent = powerSell;
        ContentCategory instance = new ContentCategory();
        instance.category = ContentCategoryTag.OTHER;
        otherContent = instance;
    }
}
