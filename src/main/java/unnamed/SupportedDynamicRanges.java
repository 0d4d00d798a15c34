/*
 * Reports standard dynamic range as the only supported range. Both queries return the same
 * one-element set, no DynamicRangeProfiles object is supplied, and a shared INSTANCE wraps a
 * provider in a CameraInfoHelper.
 */
package unnamed;

import android.hardware.camera2.params.DynamicRangeProfiles;

import java.util.Collections;
import java.util.Set;

/**
 * Dynamic range provider that supports only SDR.
 */
public final class SupportedDynamicRanges implements ConstraintProvider {
  public static final CameraInfoHelper INSTANCE = new CameraInfoHelper(new SupportedDynamicRanges());
  public static final Set SUPPORTED_RANGES = Collections.singleton(DynamicRange.SDR);

  @Override
  public Set getSupportedRanges() {
    return SUPPORTED_RANGES;
  }

  @Override
  public Set getSupportedRanges(DynamicRange dynamicRange) {
    // Asking about any range other than SDR fails the argument check, with the range named in the
    // message.
    Checks.checkArgument(DynamicRange.SDR.equals(dynamicRange), "DynamicRange is not supported: " + dynamicRange);
    return SUPPORTED_RANGES;
  }

  @Override
  public DynamicRangeProfiles getDynamicRangeProfiles() {
    return null;
  }
}
