/*
 * Adds nothing to FrameLayout but the thumb field, which stays null until something assigns it.
 */
package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The reader's scroll indicator laid over the pages; thumb is its draggable part, whose size the
 * toolbar reads (ReaderToolbar.getIndicatorSize).
 */
public final class ScrollBarOverlay extends FrameLayout {
    public ScrollBarThumb thumb;

    public ScrollBarOverlay(Context context) {
        super(context);
    }
}
