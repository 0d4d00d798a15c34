/*
 * Reactive stage that holds each item until it is at least timeoutMillis old, then passes it
 * downstream within the downstream's demand. onNext stamps the item with the clock and queues it,
 * and every signal runs drain. This AtomicInteger guards drain so only one caller emits, while the
 * others only raise the count. Upstream is asked for everything at once, and requested tracks
 * downstream demand.
 */
package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class TimedBufferSubscriber extends AtomicInteger implements BasicObserver, Subscription {
	public final BasicObserver downstream;
	public final long timeoutMillis;
	public final TimeUnit unit;
	public final boolean delayError;
	public final SpscQueue queue;
	public final AtomicLong requested = new AtomicLong();
	public Subscription upstream;
	public volatile boolean cancelled;

	public volatile boolean done;
	public Throwable error;

	public TimedBufferSubscriber(BasicObserver downstream, long timeoutMillis, TimeUnit unit, Clock2 clock, int capacity, boolean delayError) {
		this.downstream = downstream;
		this.timeoutMillis = timeoutMillis;
		this.unit = unit;
		this.queue = new SpscQueue(capacity);
		this.delayError = delayError;
	}

	public final void drain() {
		if (this.getAndIncrement() == 0) {
			DownstreamSubscriber actual = this.downstream;
			SpscQueue queue = this.queue;
			boolean delayError = this.delayError;
			TimeUnit unit = this.unit;
			long timeoutMillis = this.timeoutMillis;

			int i = 1;
			do {
				long actualRequested = this.requested.get();
				long missed;
				for (missed = 0L; ; ++missed) {
					boolean done = this.done;
					Long t = (Long) queue.peek();
					boolean empty = t == null;
					// The time is read in unit, so timeoutMillis is compared in that unit. For
					// example, with timeoutMillis 100 and an item stamped 1000, the item waits at
					// 1050 (1000 > 950) and can go at 1100. It leaves only when some later signal
					// runs drain.
					long now = Clock2.now(unit);
					// Nothing to emit when the queue is empty or the head item is still too recent
					boolean timeout = empty || t > now - timeoutMillis;

					if (this.cancelled) {
						this.queue.clear();
						return;
					}

					// Without delayError, a stored error ends the stream at once and discards the
					// queued items. With delayError, the error waits until no item is due, like
					// completion does.
					if (!done) {
					} else if (delayError) {
						if (timeout) {
							Throwable error = this.error;
							if (error != null) {
								actual.onError(error);
							} else {
								actual.onComplete();
							}

							return;
						}
					} else {
						Throwable error = this.error;
						if (error != null) {
							this.queue.clear();
							actual.onError(error);
							return;
						}

						if (timeout) {
							actual.onComplete();
							return;
						}
					}

					// Stops once no item is due or missed reaches the current demand; a request of
					// 2 lets at most two items out per pass.
					if (timeout || missed == actualRequested) {
						break;
					}

					// Queue holds timestamp and value pairs
					queue.poll();
					actual.onNext(queue.poll());
				}

				if (missed != 0L) {
					BackpressureUtils.produced(this.requested, missed);
				}

				// Subtracting what was seen leaves a nonzero count if more signals arrived
				// meanwhile, so the loop runs again.
				i = this.addAndGet(-i);
			} while (i != 0);
		}

	}

	@Override
	public final void cancel() {
		if (!this.cancelled) {
			this.cancelled = true;
			this.upstream.cancel();
			// If no drain is running, the queue is cleared here. Otherwise the running drain sees
			// cancelled and clears it.
			if (this.getAndIncrement() == 0) {
				this.queue.clear();
			}
		}

	}

	@Override
	public final void onComplete() {
		this.done = true;
		this.drain();
	}

	@Override
	public final void onError(Throwable error) {
		this.error = error;
		this.done = true;
		this.drain();
	}

	@Override
	public final void onNext(Object value) {
		long now = Clock2.now(unit);
		queue.offer(now, value);
		drain();
	}

	@Override
	public final void onSubscribe(Subscription upstream) {
		if (FutureHelper.validate(this.upstream, upstream)) {
			this.upstream = upstream;
			this.downstream.onSubscribe(this);
			upstream.request(Long.MAX_VALUE);
		}

	}

	@Override
	public final void request(long count) {
		if (FutureHelper.validate(count)) {
			BackpressureUtils.add(this.requested, count);
			this.drain();
		}

	}
}
