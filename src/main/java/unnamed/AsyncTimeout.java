/*
 * Deadline watchdog queue shared by all instances. h() enters a timeout into a static singly
 * linked list and i() removes it again, so the calls must alternate. The list starts at a sentinel
 * head, is kept in order of remaining time, and is guarded by one ReentrantLock and its Condition.
 * The first enter creates the sentinel and starts a daemon watchdog thread. i() reports whether an
 * entered timeout had already been taken off the list.
 */
package unnamed;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class AsyncTimeout extends Timeout
{
    public static AsyncTimeout head;
    /**
     * 60 s, i.e. 60,000,000,000 ns in idleTimeoutNanos.
     */
    public static final long idleTimeoutMillis;
    public static final long idleTimeoutNanos;
    public static final ReentrantLock lock;
    public static final Condition condition;
    public boolean inQueue;
    public AsyncTimeout next;
    public long timeoutAt;

    static
    {
        lock = new ReentrantLock();
        condition = lock.newCondition();
        idleTimeoutMillis = 60000L;
        idleTimeoutNanos = idleTimeoutMillis * 1000000L;
    }

    public final void h()
    {
        final long timeout = this.timeoutNanos;
        final boolean hasDeadline = this.hasDeadline;
        // With neither a timeout nor a deadline there is nothing to watch, so the node is not
        // enqueued and inQueue stays false.
        if (timeout == 0L) {
            if (!hasDeadline) {
                return;
            }
        }
        final ReentrantLock lock = AsyncTimeout.lock;
        lock.lock();
        try
        {
            if (this.inQueue) {
                throw new IllegalStateException("Unbalanced enter/exit");
            }
            this.inQueue = true;
            // The sentinel has no timing of its own; it only marks the front, and the watchdog
            // thread is started once with it.
            if (AsyncTimeout.head == null) {
                AsyncTimeout.head = new AsyncTimeout();
                final PriorityWorkerThread priorityWorkerThread = new PriorityWorkerThread("Okio Watchdog");
                priorityWorkerThread.setDaemon(true);
                priorityWorkerThread.start();
            }
            final long nanoTime = System.nanoTime();
            long timeoutAt;
            if (timeout != 0L && hasDeadline) {
                // Takes whichever fires first, e.g. timeout 5 s with the deadline 3 s away fires
                // at now + 3 s.
                timeoutAt = Math.min(timeout, this.deadlineNanoTime() - nanoTime) + nanoTime;
            }
            else if (timeout != 0L) {
                timeoutAt = timeout + nanoTime;
            }
            else {
                if (!hasDeadline) {
                    // Unreachable, since the early return already covers the case with no timeout
                    // and no deadline.
                    throw new AssertionError();
                }
                timeoutAt = this.deadlineNanoTime();
            }
            this.timeoutAt = timeoutAt;
            // Differences from one common now are compared instead of absolute timeoutAt values
            // because System.nanoTime may wrap.
            final long remaining = this.timeoutAt - nanoTime;
            // the queue stays sorted by the time left until each timeout fires
            AsyncTimeout node = AsyncTimeout.head;
            AsyncTimeout successor;
            while (true) {
                final AsyncTimeout candidate = node.next;
                if (candidate == null) {
                    successor = null;
                    break;
                }
                // Strict less-than places a new node after existing ones with the same remaining
                // time.
                if (remaining < candidate.timeoutAt - nanoTime) {
                    successor = candidate;
                    break;
                }
                node = candidate;
            }
            this.next = successor;
            node.next = this;
            // Only an insertion at the front changes which timeout is due first, so only then is
            // the waiting watchdog signalled.
            if (node == AsyncTimeout.head) {
                AsyncTimeout.condition.signal();
            }
        }
        finally {
            lock.unlock();
        }
    }

    // returns true when this timeout was no longer in the queue
    public final boolean i()
    {
        // Removal takes the same lock as insertion, so the list is never walked while another
        // thread relinks it.
        final ReentrantLock lock = AsyncTimeout.lock;
        lock.lock();
        try {
            if (!this.inQueue) {
                return false;
            }
            this.inQueue = false;
            for (AsyncTimeout asyncTimeout = AsyncTimeout.head; asyncTimeout != null; asyncTimeout = asyncTimeout.next) {
                if (asyncTimeout.next == this) {
                    asyncTimeout.next = this.next;
                    this.next = null;
                    // Found and unlinked before firing.
                    return false;
                }
            }
            // Marked as entered but absent from the list, meaning something else had already
            // unlinked it.
            return true;
        }
        finally {
            lock.unlock();
        }
    }

    /**
     * Hook for subclasses; empty here.
     */
    public void timedOut() {
    }
}
