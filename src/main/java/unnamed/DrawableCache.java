/*
 * Bare data holder with two public fields and no logic. It does no locking of its own, so every
 * read or write must hold the cache's monitor.
 */
package unnamed;

import android.graphics.Paint;
import android.util.SparseArray;

/**
 * The annotation editor's tool icon cache: for each tool key a list of drawables that can be
 * reused, and the paint stamp glyphs are drawn with. Callers synchronize on the cache.
 */
public final class DrawableCache {
    /**
     * Raw SparseArray keyed by int tool key, so the element type is unchecked at compile time.
     */
    public SparseArray pool;
    public Paint textPaint;
}
