/*
 * Holds the parsed placement attributes of one image. Short-form fields are copied into the long
 * ones by resolve. One shared instance carries the offsets for the image run being placed.
 */
package unnamed;

/**
 * Where and how an image of a text song is placed, from the attributes of an {image} directive
 * or an <img> tag: source file or id, anchor (0 in the text flow, 1 on the paper, 2 and 3 fixed
 * at the line, 4 an overlay), alignment (0 left, 1 centre, 2 right), offsets, size, border,
 * spacing below and scale.
 */
public final class ImageRequest {
    /** The offsets the image run being placed uses (x grows as images are set side by side). */
    public static final ImageRequest current = new ImageRequest();

    public String src;
    public String id;
    public String chord;
    public int anchor;
    public int align;
    /**
     * Only x starts with a value (0 px); the other dimensions stay null until an attribute gives
     * them.
     */
    public Dimension x = new Dimension(0.0F, DimensionUnit.px);
    public Dimension y;
    public Dimension width;
    public Dimension height;
    public Dimension border;
    public Dimension spread;
    /** Short forms of width, height and the x and y offsets, as <img> writes them. */
    public Dimension w;
    public Dimension h;
    public Dimension dx;
    public Dimension dy;
    /**
     * Scale defaults to 1 on both axes.
     */
    public float scaleX = 1.0F;
    public float scaleY = 1.0F;

    /** Whether a short form (w, h, dx, dy) was given that still has to be taken over. */
    public final boolean needsResolve() {
        return w != null || h != null || dx != null || dy != null;
    }

    /** Takes the short forms over into width, height and the offsets. */
    public final void resolve() {
        if (w != null) {
            // Each short form replaces its long field and is then cleared, so needsResolve turns
            // false afterwards. For example, with both w and width set, width becomes w.
            width = w;
            w = null;
        }
        if (h != null) {
            height = h;
            h = null;
        }
        if (dx != null) {
            x = dx;
            dx = null;
        }
        if (dy != null) {
            y = dy;
            dy = null;
        }
    }

    /** An image given an id and a source is only stored for later use by that id, not drawn. */
    public final boolean isDefinition() {
        // Both values must be non-null and non-empty; an id alone or a source alone does not make
        // a definition.
        return id != null && id.length() > 0 && src != null && src.length() > 0;
    }
}
