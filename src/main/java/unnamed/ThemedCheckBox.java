/*
 * Passes the context and attributes unchanged to CheckBox and adds no behaviour, so its look comes
 * entirely from that constructor's attribute handling.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A check box made in code that takes the app theme's check box look, like the ones the layouts
 * declare.
 */
public class ThemedCheckBox extends CheckBox {
    public ThemedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
