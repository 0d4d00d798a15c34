/*
 * Keeps a column of letters in step with a library list. setItems rebuilds the letters from the
 * items' title keys and notifies the adapter. Because the adapter is backed by the same letters
 * list, a tapped row's position indexes that list directly, and its string goes to the listener.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Alphabet index beside a library list: one row for each first letter of the listed items.
 * Tapping a letter hands it to the listener as a query, which moves the list to that letter; with
 * random on, a "?" row comes first and the listener picks a random entry for it.
 */
public final class AlphabetList implements AdapterView.OnItemClickListener {
    public final ListView view;
    public final View container;
    public final SearchResultListener listener;
    public final boolean random;
    /**
     * Read each time a row is bound, so a change shows once the rows are redrawn.
     */
    public boolean lightTheme = true;
    public final ArrayList<String> letters = new ArrayList<>();
    public final ArrayAdapter<String> adapter;

    public AlphabetList(ListView view, View container, SearchResultListener listener, boolean random) {
        this.view = view;
        // With no container given, the list view itself serves as the container.
        this.container = container != null ? container : view;
        this.listener = listener;
        this.random = random;
        this.adapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_list_item_1, letters) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView text = (TextView) super.getView(position, convertView, parent);
                text.setGravity(Gravity.CENTER);
                // ARGB colours: near-black text on a light theme, near-white text otherwise.
                text.setTextColor(lightTheme ? 0xFF202020 : 0xFFE0E0E0);
                return text;
            }
        };
        view.setAdapter(adapter);
        view.setOnItemClickListener(this);
    }

    /**
     * Rebuilds the letters from the list's items. A sorted list gives its letters in list order; an
     * unsorted one (a setlist) has them sorted here, in the list's direction.
     */
    public void setItems(List items, boolean sorted, boolean ascending) {
        letters.clear();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            LibraryListItem item = (LibraryListItem) items.get(i);
            if (item.data == null) {
                continue;
            }
            String letter = item.getTitleKey();
            // Empty keys are skipped and each letter is kept once, in the order first seen.
            if (letter.length() > 0 && !letters.contains(letter)) {
                letters.add(letter);
            }
        }
        if (!sorted) {
            // Descending swaps the comparison's arguments, so B, A, C comes out as C, B, A.
            Collections.sort(letters, (a, b) -> ascending ? AppFlags.compareText(a, b) : AppFlags.compareText(b, a));
        }
        // The "?" is added only with random on and at least one item; size counts every item,
        // including those skipped for having no data.
        if (random && size > 0) {
            letters.add(0, "?");
        }
        adapter.notifyDataSetChanged();
    }

    /** Brings the letter at the given index into view. */
    public void jumpToIndex(int index) {
        // Indexes outside the list, such as -1, are ignored.
        if (index >= 0 && index < letters.size()) {
            view.setSelection(index);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
        // With random on, position 0 sends "?" to the listener.
        listener.onQueryChanged(letters.get(position));
    }
}
