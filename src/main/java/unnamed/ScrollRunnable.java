/*
 * Scrolls the owner's RecyclerView in one or two steps. Kind 0 scrolls to the adapter's last item
 * and then posts a kind 1 runnable; any other kind scrolls straight to the stored position.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollRunnable implements Runnable {
    public final int kind;
    public final RecyclerAdapterBuilder owner;
    public final int position;

    public ScrollRunnable(RecyclerAdapterBuilder owner, int position, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.position = position;
    }

    public void run() {
        RecyclerAdapterBuilder recyclerAdapterBuilder = this.owner;
        switch (this.kind) {
            case 0:
                RecyclerView recyclerView = (RecyclerView) recyclerAdapterBuilder.recyclerView;
                recyclerView.scrollToPosition(((GroupAdapterModel) recyclerAdapterBuilder.adapter).items.size() - 1);
                // Posting queues the second scroll on the view's message queue, so it runs after
                // the jump to the end has been handled.
                recyclerView.post(new ScrollRunnable(recyclerAdapterBuilder, this.position, 1));
                return;
            default:
                ((RecyclerView) recyclerAdapterBuilder.recyclerView).scrollToPosition(this.position);
                return;
        }
    }
}
