/*
 * Chooses how a flattening operator subscribes to its upstream, based on which constructor built
 * it. Mode 0 first offers the subscription to ScalarPublisherSupport. If that does not take it,
 * mode 0 subscribes a concatenating subscriber for BOUNDARY or END error modes, or a
 * FlatMapSubscriber for any other mode. Mode 1 subscribes a PublisherMapSubscriber that also
 * receives the stored publisher. Both paths cast the downstream to BasicObserver.
 */
package unnamed;

public final class ConditionalSubscribeSource extends SourceOperator
{
    public final int mode;
    public final Function2 selector;
    public final int bufferSize;
    public final Object context; // an ErrorMode (mode 0) or a Publisher (mode 1)

    public ConditionalSubscribeSource(Flowables upstream, Function2 selector, int prefetch, ErrorMode boundaryType)
    {
        super(upstream);
        this.mode = 0;
        this.selector = selector;
        this.bufferSize = prefetch;
        this.context = boundaryType;
    }

    public ConditionalSubscribeSource(Flowables upstream, Publisher publisher, Function2 selector, int prefetch) {
        super(upstream);
        this.mode = 1;
        this.context = publisher;
        this.selector = selector;
        this.bufferSize = prefetch;
    }

    @Override
    public final void subscribeActual(DownstreamSubscriber subscriber)
    {
        switch (this.mode)
        {
            case 0:
            {
                BasicObserver observer = (BasicObserver) subscriber;
                // When this returns true, the subscriber has already been served and upstream is
                // not subscribed.
                if (!ScalarPublisherSupport.subscribeScalarMapped(observer, selector, source)) {
                    FlattenMerge inner;
                    switch ((ErrorMode) this.context) {
                        case BOUNDARY:
                            // The same subscriber class serves both boundary modes; the flag is
                            // false for BOUNDARY and true for END.
                            inner = new DelayErrorConcatSubscriber(bufferSize, observer, selector, false);
                            break;
                        case END:
                            inner = new DelayErrorConcatSubscriber(bufferSize, observer, selector, true);
                            break;
                        default:
                            inner = new FlatMapSubscriber(observer, selector, bufferSize);
                            break;
                    }

                    this.source.subscribe((DownstreamSubscriber) inner);
                }
                return;
            }
            // Every mode other than 0 lands here, so context must hold a Publisher.
            default:
            {
                Publisher publisher = (Publisher) this.context;
                BasicObserver observer = (BasicObserver) subscriber;
                this.source.subscribe(new PublisherMapSubscriber(observer, publisher, this.selector, this.bufferSize));
                return;
            }
        }
    }
}
