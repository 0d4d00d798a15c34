/*
 * Replays stored events to each observer. onNext, onError and onComplete write to an ItemStore
 * buffer and then pass each current subscription to the buffer's addAll. The subscriber list is an
 * immutable array that is swapped atomically in an AtomicReference. A terminal event replaces the
 * list with TERMINATED, so observers that subscribe afterwards skip registration and only get the
 * addAll call.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ReplaySubject extends AbstractStateHolder {
    /**
     * EMPTY_SUBSCRIPTIONS and TERMINATED are both empty arrays and are told apart by identity.
     */
    public static final ReplaySubscription[] EMPTY_SUBSCRIPTIONS = new ReplaySubscription[0];
    public static final ReplaySubscription[] TERMINATED = new ReplaySubscription[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];
    public boolean done;
    public final ItemStore buffer;
    public final AtomicReference subscribers;

    public ReplaySubject(ItemStore replayBuffer) {
        this.buffer = replayBuffer;
        this.subscribers = new AtomicReference(EMPTY_SUBSCRIPTIONS);
    }

    /**
     * Removal is copy-on-write: it builds a new array without rs and installs it by compareAndSet,
     * and if the list changed in the meantime the outer loop reads it again. When rs is absent, or
     * the list is empty or terminated, nothing happens. Example: [x, rs, y] has j 1 and becomes
     * [x, y].
     */
    public final void remove(ReplaySubscription rs) {
        while (true) {
            ReplaySubscription[] a = (ReplaySubscription[]) this.subscribers.get();
            if (a != TERMINATED && a != EMPTY_SUBSCRIPTIONS) {
                int n = a.length;
                int j = -1;
                for (int i = 0; i < n; i++) {
                    if (a[i] == rs) {
                        j = i;
                        break;
                    }
                }
                if (j >= 0) {
                    ReplaySubscription[] b;
                    if (n == 1) {
                        b = EMPTY_SUBSCRIPTIONS;
                    } else {
                        b = new ReplaySubscription[(n - 1)];
                        System.arraycopy(a, 0, b, 0, j);
                        System.arraycopy(a, j + 1, b, j, (n - j) - 1);
                    }
                    do {
                        if (this.subscribers.compareAndSet(a, b)) {
                            return;
                        }
                    } while (this.subscribers.get() == a);
                    continue;
                } else {
                    return;
                }
            }
            return;
        }
    }

    @Override
    public final void onComplete() {
        if (!this.done) {
            this.done = true;
            Object o = NotificationLite.complete();
            ItemStore b = this.buffer;
            b.remove(o);
            b.compareAndSet(null, o);
            // getAndSet both closes the list to new subscribers and returns the last live ones,
            // each of which gets one final addAll after the terminal item is stored.
            for (ReplaySubscription rs : (ReplaySubscription[]) this.subscribers.getAndSet(TERMINATED)) {
                b.addAll(rs);
            }
        }
    }

    @Override
    public final void onError(Throwable t) {
        ObjectHelper.requireNonNull(t, "onError called with a null Throwable.");
        // A second terminal signal is not dropped silently, because its error goes to
        // RxErrorHandler.
        if (this.done) {
            RxErrorHandler.onError(t);
            return;
        }
        this.done = true;
        Object o = NotificationLite.error(t);
        ItemStore b = this.buffer;
        b.remove(o);
        b.compareAndSet(null, o);
        for (ReplaySubscription rs : (ReplaySubscription[]) this.subscribers.getAndSet(TERMINATED)) {
            b.addAll(rs);
        }
    }

    @Override
    public final void onNext(Object t) {
        ObjectHelper.requireNonNull(t, "onNext called with a null value.");
        // Values after a terminal event are ignored. Before one, each value is stored first and
        // only then offered to the current subscribers.
        if (!this.done) {
            ItemStore b = this.buffer;
            b.add(t);
            for (ReplaySubscription rs : (ReplaySubscription[]) this.subscribers.get()) {
                b.addAll(rs);
            }
        }
    }

    @Override
    public final void onSubscribe(Disposable serial) {
        // An upstream arriving after termination is disposed at once, and otherwise it is left
        // untouched.
        if (this.done) {
            serial.dispose();
        }
    }

    @Override
    public final void subscribeActual(Observer2 observer) {
        ReplaySubscription rs = new ReplaySubscription(observer, this);
        // onSubscribe is called before registration so the observer can cancel early. A cancel
        // that lands between registration and the check below is undone by remove.
        observer.onSubscribe(rs);
        AtomicReference atomicReference = this.subscribers;
        while (true) {
            ReplaySubscription[] ra = (ReplaySubscription[]) atomicReference.get();
            if (ra == TERMINATED) {
                break;
            }
            int n = ra.length;
            ReplaySubscription[] b = new ReplaySubscription[(n + 1)];
            System.arraycopy(ra, 0, b, 0, n);
            b[n] = rs;
            do {
                if (atomicReference.compareAndSet(ra, b)) {
                    if (rs.cancelled) {
                        remove(rs);
                        return;
                    }
                    this.buffer.addAll(rs);
                    return;
                }
            } while (atomicReference.get() == ra);
        }
        // Reached only when the list is TERMINATED, so the observer is not registered and just
        // gets the buffer's addAll.
        this.buffer.addAll(rs);
    }
}
