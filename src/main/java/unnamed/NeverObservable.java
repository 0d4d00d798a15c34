package unnamed;

/**
 * A source that subscribes and then never emits or completes. INSTANCE is the shared singleton.
 *
 * kind 0 is the shared INSTANCE. kind 1 comes from the one-argument constructor, which ignores its
 * argument.
 */
public final class NeverObservable extends ReactiveSource {
    public static final NeverObservable INSTANCE = new NeverObservable();
    public final int kind;

    public NeverObservable() {
        super();
        this.kind = 0;
    }

    public NeverObservable(ReactiveSource source) {
        super();
        this.kind = 1;
    }

    @Override
    public final void subscribeActual(SourceObserver observer) {
        switch (this.kind) {
            case 0:
                // Subscribes with the NEVER disposable and sends no further events.
                observer.onSubscribe(NoOpDisposable.NEVER);
                return;
            default:
                try {
                    // throw null raises a NullPointerException, which is reported and then
                    // delivered to the observer as an error.
                    throw null;
                } catch (Throwable th) {
                    ErrorReporter.report(th);
                    NoOpDisposable.error(th, observer);
                    return;
                }
        }
    }
}
