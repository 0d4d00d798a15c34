/*
 * Both fields are static, so one mode is shared across the whole process; isEnabled only reads
 * booxEnabled.
 */
package unnamed;

/**
 * State of the e-ink (Boox) display mode. The annotation editor notes whether it was on and forces
 * mode 1 while editing.
 */
public final class BooxFlags {
    public static boolean booxEnabled;
    public static int mode;

    public static boolean isEnabled() {
        return booxEnabled;
    }
}
