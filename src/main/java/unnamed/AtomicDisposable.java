package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Disposable that removes itself from its SubscriptionPool once, on the first dispose.
 */
public final class AtomicDisposable extends AtomicBoolean implements Disposable {
	public final SingleObserver observer;
	public final SubscriptionPool pool;
	
	public AtomicDisposable(SingleObserver observer, SubscriptionPool pool) {
		this.observer = observer;
		this.pool = pool;
	}
	
	@Override
	public void dispose() {
		// compareAndSet makes repeated or concurrent dispose calls remove this entry from the pool
		// only once.
		if (compareAndSet(false, true)) {
			pool.remove(this);
		}
	}
	
	@Override
	public boolean isDisposed() {
		// This becomes true as soon as the flag is set, before pool.remove returns.
		return get();
	}
}
