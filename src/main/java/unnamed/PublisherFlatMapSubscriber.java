/*
 * Switches to a new inner publisher for each upstream item, disposing the previous inner so that
 * only the latest item's inner stays active. Upstream is requested without bound. Each item gets a
 * sequence number from produced, and the inner slot is swapped by compare-and-set. On completion
 * the current inner is asked to emit, then downstream completes. The long that this class extends
 * holds the downstream requests.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class PublisherFlatMapSubscriber extends AtomicLong
		implements BasicObserver, Subscription {
	public final AtomicReference inner = new AtomicReference<>();
	public final Function2 mapper;
	public final Observer2 downstream;
	public Subscription upstream;
	public volatile long produced;
	public boolean done;

	public PublisherFlatMapSubscriber(
			final Observer2 downstream,
			final Function2 mapper
	) {
		this.downstream = downstream;
		this.mapper = mapper;
	}

	@Override
	public final void onSubscribe(
			final Subscription s
	) {
		if (FutureHelper.validate(this.upstream, s)) {
			this.upstream = s;
			this.downstream.onSubscribe(this);
			// All items are requested at once, so upstream is never held back by downstream
			// demand.
			s.request(Long.MAX_VALUE);
		}
	}

	@Override
	public final void onNext(
			final Object t
	) {
		if (done)
			return;
		// The sequence number goes to the new inner subscriber; for example, the third item gets
		// 3.
		final long c = ++this.produced;
		final Disposable o = (Disposable) this.inner.get();
		if (o != null)
			o.dispose();

		final Publisher p;
		try {
			final var v = this.mapper.apply(t);
			Objects.requireNonNull(v, "The publisher supplied is null");
			p = (Publisher) v;
		} catch (final Throwable ex) {
			ErrorReporter.throwIfFatal(ex);
			cancel();
			downstream.onError(ex);
			return;
		}
		final PublisherInnerSubscriber inner = new PublisherInnerSubscriber(this, c, t);
		final AtomicReference a = this.inner;

		// The swap succeeds only while the slot still holds the previous inner; if another thread
		// has replaced it, the loop ends without subscribing.
		do
			if (a.compareAndSet(o, inner)) {
				p.subscribe(inner);
				break;
			}
		while (a.get() == o);

	}

	@Override
	public final void onError(
			final Throwable t
	) {
		DisposableHelper.dispose(this.inner);
		downstream.onError(t);
	}

	@Override
	public final void onComplete() {
		if (done)
			return;
		done = true;
		final var inner = this.inner;
		final Disposable o = (Disposable) inner.get();
		if (!DisposableHelper.isDisposed(o)) {
			final PublisherInnerSubscriber a = (PublisherInnerSubscriber) o;
			if (a != null) {
				a.emit();
			}
			DisposableHelper.dispose(inner);
			downstream.onComplete();
		}
	}

	@Override
	public final void request(
			final long n
	) {
		if (FutureHelper.validate(n))
			BackpressureUtils.add(this, n);

	}

	@Override
	public final void cancel() {
		upstream.cancel();
		DisposableHelper.dispose(inner);
	}
}
