/*
 * Calls the listener each time a RecyclerView returns to idle after moving by a nonzero amount. A
 * scroll that settles without any movement does not call it.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollTracker extends BaseScrollListener {

    public final ScrollSettleCallback listener;
    public boolean hasScrolled;

    public ScrollTracker(ScrollSettleCallback listener) {
        this.listener = listener;
        hasScrolled = false;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dx != 0 || dy != 0) {
            hasScrolled = true;
        }
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && hasScrolled) {
            // Cleared before notifying, so the next callback needs new movement.
            hasScrolled = false;
            listener.onScrollSettled();
        }
    }

}
