/*
 * Presents a camera whose info and control come from another CameraDevice, wrapped in
 * VirtualCameraInfo and VirtualCameraControl. Its use-case attach, detach, update and reset calls
 * each run ImageProcessingUtil.check() and then go to the CameraDelegate. Release and the command
 * add and remove callbacks throw UnsupportedOperationException, and isReprocessing() is always
 * false.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;

public final class VirtualCamera implements CameraDevice {
    public final VirtualCameraControl cameraControl;
    public final VirtualCameraInfo cameraInfo;
    public final CameraDelegate delegate;

    /**
     * The given camera is read only here, for its info and control, and the listener goes to the
     * info wrapper.
     */
    public VirtualCamera(CameraDevice camera, CameraDelegate delegate, DispatchingListener listener) {
        this.delegate = delegate;
        this.cameraInfo = new VirtualCameraInfo(camera.getCameraInfo(), listener);
        this.cameraControl = new VirtualCameraControl(camera.getCameraControl());
    }

    @Override
    public final void attachUseCase(UseCaseEntry useCase) {
        ImageProcessingUtil.check();
        this.delegate.attachUseCase(useCase);
    }

    @Override
    public final void onCommandsAdded(ArrayList useCases) {
        // Callers must not use the command callbacks or release on this device, since each of the
        // three throws.
        throw new UnsupportedOperationException("Operation not supported by VirtualCamera.");
    }

    @Override
    public final void detachUseCase(UseCaseEntry useCase) {
        ImageProcessingUtil.check();
        this.delegate.detachUseCase(useCase);
    }

    @Override
    public final CameraControl getCameraControl() {
        return this.cameraControl;
    }

    @Override
    public final CameraInfo getCameraInfo() {
        return this.cameraInfo;
    }

    @Override
    public final boolean isReprocessing() {
        return false;
    }

    @Override
    public final ListenableFuture release() {
        throw new UnsupportedOperationException("Operation not supported by VirtualCamera.");
    }

    @Override
    public final void updateUseCase(UseCaseEntry useCase) {
        ImageProcessingUtil.check();
        this.delegate.updateUseCase(useCase);
    }

    @Override
    public final void resetUseCase(UseCaseEntry useCase) {
        ImageProcessingUtil.check();
        this.delegate.resetUseCase(useCase);
    }

    @Override
    public final void onCommandsRemoved(ArrayList useCases) {
        throw new UnsupportedOperationException("Operation not supported by VirtualCamera.");
    }
}
