/*
 * ObjectPool whose pop and addIfAbsent each run under one shared lock, so calls to these two
 * methods from different threads never overlap.
 */
package unnamed;

public final class SynchronizedPool extends ObjectPool {
    public final Object lock = new Object();

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override // unnamed.ObjectPool
    public final Object pop() {
        Object item;
        synchronized (this.lock) {
            item = super.pop();
        }
        return item;
    }

    @Override // unnamed.ObjectPool
    public final boolean addIfAbsent(Object object) {
        boolean added;
        synchronized (this.lock) {
            added = super.addIfAbsent(object);
        }
        return added;
    }
}
