/*
 * Draws LinearLayout dividers itself. measureChildWithMargins sets the margin before each child
 * that needs a divider to the divider's size, and onDraw paints the drawable into that gap.
 * Whether a child gets a divider is decided by hasDividerBeforeChildAt, which honours only the
 * middle flag of showDividers and needs a visible child somewhere before it. setDividerDrawable
 * caches the drawable's intrinsic width and height, which both the margins and the drawn bounds
 * use, and requests a new layout so the margins follow a change.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DividerLinearLayout extends LinearLayout {
    public static final int[] ATTRS = new int[] {
            android.R.attr.divider,
            android.R.attr.showDividers,
            android.R.attr.dividerPadding
    };

    public Drawable divider;
    /**
     * Bit flags from LinearLayout; the one-argument constructor leaves this at 0, so such a layout
     * shows no dividers unless the field is set.
     */
    public int showDividers;
    public int dividerPadding;
    /**
     * Cached by setDividerDrawable, and 0 when there is no drawable.
     */
    public int dividerWidth;
    public int dividerHeight;

    public DividerLinearLayout(Context context) {
        super(context);
    }

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Copies the values the base class read from the XML attributes into this class's own
        // fields.
        showDividers = getShowDividers();
        dividerPadding = getDividerPadding();
    }

    /**
     * Returns whether a divider is drawn before the child at the given index. Only dividers
     * between visible children are supported.
     */
    public boolean hasDividerBeforeChildAt(int childIndex) {
        // No divider before the first child, and index childCount, the slot after the last child,
        // is always false.
        if (childIndex == 0 || childIndex == getChildCount()) {
            return false;
        }
        if ((showDividers & LinearLayout.SHOW_DIVIDER_MIDDLE) == 0) {
            return false;
        }
        boolean hasVisibleViewBefore = false;
        // Scans back for any non-GONE child: with children A (GONE), B, C, index 1 gives false and
        // index 2 gives true.
        for (int i = childIndex - 1; i >= 0; i--) {
            if (getChildAt(i).getVisibility() != View.GONE) {
                hasVisibleViewBefore = true;
                break;
            }
        }
        return hasVisibleViewBefore;
    }

    /**
     * Reserves the divider's size in the child's margins before measuring it.
     */
    @Override
    public final void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {

        final int pos = indexOfChild(child);
        final int orientation = getOrientation();
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();

        // The margin is set to the divider size, replacing whatever the child's layout params
        // held, so the base measure leaves a gap of the divider's size.
        if (hasDividerBeforeChildAt(pos)) {
            if (orientation == LinearLayout.VERTICAL) {
                lp.topMargin = dividerHeight;
            } else {
                lp.leftMargin = dividerWidth;
            }
        }

        final int childCount = getChildCount();
        if (pos == childCount - 1 && hasDividerBeforeChildAt(childCount)) {
            if (orientation == LinearLayout.VERTICAL) {
                lp.bottomMargin = dividerHeight;
            } else {
                lp.rightMargin = dividerWidth;
            }
        }

        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                parentHeightMeasureSpec, heightUsed);
    }

    /**
     * Draws the dividers into the space reserved in the children's margins.
     */
    @Override
    public final void onDraw(Canvas canvas) {

        if (divider != null) {
            // A vertical layout stacks its children, so its dividers are horizontal bars, and a
            // horizontal layout gets vertical ones.
            if (getOrientation() == LinearLayout.VERTICAL) {
                drawHorizontalDividers(canvas);
            }
            else {
                drawVerticalDividers(canvas);
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Draws the dividers of a vertical layout.
     */
    private void drawHorizontalDividers(Canvas canvas) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            // hasDividerBeforeChildAt does not check the child's own visibility, so GONE children
            // are skipped here.
            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChildAt(i)) {
                    final LayoutParams lp =
                            (LayoutParams) child.getLayoutParams();
                    // The bar fills the margin gap above the child: a child at top 120 with a
                    // 2-pixel divider gets a bar from 118 to 120.
                    final int top = child.getTop() - lp.topMargin;
                    drawHorizontalDivider(canvas, top);
                }
            }
        }

        if (hasDividerBeforeChildAt(count)) {
            final View child = getChildAt(count - 1);
            int bottom = 0;
            if (child == null) {
                bottom = getHeight() - getPaddingBottom() - dividerHeight;
            } else {
                bottom = child.getBottom();
            }
            drawHorizontalDivider(canvas, bottom);
        }
    }

    /**
     * Draws a horizontal divider at the given top, inset by the divider padding.
     */
    public final void drawHorizontalDivider(Canvas canvas, int top) {
        // Spans the width inside the padding, inset by dividerPadding on both sides: width 300,
        // side padding 10 and dividerPadding 4 give x from 14 to 286.
        divider.setBounds(getPaddingLeft() + dividerPadding, top,
                getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
        divider.draw(canvas);
    }

    /**
     * Draws the dividers of a horizontal layout.
     */
    private void drawVerticalDividers(Canvas canvas) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child != null && child.getVisibility() != GONE) {
                if (hasDividerBeforeChildAt(i)) {
                    final LayoutParams lp =
                            (LayoutParams) child.getLayoutParams();
                    // Mirrors the vertical case, using the left margin gap instead of the top one.
                    final int left = child.getLeft() - lp.leftMargin;
                    drawVerticalDivider(canvas, left);
                }
            }
        }

        if (hasDividerBeforeChildAt(count)) {
            final View child = getChildAt(count - 1);
            int right = 0;
            if (child == null) {
                right = getWidth() - getPaddingRight() - dividerWidth;
            } else {
                right = child.getRight();
            }
            drawVerticalDivider(canvas, right);
        }
    }

    /**
     * Draws a vertical divider at the given left, inset by the divider padding.
     */
    public final void drawVerticalDivider(Canvas canvas, int left) {
        // Spans the height inside the padding, inset by dividerPadding at top and bottom.
        divider.setBounds(left, getPaddingTop() + dividerPadding,
                left + dividerWidth, getHeight() - getPaddingBottom() - dividerPadding);
        divider.draw(canvas);
    }

    /**
     * Sets the drawable used for dividers.
     *
     * @param divider the drawable used as a divider
     */
    @Override
    public void setDividerDrawable(Drawable divider) {
        // Setting the same drawable again skips the relayout.
        if(divider==this.divider) {
            return;
        }
        this.divider = divider;
        if(divider==null) {
            dividerWidth = 0;
            dividerHeight = 0;
        } else {
            dividerWidth = divider.getIntrinsicWidth();
            dividerHeight = divider.getIntrinsicHeight();
        }
        // Drawing is enabled only when there is a drawable; the relayout is needed because the
        // margins set during measure depend on the cached sizes.
        setWillNotDraw(divider==null);
        requestLayout();
    }
}
