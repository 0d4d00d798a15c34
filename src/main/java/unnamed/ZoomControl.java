/*
 * Picks a zoom implementation for one camera and publishes its starting zoom state. On API 30 and
 * later a readable CONTROL_ZOOM_RATIO_RANGE selects CameraZoomRatioControl; otherwise the fallback
 * ZoomImpl is used. The chosen implementation's max and min zoom seed a ZoomRangeState, which is
 * reset before its ratio and linear zoom fill the LiveValue. The zoom listener is registered with
 * the camera control last.
 */
package unnamed;

import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.util.Range;

public final class ZoomControl {
    public final CameraControlImpl cameraDevice;
    public final ZoomRangeState zoomRange;
    public final LiveValue zoomRatioTracker;
    public final ZoomImpl zoomStrategy;
    public boolean zoomEnabled = false;
    public final ZoomCaptureListener zoomListener = new ZoomCaptureListener(this);

    public ZoomControl(CameraControlImpl cameraControl, CharacteristicsCompat characteristics, CameraContext cameraContext) {
        Range range = null;
        this.cameraDevice = cameraControl;
        ZoomImpl zoomImpl = null;
        if (Build.VERSION.SDK_INT >= 30) {
            // An AssertionError from the characteristic lookup is logged and treated like a
            // missing range, which leads to the fallback.
            try {
                range = (Range) characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
            } catch (AssertionError e) {
                Logger3.warn("ZoomControl", "AssertionError, fail to get camera characteristic.", e);
            }
            if (range != null) {
                zoomImpl = new CameraZoomRatioControl(characteristics);
            }
        }
        if (zoomImpl == null) {
            zoomImpl = new DeleteSongsListener2(characteristics, 12);
        }
        this.zoomStrategy = zoomImpl;
        ZoomRangeState zoomState = new ZoomRangeState(zoomImpl.getMaxZoom(), zoomImpl.getMinZoom());
        this.zoomRange = zoomState;
        zoomState.reset();
        this.zoomRatioTracker = new LiveValue(new ZoomStateValue(zoomState.getZoomRatio(), zoomState.getMaxZoomRatio(),
                zoomState.getMinZoomRatio(), zoomState.getLinearZoom()));
        cameraControl.addCaptureResultListener(zoomListener);
    }
}
