/*
 * Turns a callback result into a blocking call. The success, error and completion callbacks store
 * a value or an error and count the latch down, and blockingGet waits for the count to reach zero
 * before returning the value or throwing the error.
 */
package unnamed;

import java.util.concurrent.CountDownLatch;

public final class BlockingSingleObserver extends CountDownLatch implements SingleObserver, CompletableObserver2, CompletableObserver {
    public Object value;
    public Throwable error;
    public Disposable subscription;

    public volatile boolean disposed;

    public final Object blockingGet() {
        if (getCount() != 0) {
            try {
                await();
            } catch (InterruptedException ie) {
                // An interrupted wait marks the observer disposed and cancels the current
                // subscription, so a subscription that arrives later is cancelled at once in
                // onSubscribe.
                disposed = true;
                Disposable enumerator = subscription;
                if (enumerator != null) {
                    enumerator.dispose();
                }
                throw ObjectHelper.wrapOrThrow(ie);
            }
        }

        // An error wins over any stored value; after onComplete alone the result is null.
        Throwable ex = error;
        if (ex != null) {
            throw ObjectHelper.wrapOrThrow(ex);
        }
        return value;
    }

    public BlockingSingleObserver(int initialErrors) {
        super(initialErrors);
    }

    @Override
    public final void onComplete() {
        countDown();
    }

    @Override
    public final void onError(Throwable e) {
        error = e;
        countDown();
    }

    @Override
    public final void onSubscribe(Disposable d) {
        subscription = d;
        if (disposed) {
            d.dispose();
        }
    }

    @Override
    public final void onSuccess(Object t) {
        value = t;
        countDown();
    }
}
