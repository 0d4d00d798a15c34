/*
 * Holds the stamp tool's state in public fields that callers read and write directly. The
 * constructor only changes the inherited size to 12. The two methods derive values from the fields
 * without changing any of them.
 */
package unnamed;

/**
 * The stamp tool's settings. type 0 is an image file, 1 an SVG file (both under the stamps
 * folder), 2 a symbol drawn from a stamp font. stamp is the stamp built from them; the tint is the
 * main color for a symbol, or for an image (useAlternateColor) the alternate one, stored as the
 * user color, where 0 leaves the image in its own colours.
 */
public final class StampSettings extends ToolSettings {
    public int type = 2;
    public int fontIndex = 1;
    public String symbol = "q";
    public String filePath = "";
    public long stampId = -1L;
    public AnnotationData stamp;
    public boolean useAlternateColor;
    public int alternateColor;
    public boolean ratioLocked;
    public String displayName;

    public StampSettings() {
        size = 12;
    }

    public int getTintColor() {
        // The alternate color is used only while useAlternateColor is set; otherwise the inherited
        // color is returned and alternateColor is ignored.
        return useAlternateColor ? alternateColor : color;
    }

    /** The stamp font: type 2 a custom font found by file and name, 0 and others by name. */
    public int fontType;
    public String fontName;
    public String fontFile;

    /** The number of text lines of the stamp's symbol. */
    public int computeLineCount() {
        // The -1 limit keeps trailing empty strings, so "a\n" counts 2 lines and "" counts 1; a
        // null symbol also counts as 1.
        return symbol == null ? 1 : symbol.split("\n", -1).length;
    }
}
