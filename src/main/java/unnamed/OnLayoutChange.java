/*
 * A one-shot layout listener: once added to a view, it runs its action at that view's next layout
 * change.
 */
package unnamed;

import android.view.View;

/**
 * Runs an action once, at the next layout change of the page view, and then stops listening.
 */
public final class OnLayoutChange implements View.OnLayoutChangeListener {
    public final PageLayoutManager manager;
    public final Runnable action;

    public OnLayoutChange(PageLayoutManager manager, Runnable action) {
        this.manager = manager;
        this.action = action;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // It removes itself before running the action, so a layout that the action triggers cannot
        // run the action a second time.
        view.removeOnLayoutChangeListener(this);
        action.run();
    }
}
