// Stands in for the ListenableFuture of CameraX's ProcessCameraProvider.getInstance (not served): the provider is ready at once.
package unnamed;

import java.util.concurrent.Executor;

public final class CameraProviderFuture {
    public final CameraXProvider provider;

    public CameraProviderFuture(CameraXProvider provider) {
        this.provider = provider;
    }

    public void addListener(Runnable listener, Executor executor) {
        executor.execute(listener);
    }

    public CameraXProvider get() {
        return provider;
    }
}
