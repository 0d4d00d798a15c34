/*
 * Implements each accessor operation by calling the View or ViewGroup method of the same name
 * directly. These cover transition alpha and visibility, setting all four edges at once, and
 * converting a matrix between local and global coordinates.
 */
package unnamed;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;

public final class ViewTransitionAccessor extends BaseViewAccessor {
	@Override
	public final float getTransitionAlpha(View view) {
		return view.getTransitionAlpha();
	}

	@Override
	public final void setTransitionAlpha(View view, float f) {
		view.setTransitionAlpha(f);
	}

	@Override
	public final void setLeftTopRightBottom(View view, int i, int i2, int i3, int i4) {
		// The arguments are left, top, right and bottom, in that order.
		view.setLeftTopRightBottom(i, i2, i3, i4);
	}

	@Override
	public final void setTransitionVisibility(View view, int i) {
		view.setTransitionVisibility(i);
	}

	@Override
	public final void transformMatrixToGlobal(View view, Matrix matrix) {
		view.transformMatrixToGlobal(matrix);
	}

	@Override
	public final void transformMatrixToLocal(ViewGroup viewGroup, Matrix matrix) {
		viewGroup.transformMatrixToLocal(matrix);
	}
}
