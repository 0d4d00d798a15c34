/*
 * Maps each upstream item to an inner publisher and runs those publishers one after another,
 * relaying their values to a single downstream. drain is the serialized loop: wip counts drain
 * requests so only one thread runs it, and it takes the next queued item only while no inner
 * source is active. Failures in the queue, the mapper or a scalar read cancel upstream, are added
 * to the shared error container and terminate downstream. Values and errors reach downstream
 * through the emission serializer with that same container. Downstream requests go to the inner
 * subscriber, and upstream is refilled by the prefetch count kept in drain.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

public final class FlatMapSubscriber extends BaseFlatMapSubscriber
{
    public final Subscriber downstream;
    /**
     * Zero means no drain loop is running; any other value counts requests that the running loop
     * has yet to handle.
     */
    public final AtomicInteger wip;

    public FlatMapSubscriber(Subscriber downstream, Mapper mapper, int prefetch)
    {
        super(mapper, prefetch);
        this.downstream = downstream;
        wip = new AtomicInteger();
    }

    @Override
    public final void emit(Object obj)
    {
        EmissionSerializer.emitNext(downstream, obj, this, errors);
    }

    @Override
    public final void handleError(Throwable throwable)
    {
        // handleError stops upstream before reporting, while onError stops the inner subscriber;
        // both report through the same container.
        upstream.cancel();
        EmissionSerializer.emitError(downstream, throwable, this, errors);
    }

    @Override
    public final void subscribeDownstream()
    {
        downstream.onSubscribe(this);
    }

    @Override
    public final void cancel()
    {
        // The cancelled flag makes repeat calls do nothing.
        if (!cancelled)
        {
            cancelled = true;
            inner.cancel();
            upstream.cancel();
            errors.tryTerminateAndReport();
        }
    }

    @Override
    public final void drain()
    {
        // only the caller that moves wip from zero runs the loop
        if (wip.getAndIncrement() != 0)
        {
            return;
        }
        // Leaving on cancel skips the wip decrement, so wip stays above zero and every later drain
        // call returns at once.
        while (!cancelled)
        {
            if (!active)
            {
                // done is read before polling, so an item queued just before done was set is still
                // seen before completion is signalled.
                boolean done = this.done;
                Object obj;
                try
                {
                    obj = queue.poll();
                }
                catch (Throwable error)
                {
                    ErrorReporter.throwIfFatal(error);
                    upstream.cancel();
                    errors.tryAddError(error);
                    errors.tryTerminateConsumer(downstream);
                    return;
                }
                boolean empty = obj == null;
                // Completion needs both a finished upstream and an empty queue, and it is reached
                // only when no inner source is active.
                if (done && empty)
                {
                    downstream.onComplete();
                    return;
                }
                if (!empty)
                {
                    Observable3 observable3;
                    try
                    {
                        Object mapped = mapper.apply(obj);
                        Objects.requireNonNull(mapped, "The mapper returned a null Publisher");
                        observable3 = (Observable3)mapped;
                    }
                    catch (Throwable error)
                    {
                        ErrorReporter.throwIfFatal(error);
                        upstream.cancel();
                        errors.tryAddError(error);
                        errors.tryTerminateConsumer(downstream);
                        return;
                    }
                    // Unless sourceMode is 1, consumed items are counted and another batch is
                    // requested when a full batch is reached; with prefetch 4, the fourth item
                    // resets consumed to 0 and requests 4.
                    if (sourceMode != 1)
                    {
                        int nextConsumed = consumed + 1;
                        if (nextConsumed == prefetch)
                        {
                            consumed = 0;
                            upstream.request(nextConsumed);
                        } else
                        {
                            consumed = nextConsumed;
                        }
                    }
                    // A scalar source is read directly instead of being subscribed to.
                    if (observable3 instanceof ScalarSource)
                    {
                        ScalarSource scalar = (ScalarSource)observable3;
                        Object value;
                        try
                        {
                            value = scalar.get();
                        }
                        catch (Throwable error)
                        {
                            ErrorReporter.throwIfFatal(error);
                            upstream.cancel();
                            errors.tryAddError(error);
                            errors.tryTerminateConsumer(downstream);
                            return;
                        }
                        // A null value is skipped, and the loop polls the next queued item without
                        // going through the wip decrement.
                        if (value == null)
                        {
                            continue;
                        }
                        // With unbounded inner demand the value goes straight downstream, and a
                        // false result from emitNext ends the loop; otherwise it is wrapped so the
                        // inner subscriber follows downstream requests.
                        if (inner.unbounded)
                        {
                            if (!EmissionSerializer.emitNext(downstream, value, this, errors))
                            {
                                return;
                            }
                            continue;
                        }
                        // active is set before subscribing because the inner source may signal
                        // synchronously during subscribe.
                        active = true;
                        inner.setSubscription(new ScalarSubscription(value, inner));
                    } else
                    {
                        active = true;
                        observable3.subscribe(inner);
                    }
                }
            }
            // Drain requests made while the loop ran keep wip above zero and send it round again;
            // it stops only when the count returns to zero.
            if (wip.decrementAndGet() == 0)
            {
                return;
            }
        }
    }

    @Override
    public final void onError(Throwable throwable)
    {
        inner.cancel();
        EmissionSerializer.emitError(downstream, throwable, this, errors);
    }

    @Override
    public final void request(long n)
    {
        inner.request(n);
    }

}
