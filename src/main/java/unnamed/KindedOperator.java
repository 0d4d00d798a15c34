/*
 * Binds a source, an ObserverSink and a kind into an operator that can either subscribe a
 * single-result observer to the source or produce a KindedFlowable over the same source and sink.
 * Both paths pass the kind on to the object they create.
 */
package unnamed;

public final class KindedOperator extends BaseObservable implements OperatorFactory
{
    public final int kind;
    public final Flowables source;
    public final ObserverSink scheduler;

    public KindedOperator(final Flowables source, final ObserverSink scheduler, final int kind) {
        this.kind = kind;
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    public final void subscribeActual(final SingleObserver singleObserver) {
        // Kind 0 passes 0 on; any other kind, such as 2 or -1, is narrowed to 1.
        switch (this.kind) {
            case 0: {
                this.source.subscribe(new KindedSubscriber(singleObserver, this.scheduler, 0));
                break;
            }
            default: {
                this.source.subscribe(new KindedSubscriber(singleObserver, this.scheduler, 1));
                break;
            }
        }
    }
    
    @Override
    public final Flowables createOperator() {
        switch (this.kind) {
            case 0: {
                return new KindedFlowable(this.source, this.scheduler, 0);
            }
            default: {
                return new KindedFlowable(this.source, this.scheduler, 1);
            }
        }
    }
}
