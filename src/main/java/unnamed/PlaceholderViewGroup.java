/*
 * Abstract ViewGroup base whose constructor passes a null Context to ViewGroup.
 */
package unnamed;

import android.view.ViewGroup;

public abstract class PlaceholderViewGroup extends ViewGroup {
    protected PlaceholderViewGroup() {
        super(null);
    }
}
