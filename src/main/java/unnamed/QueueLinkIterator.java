/*
 * Walks a chain of cache nodes along either their access links (kind 0) or their write links (any
 * other kind). It stops when the chain loops back to the queue's head node.
 */
package unnamed;

import com.google.common.collect.AbstractSequentialIterator;

import java.util.AbstractQueue;

public final class QueueLinkIterator extends AbstractSequentialIterator {
    public final int kind;
    public final AbstractQueue queue;

    public QueueLinkIterator(AbstractQueue accessQueue, CacheNode first, int kind) {
        super(first);
        this.kind = kind;
        this.queue = accessQueue;
    }

    @Override
    public final Object computeNext(Object previous) {
        int kind = this.kind;
        CacheNode previous_ = null;
        AbstractQueue add = this.queue;
        switch (kind) {
            case 0:
                CacheNode node_11 = ((CacheNode) previous).getNextInAccessQueue();
                // Returning null ends an AbstractSequentialIterator, so the head node is never
                // yielded.
                return node_11 != ((NodeQueue) add).head ? node_11 : previous_;
            default:
                CacheNode node_1 = ((CacheNode) previous).getNextInWriteQueue();
                return node_1 != ((NodeQueue) add).head ? node_1 : previous_;
        }
    }
}
