package unnamed;

/**
 * A source that subscribes and then never emits or completes. It is a stateless singleton.
 */
public final class NeverObservable extends s44 {
    public static final NeverObservable INSTANCE = new NeverObservable();

    @Override
    public final void subscribeActual(id4 observer) {
        observer.onSubscribe(ti1.NEVER);
    }
}
