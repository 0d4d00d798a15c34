/*
 * Passes errors from the task's ErrorListener to the owning FaceTracker's listener as text, using
 * the exception's toString; the listener is read anew on each error.
 */
package unnamed;

import com.google.mediapipe.tasks.core.ErrorListener;

public final class ErrorForwarder implements ErrorListener {
    public final FaceTracker owner;

    public ErrorForwarder(FaceTracker dialogState) {
        this.owner = dialogState;
    }

    @Override // com.google.mediapipe.tasks.core.ErrorListener
    public final void onError(RuntimeException runtimeException) {
        InputListener listener = this.owner.listener;
        listener.reportError(runtimeException.toString());
    }
}
