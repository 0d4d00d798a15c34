package unnamed;

import android.graphics.Rect;
import android.view.View;

public abstract class FocusFinderUtils {

    /**
     * Whether {@code rect} overlaps the beam of {@code source}, i.e. its span on the axis
     * perpendicular to the direction of movement.
     */
    public static boolean isInDirectionOverlap(int direction,
                                               Rect source, Rect rect) {
        switch (direction) {
            case View.FOCUS_LEFT:
            case View.FOCUS_RIGHT:
                // Edges are inclusive, so a rect that only touches the beam counts: source top 0,
                // bottom 10 and rect top 10 overlap.
                return rect.bottom >= source.top && rect.top <= source.bottom;
            case View.FOCUS_UP:
            case View.FOCUS_DOWN:
                return rect.right >= source.left && rect.left <= source.right;
            default:
                ErrorUtil.throwIllegalArgument("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                return false;
        }
    }

    /**
     * Figure out which rectangle is better.
     *
     * @param direction the direction we're looking for
     * @param origRect the full rect of the focused view
     * @param rect1 a rect just entering consideration
     * @param rect2 a rect under consideration in relation to rect1
     * @return whether rect1 is better
     */
    public static boolean beamBeats(int direction,
                                    Rect origRect, Rect rect1, Rect rect2) {
        boolean rect1InSrcBeam = isInDirectionOverlap(direction, origRect, rect1);
        boolean rect2InSrcBeam = isInDirectionOverlap(direction, origRect, rect2);

        // if rect1 isn't exclusively in the src beam, it doesn't win
        if (rect2InSrcBeam || !rect1InSrcBeam) {
            return false;
        }

        // we know rect1 is in the beam, and rect2 is not

        // if rect2 does not lie in the direction of movement, rect1 wins
        switch (direction) {
            case View.FOCUS_LEFT:
                // Each case checks whether rect2 fails to lie fully past the source edge. If it
                // does, rect1 wins.
                if (origRect.left < rect2.right) {
                    return true;
                }
                break;
            case View.FOCUS_UP:
                if (origRect.top < rect2.bottom) {
                    return true;
                }
                break;
            case View.FOCUS_RIGHT:
                if (origRect.right > rect2.left) {
                    return true;
                }
                break;
            case View.FOCUS_DOWN:
                if (origRect.bottom > rect2.top) {
                    return true;
                }
                break;
            default:
                ErrorUtil.throwIllegalArgument("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                return false;
        }

        // for horizontal directions, being exclusively in beam always wins
        if ((direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT)) {
            return true;
        }

        // for vertical directions, rect1 wins as long as its near edge is closer
        // than the far edge of rect2
        int gap = getGapDistance(direction, origRect, rect1);
        int farEdgeDistance;
        switch (direction) {
            case View.FOCUS_LEFT:
                farEdgeDistance = origRect.left - rect2.left;
                break;
            case View.FOCUS_UP:
                farEdgeDistance = origRect.top - rect2.top;
                break;
            case View.FOCUS_RIGHT:
                farEdgeDistance = rect2.right - origRect.right;
                break;
            case View.FOCUS_DOWN:
                farEdgeDistance = rect2.bottom - origRect.bottom;
                break;
            default:
                ErrorUtil.throwIllegalArgument("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                return false;
        }
        // Vertical case: rect1 wins when its gap is smaller than rect2's far-edge distance. That
        // distance is floored at 1, so a gap of 0 still wins. Moving up from top 100, rect1 with
        // bottom 90 (gap 10) beats rect2 with top 80 (distance 20).
        return gap < Math.max(1, farEdgeDistance);
    }

    /**
     * Checks whether the {@code dest} rectangle lies beyond the {@code source} rectangle in the
     * given direction on the axis; x-axis for {@link View#FOCUS_LEFT}/{@link View#FOCUS_RIGHT}
     * and y-axis for {@link View#FOCUS_UP}/{@link View#FOCUS_DOWN}.
     */
    public static boolean isInDirectionBeyond(int direction, Rect source, Rect dest) {
        switch (direction) {
            case View.FOCUS_RIGHT:
                // Dest must end past the source and either start past the source start or not
                // overlap it. Moving right from [0,10], [5,20] qualifies, while [0,10] and [-5,5]
                // do not.
                return (source.left < dest.left || source.right <= dest.left)
                        && source.right < dest.right;
            case View.FOCUS_LEFT:
                return (source.right > dest.right || source.left >= dest.right)
                        && source.left > dest.left;
            case View.FOCUS_DOWN:
                return (source.top < dest.top || source.bottom <= dest.top)
                        && source.bottom < dest.bottom;
            case View.FOCUS_UP:
                return (source.bottom > dest.bottom || source.top >= dest.bottom)
                        && source.top > dest.top;
            default:
                ErrorUtil.throwIllegalArgument("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                return false;
        }
    }

    /**
     * Get the smallest distance from the edge of the {@code source} rectangle to the
     * {@code dest} rectangle in the direction of the {@code direction}.
     */
    public static int getGapDistance(int direction, Rect source, Rect dest) {
        int distance;
        switch (direction) {
            case View.FOCUS_RIGHT:
                // Overlapping rects give a negative raw distance, clamped to 0 below. Source right
                // 50 and dest left 40 give 0.
                distance = dest.left - source.right;
                break;
            case View.FOCUS_LEFT:
                distance = source.left - dest.right;
                break;
            case View.FOCUS_DOWN:
                distance = dest.top - source.bottom;
                break;
            case View.FOCUS_UP:
                distance = source.top - dest.bottom;
                break;
            default:
                ErrorUtil.throwIllegalArgument("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                return 0;
        }
        // The distance should be at least 0.
        return Math.max(0, distance);
    }

    /**
     * Get the distance between the center points of {@code source} rectangle and {@code dest}
     * rectangle. The distance will be computed in the axis which is perpendicular to the given
     * {@code direction}.
     */
    public static int getCenterDistance(int direction, Rect source, Rect dest) {
        switch (direction) {
            case View.FOCUS_RIGHT:
            case View.FOCUS_LEFT:
                // Centers use integer division, so odd sizes round down: top 0 and height 5 give
                // center 2.
                return Math.abs((source.top + source.height() / 2) -
                        (dest.top + dest.height() / 2));
            case View.FOCUS_DOWN:
            case View.FOCUS_UP:
                return Math.abs((source.left + source.width() / 2) -
                        (dest.left + dest.width() / 2));
            default:
                ErrorUtil.throwIllegalArgument("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
                return 0;
        }
    }
}
