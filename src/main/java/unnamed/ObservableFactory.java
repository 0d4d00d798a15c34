/*
 * Wraps a source stream with one operator picked by kind, giving arg to it. Kind 0 takes a
 * consumer, 1 an action, 2 a retry condition, 3 a stop condition and 4 a function. Any other value
 * collects items into a collection from a supplier. Kinds 2 and 3 hand the observer a
 * DisposableSlot before the first subscription.
 */
package unnamed;

import java.util.Collection;

public final class ObservableFactory extends SourcedStream {
    public final int kind;
    public final Object arg;

    public ObservableFactory(ObservableStream source, Object arg, int kind) {
        super(source);
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final void subscribeActual(StreamObserver observer) {
        int i = this.kind;
        StreamSource source = this.source;
        Object arg = this.arg;
        switch (i) {
            case 0:
                source.subscribe(new ConsumerObserver(observer, (Consumer2) arg, 0));
                return;
            case 1:
                source.subscribe(new ActionObserver(observer, (StreamAction) arg));
                return;
            case 2:
                DisposableSlot retrySlot = new DisposableSlot(2);
                observer.onSubscribe(retrySlot);
                ResubscribeObserver resubscribeObserver = new ResubscribeObserver(observer, (RetryCondition) arg, retrySlot, source);
                // Only the caller that raises the counter from 0 runs the loop. Each pass
                // subtracts the count it saw, and a nonzero result means more increments came in
                // during subscribe, so the loop subscribes again instead of recursing.
                if (resubscribeObserver.getAndIncrement() == 0) {
                    int missed = 1;
                    do {
                        resubscribeObserver.source.subscribe(resubscribeObserver);
                        missed = resubscribeObserver.addAndGet(-missed);
                    } while (missed != 0);
                    return;
                }
                return;
            case 3:
                DisposableSlot repeatSlot = new DisposableSlot(2);
                observer.onSubscribe(repeatSlot);
                new RepeatingObserver(observer, (StopCondition) arg, repeatSlot, source).subscribeNext();
                return;
            case 4:
                source.subscribe(new FunctionObserver(observer, (StreamFunction) arg));
                return;
            default:
                Collection collection;
                try {
                    Object supplied = ((ValueSupplier) arg).get();
                    // A failing or null-returning supplier errors the observer at once, and the
                    // source is never subscribed.
                    if (supplied == null) {
                        throw ErrorChecks.nullError("The collectionSupplier returned a null Collection.");
                    }
                    CheckPolicy checkPolicy = ErrorChecks.DEFAULT;
                    collection = (Collection) supplied;
                } catch (Throwable th) {
                    ErrorReporter.check(th);
                    NoOpDisposable.error(th, observer);
                    return;
                }
                source.subscribe(new CollectingObserver(3, observer, collection));
                return;
        }
    }
}
