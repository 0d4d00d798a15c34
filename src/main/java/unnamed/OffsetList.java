/*
 * A view of length elements of delegate starting at offset. Index i is checked against length and
 * read as delegate index i + offset. Sublists are taken straight from delegate with shifted
 * bounds, so views are not stacked on views. The offsets it reports add the delegate's own offset,
 * and it shares the delegate's backing array.
 */
package unnamed;

public final class OffsetList extends ImmutableListBase {
    public final ImmutableListBase delegate;
    public final transient int offset;
    public final transient int length;

    public OffsetList(ImmutableListBase base, int offset, int length) {
        super(0);
        this.delegate = base;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final int getOffset() {
        return delegate.getOffset() + offset;
    }

    @Override
    public final int getEndOffset() {
        return delegate.getOffset() + offset + length;
    }

    @Override
    public final Object[] internalArray() { return delegate.internalArray(); }

    @Override
    public final ImmutableListBase subList(int fromIndex, int toIndex) {
        IndexChecks.checkRangeBounds(fromIndex, toIndex, length);
        // For example, with offset 3, subList(1, 4) becomes delegate.subList(4, 7).
        return delegate.subList(fromIndex + offset, toIndex + offset);
    }

    @Override
    public final Object get(int index) {
        IndexChecks.checkElementIndex(index, length);
        return delegate.get(index + offset);
    }

    @Override
    public final int size() {
        return length;
    }
}
