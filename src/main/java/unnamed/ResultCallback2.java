/*
 * Callback for success values, failures, cancellation and state changes of an operation.
 */
package unnamed;

public interface ResultCallback2<T> {
    void onSuccess(T value);

    void onFailure(Throwable error);

    void onCancel();

    void onStateChanged(CancelHandle handle);
}
