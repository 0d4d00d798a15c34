/*
 * Replay buffer that caps its item count at maxSize; each trimToSize call drops at most one head
 * node while the count is over the limit.
 */
package unnamed;

public final class SizeBoundedBuffer extends BoundedReplayBuffer {
    public final int maxSize;

    public SizeBoundedBuffer(int i, boolean z) {
        super(z);
        this.maxSize = i;
    }

    @Override
    public final void trimToSize() {
        if (this.size > this.maxSize) {
            // The node after the current head becomes the new first node.
            ReplayNode node = (ReplayNode) ((ReplayNode) get()).get();
            this.size--;
            setFirst(node);
        }
    }
}
