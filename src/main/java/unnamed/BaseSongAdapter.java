/*
 * Runs a list adapter over library items that can switch into a selection mode. beginSelection
 * takes over the list view's click listener and keeps the old one. It checks only the row at the
 * start position and reports that row to a callback. endSelection unchecks every selected item,
 * puts the saved listener back and drops the list view, listener and callback references. Those
 * references and selectedItems only hold meaningful values while active is true. Subclasses show
 * check state through setItemChecked.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseSongAdapter extends BaseAdapter {
    public boolean active;
    public ArrayList<LibraryListItem> items;
    public ListView listView;
    public GroupSelectionListener selectionCallback;
    public AdapterView.OnItemClickListener savedItemClickListener;
    public final ArrayList<LibraryListItem> selectedItems;

    public BaseSongAdapter() {
        this.active = false;
        this.selectedItems = new ArrayList<>();
    }

    public abstract void setItemChecked(View view, boolean checked);

    public final void endSelection() {
        // Without this guard a second call would reach the listView that the first call already
        // set to null.
        if (this.active) {
            this.active = false;
            ArrayList<LibraryListItem> selected = this.selectedItems;
            Iterator iterator = selected.iterator();
            while (iterator.hasNext()) {
                ((LibraryListItem) iterator.next()).checked = false;
            }
            selected.clear();
            // The listener is restored before the references are cleared, so the list goes back to
            // the behaviour it had before beginSelection.
            this.listView.setOnItemClickListener(this.savedItemClickListener);
            this.listView = null;
            this.savedItemClickListener = null;
            this.selectionCallback = null;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Expects items to be set. A call while already active is ignored, so the first list view and
     * callback stay in place.
     */
    public final void beginSelection(ListView listView, int initialPosition, GroupSelectionListener callback) {
        if (!this.active) {
            ArrayList<LibraryListItem> selected = this.selectedItems;
            selected.clear();
            this.active = true;
            this.listView = listView;
            // This listener is kept only so that endSelection can reinstall it.
            this.savedItemClickListener = listView.getOnItemClickListener();
            this.selectionCallback = callback;
            int count = this.items.size();

            for (int i = 0; i < count; ++i) {
                // Only the row at initialPosition ends up checked; with initialPosition -1 every
                // row is unchecked.
                this.items.get(i).checked = (i == initialPosition);
            }

            listView.setOnItemClickListener(new ItemClickListener(this, 6));
            this.notifyDataSetChanged();
            // The start row goes into selectedItems only when a callback exists and the position
            // is in range. With count 5, position 5 is skipped, and with no callback selectedItems
            // stays empty.
            if (this.selectionCallback != null && initialPosition >= 0 && initialPosition < count) {
                selected.add(this.items.get(initialPosition));
                this.selectionCallback.onItemChecked(selected.get(0), true);
            }

        }
    }

    /** The songs of the listed rows, in list order; rows that hold no song (a group) are left out. */
    public final ArrayList getSongs() {
        ArrayList songs = new ArrayList();
        for (LibraryListItem item : items) {
            if (item.data instanceof Song) {
                songs.add(item.data);
            }
        }
        return songs;
    }
}
