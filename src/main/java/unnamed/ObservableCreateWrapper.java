/*
 * Wraps each subscribing observer in a new DelegatingObserver that carries the stored delay, value
 * and delayError, then subscribes that wrapper to the upstream source, so every subscription gets
 * its own wrapper.
 */
package unnamed;

public final class ObservableCreateWrapper extends UpstreamObservable {
    public final long delay;
    public final Object value;
    public final boolean delayError;

    public ObservableCreateWrapper(Observable observableSource, long delay, Object value, boolean delayError) {
        super(observableSource);
        this.delay = delay;
        this.value = value;
        this.delayError = delayError;
    }

    @Override
    public final void subscribeActual(Observer2 observer) {
        Object value = this.value;
        boolean delayError = this.delayError;
        long delay = this.delay;
        DelegatingObserver wrapped = new DelegatingObserver(observer, delay, value, delayError);
        this.source.subscribe(wrapped);
    }
}
