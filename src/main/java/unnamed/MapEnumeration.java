/*
 * Enumerates one HashMap per group in EntryTables, advancing a shared index; both kinds stop after
 * as many elements as EntryTables.groups holds.
 */
package unnamed;

import java.util.Enumeration;
import java.util.HashMap;

public final class MapEnumeration implements Enumeration {
    public int index;
    public final int kind;

    public MapEnumeration(int i) {
        this.kind = i;
    }

    @Override // java.util.Enumeration
    public final boolean hasMoreElements() {
        switch (this.kind) {
            case 0:
                return this.index < EntryTables.groups.length;
            default:
                return this.index < EntryTables.groups.length;
        }
    }

    @Override // java.util.Enumeration
    public final Object nextElement() {
        switch (this.kind) {
            case 0:
                HashMap map = new HashMap();
                // Kind 0 keys each group's entries by their key, so a repeated key keeps the last
                // entry.
                for (TableEntry entry : EntryTables.groupEntries[this.index]) {
                    map.put(entry.key, entry);
                }
                this.index++;
                return map;
            default:
                // Any other kind returns a fresh empty map each step but still advances the index.
                this.index++;
                return new HashMap();
        }
    }
}
