/*
 * Holds one shared Rational constant for the 16:9 aspect ratio.
 */
package unnamed;

import android.util.Rational;

public abstract class CameraAspectRatios {
    public static final Rational ASPECT_RATIO_16_9 = new Rational(16, 9);
}
