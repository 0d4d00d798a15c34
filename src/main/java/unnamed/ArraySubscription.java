/*
 * Emits the consecutive int values from a start index up to, but not including, an end index,
 * either on demand through request or by polling. Demand builds up in the inherited counter, and
 * only the request that raises it from zero runs the emission loop, so concurrent requests only
 * enlarge the current batch. Completion is signalled at the end unless cancelled.
 */
package unnamed;

public final class ArraySubscription
extends FusionBase {
    public final DownstreamSubscriber downstream;
    public final int end;
    /**
     * Next value to emit; the bounded request loop writes it back only when it pauses, so poll and
     * a later request resume from there.
     */
    public int index;
    /**
     * Mode 0 makes request cast the downstream to ConditionalSubscriber and use tryOnNext; any
     * other value uses plain onNext.
     */
    public final int fusionMode;
    public volatile boolean cancelled;

    public ArraySubscription(DownstreamSubscriber downstreamSubscriber, int n, int n2, int n3) {
        this.fusionMode = n3;
        this.index = n;
        this.end = n2;
        this.downstream = downstreamSubscriber;
    }

    @Override
    public final void cancel() {
        this.cancelled = true;
    }

    @Override
    public final void clear() {
        // Jumping to end makes isEmpty true and poll return null from then on.
        this.index = this.end;
    }

    @Override
    public final boolean isEmpty() {
        return this.index == this.end;
    }

    @Override
    public final Object poll() {
        // Returns the current index and advances it; e.g. with index 3 and end 5, calls yield 3,
        // then 4, then null.
        int n = this.index;
        if (n == this.end) {
            return null;
        }
        this.index = n + 1;
        return n;
    }

    @Override
    public final void request(long l) {
        if (!FutureHelper.validate(l)) return;
        // Only the caller that raised the count from zero emits
        if (Flowable.add(this, l) != 0L) return;
        // A request of Long.MAX_VALUE runs without counting: it emits everything left and never
        // writes back index or lowers the requested count.
        if (l == Long.MAX_VALUE) {
            switch (this.fusionMode) {
                case 0: {
                    int end = this.end;
                    ConditionalSubscriber conditionalSubscriber = (ConditionalSubscriber) this.downstream;
                    int n = this.index;
                    while (true) {
                        // Cancellation is read before the end check, so a cancelled subscription
                        // neither emits more nor signals completion.
                        boolean cancelled = this.cancelled;
                        if (n == end) {
                            if (!cancelled) {
                                conditionalSubscriber.onComplete();
                            }
                            return;
                        }
                        if (cancelled) return;
                        // In the unbounded path the tryOnNext result is ignored, since no demand
                        // is being tracked.
                        conditionalSubscriber.tryOnNext(n);
                        ++n;
                    }
                }
                default: {
                    int end = this.end;
                    EventObserver observer = this.downstream;
                    int n = this.index;
                    while (true) {
                        boolean cancelled = this.cancelled;
                        if (n == end) {
                            if (!cancelled) {
                                observer.onComplete();
                            }
                            return;
                        }
                        if (cancelled) return;
                        observer.onNext(n);
                        ++n;
                    }
                }
            }
        }
        switch (this.fusionMode) {
            case 0: {
                int end = this.end;
                int n = this.index;
                ConditionalSubscriber conditionalSubscriber = (ConditionalSubscriber) this.downstream;
                while (true) {
                    long emitted = 0L;
                    while (true) {
                        if (emitted != l && n != end) {
                            if (this.cancelled) return;
                            // Only values the subscriber accepted count against the request
                            if (conditionalSubscriber.tryOnNext(n)) {
                                emitted += 1L;
                            }
                            ++n;
                        } else {
                            if (n == end) {
                                if (!this.cancelled) {
                                    conditionalSubscriber.onComplete();
                                }
                                return;
                            }
                            // When the batch reaches the last known demand, re-read it: a
                            // concurrent request may have raised it, and then the inner loop
                            // carries on with the larger limit.
                            l = this.get();
                            if (emitted == l) {
                                this.index = n;
                                // Subtract what was delivered and continue with any demand left;
                                // e.g. with index 0 and end 10, request(3) emits 0, 1, 2, stores
                                // index 3, subtracts 3 to reach 0 and returns, and a later
                                // request(2) resumes at 3.
                                l = this.addAndGet(-emitted);
                                if (l == 0L) return;
                                break;
                            }
                        }
                    }
                }
            }
            default: {
                int end = this.end;
                int n = this.index;
                EventObserver observer = this.downstream;
                while (true) {
                    long emitted = 0L;
                    while (true) {
                        // Same batching as mode 0, but every onNext counts as delivered.
                        if (emitted != l && n != end) {
                            if (this.cancelled) return;
                            observer.onNext(n);
                            emitted += 1L;
                            ++n;
                        } else {
                            if (n == end) {
                                if (!this.cancelled) {
                                    observer.onComplete();
                                }
                                return;
                            }
                            l = this.get();
                            if (emitted == l) {
                                this.index = n;
                                l = this.addAndGet(-emitted);
                                if (l == 0L) return;
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final int requestFusion(int n) {
        // Reports fusion mode 1 whatever mode is asked for.
        return 1;
    }
}
