/*
 * Wraps a Flowable so that each subscription runs through its own TimedBufferSubscriber. The
 * timeout, time unit, scheduler, buffer size and flag are fixed at construction and passed along
 * unchanged.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class TimedBufferObservable extends AbstractFlowableWithUpstream {
    public final int bufferSize;
    public final boolean flag;
    public final Scheduler scheduler;
    public final long timeout;
    public final TimeUnit timeUnit;

    public TimedBufferObservable(Flowable flowables, long timeout, TimeUnit timeUnit, Scheduler scheduler,
                                 int bufferSize, boolean flag) {
        super(flowables);
        this.timeout = timeout;
        this.timeUnit = timeUnit;
        this.scheduler = scheduler;
        this.bufferSize = bufferSize;
        this.flag = flag;
    }

    @Override
    public final void subscribeActual(Subscriber downstreamSubscriber) {
        // The downstream must be a FlowableSubscriber, or this cast throws ClassCastException. A
        // new subscriber per call means no buffer state is shared between subscriptions.
        TimedBufferSubscriber subscriber = new TimedBufferSubscriber((FlowableSubscriber) downstreamSubscriber, this.timeout, this.timeUnit, this.scheduler, this.bufferSize, this.flag);
        // The wrapper subscribes to the upstream; the downstream hears from it only through the
        // TimedBufferSubscriber.
        this.source.subscribe(subscriber);

    }
}
