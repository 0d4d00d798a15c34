/*
 * Plain holder of public int fields with no logic or range checks; callers read and write the
 * values directly.
 */
package unnamed;

/**
 * Look of the "next up" banner: text size in sp, text and background colours, the fade-out step
 * (0 never, 1 to 5 timed) and the show mode.
 */
public final class NextUpSettings {
    public int textSize;
    public int textColor;
    public int backColor;
    public int fadeOut;
    public int showMode;
}
