/*
 * For each subscriber, obtains a resource, maps it to a Publisher, and subscribes the downstream
 * through a UsingSubscriber. That subscriber receives the resource, the cleanup consumer and the
 * onNext flag. Failures are sent to the subscriber as error signals instead of being thrown. If
 * mapping fails, the resource is still passed to the cleanup consumer first.
 */
package unnamed;

import java.util.Objects;

public final class DeferredFlowable extends Flowables {
    public final ResourceSupplier supplier;
    public final Function2 mapper;
    public final Consumer2 handler;
    public final boolean onNext;

    public DeferredFlowable(ResourceSupplier resourceSupplier, Function2 function2, Consumer2 consumer2, boolean z) {
        this.supplier = resourceSupplier;
        this.mapper = function2;
        this.handler = consumer2;
        this.onNext = z;
    }

    @Override
    public final void subscribeActual(DownstreamSubscriber downstreamSubscriber) {
        Consumer2 consumer2 = this.handler;
        Object resource;
        try {
            resource = this.supplier.get();
        } catch (Throwable th) {
            // Fatal errors are rethrown; any other error becomes an error signal. No cleanup runs
            // here because no resource exists yet.
            ErrorReporter.throwIfFatal(th);
            EmptySubscription.error(th, downstreamSubscriber);
            return;
        }
        Publisher publisher;
        try {
            Object mapped = this.mapper.apply(resource);
            // A null Publisher is handled like a mapping failure and goes through the same cleanup
            // path.
            Objects.requireNonNull(mapped, "The sourceSupplier returned a null Publisher");
            publisher = (Publisher) mapped;
        } catch (Throwable th) {
            ErrorReporter.throwIfFatal(th);
            try {
                consumer2.accept(resource);
            } catch (Throwable th2) {
                ErrorReporter.throwIfFatal(th2);
                // If cleanup also fails, both throwables are reported together in one
                // CompositeException.
                EmptySubscription.error(new CompositeException(new Throwable[]{th, th2}), downstreamSubscriber);
                return;
            }
            EmptySubscription.error(th, downstreamSubscriber);
            return;
        }
        // The downstream subscriber must be a FlowSubscriber, or this cast throws.
        FlowSubscriber subscriber = (FlowSubscriber) downstreamSubscriber;
        publisher.subscribe(new UsingSubscriber(subscriber, resource, consumer2, this.onNext));
    }
}
