/*
 * A draw context whose flush only records that a highlight was drawn. Nothing here resets
 * hasContent, and kind and bitmap are only stored.
 */
package unnamed;

/**
 * The white bitmap highlights are drawn on before it is multiplied over the page. A highlight
 * drawn through its own layer calls flush, which marks that the buffer holds something to merge.
 */
public final class OverlayBuffer implements DrawContext {
    public final int kind;
    public Object bitmap;
    public boolean hasContent;

    public OverlayBuffer(int kind) {
        this.kind = kind;
    }

    @Override
    public void flush() {
        hasContent = true;
    }
}
