/*
 * SVG container node that keeps the transform matrix handed to it and reports its type name as
 * group.
 */
package unnamed;

import android.graphics.Matrix;

public class SvgGroup extends SvgContainer implements Transformable {
	/** Transform matrix of this group. */
	public Matrix matrix;

  @Override
	public final void setMatrix(Matrix m)
  {
    matrix = m;
  }

  @Override
	public String getTypeName()
  {
    return "group";
  }

}
