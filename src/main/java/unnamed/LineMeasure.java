/*
 * Mutable result holder for one line measurement; line and paint are typed as Object, so readers
 * must cast them back to what was stored.
 */
package unnamed;

/**
 * The width a text line takes when drawn (SongRenderer.measureLine): the line measured (the
 * lyrics, or the chord row when that is wider), its width, and the paint it was measured with.
 */
public final class LineMeasure {
    public Object line;
    public float width;
    public Object paint;
}
