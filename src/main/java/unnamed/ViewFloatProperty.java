/*
 * Reads and writes one float property of a View, chosen by kind. Kind 0 is alpha, 1 scaleX, 2
 * scaleY, 3 rotation, 4 rotationX, and any other value is rotationY. Both setValue and get use the
 * same mapping, so get returns the property that setValue writes.
 */
package unnamed;

import android.view.View;

public final class ViewFloatProperty extends FloatAccessor {
    public final int kind;

    public ViewFloatProperty(int kind) {
        super();
        this.kind = kind;
    }

    @Override
    public final void setValue(Object obj, float val) {
        // Kinds such as 7 or -1 fall to rotationY. A target that is not a View throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                ((View) obj).setAlpha(val);
                break;
            case 1:
                ((View) obj).setScaleX(val);
                break;
            case 2:
                ((View) obj).setScaleY(val);
                break;
            case 3:
                ((View) obj).setRotation(val);
                break;
            case 4:
                ((View) obj).setRotationX(val);
                break;
            default:
                ((View) obj).setRotationY(val);
        }
    }

    @Override
    public final float get(Object obj) {
        switch (this.kind) {
            case 0:
                return ((View) obj).getAlpha();
            case 1:
                return ((View) obj).getScaleX();
            case 2:
                return ((View) obj).getScaleY();
            case 3:
                return ((View) obj).getRotation();
            case 4:
                return ((View) obj).getRotationX();
            default:
                return ((View) obj).getRotationY();
        }
    }
}
