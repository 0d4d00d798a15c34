/*
 * Chained hash entry holding a key and hash plus a fixed link to the following entry, returned by
 * getNext.
 */
package unnamed;

public final class LinkedNode extends HashEntry {
    public final HashEntry next;

    @Override // unnamed.ChainedEntry
    public final ChainedEntry getNext() {
        return this.next;
    }

    public LinkedNode(Object key, int hash, HashEntry next) {
        super(key, hash);
        this.next = next;
    }
}
