/*
 * Serves a ListView whose rows are section headers and song rows. Header rows are inflated here.
 * Song rows are passed to the Adapter stored for their position in adapters, and the row's index
 * inside its section is found by walking back to the nearest header. isHeader drives the two view
 * types and keeps header rows disabled. findPosition searches items for a jump target by title.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Song list cut into alphabet sections: each section is a header row followed by the rows of its
 * own adapter. TypedHolder.buildAdapter fills items (headers included), sections and the per-row
 * adapters; the rows of a section are counted from the header before them.
 */
public final class SongAdapter extends BaseSongAdapter {
    public final Context context;
    public final TreeMap<String, Adapter> sections = new TreeMap<>();
    public final ArrayList<String> sectionLabels = new ArrayList<>();
    // Positions in items that hold a section header.
    public final ArrayList<Integer> headerPositions = new ArrayList<>();
    /**
     * Holds one adapter per list position. getCount returns its length, so it must cover every
     * entry of items, headers included.
     */
    public Adapter[] adapters;
    public int[] positions;
    public int[] sectionIndexes;
    /**
     * When set, position 0 counts as a header even if headerPositions does not list it.
     */
    public boolean hasHeaderItem;
    public GroupSelectionListener listener;

    public SongAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    // The header row goes at the end of items, and its section's rows follow it.
    public void addSection(String label, Adapter adapter) {
        this.sectionLabels.add(label);
        this.sections.put(label, adapter);
        // The position is recorded before the section's rows are appended, so the header sits at
        // the current size of items. For example, with 4 items already present, the header is at 4
        // and its rows start at 5.
        this.headerPositions.add(this.items.size());
    }

    public boolean isHeader(int position) {
        return (this.hasHeaderItem && position == 0) || this.headerPositions.contains(position);
    }

    public LibraryListItem getListItem(int position) {
        return (LibraryListItem) this.items.get(position);
    }

    /**
     * Position of the first song whose title starts with the query; with none, the first one that
     * sorts after it (before it when descending); -1 when there is none.
     */
    public int findPosition(String query, boolean ascending) {
        int size = this.items.size();
        for (int i = 0; i < size; i++) {
            LibraryListItem item = (LibraryListItem) this.items.get(i);
            // The first pass looks for a case-insensitive prefix match on the title and skips rows
            // with null data, which are the headers.
            if (item.data != null && item.title.regionMatches(true, 0, query, 0, query.length())) {
                return i;
            }
        }
        // The second pass compares each row label with the query's sort key. An ascending list
        // stops at the first label not below the key, and a descending list at the first label not
        // above it, so a list sorted that way yields the insertion point.
        String key = SortTitle.toSortKey(query);
        for (int i = 0; i < size; i++) {
            LibraryListItem item = (LibraryListItem) this.items.get(i);
            if (item.data != null) {
                int result = AppFlags.compareText(item.getLabel(), key);
                if (ascending ? result >= 0 : result <= 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return this.adapters == null ? 0 : this.adapters.length;
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LibraryListItem item = (LibraryListItem) this.items.get(position);
        if (isHeader(position)) {
            View view = convertView != null ? convertView : LayoutInflater.from(this.context).inflate(R.layout.list_section_header, parent, false);
            ((TextView) view.findViewById(R.id.list_header_title)).setText(item.title);
            return view;
        }
        // Walks back to the nearest header. For example, with a header at 4, position 7 finds 4
        // and asks its adapter for row 7 - 4 - 1 = 2. The loop stops at 0 whether or not 0 is a
        // header.
        int header = position - 1;
        while (header > 0 && !isHeader(header)) {
            header--;
        }
        // A recycled row is reused only by the section adapter that made it (layouts may differ).
        Adapter adapter = this.adapters[position];
        View reuse = convertView != null && convertView.getTag(R.id.list_complex_title) == adapter ? convertView : null;
        View view = adapter.getView(position - header - 1, reuse, parent);
        // Tagging the view with its adapter lets the recycle check above tell which adapter's
        // layout a view has.
        view.setTag(R.id.list_complex_title, adapter);
        // A row shows as checked only while active is set.
        setItemChecked(view, this.active && item.checked);
        return view;
    }

    @Override
    public void setItemChecked(View view, boolean checked) {
        view.setActivated(checked);
    }
}
