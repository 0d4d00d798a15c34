/*
 * A shape with type name "text" that keeps the Matrix passed to setMatrix by reference, replacing
 * any earlier one.
 */
package unnamed;

import android.graphics.Matrix;

public final class TextElement extends BaseShape implements Transformable {

    public Matrix matrix;

    @Override
    public final void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    @Override
    public final String getTypeName() {
        return "text";
    }
}
