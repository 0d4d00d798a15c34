/*
 * Searches each direct child of a ViewGroup in order with findViewById and returns the first
 * match. The parent itself is never tested, and a parent that isn't a ViewGroup, or no match at
 * all, gives null.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public abstract class ViewFinder {
    public static View findChildViewById(View parent, int id) {
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int count = group.getChildCount();

            for (int i = 0; i < count; ++i) {
                View child = group.getChildAt(i).findViewById(id);
                if (child != null) {
                    return child;
                }
            }
        }

        return null;
    }
}
