/*
 * Layout parameters extending hb3 with six public per-view fields: span size, span index, and
 * selected, pinned, dirty and full-span flags. Each of the three constructors only forwards to the
 * matching hb3 constructor.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class LayoutParamsExtra extends hb3 {

    public boolean isSelected;
    public int spanSize;
    public int spanIndex;
    public boolean isPinned;
    public boolean isDirty;
    public boolean isFullSpan;

    public LayoutParamsExtra(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public LayoutParamsExtra(ViewGroup.LayoutParams source) {
        super(source);
    }

    public LayoutParamsExtra(int width, int height) {
        super(width, height);
    }
}
