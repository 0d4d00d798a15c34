/*
 * Adapter with one PageView per absolute page. getView reuses a recycled PageView when one is
 * offered. A page whose cached data has a bitmap is shown at once. Any other page shows its
 * loading state and requests the data from pageDataStore, whose loader later hands it to the view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The pages view's adapter: one PageView for each absolute page of the reader. A page whose data
 * is loaded is shown at once; any other shows its loading state and is asked of the page data
 * cache, whose loader hands the data to the view when it is ready (setPageDataFor).
 */
public final class ZoomGroup extends BaseAdapter {
    public final Context context;
    public final PageLayoutManager manager;

    public ZoomGroup(Context context, PageLayoutManager manager) {
        this.context = context;
        this.manager = manager;
    }

    @Override
    public int getCount() {
        // The count comes from the reader's view state, not from the cache, which may hold fewer
        // entries.
        return manager.viewState.getPageCount();
    }

    @Override
    public Object getItem(int position) {
        // Null for a page whose data is not cached yet.
        return manager.pageDataStore.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions are stable ids for this adapter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // PageView adds its margins to the size it is given, so each view gets its own copy.
        PageView view = convertView instanceof PageView ? (PageView) convertView
                : new PageView(context, manager, new Point(manager.viewSize));
        PageData data = manager.pageDataStore.get(position);
        // Data without a bitmap counts as not loaded.
        if (data != null && data.bitmap != null) {
            view.setPageData(data);
            return view;
        }
        PlaybackState state = manager.viewState;
        int songIndex = state.getSongIndex(position);
        // Page number within its song: if songStarts is [0, 5] and position is 7, songIndex is 1
        // and relativePage is 2; with no song found it is 0.
        int relativePage = songIndex < 0 ? 0 : position - state.songStarts[songIndex];
        // Uses the cached fixed zoom when there is partial data, otherwise 1.0.
        view.showLoading(data != null ? data.fixedZoom : 1.0f, relativePage, position);
        // Requested on every such bind, even if a request is already pending.
        manager.pageDataStore.request(position);
        return view;
    }
}
