/*
 * Shares one CallbackObserver, kept in an AtomicReference, between connect, disconnect and the
 * CallbackSource that serves subscribers. connect reuses the stored observer while it is not
 * disposed, otherwise builds a fresh one from the supplier and installs it by compare-and-set; the
 * first connect on an observer also subscribes it to upstream. disconnect clears the reference
 * once that observer is disposed.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class CachedObservable
extends Observable {
    public static final BufferProvider EMPTY_FACTORY = new BufferProvider(0);
    public final CallbackSource source;
    public final Flowables upstream;
    public final AtomicReference current;
    public final Scheduler supplier;

    public CachedObservable(CallbackSource callbackSource, Flowables flowables, AtomicReference atomicReference, Scheduler scheduler) {
        this.source = callbackSource;
        this.upstream = flowables;
        this.current = atomicReference;
        this.supplier = scheduler;
    }

    public static CachedObservable create(Flowables flowables, Scheduler scheduler) {
        // The same reference goes to the CallbackSource and to this object, so subscribers and
        // connect see the same observer.
        AtomicReference atomicReference = new AtomicReference<>();
        CallbackSource callbackSource = new CallbackSource(atomicReference, scheduler);
        return new CachedObservable(callbackSource, flowables, atomicReference, scheduler);
    }

    @Override
    public final void connect(Consumer2 consumer2) {
        CallbackObserver callbackObserver;
        retry: while (true) {
            AtomicReference atomicReference = this.current;
            callbackObserver = (CallbackObserver) atomicReference.get();
            if (callbackObserver != null && !callbackObserver.isDisposed()) {
                break;
            }
            ResultCallback2 resultCallback;
            try {
                resultCallback = (ResultCallback2) this.supplier.get();
            }
            catch (Throwable throwable) {
                ErrorReporter.throwIfFatal(throwable);
                throw ObjectHelper.wrapOrThrow(throwable);
            }
            CallbackObserver freshObserver = new CallbackObserver(resultCallback, atomicReference);
            do {
                // If another thread replaced the stored observer, the do-while ends and the outer
                // loop re-reads it, possibly reusing that thread's live observer instead of this
                // fresh one.
                if (atomicReference.compareAndSet(callbackObserver, freshObserver)) {
                    callbackObserver = freshObserver;
                    break retry;
                }
            } while (atomicReference.get() == callbackObserver);
        }
        AtomicBoolean connectRequested = callbackObserver.connectRequested;
        // Only the first caller to flip the flag subscribes upstream
        boolean doConnect = !connectRequested.get() && connectRequested.compareAndSet(false, true);
        try {
            consumer2.accept(callbackObserver);
        }
        catch (Throwable throwable) {
            ErrorReporter.throwIfFatal(throwable);
            // If the consumer fails, the flag is lowered again so a later connect can still
            // subscribe upstream.
            if (doConnect) {
                connectRequested.compareAndSet(true, false);
            }
            ErrorReporter.throwIfFatal(throwable);
            throw ObjectHelper.wrapOrThrow(throwable);
        }
        if (doConnect) {
            // Upstream is subscribed only after the consumer has accepted the observer.
            this.upstream.subscribe(callbackObserver);
        }
    }

    @Override
    public final void disconnect() {
        AtomicReference atomicReference = this.current;
        CallbackObserver callbackObserver = (CallbackObserver) atomicReference.get();
        // A live observer is left in place; only a disposed one is cleared, and the loop stops if
        // another thread already swapped it.
        if (callbackObserver != null && callbackObserver.isDisposed()) {
            while (!atomicReference.compareAndSet(callbackObserver, null) && atomicReference.get() == callbackObserver) {
            }
        }
    }

    @Override
    public final void subscribeActual(EventObserver eventObserver) {
        this.source.subscribe(eventObserver);
    }
}
