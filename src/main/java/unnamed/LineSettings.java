/*
 * ToolSettings with one integer option and a separate fill Paint; isDashed reads option as a pen
 * mode, in which 3 and 4 mean dashed.
 */
package unnamed;

import android.graphics.Paint;

/**
 * Settings of the line and ellipse tools. For lines option is the pen mode (3 and 4 are dashed);
 * for ellipses it is the fill color.
 */
public final class LineSettings extends ToolSettings {
    public int option;
    public Paint fillPaint = new Paint();

    public LineSettings(int option) {
        this.option = option;
    }

    public boolean isDashed() {
        return option == 3 || option == 4;
    }
}
