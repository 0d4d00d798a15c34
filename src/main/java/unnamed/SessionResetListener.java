/*
 * Responds to a session error by tearing down and rebuilding the owning capture use case's
 * pipeline. It closes the error listener and surface handle, resets the refresh handler and clears
 * the pipeline. It then builds a new pipeline from the current config and stream spec, keeps its
 * builder on the owner, and pushes the single resulting session config back before notifying a
 * reset. All of this runs on the main thread.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

public final class SessionResetListener implements SessionErrorListener {
    public final CaptureUseCase owner;
    public final RefreshHandler refreshHandler;

    public SessionResetListener(CaptureUseCase owner, RefreshHandler refreshHandler) {
        this.owner = owner;
        this.refreshHandler = refreshHandler;
    }

    @Override // unnamed.SessionErrorListener
    public final void onError(SessionSpec sessionSpec, SessionError sessionError) {
        CaptureUseCase owner = this.owner;
        // With no camera bound, the error is ignored and nothing is torn down.
        if (owner.getCamera() == null) {
            return;
        }
        ThreadChecks.checkMainThread();
        // Each handle is closed and its field nulled before the rebuild, so the owner keeps no
        // reference to a closed handle.
        ListenerHandle errorListener = owner.errorListener;
        if (errorListener != null) {
            errorListener.close();
            owner.errorListener = null;
        }
        SurfaceHandle surfaceHandle = owner.surfaceHandle;
        if (surfaceHandle != null) {
            surfaceHandle.release();
            owner.surfaceHandle = null;
        }
        this.refreshHandler.reset();
        owner.clearPipeline();
        CaptureConfig config = (CaptureConfig) owner.currentConfig;
        StreamSpec streamSpec = owner.streamSpec;
        // A null stream spec throws here, after the teardown above has already run.
        Objects.requireNonNull(streamSpec);
        // Rebuilds the pipeline and applies its session config as a one-element list.
        Object sessionConfig = (owner.sessionBuilder = owner.createPipeline(config, streamSpec)).build();
        ArrayList list = new ArrayList(1);
        Objects.requireNonNull(sessionConfig);
        list.add(sessionConfig);
        owner.updateSessionConfigs(Collections.unmodifiableList(list));
        owner.notifyReset();
    }
}
