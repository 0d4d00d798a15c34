/*
 * Links one downstream observer to a shared state. emit skips a value whose state index equals the
 * one already held, and it buffers values that arrive while an emission is running. After the
 * first value gets past the lock, fastPath is set, and later emits go straight to test without
 * locking. dispose sets cancelled and removes the observer from the shared state, after which
 * neither emit nor test delivers anything.
 */
package unnamed;

public final class FilteredObserver implements Disposable, ValuePredicate {

    public final DownstreamObserver downstream;

    public final BehaviorState state;

    public boolean next;

    public boolean emitting;
    public LinkedValueQueue queue;
    public boolean fastPath;
    public volatile boolean cancelled;
    public long index;

    public FilteredObserver(DownstreamObserver downstream, BehaviorState state) {
        this.downstream = downstream;
        this.state = state;
    }

    public final void emit(long stateIndex, Object value) {
        if (!this.cancelled) {
            if (!this.fastPath) {
                synchronized (this) {
                    if (!this.cancelled) {
                        // A matching index drops the value.
                        if (this.index != stateIndex) {
                            // While another emission is in progress, the value is queued in
                            // arrival order, and the queue is created on first use.
                            if (this.emitting) {
                                LinkedValueQueue pending = this.queue;
                                if (pending == null) {
                                    pending = new LinkedValueQueue(0);
                                    this.queue = pending;
                                }
                                pending.add(value);
                                return;
                            }
                            this.next = true;
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                }
                this.fastPath = true;
            }
            test(value);
        }
    }

    @Override
    public final void dispose() {
        if (!this.cancelled) {
            this.cancelled = true;
            this.state.remove(this);
        }
    }

    @Override
    public final boolean isDisposed() {
        return this.cancelled;
    }

    @Override
    public final boolean test(Object value) {
        // Returns true when delivery should stop: after cancellation, or when
        // NotificationHelper.accept says so.
        if (this.cancelled || NotificationHelper.accept(value, this.downstream)) {
            return true;
        }
        return false;
    }
}
