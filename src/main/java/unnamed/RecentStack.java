/*
 * push and restoreState run the same steps, and a non-CloudFile item throws ClassCastException. An
 * item found by equals at the last index is left alone. One found earlier is removed, with
 * notifyChanged, so the list no longer holds it when BaseStack.restoreState receives it.
 */
package unnamed;

import android.os.Parcelable;

public final class RecentStack extends BaseStack {
    @Override
    public void push(Object item) {
        CloudFile game = (CloudFile) item;
        int index = this.items.indexOf(game);
        if (index >= 0) {
            if (index == this.items.size() - 1) {
                return;
            }
            boolean removed = this.items.remove(game);
            if (removed) {
                notifyChanged();
            }
        }
        // Calls the base restoreState directly, so this class's own check does not run a second
        // time.
        super.restoreState(game);
    }

    @Override
    public void restoreState(Parcelable item) {
        CloudFile cloudGame = (CloudFile) item;
        int index = this.items.indexOf(cloudGame);
        if (index >= 0) {
            if (index == this.items.size() - 1) {
                return;
            }
            boolean removed = this.items.remove(cloudGame);
            if (removed) {
                notifyChanged();
            }
        }
        super.restoreState(cloudGame);
    }
}
