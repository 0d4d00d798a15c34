/*
 * Folds each incoming item into one value held in the AtomicReference read from g, with the policy
 * chosen by mode. Mode 0 keeps only the newest item and passes the item it replaces to an optional
 * consumer. Any other mode combines the held value and the new item with a two-argument function.
 * Both paths end by calling b(). If a callback throws, b is cancelled and the error is reported.
 */
package unnamed;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class ActionSubscriber extends a0 {
    public final int mode;
    public final Object function;

    public ActionSubscriber(final ea2 downstream, final Object function, final int mode) {
        super(downstream);
        this.mode = mode;
        this.function = function;
    }

    @Override
    public final void onNext(final Object o) {
        final int mode = this.mode;
        final Object function = this.function;
        final AtomicReference g = this.g;
        switch (mode) {
            default: {
                Object andSet;
                // Reads first and swaps out only when a value is present, so an empty holder
                // simply takes the item. With a summing function: held 3, item 4 stores 7; held
                // nothing, item 4 stores 4.
                if ((andSet = g.get()) != null) {
                    andSet = g.getAndSet(null);
                }
                if (andSet == null) {
                    g.lazySet(o);
                }
                else {
                    try {
                        final Object apply = ((ay) function).apply(andSet, o);
                        // A null result is rejected here, and the resulting exception takes the
                        // catch path below, so null is never stored.
                        Objects.requireNonNull(apply, "The reducer returned a null value");
                        g.lazySet(apply);
                    }
                    catch (Throwable t) {
                        pd7.a(t);
                        this.b.cancel();
                        this.onError(t);
                        return;
                    }
                }
                this.b();
                return;
            }
            case 0: {
                // The new item is swapped in before the consumer runs, so the consumer gets the
                // replaced value: held x, item y leaves y held and passes x. Nothing is passed for
                // the first item or when there is no consumer.
                final Object getAndSet = g.getAndSet(o);
                if (function != null && getAndSet != null) {
                    try {
                        ((ct0)function).accept(getAndSet);
                    }
                    catch (Throwable t2) {
                        pd7.a(t2);
                        this.b.cancel();
                        this.a.onError(t2);
                    }
                }
                this.b();
                return;
            }
        }
    }
}
