/*
 * Passes on only items whose key, from keySelector, can still be added to seen, so each key
 * reaches downstream at most once. Without fusion, onNext filters directly. In fused modes, onNext
 * only forwards null, and poll does the filtering while the consumer drains the queue. Completion,
 * error and clear all empty seen.
 */
package unnamed;

import java.util.Collection;
import java.util.Objects;

public final class DistinctObserver extends BasicFuseableObserver {

    public final Function2 keySelector;

    public final Collection seen;

    public DistinctObserver(BasicObserver actual, Function2 keySelector, Collection seen) {
        super( actual );
        this.keySelector = keySelector;
        this.seen = seen;
    }

    @Override
    public void onNext(Object t) {
        if( !this.done ) {
            // fusionMode 0 means items arrive here and are filtered at once. Any other mode
            // forwards null, and the real items are taken through poll.
            if( this.fusionMode == 0 ) {
                boolean b;
                Object k;
                try {
                    k = this.keySelector.apply(t);
                    // A null key or a failing selector becomes a stream error through fail, and
                    // the item is dropped.
                    Objects.requireNonNull(k, "The keySelector returned a null key");
                    b = this.seen.add(k);
                } catch( Throwable ex ) {
                    this.fail(ex);
                    return;
                }

                if( b ) {
                    this.downstream.onNext(t);
                } else {
                    // The skipped duplicate used one unit of demand, so one more item is requested
                    // to replace it.
                    this.upstream.request(1L);
                }
            } else {
                this.downstream.onNext((Object) null);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        if( this.done ) {
            // After termination, an error cannot go downstream, so it goes to the global handler.
            RxErrorHandler.onError(t);
        } else {
            this.done = true;
            this.seen.clear();
            this.downstream.onError(t);
        }
    }

    @Override
    public void onComplete() {
        if( !this.done ) {
            this.done = true;
            this.seen.clear();
            this.downstream.onComplete();
        }
    }

    @Override
    public Object poll() {
        while( true ) {
            Object v = this.queue.poll();
            if( v == null ) {
                return v;
            }

            // Exceptions from keySelector and a null key escape poll to its caller.
            Object k = this.keySelector.apply(v);
            Objects.requireNonNull(k, "The keySelector returned a null key");
            if( this.seen.add(k) ) {
                return v;
            }

            // Only fusionMode 2 requests a replacement for a skipped duplicate; other modes simply
            // poll again.
            if( this.fusionMode == 2 ) {
                this.upstream.request(1L);
            }
        }
    }

    @Override
    public void clear() {
        this.seen.clear();
        super.clear();
    }
}
