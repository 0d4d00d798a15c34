/*
 * Immutable branch node of a hash trie: each level reads five bits of the key hash, starting at
 * shift, to pick one of 32 slots. bitmap marks the occupied slots and children stores only those,
 * in slot order, so a slot's array index is the number of set bits below it. put never changes a
 * node; it copies the child array and returns a new node, so the old one stays usable. size holds
 * the total count below the node, so size() needs no traversal.
 */
package unnamed;

import java.util.Arrays;

public final class BitmapIndexNode implements IndexedStore {
    public final int bitmap;

    public final IndexedStore[] children;

    public final int size;

    public BitmapIndexNode(int bitmap, IndexedStore[] children, int size) {
        this.bitmap = bitmap;
        this.children = children;
        this.size = size;
    }

    @Override
    public final Object lookup(int shiftedKeyHash, int shift, Object key) {
        int mask = (shiftedKeyHash >>> shift) & 0x0000001F;
        int bitIndex = 1 << mask;
        if ((bitmap & bitIndex) != 0) {
            // Counts set bits below the slot, e.g. hash 69 at shift 0 gives slot 5 and bitIndex
            // 32; with bitmap 0b100101 (slots 0, 2 and 5), bitCount(0b00101) = 2 selects
            // children[2]. An empty slot returns null.
            int realIndex = java.lang.Integer.bitCount(bitmap & (bitIndex - 1));
            final IndexedStore child = children[realIndex];
            return child.lookup(shiftedKeyHash, shift + 5, key);
        }
        return null;
    }

    @Override
    public final IndexedStore put(Object key, BaseContextHolder holder, int shiftedKeyHash, int shift) {
        int mask = (shiftedKeyHash >>> shift) & 0x0000001F;
        int bitIndex = 1 << mask;
        int realIndex = java.lang.Integer.bitCount(bitmap & (bitIndex - 1));
        final int newSize= size;
        final IndexedStore[] newChildren;
        if ((bitmap & bitIndex) != 0) {
            // the mask bit for the element already exists.
            newChildren = Arrays.copyOf(children, children.length);
            IndexedStore entry = children[realIndex];
            IndexedStore newEntry = entry.put(key, holder, shiftedKeyHash, shift + 5);
            newChildren[realIndex] = newEntry;
            // The child's own size change is passed up rather than a fixed +1, so a put that
            // leaves the child's count unchanged leaves this node's size unchanged too.
            return new BitmapIndexNode(bitmap, newChildren, newSize + newEntry.size() - entry.size());
        } else {
            // the mask bit for the element does not exist.
            newChildren = new IndexedStore[children.length + 1];
            // Children before realIndex are copied unchanged, the new leaf goes at realIndex and
            // the rest shift right by one, so array order still matches bit order.
            System.arraycopy(children, 0, newChildren, 0, realIndex);
            newChildren[realIndex] = new LeafIndexNode(1, key, holder);
            System.arraycopy(
                    children, realIndex, newChildren, realIndex + 1, children.length - realIndex);
            return new BitmapIndexNode(bitmap | bitIndex, newChildren, newSize + 1);
        }
    }

    @Override
    public final int size() {
        return size;
    }

    public static BitmapIndexNode createBranch(
            LeafIndexNode leaf1, int hash1, IndexedStore leaf2, int hash2, int shift) {
        IndexedStore first;
        IndexedStore second;
        int mask1 = (hash1 >>> shift) & 0x0000001F;
        int bitIndex1 = 1 << mask1;
        int mask2 = (hash2 >>> shift) & 0x0000001F;
        int bitIndex2 = 1 << mask2;
        final int bitmask = bitIndex1 | bitIndex2;

        // children are kept in the order of their bit positions
        if (bitIndex1 == bitIndex2) {
            final IndexedStore child = createBranch(leaf1, hash1, leaf2, hash2, shift + 5);
            final IndexedStore[] children = new IndexedStore[]{child};
            return new BitmapIndexNode(bitIndex1, children, child.size());
        } else if (mask1 > mask2) {
            first = leaf2;
            second = leaf1;
        } else {
            first = leaf1;
            second = leaf2;
        }
        final IndexedStore[] children = new IndexedStore[]{first, second};
        return new BitmapIndexNode(bitmask, children, first.size() + second.size());
    }

    @Override
    public final String toString() {
        StringBuilder s = new StringBuilder("CompressedIndex(");
        s.append("bitmap=").append(Integer.toBinaryString(bitmap)).append(" ");
        for (IndexedStore el : children) {
            s.append(el).append(" ");
        }
        return s + ")";
    }
}
