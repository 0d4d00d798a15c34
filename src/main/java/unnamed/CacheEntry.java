/*
 * Holds one entry of a hash-chained cache whose key is held only weakly. getKey returns the
 * referent, which reads null once the key has been collected, and if a queue was passed in, the
 * collector enqueues this entry at that point. The hash and next link are final, so an entry's
 * successor can never change after construction. Only the value reference can change, and it is
 * volatile. Timestamps and access or write queue links are not kept: every one of those getters
 * and setters throws.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

public class CacheEntry extends WeakReference implements CacheNode {
    public final int hash;
    public final CacheNode next;
    /**
     * Volatile, so a value set on one thread through setValueReference is seen by readers on other
     * threads without locking.
     */
    public volatile CacheValueRef valueReference = com.google.common.cache.j.A;

    public CacheEntry(int hash, CacheNode cacheNode, Object obj, ReferenceQueue referenceQueue) {
        // The key object becomes the weak referent. Passing referenceQueue lets the collector
        // enqueue this entry once the key is no longer strongly reachable.
        super(obj, referenceQueue);
        this.hash = hash;
        this.next = cacheNode;
    }

    @Override
    public long getAccessTime() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getHash() {
        return this.hash;
    }

    @Override
    public final Object getKey() {
        // Returns null after the key has been garbage collected, so callers must expect a missing
        // key for a live entry.
        return get();
    }

    @Override
    public final CacheNode getNext() {
        return this.next;
    }

    @Override
    public CacheNode getNextInAccessQueue() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CacheNode getNextInWriteQueue() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CacheNode getPreviousInAccessQueue() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CacheNode getPreviousInWriteQueue() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final CacheValueRef getValueReference() {
        return this.valueReference;
    }

    @Override
    public long getWriteTime() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setAccessTime(long time) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setNextInAccessQueue(CacheNode cacheNode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setNextInWriteQueue(CacheNode cacheNode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPreviousInAccessQueue(CacheNode cacheNode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setPreviousInWriteQueue(CacheNode cacheNode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setValueReference(CacheValueRef cacheValueRef) {
        this.valueReference = cacheValueRef;
    }

    @Override
    public void setWriteTime(long time) {
        throw new UnsupportedOperationException();
    }
}
