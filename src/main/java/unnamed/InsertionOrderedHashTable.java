/*
 * Keeps a doubly linked list over the parent hash table's slot indexes, so entries can be walked
 * in insertion order. Each slot's links entry holds its predecessor and successor, and head and
 * tail mark the list ends, with -2 meaning none. Insertion appends at the tail. Removal unlinks
 * the slot and, when it lies below c - 1, moves the links of slot c - 1 into the freed index.
 * Resizing grows the links array along with the parent's storage.
 */
package unnamed;

import java.util.Arrays;

public final class InsertionOrderedHashTable extends com.google.common.collect.v2 {
    // Each entry packs the previous index in the high 32 bits and the next index in the low 32 bits; -2 marks an end
    public transient long[] links;

    public transient int head;
    public transient int tail;

    public InsertionOrderedHashTable() {
    }

    public InsertionOrderedHashTable(int expectedSize, int loadFactor) {
        super(expectedSize, loadFactor);
    }

    @Override
    public final void a() {
        super.a();
        head = -2;
        tail = -2;
    }

    @Override
    public final int c() {
        // An empty list (head still -2) is reported to callers as -1.
        return head == -2 ? -1 : head;
    }

    @Override
    public final int k(int index) {
        // Casting to int keeps the low 32 bits, which hold the successor; the end marker -2 is
        // turned into -1.
        int result = (int) this.links[index];
        return result == -2 ? -1 : result;
    }

    @Override
    public final int l(int next, int removed) {
        return next == c ? removed : next;
    }

    @Override
    public final void h(int expectedSize) {
        super.h(expectedSize);
        head = -2;
        tail = -2;
        links = new long[expectedSize];
        // -1L sets every bit, so an unused slot reads -1 in both halves.
        Arrays.fill(links, -1L);
    }

    @Override
    public final void i(int index, Object key, int value, int hash) {
        super.i(index, key, value, hash);
        // The old tail, or head when the list is empty, now points to index. Linking index to -2
        // then makes it the new tail.
        setLinks(tail, index);
        setLinks(index, -2);
    }

    @Override
    public final void j(int index) {
        int last = c - 1;
        long link = links[index];
        // Joins the removed slot's predecessor directly to its successor.
        setLinks((int) (link >>> 32), (int) link);
        // When the slot at c - 1 sits above the freed index, its neighbours are repointed to index
        // and its own links are copied there, before super.j runs.
        if (index < last) {
            long lastLink = links[last];
            setLinks((int) (lastLink >>> 32), index);
            setLinks(index, (int) links[last]);
        }
        super.j(index);
    }

    @Override
    public final void p(int newCapacity) {
        super.p(newCapacity);
        long[] oldLinks = links;
        int oldLength = oldLinks.length;
        links = Arrays.copyOf(oldLinks, newCapacity);
        // New slots get the same -1 fill that h gives a fresh array.
        Arrays.fill(links, oldLength, newCapacity, -1L);
    }

    /**
     * Sets prev's successor to next and next's predecessor to prev; a -2 on either side updates
     * head or tail instead. Example: appending slot 5 after tail 3 writes 5 into the low half of
     * links[3] and 3 into the high half of links[5].
     */
    public final void setLinks(int prev, int next) {
        if (prev == -2) {
            head = next;
        } else {
            long[] links = this.links;
            links[prev] &= ~0xFFFFFFFFL;
            // Masking with 0xFFFFFFFF stops a negative next such as -2 from sign-extending over
            // the predecessor half.
            links[prev] |= (0xFFFFFFFFL & ((long) next));
        }
        if (next == -2) {
            tail = prev;
        } else {
            long[] links = this.links;
            links[next] &= 0xFFFFFFFFL;
            // A negative prev shifted left fills only the high half; (int) (link >>> 32) later
            // reads it back unchanged.
            links[next] |= ((long) prev) << 32;
        }
    }
}
