/*
 * Buffers notifications in a linked list of nodes and replays them to subscribers. The
 * AtomicReference holds the head node, and tail holds the last one. Each signal appends a node
 * whose index is one higher than the previous one. onSuccess then calls the subclass's truncate,
 * while onFailure and onCancel store an error or a completion and call trimHead. onStateChanged
 * drains nodes to one subscriber from its saved position, up to the amount requested. enqueue and
 * unwrap are identity hooks that subclasses may override.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class ReplayBuffer2 extends AtomicReference implements ResultCallback2 {
    /**
     * When true, setHead stores a copy of the node without its value that links to the same next
     * node, so the new head does not keep that item reachable.
     */
    public final boolean bounded;
    public long index;
    public int size;
    public ReplayNode tail;

    public ReplayBuffer2(boolean eagerTruncate) {
        this.bounded = eagerTruncate;
        // The head is a sentinel with index 0 and no value, so stored signals start at index 1.
        ReplayNode head = new ReplayNode(0, null);
        this.tail = head;
        set(head);
    }

    @Override // unnamed.ResultCallback2
    public final void onSuccess(Object value) {
        Object enqueued = enqueue(NotificationLite.next(value), false);
        long nextIndex = 1 + this.index;
        this.index = nextIndex;
        ReplayNode node = new ReplayNode(nextIndex, enqueued);
        // The new node is linked after the current tail before tail moves, so readers walking from
        // the head can reach it.
        this.tail.set(node);
        this.tail = node;
        this.size++;
        truncate();
    }

    @Override // unnamed.ResultCallback2
    public final void onFailure(Throwable e) {
        Object enqueued = enqueue(NotificationLite.error(e), true);
        long nextIndex = 1 + this.index;
        this.index = nextIndex;
        ReplayNode node = new ReplayNode(nextIndex, enqueued);
        this.tail.set(node);
        this.tail = node;
        this.size++;
        trimHead();
    }

    @Override // unnamed.ResultCallback2
    public final void onCancel() {
        Object enqueued = enqueue(NotificationLite.complete(), true);
        long nextIndex = 1 + this.index;
        this.index = nextIndex;
        ReplayNode node = new ReplayNode(nextIndex, enqueued);
        this.tail.set(node);
        this.tail = node;
        this.size++;
        trimHead();
    }

    /**
     * terminal is true for error and completion signals and false for items.
     */
    public Object enqueue(Object o, boolean terminal) {
        return o;
    }

    public Object unwrap(Object keep) {
        return keep;
    }

    public abstract void truncate();

    public final void setHead(ReplayNode h) {
        if (this.bounded) {
            ReplayNode copy = new ReplayNode(h.index, null);
            copy.lazySet(h.get());
            h = copy;
        }
        set(h);
    }

    public ReplayNode getHead() {
        return (ReplayNode) get();
    }

    public void trimHead() {
        ReplayNode h = (ReplayNode) get();
        // A head that still holds a value is replaced by a value-less copy with index 0 that links
        // to the same next node.
        if (h.value != null) {
            AtomicReference copy = new ReplayNode(0, null);
            copy.lazySet(h.get());
            set(copy);
        }
    }

    @Override // unnamed.ResultCallback2
    public void onStateChanged(InnerSubscription cachePurchase) {
        // The emitting and missed flags let only one pass drain at a time, while a request made
        // during that pass forces another loop.
        synchronized (cachePurchase) {
            // another pass is already draining; ask it to loop once more
            if (cachePurchase.emitting) {
                cachePurchase.missed = true;
                return;
            }
            cachePurchase.emitting = true;
        }
        while (true) {
            long requested = cachePurchase.get();
            // Long.MAX_VALUE means unbounded, so the emitted count is not subtracted from the
            // request afterwards.
            boolean unbounded = requested == Long.MAX_VALUE;
            ReplayNode prevHead = (ReplayNode) cachePurchase.node;
            // On a subscriber's first drain, it starts at the current head, and the head's index
            // is added to totalRequested.
            if (prevHead == null) {
                prevHead = getHead();
                cachePurchase.node = prevHead;
                BackpressureUtils.add(cachePurchase.totalRequested, prevHead.index);
            }
            long emitted = 0;
            while (requested != 0) {
                if (cachePurchase.isDisposed()) {
                    cachePurchase.node = null;
                    return;
                }
                ReplayNode next = (ReplayNode) prevHead.get();
                if (next == null) {
                    break;
                }
                Object o = unwrap(next.value);
                try {
                    // When accept returns true, the drain ends and the saved position is cleared.
                    if (NotificationLite.accept(o, cachePurchase.child)) {
                        cachePurchase.node = null;
                        return;
                    }
                    emitted++;
                    requested--;
                    prevHead = next;
                } catch (Throwable th) {
                    ErrorReporter.throwIfFatal(th);
                    cachePurchase.node = null;
                    cachePurchase.dispose();
                    // When delivering a terminal signal throws, the child has already received its
                    // terminal signal, so the error goes to the global handler; otherwise the
                    // child gets onError.
                    if (NotificationLite.isError(o) || NotificationLite.isComplete(o)) {
                        RxErrorHandler.onError(th);
                    } else {
                        cachePurchase.child.onError(th);
                    }
                    return;
                }
            }
            if (requested == 0 && cachePurchase.isDisposed()) {
                cachePurchase.node = null;
                return;
            }
            // The position and the request count are updated only when something was delivered.
            if (emitted != 0) {
                cachePurchase.node = prevHead;
                if (!unbounded) {
                    BackpressureUtils.produced(cachePurchase, emitted);
                }
            }
            synchronized (cachePurchase) {
                if (!cachePurchase.missed) {
                    cachePurchase.emitting = false;
                    return;
                }
                cachePurchase.missed = false;
            }
        }
    }
}
