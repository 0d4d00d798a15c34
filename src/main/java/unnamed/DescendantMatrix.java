/*
 * Maps a view's bounds into the coordinates of an enclosing TextInputLayout by building a
 * transform from the view up through its parents. Per-thread cached Matrix and RectF objects are
 * reused, so getDescendantRect allocates only on a thread's first use.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.textfield.TextInputLayout;

public abstract class DescendantMatrix {
    public static final ThreadLocal<Matrix> MATRIX_CACHE = new ThreadLocal<>();
    public static final ThreadLocal<RectF> RECT_CACHE = new ThreadLocal<>();

    public static void getDescendantMatrix(TextInputLayout layout, View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View && parent != layout) {
            View parentView = (View) parent;
            // Ancestors are applied first, so a local point goes through the view's own matrix,
            // then its left/top offset, then the parent's scroll, then the parent's own chain.
            DescendantMatrix.getDescendantMatrix(layout, parentView, matrix);
            matrix.preTranslate(-parentView.getScrollX(), -parentView.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        if (!view.getMatrix().isIdentity()) {
            matrix.preConcat(view.getMatrix());
        }
    }

    public static void getDescendantRect(TextInputLayout textInputLayout, View view, Rect rect) {
        rect.set(0, 0, view.getWidth(), view.getHeight());
        ThreadLocal<Matrix> matrixCache = MATRIX_CACHE;
        Matrix matrix = matrixCache.get();
        if (matrix == null) {
            matrix = new Matrix();
            matrixCache.set(matrix);
        } else {
            // Reset is needed because getDescendantMatrix only concatenates onto whatever the
            // matrix already holds.
            matrix.reset();
        }
        DescendantMatrix.getDescendantMatrix(textInputLayout, view, matrix);
        ThreadLocal<RectF> rectCache = RECT_CACHE;
        RectF rectF = rectCache.get();
        if (rectF == null) {
            rectF = new RectF();
            rectCache.set(rectF);
        }
        rectF.set(rect);
        matrix.mapRect(rectF);
        // Adding 0.5 before the cast rounds non-negative coordinates to nearest, e.g. 10.6 becomes
        // 11.
        rect.set((int) (rectF.left + 0.5f), (int) (rectF.top + 0.5f), (int) (rectF.right + 0.5f), (int) (rectF.bottom + 0.5f));
    }
}
