/*
 * Compares Build.VERSION.SDK_INT with a required API level: isAtLeast counts the level itself as
 * enough and isBelow does not, so for any level exactly one of them is true.
 */
package unnamed;

import android.os.Build;

/**
 * Checks of the device's API level against the level a feature needs.
 */
public final class SdkVersion {

    private SdkVersion() {
    }

    public static boolean isAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean isBelow(int level) {
        return Build.VERSION.SDK_INT < level;
    }
}
