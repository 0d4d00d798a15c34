/*
 * Completable that maps each item from a source through mapper and passes delayErrors to the
 * observer. Kind 0 treats the source as a Flowable; other kinds treat it as an Observable.
 */
package unnamed;

public final class SubscribeTask extends Completable {
    public final int kind;
    public final Object source;
    public final Function2 mapper;
    public final boolean delayErrors;

    public SubscribeTask(Object obj, Function2 function2, boolean z, int i) {
        this.kind = i;
        this.source = obj;
        this.mapper = function2;
        this.delayErrors = z;
    }

    @Override
    public final void subscribeActual(CompletableObserver2 completableObserver2) {
        switch (this.kind) {
            case 0:
                ((Flowables) this.source).subscribe(new FlowableMapCompletableObserver(completableObserver2, this.mapper, this.delayErrors));
                return;
            default:
                Observable observable = (Observable) this.source;
                // If tryAsCompletable handles the source directly, no subscription to the
                // observable is made.
                if (ScalarMapHelper.tryAsCompletable(observable, this.mapper, completableObserver2)) {
                    return;
                }
                observable.subscribe(new ObservableMapCompletableObserver(completableObserver2, this.mapper, this.delayErrors));
                return;
        }
    }
}
