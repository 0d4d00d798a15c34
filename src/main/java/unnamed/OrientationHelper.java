/*
 * Abstract base for measuring and offsetting a layout manager's children along one axis, behind
 * the abstract accessors. Two constructors set different starting state. The Initializer form
 * starts lastStartOffset at 0 and uses a MutableRect. The recyclerview form starts it at
 * Integer.MIN_VALUE and uses an android Rect. createHelper builds the concrete
 * OrientationHelperImpl for orientation 0 or 1.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

public abstract class OrientationHelper {

    /**
     * Typed as Object because it holds either constructor's manager type.
     */
    public final Object layoutManager;
    public int lastStartOffset;
    /**
     * A MutableRect or a Rect, depending on which constructor ran.
     */
    public final Object tmpRect;

    public OrientationHelper(final Initializer layoutManager) {
        this.lastStartOffset = 0;
        this.tmpRect = new MutableRect();
        this.layoutManager = layoutManager;
    }

    public OrientationHelper(final androidx.recyclerview.widget.j layoutManager) {
        this.lastStartOffset = Integer.MIN_VALUE;
        this.tmpRect = new Rect();
        this.layoutManager = layoutManager;
    }

    public static OrientationHelper createHelper(final androidx.recyclerview.widget.j j, final int i) {
        if (i == 0) {
            return new OrientationHelperImpl(j, 0);
        }
        // Any orientation other than 0 or 1 is passed to throwIllegalArgument, and null is
        // returned.
        if (i != 1) {
            ErrorUtil.throwIllegalArgument("invalid orientation");
            return null;
        }
        return new OrientationHelperImpl(j, 1);
    }

    public abstract int getClientSize();

    public abstract int getEnd();

    public abstract int getEndAfterPadding();

    public abstract int getEndPadding();

    public abstract int getTotalSpace();

    public abstract int getDecoratedEnd(View view);

    public abstract int getDecoratedMeasurement(View view);

    public abstract int getDecoratedMeasurementInOther(View view);

    public abstract int getDecoratedStart(View view);


    public abstract int getStartAfterPadding();

    public abstract void offsetChildren(int amount);

    public abstract int getMode();

    public abstract int getDecoratedMarginStart(View view);

    public abstract int getDecoratedMarginEnd(View view);
}
