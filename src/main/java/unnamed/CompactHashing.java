package unnamed;

import com.google.common.base.Objects;

public abstract class CompactHashing {
    /**
     * Keeps the bits of left outside bits and takes the bits of right inside them, e.g.
     * maskedMerge(0b1100, 0b0011, 0b0101) = 0b1000 | 0b0001 = 0b1001.
     */
    public static int maskedMerge(int left, int right, int bits) {
        return (left & ~bits) | (right & bits);
    }

    public static int entryCapacity(int tableSize) {
        // Small tables get four slots per bucket plus one and larger ones two, e.g. 8 gives 9 * 4
        // = 36 and 64 gives 65 * 2 = 130.
        return (tableSize + 1) * (tableSize < 32 ? 4 : 2);
    }

    public static void setEntry(int index, int value, Object table) {
        if (table instanceof byte[]) {
            ((byte[]) table)[index] = (byte) value;
            return;
        }
        if (table instanceof short[]) {
            ((short[]) table)[index] = (short) value;
            return;
        }
        ((int[]) table)[index] = value;
    }

    /**
     * Entries are read back unsigned, so byte tables hold 0 to 255 and short tables 0 to 65535
     * without sign wrap.
     */
    public static int getEntry(int index, Object table) {
        if (table instanceof byte[]) {
            // read as an unsigned byte
            return ((byte[]) table)[index] & 0xFF;
        } else if (table instanceof short[]) {
            // read as an unsigned short
            return ((short[]) table)[index] & 0xFFFF;
        } else {
            return ((int[]) table)[index];
        }
    }

    public static Object newTable(int size) {
        // Size must be a power of two from 2 to 2^30; anything else throws.
        if (size < 2 || size > (1 << 30) || Integer.highestOneBit(size) != size) {
            Log2.throwIllegalArgument(ComponentBuilder.buildMessage(size, "must be power of 2 between 2^1 and 2^30: "));
            return null;
        }
        if (size <= 1 << 8) {
            // we can record each entry in a single byte
            return new byte[size];
        } else if (size <= 1 << 16) {
            // we can record each entry in a single short
            return new short[size];
        } else {
            return new int[size];
        }
    }

    public static int removeEntry(
            Object key,
            Object value,
            int mask,
            Object table,
            int[] entries,
            Object[] keys,
            Object[] values) {
        // Table slots and next links hold entry index plus one, with 0 ending a chain. Each
        // entries[i] packs high hash bits above mask with the next link inside mask. Returns the
        // unlinked index, or -1 if absent; a null values array matches on key alone.
        int hash = HashUtils.hash(key);
        int tableIndex = hash & mask;
        int nodeIndex = getEntry(tableIndex, table);
        if (nodeIndex == 0) {
            return -1;
        }
        int hashPrefix = hash & ~mask;
        int previous = -1;
        // now walk down the chain looking for this entry
        int next;
        for (int entryIndex = nodeIndex - 1; ; entryIndex = next - 1) {
            int entry = entries[entryIndex];
            if (((entry & ~mask) == hashPrefix)
                    && Objects.equal(key, keys[entryIndex])
                    && (values == null || Objects.equal(value, values[entryIndex]))) {
                // we've found the entry to remove
                next = entry & mask;
                // The head of a chain lives in the table, and any other node is linked from its
                // predecessor's low bits.
                if (previous == -1) {
                    // we need to update the root link from table[]
                    setEntry(tableIndex, next, table);
                } else {
                    // we need to update the 'next' pointer in the previous entry
                    entries[previous] = maskedMerge(entries[previous], next, mask);
                }
                return entryIndex;
            }
            // not what we were looking for, continue walking down the chain
            next = entry & mask;
            if (next == 0) {
                return -1;
            }
            previous = entryIndex;
        }
    }
}
