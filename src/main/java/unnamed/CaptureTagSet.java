/*
 * Holds an ArrayMap of tags; EMPTY wraps one shared empty map, and toString always returns the
 * same fixed text.
 */
package unnamed;

import android.util.ArrayMap;

public class CaptureTagSet {

    public final ArrayMap tags;
    public static final CaptureTagSet EMPTY = new CaptureTagSet(new ArrayMap());

    public CaptureTagSet(ArrayMap map)
    {
        tags = map;
    }

    @Override
    public final String toString()
    {
        return "android.hardware.camera2.CaptureRequest.setTag.CX";
    }
}
