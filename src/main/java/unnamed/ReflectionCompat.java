/*
 * Records at class load whether the device runs Android API 27 or later, beside shared static
 * reflection fields.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.Method;

public abstract class ReflectionCompat {
    public static final boolean IS_API_27_OR_LATER;
    public static boolean initialized;
    public static Method method;

    static {
        IS_API_27_OR_LATER = (Build.VERSION.SDK_INT >= 27);
    }
}
