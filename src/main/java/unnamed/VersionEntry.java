/*
 * Version string with a label and an item list, ordered newest first by its parsed form. A string
 * that VersionParser rejects leaves parsed null, and such entries sort after parsed ones.
 */
package unnamed;

import java.util.ArrayList;

public final class VersionEntry implements Comparable {
    public final String version;
    public final String label;
    public final VersionParser parsed;
    public final ArrayList items = new ArrayList();

    public VersionEntry(String version, String label) {
        this.version = version;
        this.label = label;
        VersionParser p;
        try {
            p = new VersionParser(version);
        } catch (Exception e) {
            p = null;
        }
        this.parsed = p;
    }

    @Override
    public final int compareTo(Object o) {
        VersionParser other = ((VersionEntry) o).parsed;
        if (other == null) {
            return -1;
        }
        if (parsed == null) {
            return 1;
        }
        // Negating the parser's comparison reverses its order, so higher versions come first.
        return -parsed.compare(other);
    }

    @Override
    public final String toString() {
        return version;
    }
}
