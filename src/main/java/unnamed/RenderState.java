/*
 * Holds one mutable set of render settings: an alpha, offsets, spacing and padding, a count, a
 * mode, a size, and three KeyInfo descriptors named head, body and tail. The constructor seeds the
 * floats from RenderDefaults. clone builds an independent copy, and copyFrom overwrites this
 * instance from another one. Neither of them carries over highlight.
 */
package unnamed;

public final class RenderState {
    public KeyInfo head;
    public KeyInfo body;
    public KeyInfo tail;
    public float alpha;
    public int count;
    public int mode;
    public int size;
    public float offsetX;
    public float offsetY;
    public float padding;
    public float spacing;

    /**
     * The float settings are read from RenderDefaults when the object is built, so later changes
     * to those defaults reach only new instances. head and tail start with letter -1, and body
     * starts with letter 0.
     */
    public RenderState(int size) {
        float defaultAlpha = RenderDefaults.defaultAlpha;
        head = new KeyInfo(-1, 0, false);
        body = new KeyInfo(0, 0, false);
        tail = new KeyInfo(-1, 0, false);
        mode = 0;
        count = 0;
        float defaultOffsetX = RenderDefaults.defaultOffsetX;
        float defaultOffsetY = RenderDefaults.defaultOffsetY;
        float defaultSpacing = RenderDefaults.defaultSpacing;
        float defaultPadding = RenderDefaults.defaultPadding;
        this.size = size;
        this.alpha = defaultAlpha;
        this.offsetX = defaultOffsetX;
        this.offsetY = defaultOffsetY;
        this.spacing = defaultSpacing;
        this.padding = defaultPadding;
    }

    @Override
    public final RenderState clone() {
        RenderState render = new RenderState(size);
        render.alpha = alpha;
        render.head = new KeyInfo(head.letter, head.accidental, head.minor);
        render.body = new KeyInfo(body.letter, body.accidental, body.minor);
        render.tail = new KeyInfo(tail.letter, tail.accidental, tail.minor);
        render.count = count;
        render.offsetX = offsetX;
        render.offsetY = offsetY;
        render.spacing = spacing;
        render.padding = padding;

        render.mode = mode;
        return render;
    }

    /**
     * size is not copied. Any reference to this head that is held elsewhere sees the new values,
     * but references to the old body or tail do not.
     */
    public final void copyFrom(RenderState render) {
        alpha = render.alpha;
        offsetX = render.offsetX;
        offsetY = render.offsetY;
        spacing = render.spacing;
        padding = render.padding;

        // head is updated in place, body and tail are replaced by copies
        head.letter = render.head.letter;
        head.accidental = render.head.accidental;
        head.minor = render.head.minor;
        body = new KeyInfo(render.body.letter, render.body.accidental, render.body.minor);
        tail = new KeyInfo(render.tail.letter, render.tail.accidental, render.tail.minor);
        count = render.count;
        mode = render.mode;
    }

    /** What the reader highlights on its pages (a HighlightState), made when first needed. */
    public Object highlight;
}
