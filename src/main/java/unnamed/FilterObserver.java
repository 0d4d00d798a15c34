/*
 * Forwards values to an observer until it is disposed. The first dispose also detaches it from its
 * owning parent.
 */
package unnamed;

public final class FilterObserver implements Disposable, ObserverSink {

    public final Observer2 observer;

    public final ObserverParent parent;

    public qi upstream;

    public volatile boolean disposed;

    public boolean hasComplete;

    public boolean hasError;

    public boolean fusionMode;

    public long lastEmitNanos;

    public FilterObserver(Observer2 valueObserver, ObserverParent owner) {
        this.observer = valueObserver;
        this.parent = owner;
    }

    @Override
    public final void dispose() {
        if (!this.disposed) {
            // The flag is set before the parent is told, so repeated dispose calls reach
            // parent.remove only once.
            this.disposed = true;
            this.parent.remove(this);
        }
    }

    @Override
    public final boolean isDisposed() {
        return this.disposed;
    }

    @Override
    public final boolean test(Object value) {
        if (!this.disposed) {
            this.observer.onNext(value);
        }
        // Returns false whether or not the value was forwarded.
        return false;
    }
}
