/*
 * Declares the calls made on a sync session handler: attach, stop, mode, settings, commands and
 * reset. Two defaults are given: release does nothing, and fallback returns an already completed
 * EmptyResult.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;

public interface SyncCallbacks extends BaseSyncCallbacks {
    /**
     * One shared handler instance is available to every implementation.
     */
    public static final NoOpSessionHandler NO_OP_HANDLER = new NoOpSessionHandler();

    default void release(ResourceReleaser resourceReleaser) {
    }

    void attach(Session session);

    void stop();

    void setMode(int i);

    void setSettings(Settings settings);

    Session getSession();

    ListenableFuture sendCommands(ArrayList arrayList, int i, int i2);

    public default ListenableFuture fallback(int z) {
        // The argument is ignored, and the future is already complete.
        return FutureFactory.immediate(new EmptyResult());
    }

    void reset();
}
