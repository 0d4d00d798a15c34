/*
 * Reads the zoom-ratio range and the zoom-ratio support flag once, at construction, and answers
 * minimum and maximum zoom from that stored range. The active array rectangle is read fresh on
 * each call. Every request it configures gets a required 1.0 zoom ratio, and gets the helper's
 * zoom options only when zoom ratios are supported. Capture results and resets leave its state
 * unchanged.
 */
package unnamed;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Range;

public final class CameraZoomRatioControl implements ZoomHandler {
  public final CharacteristicsProvider characteristics;
  public final Range<Float> zoomRatioRange;

  public boolean zoomRatioSupported = false;

  public CameraZoomRatioControl(CharacteristicsProvider characteristics) {
    this.characteristics = characteristics;
    zoomRatioRange =
        (Range<Float>) characteristics.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE);
    zoomRatioSupported = characteristics.isZoomRatioSupported();
  }

  @Override
  public final void applyToRequest(ContextHolder contextHolder) {
    // Always request a 1x zoom ratio
    OptionPriority priority = OptionPriority.REQUIRED;
    contextHolder.setOption(CaptureRequest.CONTROL_ZOOM_RATIO, 1.0f, priority);
    if (zoomRatioSupported) {
      // Both the ratio and the helper options use the same REQUIRED priority; unsupported cameras
      // still get the ratio option, just without the helper's extra options.
      ZoomRequestHelper.applyZoomOptions(contextHolder, priority);
    }
  }

  @Override
  public final void onCaptureCompleted(TotalCaptureResult result) {

  }

  @Override
  public final void reset() {

  }

  @Override
  public final Rect getActiveArraySize() {
    Rect value = (Rect) characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
    // getClass() dereferences the value, so a missing active array size fails with
    // NullPointerException here rather than in the caller.
    value.getClass();
    return value;
  }

  @Override
  public final float getMinZoom() {
    return zoomRatioRange.getLower();
  }

  @Override
  public final float getMaxZoom() {
    return zoomRatioRange.getUpper();
  }
}
