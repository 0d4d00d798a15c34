/*
 * Item decoration that draws only for a RecyclerView whose adapter is a GridListAdapter and whose
 * layout manager is a GridLayoutManager.
 */
package unnamed;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class GridItemDecoration extends ListItemDecoration {
    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent, ListState state) {
        // Any other pairing returns before the casts, so the casts cannot fail.
        if (!(parent.getAdapter() instanceof GridListAdapter) || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridListAdapter adapter = (GridListAdapter)parent.getAdapter();
        GridLayoutManager layoutManager = (GridLayoutManager)parent.getLayoutManager();
        throw null;
    }
}
