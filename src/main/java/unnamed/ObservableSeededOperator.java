/*
 * Subscribes a downstream observer to the source through an accumulating subscriber chosen by
 * kind. Kind 0 hands the seed supplier itself to SupplierSeedSubscriber. Any other kind fetches
 * the seed once per subscription here and passes it with the buffer size to SeededScanSubscriber.
 * A supplier that throws or returns null ends the subscription with an error before the source is
 * subscribed.
 */
package unnamed;

import java.util.Objects;

public final class ObservableSeededOperator extends UpstreamOperator {
    public final int kind;
    public final Accumulator accumulator;
    public final Scheduler seedSupplier;

    public ObservableSeededOperator(Flowables source, Scheduler callable, Accumulator accumulator, int kind) {
        super(source);
        this.kind = kind;
        this.accumulator = accumulator;
        this.seedSupplier = callable;
    }

    public void subscribeActual(DownstreamSubscriber observer) {
        Accumulator combiner = this.accumulator;
        Flowables source = this.source;
        switch (this.kind) {
            case 0:
                BasicObserver collectObserver = (BasicObserver) observer;
                source.subscribe(new SupplierSeedSubscriber(collectObserver, this.seedSupplier, combiner));
                return;
            default:
                Object seed;
                try {
                    // Called for every subscription, so each subscriber gets its own seed.
                    seed = this.seedSupplier.get();
                    Objects.requireNonNull(seed, "The seed supplied is null");
                } catch (Throwable e) {
                    // Fatal throwables are rethrown, and any other failure, including the null
                    // check, goes to the observer as an error.
                    ErrorReporter.throwIfFatal(e);
                    EmptySubscriptions.error(e, observer);
                    return;
                }
                int bufferSize = Flowables.bufferSize();
                BasicObserver scanObserver = (BasicObserver) observer;
                source.subscribe(new SeededScanSubscriber(scanObserver, combiner, seed, bufferSize));
                return;
        }
    }
}
