/*
 * A bare View whose only addition is getSize; before layout its height, and so its size, is 0.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * The thumb of the reader's scroll indicator (ScrollBarOverlay).
 */
public final class ScrollBarThumb extends View {
    public ScrollBarThumb(Context context) {
        super(context);
    }

    /** The thumb's size along the bar: its laid-out height. */
    public int getSize() {
        return getHeight();
    }
}
