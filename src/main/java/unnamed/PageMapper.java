/*
 * Serves two separate roles, depending on what backing holds. With a Document in backing, bits is
 * a handle: containsRange queries it through Document.h, and release frees it through Document.g
 * and zeroes it. Otherwise the instances form a chain of 64-bit words, with backing pointing to
 * the node that holds positions 64 and up. Bit operations recurse down that chain by subtracting
 * 64 from the position. insertBit carries bit 63 into the next node, and removeBit pulls the next
 * node's bit 0 back in, so the chain shifts as one long bit sequence.
 */
package unnamed;

import com.radaee.pdf.Document;

import java.io.EOFException;

public final class PageMapper {
    /**
     * Either a Document or the next PageMapper in the chain; the bit methods cast it to
     * PageMapper, and release and containsRange cast it to Document.
     */
    public Object backing;
    /**
     * Either the 64 bits of this node or a handle passed to Document.g and Document.h.
     */
    public long bits;

    public final int type;

    public PageMapper(Object backing, int type, long bits) {
        this.type = type;
        this.backing = backing;
        this.bits = bits;
    }

    public PageMapper(int type) {
        this.type = type;

        // Both branches leave bits at 0, since a long field already defaults to 0.
        switch (type) {
            case 1:
                break;
            default:
                this.bits = 0;
                break;
        }
    }

    public void ensureNext() {
        // Lazily appends an empty type-0 node, so writes past the current chain extend it.
        if (((PageMapper) this.backing) == null) {
            this.backing = new PageMapper(0);
        }
    }

    public void release() {
        // The handle is zeroed after release, so containsRange then returns false without calling
        // into Document.
        Document.g(((Document) this.backing).a, this.bits);
        this.bits = 0;
    }

    public boolean containsRange(int position, int length) {
        long handle = this.bits;
        if (handle == 0) {
            return false;
        }
        return Document.h(((Document) this.backing).a, this.bits, position, length);
    }

    /**
     * Counts set bits at positions below bitPosition. Example: bits 0b1011 with bitPosition 2
     * masks with 0b11 and returns 2.
     */
    public int countBitsBelow(int bitPosition) {
        PageMapper next = (PageMapper) this.backing;
        if (next == null) {
            long currentBits = this.bits;
            if (bitPosition >= 64) {
                return Long.bitCount(currentBits);
            } else {
                // Positions at or beyond 64 count the whole word, which also avoids the shift by
                // 64 that the mask would otherwise need.
                return Long.bitCount(currentBits & ((1L << bitPosition) - 1L));
            }
        } else {
            if (bitPosition < 64) {
                return Long.bitCount(this.bits & ((1L << bitPosition) - 1L));
            }
            // Example: position 70 counts all of this word plus the first 6 bits of the next node.
            int bitCount = next.countBitsBelow(bitPosition - 64);
            return bitCount + Long.bitCount(this.bits);
        }
    }

    public boolean removeBit(int position) {
        if (position >= 64) {
            ensureNext();
            return ((PageMapper) this.backing).removeBit(position - 64);
        }

        long unsetMask = 1L << position;
        boolean result = (this.bits & unsetMask) != 0;
        this.bits = this.bits & ~unsetMask;
        unsetMask = unsetMask - 1;
        // Keeps the bits below the position and moves the rest down by one. Because the removed
        // bit was cleared first, the rotation leaves bit 63 at 0. Example: 0b1101 with position 1
        // becomes 0b111.
        this.bits = (this.bits & unsetMask) | Long.rotateRight(this.bits & ~unsetMask, 1);

        if (this.backing != null) {
            // The next node's lowest bit refills bit 63, and removeBit then shifts the rest of the
            // chain down as well.
            if (((PageMapper) this.backing).getBit(0)) {
                this.setBit(63);
            }

            ((PageMapper) this.backing).removeBit(0);
        }

        return result;
    }

    public boolean getBit(int position) {
        if (position >= 64) {
            // A read past 64 also allocates the next node through ensureNext.
            ensureNext();
            return ((PageMapper) this.backing).getBit(position - 64);
        } else {
            return (this.bits & (1L << position)) != 0L;
        }
    }

    public void clearAll() {
        this.bits = 0;
        if (this.backing != null) {
            ((PageMapper) this.backing).clearAll();
        }
    }

    public void setBit(int position) {
        if (position >= 64) {
            ensureNext();
            ((PageMapper) this.backing).setBit(position - 64);
        } else {
            this.bits = this.bits | (1L << position);
        }
    }

    public void clearBit(int index) {
        if (index >= 64) {
            // Unlike setBit and getBit, clearing past the chain's end allocates nothing.
            PageMapper page = (PageMapper) this.backing;
            if (page != null) {
                page.clearBit(index - 64);
            }
            return;
        }

        this.bits = this.bits & ~(1L << index);
    }

    public void insertBit(int bitPosition, boolean bit) {
        if (bitPosition >= 64) {
            this.ensureNext();
            ((PageMapper) this.backing).insertBit(bitPosition - 64, bit);
            return;
        }
        final long currentBits = this.bits;
        // Bit 63 is saved before the shift pushes it out of this word.
        final boolean carryOut = (0x8000000000000000L & currentBits) != 0L;
        final long n = (1L << bitPosition) - 1L;
        // Moves bits at and above the position up by one. Example: 0b101 inserting true at 1 gives
        // 0b1000 | 0b1, and then setBit makes 0b1011.
        this.bits = (currentBits & ~n) << 1 | (currentBits & n);
        if (bit) {
            this.setBit(bitPosition);
        } else {
            this.clearBit(bitPosition);
        }
        // When a next node exists, it always receives an insert, even of a false carry, so the
        // whole chain shifts together.
        if (carryOut || (PageMapper) this.backing != null) {
            this.ensureNext();
            ((PageMapper) this.backing).insertBit(0, carryOut);
        }
    }

    @Override
    public String toString() {
        switch (this.type) {
            case 0:
                final StringBuilder sb = new StringBuilder();
                sb.append("");
                if ((PageMapper) this.backing != null) {
                    // Higher-position nodes print first, separated by "xx". Long.toBinaryString
                    // drops leading zeros, so each word's width varies.
                    sb.append(((PageMapper) this.backing).toString());
                    sb.append("xx");
                }
                sb.append(Long.toBinaryString(this.bits));
                return sb.toString();
            default:
                return super.toString();
        }
    }
}
