/*
 * Adds the highlighter's own fields to those of ToolSettings, which supplies the size, colour and
 * opacity the popup reads.
 */
package unnamed;

/**
 * The highlighter's settings. drawMode 0 and 1 draw straight strokes (1 filled); other modes draw
 * freehand with round caps.
 */
public final class HighlightSettings extends ToolSettings {
    public boolean dashed;
    public int drawMode;
    /**
     * The index picked in the popup's smoothing list.
     */
    public int smoothing;

    /** The highlighter's paint is blurred in proportion to its width. */
    public boolean softEdges;

    /** 0 draws with the density-based base width. */
    public int widthMode;
}
