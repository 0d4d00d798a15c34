/*
 * List adapter that wraps each item view from the inner adapter in an ItemWrapperView and then
 * hands the wrapper to the DragSortListView. It passes no header or footer views of its own to the
 * superclass.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.mobeta.android.dslv.DragSortListView;

public final class DragSortWrapperAdapter extends HeaderViewListAdapter {

    public final DragSortListView listView;
    public final ListAdapter adapter;

    public DragSortWrapperAdapter(DragSortListView listView, ListAdapter adapter) {
        super(null, null, adapter);
        this.listView = listView;
        this.adapter = adapter;
    }

    @Override
    public final View getView(int position, View child, ViewGroup parent) {
        ItemWrapperView wrapper;
        DragSortListView listView = this.listView;
        ListAdapter adapter = this.adapter;
        // A recycled wrapper is reused: its child goes to the inner adapter for recycling and is
        // swapped out only when a different view comes back.
        if (child != null) {
            wrapper = (ItemWrapperView) child;
            View item = wrapper.getChildAt(0);
            View newItem = adapter.getView(position, item, wrapper);
            if (newItem != item) {
                wrapper.removeViewAt(0);
                wrapper.addView(newItem);
            }
        } else {
            wrapper = new ItemWrapperView(listView.getContext());
            // Gravity 48 is top, and the layout params make the wrapper fill the list's width and
            // wrap the item's height.
            wrapper.gravity = 48;
            wrapper.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
            wrapper.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
            View item = adapter.getView(position, null, wrapper);
            wrapper.addView(item);
        }
        // The position passed on includes the list's header count.
        listView.b(wrapper, listView.getHeaderViewsCount() + position, true);
        return (View) wrapper;
    }

}
