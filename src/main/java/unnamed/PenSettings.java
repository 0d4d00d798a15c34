/*
 * Extends ToolSettings with the pen's stroke, input and stylus-button options; isPrimaryToggleOn
 * decodes style, so a style of 1 or 2 gives false.
 */
package unnamed;

/**
 * The pen tool's settings. style holds the two stylus button toggles: 3 and 4 have the primary
 * toggle on, 1 and 4 the secondary one.
 */
public final class PenSettings extends ToolSettings {
    public boolean dashed;
    public int smoothing;
    public int style;
    public boolean penOnly;
    public boolean allowFingerGestures;

    public boolean isPrimaryToggleOn() {
        return style == 3 || style == 4;
    }

    /** 0 draws with the density-based base width. */
    public int widthMode;
}
