/*
 * Data-set observer whose mode decides the target's type and its reaction: mode 0 drives a
 * TabAdapter, mode 1 a DragSortListView, and any other mode a PopupMenuHelper. A target of the
 * wrong type fails its cast with ClassCastException at the first event.
 */
package unnamed;

import android.database.DataSetObserver;

import com.mobeta.android.dslv.DragSortListView;

public final class ObserverAdapter extends DataSetObserver {
    public final int mode;
    public final Object target;

    public ObserverAdapter(Object object, int mode) {
        this.mode = mode;
        this.target = object;
    }

    @Override
    public final void onChanged() {
        switch (this.mode) {
            default: {
                PopupMenuHelper popupMenuHelper = (PopupMenuHelper) this.target;
                // The popup is redrawn only while showing, so a data change never opens a hidden
                // one.
                if (popupMenuHelper.popupWindow.isShowing()) {
                    popupMenuHelper.showPopup();
                }
                return;
            }
            case 1: {
                DragSortListView dragSortListView = (DragSortListView) this.target;
                // Change and invalidation both call e(), and only while v equals 4.
                if (dragSortListView.v == 4) {
                    dragSortListView.e();
                }
                return;
            }
            case 0:
        }
        TabAdapter tabAdapter = (TabAdapter) this.target;
        // The valid flag tracks the last event, true after a change and false after invalidation,
        // before the tab adapter notifies its own observers.
        tabAdapter.valid = true;
        tabAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        switch (this.mode) {
            default: {
                ((PopupMenuHelper) this.target).dismiss();
                return;
            }
            case 1: {
                DragSortListView dragSortListView = (DragSortListView) this.target;
                if (dragSortListView.v == 4) {
                    dragSortListView.e();
                }
                return;
            }
            case 0:
        }
        TabAdapter tabAdapter = (TabAdapter) this.target;
        tabAdapter.valid = false;
        tabAdapter.notifyDataSetInvalidated();
    }
}
