/*
 * Wires the source to a subscriber according to what. Mode 0 subscribes a MappingObserver that
 * holds what2. Any other mode builds a DeferredObserver, hands it to the subscriber, subscribes it
 * to the source, and then subscribes its child to what2, which must be a ChildSubscribable.
 */
package unnamed;

public final class ModeSwitchObservable extends SourceObservable {

    public final int what;
    public final MaybeSource what2;

    public ModeSwitchObservable(StreamSource source, MaybeSource what2, int what) {
        super(source);
        this.what = what;
        this.what2 = what2;
    }

    @Override
    public final void subscribeActual(SignalObserver s) {
        switch( this.what ) {
            case 0:
                this.source.subscribe(new MappingObserver((BasicObserver) s, this.what2));
                return;
            default:
                DeferredObserver parent = new DeferredObserver((BasicObserver) s, 0);
                // The subscriber receives the parent before the source subscription begins, so it
                // holds the parent before any upstream signal arrives.
                s.onSubscribe(parent);
                this.source.subscribe(parent);
                // hand the parent's inner observer to what2
                ForwardingObserver2 child = (ForwardingObserver2) parent.child;
                ((ChildSubscribable) this.what2).subscribe(child);
                return;
        }
    }
}
