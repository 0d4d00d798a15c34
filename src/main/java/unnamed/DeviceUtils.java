/*
 * Checks device and platform facts to choose a legacy workaround and a font weight.
 * needsLegacyWorkaround is true on API 31+ with the SoC manufacturer named in the check, or when
 * the lowercased hardware name contains "ums". It is also true on devices whose manufacturer or
 * brand matches the checked name and whose hardware contains "sp". Every other device gives false.
 */
package unnamed;

import android.app.Notification;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;

import java.util.Locale;

public abstract class DeviceUtils {
    public static final boolean needsLegacyWorkaround() {
        String str;
        if (Build.VERSION.SDK_INT < 31 || !"Spreadtrum".equalsIgnoreCase(ColorFactory.getSocManufacturer())) {
            str = Build.HARDWARE;
            str.getClass();
            Locale locale = Locale.ROOT;
            String lowerCase = str.toLowerCase(locale);
            lowerCase.getClass();
            if (!TextMatcher.contains(lowerCase, "ums", false)) {
                String manufacturer = Build.MANUFACTURER;
                manufacturer.getClass();
                if (!manufacturer.equalsIgnoreCase("Itel")) {
                    String brand = Build.BRAND;
                    brand.getClass();
                    if (!brand.equalsIgnoreCase("Itel")) {
                        return false;
                    }
                }
                String hardwareLower = str.toLowerCase(locale);
                hardwareLower.getClass();
                if (TextMatcher.contains(hardwareLower, "sp", false)) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * setAuthenticationRequired exists only from API 31, so callers must check the level first.
     */
    public static void disableAuthenticationRequired(Notification.Action.Builder builder) {
        builder.setAuthenticationRequired(false);
    }

    public static Typeface adjustTypefaceWeight(Configuration configuration, Typeface typeface) {
        if (Build.VERSION.SDK_INT >= 31) {
            int c = FontWeightHelper.getWeightAdjustment(configuration);
            // MAX_VALUE and 0 both mean no change, and null is returned then and below API 31.
            // Example: weight 400 with adjustment 300 gives 700, while 900 + 300 is held to 1000.
            if (c != Integer.MAX_VALUE && c != 0 && typeface != null) {
                return Typeface.create(typeface, NumberRange.clamp(typeface.getWeight() + FontWeightHelper.getWeightAdjustment(configuration), 1, 1000), typeface.isItalic());
            }
            return null;
        }
        return null;
    }
}
