package unnamed;

import java.lang.ref.ReferenceQueue;

/**
 * Weak cache value reference that carries a size fixed at creation. copyFor rebuilds it for a new
 * queue, value and node, and the new reference keeps the same size.
 */
public final class SizedReference extends WeakCacheValueRef {
    public final int size;

    public SizedReference(int size, CacheNode cacheNode, Object obj, ReferenceQueue referenceQueue) {
        super(referenceQueue, obj, cacheNode);
        this.size = size;
    }

    @Override
    public final int getSize() {
        return this.size;
    }

    @Override
    public final CacheValueRef copyFor(ReferenceQueue referenceQueue, Object obj, CacheNode cacheNode) {
        return new SizedReference(this.size, cacheNode, obj, referenceQueue);
    }
}
