/*
 * Base for renderers that draw onto a Canvas under a transform, giving each instance its own
 * Matrix and sharing one identity Matrix.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class MatrixRenderer {

    public static final Matrix IDENTITY_MATRIX = new Matrix();

    public final Matrix matrix = new Matrix();

    public abstract void draw(Matrix baseTransform, PageRenderState renderMode,
            int rotation, Canvas canvas);

}
