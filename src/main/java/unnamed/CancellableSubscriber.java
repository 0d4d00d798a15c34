/*
 * Acts as a one-shot subscriber to a secondary source and reports its first signal to an owner,
 * tagged with the stored long value. The owner is a boundary subscriber in mode 0 and a timeout
 * handler in any other mode. The object itself holds the upstream subscription as its atomic
 * reference: onSubscribe sets it once, and each terminal path swaps it to the shared cancelled
 * marker before notifying the owner, so only the first of onNext, onComplete or onError reaches
 * the owner. dispose and isDisposed work on that same reference in both modes.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class CancellableSubscriber extends AtomicReference
    implements Subscriber, Disposable
{
    /**
     * Mode 0 makes target a BoundarySubscriber, and any other value makes it a TimeoutSupport; the
     * two constructors set 0 and 1.
     */
    public final int mode;
    public final Object target;
    /**
     * Handed back to the owner so it can tell which boundary or timeout fired.
     */
    public final long value;

    public CancellableSubscriber(long l, TimeoutSupport parent)
    {
        mode = 1;
        value = l;
        target = parent;
    }

    public CancellableSubscriber(BoundarySubscriber parent, long l)
    {
        mode = 0;
        target = parent;
        value = l;
    }

    @Override
    public final void dispose()
    {        
        switch(mode) {
        default:
            SubscriptionUtil.cancel(this);
            return;

        case 0:
            break;
        }        
        SubscriptionUtil.cancel(this);
        return;
    }

    @Override
    public final boolean isDisposed()
    {
        switch (mode)
        {
        case 0:
            return get() == SubscriptionUtil.CANCELLED;

        default:
            return get() == SubscriptionUtil.CANCELLED;
        }
    }

    @Override
    public final void onComplete()
    {
        switch (mode)
        {
        case 0:
            // The marker is checked and then set, so a signal arriving after this one finds
            // CANCELLED and is ignored.
            if (get() != SubscriptionUtil.CANCELLED)
            {
                lazySet(SubscriptionUtil.CANCELLED);
                ((BoundarySubscriber) target).close(this, value);
            }
            break;
         default:
            if (get() != SubscriptionUtil.CANCELLED)
            {
                lazySet(SubscriptionUtil.CANCELLED);
                ((TimeoutSupport) target).onTimeout(value);
            }
            break;
        }
    }

    @Override
    public final void onError(Throwable throwable)
    {
        switch (mode)
        {
        case 0:
            // A late error can no longer go to the owner, so it goes to the global error handler
            // instead of being dropped.
            if (get() != SubscriptionUtil.CANCELLED)
            {
                lazySet(SubscriptionUtil.CANCELLED);
                BoundarySubscriber parent = (BoundarySubscriber) target;
                // Before the error reaches the parent, the parent's own upstream is cancelled and
                // this subscriber is removed from the parent's set of subscribers.
                SubscriptionUtil.cancel(parent.upstream);
                parent.subscribers.delete(this);
                parent.onError(throwable);
                return;
            } else
            {
                RxErrorHandler.onError(throwable);
                return;
            }
            
        default:
            if (get() != SubscriptionUtil.CANCELLED)
            {
                lazySet(SubscriptionUtil.CANCELLED);
                ((TimeoutSupport) target).onTimeoutError(value, throwable);
                return;
            } else
            {
                RxErrorHandler.onError(throwable);
                return;
            }
        }
    }

    @Override
    public final void onNext(Object obj)
    {
        switch (mode)
        {
        case 0:
            // The subscription is read before the marker replaces it so it can still be cancelled;
            // one item is enough to end this subscriber.
            Subscription subscription = (Subscription)get();
            if (subscription != SubscriptionUtil.CANCELLED)
            {
                lazySet(SubscriptionUtil.CANCELLED);
                subscription.cancel();
                ((BoundarySubscriber) target).close(this, value);
            }
            break;
            
         default:
        	 subscription = (Subscription)get();
            if (subscription != SubscriptionUtil.CANCELLED)
            {
                subscription.cancel();
                lazySet(SubscriptionUtil.CANCELLED);
                ((TimeoutSupport) target).onTimeout(value);
            }
            break;
        }
    }

    @Override
    public final void onSubscribe(Subscription subscription)
    {
        switch (mode)
        {
        default:
            // Long.MAX_VALUE is the usual value for unbounded demand, so one item is never held
            // back waiting for a request.
            SubscriptionUtil.setOnce(this, subscription, 0x7fffffffffffffffL);
            break;

        case 0:
            SubscriptionUtil.setOnce(this, subscription, 0x7fffffffffffffffL);
            break;
        }
    }
}
