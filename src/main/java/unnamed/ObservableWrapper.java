/*
 * Subscribes to the wrapped source through an ObserverImpl, chosen by kind, whose downstream is
 * the subscribing SingleObserver.
 */
package unnamed;

public final class ObservableWrapper extends BaseObservable {

    public final int kind;
    public final BaseObservable source;

    public ObservableWrapper(BaseObservable source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final void subscribeActual(SingleObserver upstream) {
        switch (this.kind) {
            case 0:
                // kind 0 uses the no-argument constructor and sets downstream afterwards.
                ObserverImpl observer = new ObserverImpl();
                observer.downstream = upstream;
                this.source.subscribe(observer);
                break;
            case 1:
                // kind 1 passes 2 as ObserverImpl's second argument; any other kind passes 0.
                this.source.subscribe(new ObserverImpl(upstream, 2));
                break;
            default:
                this.source.subscribe(new ObserverImpl(upstream, 0));
                break;
        }
    }
}
