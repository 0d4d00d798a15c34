/*
 * Base for adapters that drive a transition framework whose transitions are passed around as plain
 * Object values. Subclasses supply target editing, merging, sequencing, cloning, epicenter and
 * end-listener handling, while the seeking and progress hooks default to doing nothing. Two static
 * helpers serve every adapter: one computes a view's rectangle on screen, the other gathers views
 * that have transition names.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public abstract class FragmentTransitionImpl {
    public static boolean isEmptyList(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * Leaves rect untouched for a detached view. Example: a 100x50 view at (10,20), inside an
     * untransformed parent at (0,0) scrolled down 5, with the root at screen (0,100), yields
     * (10,115,110,165).
     */
    public static void getBoundsOnScreen(View view, Rect rect) {
        if (!view.isAttachedToWindow()) {
            return;
        }
        RectF rectF = new RectF();
        rectF.set(0.0f, 0.0f, view.getWidth(), view.getHeight());
        view.getMatrix().mapRect(rectF);
        rectF.offset(view.getLeft(), view.getTop());
        ViewParent parent = view.getParent();
        // The walk ends at the first parent that is not a View. Each ancestor first undoes its
        // scroll, then applies its matrix and its position.
        while (parent instanceof View) {
            View parent2 = (View) parent;
            rectF.offset(-parent2.getScrollX(), -parent2.getScrollY());
            parent2.getMatrix().mapRect(rectF);
            rectF.offset(parent2.getLeft(), parent2.getTop());
            parent = parent2.getParent();
        }
        int[] location = new int[2];
        view.getRootView().getLocationOnScreen(location);
        rectF.offset(location[0], location[1]);
        rect.set(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    public static void collectTransitioningViews(List list, View view) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // A view already in the list ends the call at once, so nothing below it is added
            // twice.
            if (list.get(i) == view) {
                return;
            }
        }
        WeakHashMap weakHashMap = ViewAnimatorRegistry.animators;
        if (ViewCompatHelper.getTransitionName(view) != null) {
            list.add(view);
        }
        // list.size() is re-read on each pass, so views added during the loop are visited too,
        // giving a breadth-first walk. Descent continues only through views that were added,
        // meaning those with a transition name.
        for (int i2 = size; i2 < list.size(); i2++) {
            View view2 = (View) list.get(i2);
            if (view2 instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view2;
                int childCount = viewGroup.getChildCount();
                for (int i3 = 0; i3 < childCount; i3++) {
                    View childAt = viewGroup.getChildAt(i3);
                    boolean found = false;
                    int i4 = 0;
                    while (true) {
                        // Children are checked for duplicates only against the first size entries,
                        // the ones present on entry.
                        if (i4 >= size) {
                            break;
                        } else if (list.get(i4) == childAt) {
                            found = true;
                            break;
                        } else {
                            i4++;
                        }
                    }
                    if (!found && ViewCompatHelper.getTransitionName(childAt) != null) {
                        list.add(childAt);
                    }
                }
            }
        }
    }

    public abstract void addTarget(View view, Object obj);

    public abstract void addTargets(Object obj, ArrayList arrayList);

    public abstract void beginDelayedTransition(ViewGroup viewGroup, Object obj);

    public abstract boolean canHandle(Object obj);

    public void finishTransition(Object obj) {
    }

    public void playToStart(Object obj, ActionRunnable actionRunnable) {
    }

    public Object createController(ViewGroup viewGroup, Object obj) {
        return null;
    }

    public abstract boolean supportsSeeking();

    public abstract boolean isSeekable(Object obj);

    public abstract Object mergeTransitions(Object obj, Object obj2, Object obj3);

    public abstract Object sequenceTransitions(Object obj, Object obj2);

    public abstract void setSharedElementTargets(Object obj, View view, ArrayList arrayList);

    public abstract void scheduleRemoveTargets(Object obj, Object obj2, ArrayList arrayList, Object obj3, ArrayList arrayList2);

    public void setCurrentPlayTime(Object obj, float f) {
    }

    public abstract void removeTarget(View view, Object obj);

    public abstract Object cloneTransition(Object obj);

    public abstract void setEpicenter(Object obj, Rect rect);

    public abstract void setTransitionEndListener(androidx.fragment.app.o fragment, Object obj, CancellationToken cancellationSignal, Runnable runnable);

    /**
     * The default ignores the transition, token and callback and runs runnable at once. The cast
     * throws ClassCastException unless runnable is a CompletionRunnable.
     */
    public void runOnTransitionEnd(Object obj, CancellationToken cancellationSignal, ProgressTick animCompletionCallback, Runnable runnable) {
        ((CompletionRunnable) runnable).run();
    }

    public abstract void hideViewOnEnd(Object obj, View view, ArrayList arrayList);

    public abstract void swapTargets(Object obj, ArrayList targets, ArrayList exit);

    public abstract Object wrapInSet(Object obj);
}
