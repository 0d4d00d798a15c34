package unnamed;

/**
 * SDK_INT holds android.os.Build.VERSION.SDK_INT, read by reflection. It is null when the class is
 * absent or the value is missing, non-Integer or not positive.
 */
public abstract class AndroidSdk {
    public static final Integer SDK_INT;

    static {
        Integer androidSdk = null;
        try {
            Class<?> ver = Class.forName("android.os.Build$VERSION");
            Object sdkInt = ver.getField("SDK_INT").get(null);
            androidSdk = sdkInt instanceof Integer ? (Integer) sdkInt : null;

        } catch (Throwable e) {
            /* ignored */
        }
        if (androidSdk == null || androidSdk <= 0) {
            androidSdk = null;
        }
        SDK_INT = androidSdk;
    }


}
