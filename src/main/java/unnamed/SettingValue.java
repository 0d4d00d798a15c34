/*
 * Plain fields for one text style. copyFrom overwrites all seven of them from another instance,
 * visible included, and shares its fontName string.
 */
package unnamed;

/**
 * One text style of a text or chord file's display format: size, font, bold and italic, colour,
 * highlight colour and whether the part is shown.
 */
public final class SettingValue {
    public int size;
    public String fontName;
    public boolean bold;
    public boolean italic;
    public int color;
    public int highlightColor;
    public boolean visible = true;

    public void copyFrom(SettingValue other) {
        size = other.size;
        fontName = other.fontName;
        bold = other.bold;
        italic = other.italic;
        color = other.color;
        highlightColor = other.highlightColor;
        visible = other.visible;
    }
}
