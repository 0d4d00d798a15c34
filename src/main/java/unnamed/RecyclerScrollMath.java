package unnamed;

import android.view.View;

/**
 * Helper for computing scrollbar range, extent and offset values from the first and last
 * laid out child views of a {@link androidx.recyclerview.widget.j}.
 * Pixel based values are approximations based on the children's layout information;
 * item based values are returned when smooth scrolling is disabled.
 */
public abstract class RecyclerScrollMath {

    /**
     * @param state             The scroll state of the view
     * @param helper            The helper that translates between a view and a
     *                          scroll direction
     * @param start             A view that appears in the beginning of the laid out range of
     *                          elements.
     * @param end               A view that appears at or in the end of the laid out range of
     *                          elements.
     * @param layoutManager     The {@link androidx.recyclerview.widget.j}
     *                          hosting the views.
     * @param smoothScrollbarEnabled {@code true} to compute a pixel based value instead of
     *                          an item count.
     * @return The laid out range of items in the {@code helper}'s orientation.
     */
    public static int computeItemRange(
            ScrollState state,
            LayoutAxis helper,
            View start,
            View end,
            androidx.recyclerview.widget.j layoutManager,
            boolean smoothScrollbarEnabled) {
        // Nothing is laid out or there are no items, so every value is zero.
        if (layoutManager.v() == 0 || state.getItemCount() == 0 || start == null || end == null) {
            return 0;
        }

        if (!smoothScrollbarEnabled) {
            // Positions may come in either order, so the absolute difference plus one counts both
            // ends: positions 3 and 7 give 5 items.
            return Math.abs(androidx.recyclerview.widget.j.G(start) - androidx.recyclerview.widget.j.G(end)) + 1;
        }

        // Approximate the item range by mapping item positions into pixels.
        final int measuredSpace = helper.getDecoratedEnd(end) - helper.getDecoratedStart(start);
        // Prevent measured space from changing if the views are taking up all space.
        return Math.min(helper.getTotalSpace(), measuredSpace);
    }


    /**
     * @param state              The scroll state of the view
     * @param helper             The helper that translates between a view and a
     *                           scroll direction
     * @param start              A view that appears in the beginning of the laid out range of
     *                           elements.
     * @param end                A view that appears at or in the end of the laid out range of
     *                           elements.
     * @param layoutManager      The {@link androidx.recyclerview.widget.j}
     *                           hosting the views.
     * @param smoothScrollbarEnabled  {@code true} to compute a pixel based value instead of
     *                           an item count.
     * @param reverseLayout      {@code true} if the layout is reversed.
     * @return The scrollbar offset, as the number of items before the laid out range, or in
     * pixels if {@code smoothScrollbarEnabled} is set.
     */
    public static int computeScrollOffset(
            ScrollState state,
            LayoutAxis helper,
            View start,
            View end,
            androidx.recyclerview.widget.j layoutManager,
            boolean smoothScrollbarEnabled,
            boolean reverseLayout) {
        if (layoutManager.v() == 0 || state.getItemCount() == 0 || start == null || end == null) {
            return 0;
        }

        final int minPosition = Math.min(androidx.recyclerview.widget.j.G(start), androidx.recyclerview.widget.j.G(end));
        final int maxPosition = Math.max(androidx.recyclerview.widget.j.G(start), androidx.recyclerview.widget.j.G(end));
        // In a reversed layout the items before the visible range are those past the highest
        // position: 20 items with max position 14 give 5.
        final int itemsBefore =
                reverseLayout
                        ? Math.max(0, state.getItemCount() - maxPosition - 1)
                        : Math.max(0, minPosition);
        if (!smoothScrollbarEnabled) {
            return itemsBefore;
        }
        // Compute the relative offset using the view representing the minimum position
        // of the two.
        final int measuredSize = Math.abs(helper.getDecoratedEnd(end) - helper.getDecoratedStart(start));
        final int measuredItemCount = Math.abs(androidx.recyclerview.widget.j.G(start) - androidx.recyclerview.widget.j.G(end)) + 1;
        // Pixels per item is averaged over the laid out views: 500 pixels over 5 items gives 100.
        final float averageSizePerItem = (float) measuredSize / measuredItemCount;
        // Adds the part of the first view already scrolled past the padded start, so the offset
        // moves smoothly within an item.
        final int laidOutPixelsBeforeMinimum = helper.getStartAfterPadding() - helper.getDecoratedStart(start);

        // With 5 items before, 100 pixels each and 30 scrolled off, the offset is 530.
        return Math.round(itemsBefore * averageSizePerItem + laidOutPixelsBeforeMinimum);
    }

    /**
     * @param state             The scroll state of the view
     * @param helper            The helper that translates between a view and a
     *                          scroll direction
     * @param start             A view that appears in the beginning of the laid out range of
     *                          elements.
     * @param end               A view that appears at or in the end of the laid out range of
     *                          elements.
     * @param layoutManager     The {@link androidx.recyclerview.widget.j}
     *                          hosting the views.
     * @param smoothScrollbarEnabled {@code true} to compute a pixel based value instead of
     *                          an item count.
     * @return The total scroll range: the item count, or the estimated pixel size of all
     * items if {@code smoothScrollbarEnabled} is set.
     */
    public static int computeScrollExtent(
            ScrollState state,
            LayoutAxis helper,
            View start,
            View end,
            androidx.recyclerview.widget.j layoutManager,
            boolean smoothScrollbarEnabled) {
        if (layoutManager.v() == 0 || state.getItemCount() == 0 || start == null || end == null) {
            return 0;
        }

        if (!smoothScrollbarEnabled) {
            return state.getItemCount();
        }
        final int measuredSize = helper.getDecoratedEnd(end) - helper.getDecoratedStart(start);
        final int measuredItemCount =
                Math.abs(androidx.recyclerview.widget.j.G(start) - androidx.recyclerview.widget.j.G(end)) + 1;
        final float averageSizePerItem = (float) measuredSize / measuredItemCount;
        // Scales the average item size by the full item count: 100 pixels for 20 items estimates
        // 2000; the cast truncates.
        return (int) (averageSizePerItem * state.getItemCount());
    }
}
