/*
 * BaseCustomView subclass that passes its constructor arguments straight up and carries one public
 * int.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;

public final class CustomAttributeView extends BaseCustomView {
    public int customValue;

    public CustomAttributeView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }
}
