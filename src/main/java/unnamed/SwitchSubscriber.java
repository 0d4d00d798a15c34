/*
 * Subscribes to a secondary source and reports into the parent held in ref, whose type depends on
 * kind. With kind 0 the parent is an UntilSubscriber: each item calls its onOtherSignal, and
 * completion or error cancels its upstream and ends it. With any other kind the parent is a
 * LatestValueSubscriber: items replace its latest value, errors cancel it and are forwarded, and
 * completion is ignored. The object passed in as ref must really be of that parent type, or the
 * casts throw.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class SwitchSubscriber implements BasicObserver {

    public final int kind;
    public final AtomicReference ref;

    public SwitchSubscriber(AtomicReference ref, int kind) {
        this.kind = kind;
        this.ref = ref;
    }

    private final void cleanup() {}

    @Override
    public final void onComplete() {
        switch (kind) {
            case 0: {
                // The main upstream is cancelled before the parent completes, so no further items
                // reach it.
                final UntilSubscriber parent = (UntilSubscriber) this.ref;
                parent.upstream.cancel();
                parent.complete();
            }
                break;
        }
    }

    @Override
    public final void onError(Throwable t) {
        switch (kind) {
            case 0: {
                final UntilSubscriber parent = (UntilSubscriber) this.ref;
                parent.upstream.cancel();
                parent.downstream.onError(t);
            }
                break;
            default: {
                final LatestValueSubscriber latest = (LatestValueSubscriber) this.ref;
                // Cancels through FutureHelper rather than calling cancel directly as kind 0 does.
                FutureHelper.cancel(latest.upstream);
                latest.downstream.onError(t);
            }
                break;
        }
    }

    @Override
    public final void onNext(Object value) {
        switch (kind) {
            case 0: {
                final UntilSubscriber parent = (UntilSubscriber) this.ref;
                parent.onOtherSignal();
            }
                break;
            default: {
                final LatestValueSubscriber latest = (LatestValueSubscriber) this.ref;
                // lazySet stores the newest item over the previous one without a full memory
                // barrier.
                latest.lazySet(value);
            }
                break;
        }
    }

    @Override
    public final void onSubscribe(Subscription s) {
        switch (kind) {
            case 0: {
                final UntilSubscriber parent = (UntilSubscriber) this.ref;
                // Keeps the first subscription and asks for an unbounded number of items through
                // setOnce.
                FutureHelper.setOnce(parent.otherSubscription, s, Long.MAX_VALUE);
            }
                break;
            default: {
                final LatestValueSubscriber latest = (LatestValueSubscriber) this.ref;
                // Requests an unbounded number of items only when this subscription was the one
                // accepted.
                if (FutureHelper.setOnce(latest.otherSubscription, s)) {
                    s.request(Long.MAX_VALUE);
                }
            }
                break;
        }
    }
}
