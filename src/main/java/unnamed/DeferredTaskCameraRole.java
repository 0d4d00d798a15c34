// Library role moved out of DeferredTask (kind 22: camera session close for the camera library's dispatcher); no app code creates this kind.
package unnamed;

/**
 * Holds a dispatcher whose session run may close; n is fixed at 22, so run always takes the close
 * branch.
 */
final class DeferredTaskCameraRole {
    final Object target;
    private final int n = 22;

    DeferredTaskCameraRole(Object target) {
        this.target = target;
    }

    public final void run() {
        switch (n) {
            case 22: {
                // target's session field must hold a CameraSession, or the casts throw
                // ClassCastException.
                CrashlyticsDispatcher dispatcher = (CrashlyticsDispatcher) this.target;
                // The session is closed only while it is OPENED.
                if (((CameraSession) dispatcher.session).state != CameraState.OPENED) break;
                ((CameraSession) dispatcher.session).closeSession();
                break;
            }
        }
    }
}
