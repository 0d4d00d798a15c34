/*
 * Subscribes to a stream with caller-supplied callbacks for subscription, each item, error and
 * completion, and requests items in batches. The instance is itself the AtomicReference holding
 * the upstream Subscription. FutureHelper.setOnce stores it in onSubscribe, and onError,
 * onComplete, dispose and cancel replace it with FutureHelper.CANCELLED, after which isDisposed is
 * true and onNext ignores items. A failure inside the onSubscribe or onNext callback cancels
 * upstream and is routed to onError.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class BoundedSubscriber extends AtomicReference<Subscription> implements BasicObserver, Subscription, Disposable
{
    /**
     * Items received since the last request; it goes back to zero each time it reaches limit.
     */
    public int produced;

    public final Consumer2 onNextAction;
    public final Consumer2 onErrorAction;
    public final Action onCompleteAction;
    public final SubscriptionConsumer onSubscribeAction;
    public final int limit;

    public BoundedSubscriber(Consumer2 onNextAction, Consumer2 onErrorAction, Action onCompleteAction, SubscriptionConsumer onSubscribeAction, int n)
    {
        this.onNextAction = onNextAction;
        this.onErrorAction = onErrorAction;
        this.onCompleteAction = onCompleteAction;
        this.onSubscribeAction = onSubscribeAction;
        // limit is three quarters of n, rounded up: for n = 128, n >> 2 is 32, so limit is 96 and
        // 96 more items are requested after every 96 received.
        this.limit = n - (n >> 2);
    }

    @Override
    public final void onSubscribe(Subscription subscription)
    {
        // setOnce succeeds only for the first subscription, and the callback runs only in that
        // case.
        if (FutureHelper.setOnce(this, subscription))
        {
            try
            {
                onSubscribeAction.accept(this);
            }
            catch (Throwable t)
            {
                ErrorReporter.throwIfFatal(t);
                // The reference still holds the live subscription here, so it is cancelled
                // directly before onError marks this subscriber as cancelled.
                subscription.cancel();
                onError(t);
            }
        }
    }

    @Override
    public final void onNext(Object t)
    {
        if (!this.isDisposed())
        {
            try
            {
                onNextAction.accept(t);

                ++produced;
                // request the next batch once a full batch has been consumed
                if (produced == limit)
                {
                    produced = 0;
                    get().request(limit);
                }
            }
            catch (Throwable ex)
            {
                ErrorReporter.throwIfFatal(ex);
                get().cancel();
                onError(ex);
            }
        }
    }

    @Override
    public final void onError(Throwable ex)
    {
        Object localObject = get();
        FutureHelper localSubscriptionHelper = FutureHelper.CANCELLED;
        if (localObject != localSubscriptionHelper)
        {
            // Marking cancelled before running the callback means a later onError goes to
            // RxErrorHandler instead of reaching onErrorAction a second time.
            lazySet(localSubscriptionHelper);
            try
            {
                onErrorAction.accept(ex);
            }
            catch (Throwable exc)
            {
                ErrorReporter.throwIfFatal(exc);
                // Reports the stream error and the callback's own failure together.
                RxErrorHandler.onError(new CompositeException(ex, exc));
            }
        }
        else
        {
            // Already terminated or cancelled, so the error can only go to the global handler.
            RxErrorHandler.onError(ex);
        }
    }

    @Override
    public final void onComplete()
    {
        Object localObject = get();
        FutureHelper localSubscriptionHelper = FutureHelper.CANCELLED;
        if (localObject != localSubscriptionHelper)
        {
            lazySet(localSubscriptionHelper);
            try
            {
                onCompleteAction.run();
            }
            catch (Throwable e) {
                ErrorReporter.throwIfFatal(e);
                RxErrorHandler.onError(e);
            }
        }
    }

    @Override
    public final void dispose()
    {
        FutureHelper.cancel(this);
    }

    @Override
    public final boolean isDisposed()
    {
        return get() == FutureHelper.CANCELLED;
    }

    @Override
    public final void cancel()
    {
        FutureHelper.cancel(this);
    }

    @Override
    public final void request(long n)
    {
        get().request(n);
    }
}
