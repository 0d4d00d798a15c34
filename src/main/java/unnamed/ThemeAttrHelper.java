/*
 * Reads which resource one attribute points to in the platform Animation.Activity style, returning
 * -1 when unset, and recycles the TypedArray.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;

public abstract class ThemeAttrHelper {
    public static int getResourceIdFromAttr(Context context, int attr) {
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(android.R.style.Animation_Activity, new int[] { attr });
        final int resourceId = obtainStyledAttributes.getResourceId(0, -1);
        obtainStyledAttributes.recycle();
        return resourceId;
    }
}
