/*
 * Single built over a Flowables source. Subscribing wraps the observer in an ElementAtSubscriber
 * with the delay, and fusion returns an ElementAtFlowable with the same delay, a null default and
 * false.
 */
package unnamed;

public final class TimedFlowable extends SingleSource implements FlowableFusable {

	public final Flowables source;
	public final long delay;

	public TimedFlowable(
			final Flowables source,
			final long delay
	) {
		this.source = source;
		this.delay = delay;
	}

	@Override
	public final Flowables fuseToFlowable() {
		return new ElementAtFlowable(this.source, this.delay, null, false);
	}

	@Override
	public final void subscribeActual(
			final CompletableObserver cs
	) {
		this.source.subscribe(new ElementAtSubscriber(cs, this.delay));
	}
}
