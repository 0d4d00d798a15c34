/*
 * Base for strategies that configure a StaticLayout.Builder from a TextView. Subclasses implement
 * applyToBuilder, and horizontal scrolling is read reflectively through getHorizontallyScrolling.
 */
package unnamed;

import android.text.StaticLayout;
import android.widget.TextView;

public abstract class TextLayoutStrategy {

    public abstract void applyToBuilder(StaticLayout.Builder builder, TextView textView);

    public boolean isHorizontallyScrolling(TextView textView) {
        return (boolean) ReflectionUtil.invokeMethod(textView, "getHorizontallyScrolling", false);
    }
}
