/*
 * Read lock of a CycleCheckedReadWriteLock that reports each acquisition attempt and release to a
 * Guava CycleDetectingLockFactory. Every acquiring method announces the lock to the factory before
 * taking it, then reports the state change in a finally block. The factory's view of held locks is
 * therefore refreshed whether the attempt succeeds, times out, returns false or throws.
 */
package unnamed;

import com.google.common.util.concurrent.CycleDetectingLockFactory;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class CycleDetectingReadLock extends ReentrantReadWriteLock.ReadLock {
    public final CycleDetectingLockFactory factory;
    public final CycleCheckedReadWriteLock lockToken;

    public CycleDetectingReadLock(CycleDetectingLockFactory factory, CycleCheckedReadWriteLock lock) {
        super(lock);
        this.factory = factory;
        this.lockToken = lock;
    }

    @Override
    public final void lock() {
        // Reporting before super.lock lets the factory check the acquisition order before the
        // thread can block.
        this.factory.aboutToAcquire(this.lockToken);
        try {
            super.lock();
        } finally {
            CycleDetectingLockFactory.lockStateChanged(this.lockToken);
        }
    }

    @Override
    public final void lockInterruptibly() throws InterruptedException {
        this.factory.aboutToAcquire(this.lockToken);
        try {
            super.lockInterruptibly();
        } finally {
            CycleDetectingLockFactory.lockStateChanged(this.lockToken);
        }
    }

    @Override
    public final boolean tryLock() {
        this.factory.aboutToAcquire(this.lockToken);
        try {
            return super.tryLock();
        } finally {
            CycleDetectingLockFactory.lockStateChanged(this.lockToken);
        }
    }

    @Override
    public final boolean tryLock(long timeout, TimeUnit timeUnit) throws InterruptedException {
        this.factory.aboutToAcquire(this.lockToken);
        try {
            return super.tryLock(timeout, timeUnit);
        } finally {
            CycleDetectingLockFactory.lockStateChanged(this.lockToken);
        }
    }

    @Override
    public final void unlock() {
        // Releasing never calls aboutToAcquire; only the state change is reported, even if
        // super.unlock throws.
        CycleCheckedReadWriteLock lock = this.lockToken;
        try {
            super.unlock();
        } finally {
            CycleDetectingLockFactory.lockStateChanged(lock);
        }
    }
}
