/*
 * Plain holder for the settings of a text block's box, filled and read by other code; it has no
 * behaviour of its own, so every field starts at its Java default (null, 0 or false).
 */
package unnamed;

/**
 * The box of a {textblock} directive of a ChordPro song: fixed width and height, padding, the
 * alignment of the text in it (flush 0 left, 1 centre, 2 right; vflush 0 top, 1 middle, 2
 * bottom), background and text colours, text size and the named text style; omit hides the block.
 */
public final class TextStyle {
    public Dimension width;
    public Dimension height;
    public Dimension padding;
    public Dimension textSize;
    public int flush;
    public int vflush;
    public int background;
    public int textColor;
    public boolean omit;
    public String textStyle;
}
