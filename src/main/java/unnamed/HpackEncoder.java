/*
 * Encodes header lists into HPACK form in out. Each header becomes either a static or dynamic
 * table index, a literal with an indexed name, or a literal with a new name, and strings are
 * Huffman-coded when that is shorter. The dynamic table is an array filled from the end toward the
 * front: insertIndex is the next free slot, the newest entries sit just after it and the oldest
 * sit at the array end. tableSize is the sum of entry sizes, kept within maxTableSize by evicting
 * oldest first. writeHeaders writes any pending table size update before the headers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class HpackEncoder {
    public boolean sizeUpdatePending;
    public int insertIndex;
    public int maxTableSize;
    public int tableSize;
    /**
     * Integer.MAX_VALUE means no smaller size has been recorded since the last update was written.
     */
    public int minTableSize;
    public final Buffer2 out;
    /**
     * Live entries occupy slots insertIndex + 1 through length - 1, and entryCount is how many
     * there are.
     */
    public HeaderEntry[] dynamicTable;
    public int entryCount;

    public HpackEncoder(Buffer2 out) {
        this.out = out;
        minTableSize = Integer.MAX_VALUE;
        maxTableSize = 4096;
        dynamicTable = new HeaderEntry[8];
        insertIndex = dynamicTable.length - 1;
    }

    public final void evict(int bytesToRecover) {
        if (bytesToRecover <= 0) return;

        // Walk the dynamic table entries from end to start (oldest to newest), removing entries until
        // we have recovered the necessary number of bytes.
        int index = dynamicTable.length - 1;
        // Counts evicted entries, not bytes. Worked case: length 8, insertIndex 4, slots 5..7 with
        // sizes 40, 50, 60 and evict(70) removes 60 then 50, leaving entryCount 1; the arraycopy
        // then moves slot 5 to slot 7, slots 5 and 6 are nulled, and insertIndex becomes 6.
        int bytesEvicted = 0;
        while (index >= insertIndex && bytesToRecover > 0) {
            HeaderEntry evictedEntry = dynamicTable[index];
            int entrySize = evictedEntry.size;
            bytesToRecover -= entrySize;
            tableSize -= entrySize;
            entryCount--;
            bytesEvicted++;
            index--;
        }

        System.arraycopy(dynamicTable, insertIndex + 1, dynamicTable, insertIndex
                + 1 + bytesEvicted, entryCount);
        Arrays.fill(dynamicTable, insertIndex + 1, insertIndex + 1 + bytesEvicted, null);
        insertIndex += bytesEvicted;
    }

    /**
     * Add {@code entry} to the dynamic table, evicting older entries to make room.
     */
    public final void insert(HeaderEntry entry) {
        // An entry larger than maxTableSize clears the table and is not stored. Otherwise, with
        // maxTableSize 4096, tableSize 4000 and delta 200, evict(104) frees room first.
        int delta = entry.size;
        // if the new or replacement entry is larger than the current max capacity, the table will
        // be emptied.
        if (delta > maxTableSize) {
            Arrays.fill(dynamicTable, null);
            insertIndex = dynamicTable.length - 1;
            entryCount = 0;
            tableSize = 0;
        } else {
            // Remove some entries to make room for the new entry.
            evict(tableSize + delta - maxTableSize);

            // Growth happens only when every slot is used (insertIndex is -1). The old array is
            // copied into the upper half of the doubled one, so for length 8 the entries land in
            // 8..15 and insertIndex becomes 7.
            if (entryCount + 1 > dynamicTable.length) { // Need to grow the table
                HeaderEntry[] doubled = new HeaderEntry[dynamicTable.length * 2];
                System.arraycopy(dynamicTable, 0, doubled, dynamicTable.length, dynamicTable.length);
                insertIndex = dynamicTable.length - 1;
                dynamicTable = doubled;
            }

            // Storing and then decrementing keeps the newest entry right after the free slot.
            dynamicTable[insertIndex--] = entry;
            entryCount++;
            tableSize += delta;
        }
    }

    /**
     * Write an octet string.
     */
    public final void writeString(ByteString string) {
        int huffmanBytesNeeded = 0;
        long huffmanBits = 0L;
        for (int i = 0; i < string.size(); i++) {
            byte value = string.byteAt(i);
            // Sums Huffman code lengths to decide the form. For example, 10 bytes totalling 55
            // bits need (55 + 7) >> 3 = 7 bytes, which is fewer than 10, so Huffman is used; a tie
            // stays raw.
            huffmanBits += HuffmanTable.CODE_LENGTHS[value & 0xFF];
        }
        huffmanBytesNeeded = (int) ((huffmanBits + 7L) >> 3);

        if (huffmanBytesNeeded < string.size()) {
            // Huffman.
            Buffer2 huffmanBuffer = new Buffer2();
            long b = 0L;
            int len = 0;
            for (int i = 0; i < string.size(); i++) {
                byte value = string.byteAt(i);
                int code = HuffmanTable.CODES[value & 0xFF];
                int nbits = HuffmanTable.CODE_LENGTHS[value & 0xFF];

                // Codes are appended to the bit accumulator b, and each full byte is written from
                // the bits just above the len bits still pending.
                b <<= nbits;
                b |= code;
                len += nbits;
                while (len >= 8) {
                    len -= 8;
                    huffmanBuffer.writeByte((int) (b >> len));
                }
            }
            // Pads the last partial byte with 1 bits. With len 3, b is shifted by 5 and ORed with
            // 0xFF >>> 3 = 0x1F.
            if (len > 0) {
                b <<= 8 - len;
                b |= 0xFF >>> len;
                huffmanBuffer.writeByte((int) b);
            }
            ByteString byteString = huffmanBuffer.readByteString(huffmanBuffer.size);
            // The length uses a 7-bit prefix, and the 0x80 bit marks the string as Huffman-coded.
            writeInt(byteString.size(), 0x7F, 0x80);
            byteString.write(out, byteString.size());
        } else {
            // Non-Huffman.
            writeInt(string.size(), 0x7F, 0);
            string.write(out, string.size());
        }
    }

    public final void writeHeaders(ArrayList headerBlock) {
        if (sizeUpdatePending) {
            // If the size dropped below maxTableSize since the last update, the smaller size is
            // written first and then the current maximum, both with a 5-bit prefix and the 0x20
            // pattern.
            if (minTableSize < maxTableSize) {
                // Emit a dynamic table size update.
                writeInt(minTableSize, 0x1F, 0x20);
            }
            sizeUpdatePending = false;
            minTableSize = Integer.MAX_VALUE;
            writeInt(maxTableSize, 0x1F, 0x20);
        }

        for (int i = 0, size = headerBlock.size(); i < size; i++) {
            HeaderEntry header = (HeaderEntry) headerBlock.get(i);
            // Names are lowercased before any lookup; values are compared as given.
            ByteString name = header.name.toAsciiLowercase();
            ByteString value = header.value;
            int headerIndex = -1;
            int headerNameIndex = -1;

            Integer staticIndex = HpackStaticTable.NAME_INDEX.get(name);
            if (staticIndex != null) {
                // NAME_INDEX holds 0-based positions, so +1 gives the 1-based index. A full match
                // is tried only for indices 2 to 7, checking that entry and the one after it.
                headerNameIndex = staticIndex + 1;
                if (2 <= headerNameIndex && headerNameIndex < 8) {
                    if (ByteUtil.equalBytes(HpackStaticTable.STATIC_HEADERS[headerNameIndex - 1].value, value)) {
                        headerIndex = headerNameIndex;
                    } else if (ByteUtil.equalBytes(HpackStaticTable.STATIC_HEADERS[headerNameIndex].value, value)) {
                        headerIndex = headerNameIndex + 1;
                    }
                }
            }

            if (headerIndex == -1) {
                // Scans from newest to oldest. Slot j maps to index (j - insertIndex) plus the
                // static table length, so with L static entries slot insertIndex + 1 is L + 1. A
                // full match stops the scan; the first name-only match is kept unless a static
                // name was already found.
                for (int j = insertIndex + 1, length = dynamicTable.length; j < length; j++) {
                    if (ByteUtil.equalBytes(dynamicTable[j].name, name)) {
                        if (ByteUtil.equalBytes(dynamicTable[j].value, value)) {
                            headerIndex = j - insertIndex + HpackStaticTable.STATIC_HEADERS.length;
                            break;
                        } else if (headerNameIndex == -1) {
                            headerNameIndex = j - insertIndex + HpackStaticTable.STATIC_HEADERS.length;
                        }
                    }
                }
            }

            // A full match is written as a single index with a 7-bit prefix and the 0x80 bit.
            if (headerIndex != -1) {
                // Indexed Header Field.
                writeInt(headerIndex, 0x7F, 0x80);
            } else if (headerNameIndex == -1) {
                // Literal Header Field with Incremental Indexing - New Name.
                out.writeByte(0x40);  // 0100 0000
                // The 0x40 byte carries index 0, meaning a new name follows; the header is then
                // added to the dynamic table.
                writeString(name);
                writeString(value);
                insert(header);
            } else {
                // Literal Header Field - Indexed Name; pseudo-headers other than :authority are not indexed.
                if (name.startsWith(HeaderEntry.PSEUDO_PREFIX, HeaderEntry.PSEUDO_PREFIX.size()) && !ByteUtil.equalBytes(HeaderEntry.AUTHORITY_NAME, name)) {
                    writeInt(headerNameIndex, 0x0F, 0x00);
                    writeString(value);
                } else {
                    writeInt(headerNameIndex, 0x3F, 0x40);
                    writeString(value);
                    insert(header);
                }
            }
        }
    }

    /**
     * Writes an HPACK prefix integer. For 1337 with mask 0x1F, it writes bits | 31, the remaining
     * 1306 becomes (1306 & 0x7F) | 0x80 = 154, and then 10 is written as the last byte.
     */
    public final void writeInt(int value, int prefixMask, int bits) {
        // Write the mask to start a new integer.
        if (value < prefixMask) {
            out.writeByte(bits | value);
            return;
        }
        // Values at or above the mask fill the prefix, and the rest follows in 7-bit groups, low
        // group first, with 0x80 set on all but the last.
        out.writeByte(bits | prefixMask);
        value -= prefixMask;

        for (; value >= 0x80; value >>>= 7) {
            out.writeByte((value & 0x7F) | 0x80);
        }
        out.writeByte(value);
    }
}
