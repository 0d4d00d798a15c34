package unnamed;

import java.lang.reflect.Field;

public abstract class AndroidSdkVersion
{
    @SuppressWarnings("ConstantConditions")
    public static final Integer SDK_INT;

    static {
        Integer val = null;
        // read Build.VERSION.SDK_INT reflectively; it stays null when the class or field is not available
        try {
            Class<?> buildVersionClazz = Class.forName("android.os.Build$VERSION");
            Field sdkIntField = buildVersionClazz.getField("SDK_INT");
            Object sdkInt = sdkIntField.get(null);
            if (sdkInt instanceof Integer) val = (Integer) sdkInt;
        } catch (Throwable ignored) {
        }
        // Zero or negative values count as missing, so callers must handle null rather than a
        // sentinel number.
        SDK_INT = (val != null && val > 0) ? val : null;
    }
}
