/*
 * Holds one symbol-library entry: id, family, type and value are fixed at construction and only
 * code stays writable. isImageFile and isSvgFile just compare type with 3 and 4, so types 0 to 2
 * answer false to both.
 */
package unnamed;

/**
 * One stamp symbol of the symbol library. type tells how value is read: 0 a unicode glyph, 1 an
 * alt-code glyph, 2 a literal character (all drawn with font family), 3 an image file and 4 an
 * SVG file in the stamps folder. code keeps the unicode or alt-code text the glyph came from.
 */
public class StampInfo {
    public final int id;
    public final int family;
    public final int type;
    public final String value;
    public String code;

    public StampInfo(int id, int family, int type, String value) {
        this.id = id;
        this.family = family;
        this.type = type;
        this.value = value;
    }

    public boolean isImageFile() {
        return type == 3;
    }

    public boolean isSvgFile() {
        return type == 4;
    }
}
