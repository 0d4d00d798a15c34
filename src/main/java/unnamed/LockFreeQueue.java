/*
 * Lock-free queue of Runnables built as a chain of QueueNode segments. The volatile field is read
 * and replaced only through Unsafe at stateOffset, so it always names the current node. enqueue,
 * take and release each work on that node. When the node reports that it cannot serve the call,
 * the method moves the head to node.next() with compare-and-swap and tries again. size reads the
 * head and tail indices packed into the current node's state word.
 */
package unnamed;

public class LockFreeQueue {
    private volatile Object _cur$volatile;
    public static final long stateOffset;
    static {
        try {
            // The field offset is resolved once at class load. A reflection failure is rethrown
            // unchecked, so the class fails to initialize.
            stateOffset = UnsafeAccess.UNSAFE.objectFieldOffset(LockFreeQueue.class.getDeclaredField("_cur$volatile"));
        }
        catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public LockFreeQueue() {
        this._cur$volatile = new QueueNode(8, false);
    }

    public final boolean enqueue(Runnable value) {
        while (true) {
            QueueNode queue = (QueueNode)UnsafeAccess.UNSAFE.getObjectVolatile(this, LockFreeQueue.stateOffset);
            int e = queue.offer(value);
            // offer returns 0 when the value was added, which returns true, and 2, which returns
            // false. It returns 1 when the node is full, which falls through to the advance step.
            // Any other result retries on the same head.
            if (e == 0) return true;
            else if (e != 1) {
                if (e != 2) continue;
                else return false;
            }
            // the current node takes no more values; move on to its successor
            QueueNode n = queue.next();
            // The swap is retried until it succeeds or another thread has already moved the head
            // off this node. Either way, the outer loop then rereads the head.
            while (!UnsafeAccess.UNSAFE.compareAndSwapObject(this, LockFreeQueue.stateOffset, queue, n) &&
                    UnsafeAccess.UNSAFE.getObjectVolatile(this, LockFreeQueue.stateOffset) == queue);
        }
    }


    /**
     * Keeps advancing to successor nodes until the head node is closed (or was already closed).
     */
    public final void release() {
        while (true) {
            QueueNode state = (QueueNode)UnsafeAccess.UNSAFE.getObjectVolatile(this, LockFreeQueue.stateOffset);
            // close() returning true ends the loop. A false result moves the head to the next
            // node, and that node is then closed.
            if (state.close()) {
                return;
            } else {
                QueueNode n = state.next();
                while (!UnsafeAccess.UNSAFE.compareAndSwapObject(this, LockFreeQueue.stateOffset, state, n) &&
                        UnsafeAccess.UNSAFE.getObjectVolatile(this, LockFreeQueue.stateOffset) == state);
            }
        }
    }

    public final int size() {
        QueueNode q = (QueueNode)UnsafeAccess.UNSAFE.getObjectVolatile(this, LockFreeQueue.stateOffset);
        // Example: a tail of 7 and a head of 3 give 4. With a tail of 2 and a head of 0x3ffffffe,
        // the masked difference is still 4.
        long state = UnsafeAccess.UNSAFE.getLongVolatile(q, QueueNode.STATE_OFFSET);
        // tail index (bits 30..59) minus head index (bits 0..29), masked to 30 bits
        return 0x3fffffff & (int) ((state & 0xfffffffc0000000L) >> 30) - (int) (0x3fffffffL & state);
    }

    public final Object take() {
        while (true) {
            QueueNode queue = (QueueNode)UnsafeAccess.UNSAFE.getObjectVolatile(this, LockFreeQueue.stateOffset);
            Object value = queue.poll();

            // EMPTY is a sentinel that means this node has nothing to give. take advances and
            // loops, so it only ever returns a real element.
            if (value != QueueNode.EMPTY) {
                return value;
            } else {
                QueueNode next = queue.next();
                while (!UnsafeAccess.UNSAFE.compareAndSwapObject(this, LockFreeQueue.stateOffset, queue, next) &&
                        UnsafeAccess.UNSAFE.getObjectVolatile(this, LockFreeQueue.stateOffset) == queue);
            }
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so no throws clause is needed. The
        // return type lets callers write throw rethrow(...) to satisfy definite assignment.
        throw (T) thrown;
    }
}
