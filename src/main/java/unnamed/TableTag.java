/*
 * Wraps a string tag as a value object. Two instances are equal when their tags match, and
 * hashCode and toString come from the same string.
 */
package unnamed;

public final class TableTag {
    public static final TableTag NAME = new TableTag("name");
    public static final TableTag TABLE_DIRECTORY = new TableTag("tableDirectory");
    public final String tag;

    public TableTag(String str) {
        this.tag = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TableTag)) {
            return false;
        }
        // Compared by content rather than identity, so new TableTag("name") equals NAME and hashes
        // the same.
        return this.tag.equals(((TableTag) obj).tag);
    }

    @Override
    public final int hashCode() {
        return this.tag.hashCode();
    }

    @Override
    public final String toString() {
        return this.tag;
    }
}
