/*
 * Maps each upstream item to an inner source and runs these sources one at a time, so inner
 * results go downstream in upstream order. Items wait in the inherited queue. When no inner is
 * active, drain takes one item, subscribes the shared inner observer to the mapped source, and
 * later emits its value once downstream has requested room. state moves from STOP to RUN on
 * subscribe, and returns to STOP after the value held at RESULT_VALUE is emitted. The inherited
 * counter lets a single thread at a time run the drain loop. Both modes follow the same steps and
 * differ only in the inner source type.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class FlatMapSubscriber2 extends AbstractConcatMapSubscriber implements Subscription {
	public final BasicObserver downstream;
	public final Function2 mapper;
	/**
	 * One observer is reused for every inner source; its kind is 2 in single mode and 1 in any
	 * other mode.
	 */
	public final AtomicReference inner;
	public int consumed;

	public Object item;
	/**
	 * 0 means no inner is running, 1 means an inner is subscribed and pending, and 2 means item
	 * holds a value ready to emit.
	 */
	public volatile int state;
	static final int STATE_STOP = 0;
	static final int STATE_RUN = 1;
	static final int STATE_RESULT_VALUE = 2;

	public final AtomicLong requested;
	/**
	 * Number of values sent downstream. drain compares it with requested so that no more values go
	 * out than were requested.
	 */
	public long emitted;

	public final int mode;
	private static final int MODE_MAYBE = 0;
	private static final int MODE_SINGLE = 1;

	public FlatMapSubscriber2(final int prefetch, final int mode, final ErrorMode errorMode,
			final BasicObserver downstream, final Function2 mapper) {
		super(prefetch, errorMode);
		this.mode = mode;
		this.downstream = downstream;
		this.mapper = mapper;
		this.requested = new AtomicLong();
		// the single mode uses inner kind 2, every other mode uses kind 1
		this.inner = new ForwardingObserver2(this, mode == MODE_SINGLE ? 2 : 1);
	}

	@Override
	public final void start() {
		switch (mode) {
		case MODE_MAYBE -> {
			this.downstream.onSubscribe(this);
			return;
		}
		default -> {
			this.downstream.onSubscribe(this);
			return;
		}
		}
	}

	@Override
	public final void request(final long n) {
		switch (mode) {
		case MODE_MAYBE -> {
			BackpressureUtils.add(this.requested, n);
			this.drain();
			return;
		}
		default -> {
			BackpressureUtils.add(this.requested, n);
			this.drain();
			return;
		}
		}
	}

	@Override
	public final void cancelInner() {
		switch (mode) {
		case MODE_MAYBE -> {
			final var forwardingObserver = ((ForwardingObserver2) inner);
			DisposableHelper.dispose(forwardingObserver);
			return;
		}
		default -> {
			final var forwardingObserver = ((ForwardingObserver2) inner);
			DisposableHelper.dispose(forwardingObserver);
			return;
		}
		}
	}

	@Override
	public final void clearItem() {
		switch (mode) {
		case MODE_MAYBE -> this.item = null;
		default -> this.item = null;
		}
	}

	@Override
	public final void drain() {
		switch (mode) {
		case MODE_MAYBE -> {
			// A nonzero previous count means another thread is already draining; the increment
			// records an extra pass for that thread to run.
			if (this.getAndIncrement() != 0)
				return;
			int missed = 1;
			final DownstreamSubscriber downstream = this.downstream;
			final ErrorMode errorMode = this.errorMode;
			final SimpleQueue queue = this.queue;
			final DrainHelper errors = this.errors;
			final AtomicLong requested = this.requested;
			final int prefetch = this.prefetch;
			// The refill threshold is prefetch minus half of prefetch: a prefetch of 32 gives 16,
			// and a prefetch of 5 gives 3.
			final int limit = prefetch - (prefetch >> 1);
			final boolean sourceMode = this.delayErrors;
			while (true) {
				// After cancel, queued items and any held value are dropped, but the loop still
				// settles the missed count before it leaves.
				if (cancelled) {
					queue.clear();
					this.clearItem();
				} else {
					final int s = this.state;
					final boolean d;
					final Object v;
					// IMMEDIATE stops on any recorded error. BOUNDARY stops only between inners,
					// when state is STOP. Any other error mode carries on until upstream is done
					// and the queue is empty.
					if (errors.get() != null && (errorMode == ErrorMode.IMMEDIATE
							|| (errorMode == ErrorMode.BOUNDARY && s == STATE_STOP))) {
						queue.clear();
						this.clearItem();
						errors.terminate(downstream);
						return;
					}
					// A new item is taken only when no inner is active, which keeps inners running
					// one at a time and keeps results in upstream order.
					if (s == STATE_STOP) {
						d = this.done;
						try {
							v = queue.poll();
						} catch (final Throwable e) {
							ErrorReporter.throwIfFatal(e);
							this.upstream.cancel();
							errors.addError(e);
							errors.terminate(downstream);
							return;
						}
						final boolean empty = v == null;
						// Upstream is finished and nothing is left in the queue, so the downstream
						// is terminated through errors.
						if (d && empty) {
							errors.terminate(downstream);
							return;
						}
						if (!empty) {
							// When delayErrors is false, each item taken counts toward limit.
							// Reaching limit resets the count and requests limit more items; for
							// example, with a limit of 16 the 16th item triggers request(16).
							if (!sourceMode) {
								int c = this.consumed + 1;
								if (c == limit) {
									this.consumed = 0;
									this.upstream.request(limit);
								} else
									this.consumed = c;

							}

							final MaybeSource o;
							try {
								final var t = this.mapper.apply(v);
								Objects.requireNonNull(t, "The mapper returned a null MaybeSource");
								o = (MaybeSource) t;
							} catch (final Throwable exc) {
								ErrorReporter.throwIfFatal(exc);
								this.upstream.cancel();
								queue.clear();
								errors.addError(exc);
								errors.terminate(downstream);
								return;
							}
							// State is set before subscribing, so a drain pass triggered during
							// subscribe sees an active inner and does not start a second one.
							this.state = STATE_RUN;

							o.subscribe((ForwardingObserver2) this.inner);
						}
					} else if (s == STATE_RESULT_VALUE) {
						final long e = this.emitted;
						// A value is emitted only while emitted is below requested; otherwise it
						// stays in item until request raises the total.
						if (e != requested.get()) {
							final Object w = this.item;
							this.item = null;

							downstream.onNext(w);
							this.emitted = e + 1;
							this.state = STATE_STOP;
							// continue skips the missed update, so the loop checks the queue for
							// the next item straight away.
							continue;
						}
					}
				}
				// Subtracting the passes already handled leaves the number of drain calls that
				// arrived in the meantime; zero ends the loop, and any other value runs it again.
				missed = this.addAndGet(-missed);
				if (missed == 0)
					break;
			}
		}

		// Same steps as the maybe branch, except that the mapped result is cast to Flowable.
		default -> {
			if (this.getAndIncrement() != 0)
				return;
			int missed = 1;
			final DownstreamSubscriber downstream = this.downstream;
			final ErrorMode errorMode = this.errorMode;
			final SimpleQueue queue = this.queue;
			final DrainHelper errors = this.errors;
			final AtomicLong requested = this.requested;
			final int prefetch = this.prefetch;
			final int limit = prefetch - (prefetch >> 1);
			final boolean sourceMode = this.delayErrors;
			while (true) {
				if (cancelled) {
					queue.clear();
					this.clearItem();
				} else {
					final int s = this.state;
					final boolean d;
					final Object v;
					if (errors.get() != null && (errorMode == ErrorMode.IMMEDIATE
							|| (errorMode == ErrorMode.BOUNDARY && s == STATE_STOP))) {
						queue.clear();
						this.clearItem();
						errors.terminate(downstream);
						return;
					}
					if (s == STATE_STOP) {
						d = this.done;
						try {
							v = queue.poll();
						} catch (final Throwable e) {
							ErrorReporter.throwIfFatal(e);
							this.upstream.cancel();
							errors.addError(e);
							errors.terminate(downstream);
							return;
						}
						final boolean empty = v == null;
						if (d && empty) {
							errors.terminate(downstream);
							return;
						}
						if (!empty) {
							if (!sourceMode) {
								int c = this.consumed + 1;
								if (c == limit) {
									this.consumed = 0;
									this.upstream.request(limit);
								} else
									this.consumed = c;
							}

							final Flowable o;
							try {
								final var t = this.mapper.apply(v);
								Objects.requireNonNull(t, "The mapper returned a null SingleSource");
								o = (Flowable) t;
							} catch (final Throwable exc) {
								ErrorReporter.throwIfFatal(exc);
								this.upstream.cancel();
								queue.clear();
								errors.addError(exc);
								errors.terminate(downstream);
								return;
							}
							this.state = STATE_RUN;

							o.subscribe((ForwardingObserver2) this.inner);
						}
					} else if (s == STATE_RESULT_VALUE) {
						final long e = this.emitted;
						if (e != requested.get()) {
							final Object w = this.item;
							this.item = null;

							downstream.onNext(w);
							this.emitted = e + 1;
							this.state = STATE_STOP;
							continue;
						}
					}
				}
				missed = this.addAndGet(-missed);
				if (missed == 0)
					break;
			}
		}
		}
	}
}
