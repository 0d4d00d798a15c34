/*
 * Computes a view's bounds in the coordinate space of an enclosing CoordinatorLayout, including
 * scroll offsets and view transforms along the way. getDescendantRect starts from the view's local
 * size and asks offsetMatrixToAncestor to build a matrix by walking up the parent chain. It then
 * maps the rectangle through that matrix and rounds it back into out. A Matrix and a RectF are
 * kept per thread, so repeated calls do not allocate.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

// Utility for calculating the bounds of descendant views
public abstract class DescendantRects {

    /**
     * Per-thread scratch objects, each created lazily on first use, so calls on different threads
     * never share one.
     */
    public static final ThreadLocal matrixCache = new ThreadLocal();
    public static final ThreadLocal rectCache = new ThreadLocal();

    // Maps a descendant's bounds into the CoordinatorLayout coordinate system
    public static void getDescendantRect(CoordinatorLayout parent, View descendant, Rect out) {
        out.set(0, 0, descendant.getWidth(), descendant.getHeight());
        ThreadLocal matrixThreadLocal = matrixCache;
        Matrix matrix = (Matrix) matrixThreadLocal.get();
        if (matrix == null) {
            matrix = new Matrix();
            matrixThreadLocal.set(matrix);
        } else {
            // The cached matrix still holds the previous call's transform, so it must be reset
            // before reuse.
            matrix.reset();
        }
        offsetMatrixToAncestor(parent, descendant, matrix);
        ThreadLocal rectThreadLocal = rectCache;
        RectF rectF = (RectF) rectThreadLocal.get();
        if (rectF == null) {
            rectF = new RectF();
            rectThreadLocal.set(rectF);
        }
        rectF.set(out);
        matrix.mapRect(rectF);
        // Adding 0.5 before the int cast rounds non-negative edges to the nearest pixel, e.g. 10.6
        // becomes 11 and 10.4 becomes 10.
        out.set((int) (rectF.left + 0.5f), (int) (rectF.top + 0.5f), (int) (rectF.right + 0.5f), (int) (rectF.bottom + 0.5f));
    }

    // Recursively offset a matrix from descendant to ancestor
    public static void offsetMatrixToAncestor(CoordinatorLayout parent, View descendant, Matrix matrix) {
        ViewParent descendantParent = descendant.getParent();
        // Ancestors are handled first by recursion, and each pre-operation multiplies on the
        // right. A point is therefore mapped by the descendant's own matrix, then by its left/top,
        // then by the parent's scroll, and so on upward until the CoordinatorLayout or a non-View
        // parent is reached.
        if ((descendantParent instanceof View) && descendantParent != parent) {
            View descendantParentView = (View) descendantParent;
            offsetMatrixToAncestor(parent, descendantParentView, matrix);
            matrix.preTranslate(-descendantParentView.getScrollX(), -descendantParentView.getScrollY());
        }
        matrix.preTranslate(descendant.getLeft(), descendant.getTop());
        if (!descendant.getMatrix().isIdentity()) {
            matrix.preConcat(descendant.getMatrix());
        }
    }
}
