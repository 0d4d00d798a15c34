// Stands in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle, not served): no camera can be had here, so binding opens none and no frame is ever analyzed.
package unnamed;

import android.content.Context;

public final class CameraXProvider {
    public static CameraProviderFuture getInstance(Context context) {
        return new CameraProviderFuture(new CameraXProvider());
    }

    /**
     * Returns void; CameraX's bindToLifecycle returns the bound Camera.
     */
    public void bindToLifecycle(HostActivity owner, CameraChoice selector, AnalysisUseCase useCase) {
    }

    public void unbindAll2() {
    }
}
