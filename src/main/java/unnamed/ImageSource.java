/*
 * Supplies android.media.Image objects and offers an availability check alongside the getter.
 */
package unnamed;

import android.media.Image;

public interface ImageSource {
    boolean isAvailable();

    Image get();
}
