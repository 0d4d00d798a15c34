/*
 * Searches a view tree for an unhandled-key target, entering only views present in keyedViews.
 * Children are tried recursively before their parent, and the first non-null result wins. For a
 * view with a listener list stored as a tag, the last listener is touched and a log call is made.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.quabevel.mobilesheetsfree.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class UnhandledKeyDispatcher {
    public static final ArrayList cachedList = new ArrayList();
    public WeakReference rootRef;
    public SparseArray viewTags;
    public WeakHashMap keyedViews;

    public final View findUnhandledKeyTarget(View view) {
        // A null map, or a view missing from it, skips that view and its whole subtree.
        if (this.keyedViews != null && this.keyedViews.containsKey(view)) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;


                // Children are tried from the highest index down to zero.
                for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                    View findUnhandledKeyTarget = this.findUnhandledKeyTarget(viewGroup.getChildAt(i));
                    if (findUnhandledKeyTarget != null) {
                        return findUnhandledKeyTarget;
                    }
                }
            }
            // A missing tag means the view has no listeners.
            ArrayList viewTag = (ArrayList) view.getTag(R.id.tag_unhandled_key_listeners);
            if (viewTag != null) {
                int i2 = viewTag.size() - 1;
                if (i2 >= 0) {
                    // getClass throws NullPointerException if the last listener entry is null,
                    // before the log call runs.
                    viewTag.get(i2).getClass();
                    Logger4.log();
                }
            }
        }
        return null;
    }
}
