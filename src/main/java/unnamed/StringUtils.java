/*
 * A single static flag with no synchronization; it starts false, and every user reads and writes
 * it directly.
 */
package unnamed;

/**
 * Global text-layout flag: loadingKeys is set while song keys are being read for the layout;
 * CommandHistory.createPdfFromText turns it off while it lays out plain text and restores it.
 */
public final class StringUtils {
    public static boolean loadingKeys;
}
