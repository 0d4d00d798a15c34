/*
 * Single source that succeeds at once with a stored PageSource. Each subscriber gets
 * Disposables.INSTANCE and then onSuccess with the value. get returns that same value without
 * subscribing.
 */
package unnamed;

public final class ValueSingle extends SingleSource implements ScalarSupplier {
    public final PageSource value;

    public ValueSingle(PageSource pageSource) {
        this.value = pageSource;
    }

    @Override // unnamed.SingleSource
    public final void subscribeActual(CompletableObserver observer) {
        observer.onSubscribe(Disposables.INSTANCE);
        observer.onSuccess(this.value);
    }

    @Override // unnamed.ScalarSupplier
    public final Object get() {
        return this.value;
    }
}
