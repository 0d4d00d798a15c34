/*
 * Mutable statics, not constants. Each margin is centimetres divided by 2.54 and multiplied by 96,
 * so 1.8 cm gives about 68 pixels and 1 cm about 38.
 */
package unnamed;

/**
 * Page scale and margins (pixels at 96 per inch) a new ABC file's RenderState starts with: the
 * scale and margins abc2svg uses by default (0.75; 1.8 cm at the sides, 1 cm top and bottom).
 */
public final class RenderDefaults {
    public static float defaultAlpha = 0.75f;
    public static float defaultOffsetX = 68.0f;
    public static float defaultOffsetY = 38.0f;
    public static float defaultSpacing = 68.0f;
    public static float defaultPadding = 38.0f;
}
