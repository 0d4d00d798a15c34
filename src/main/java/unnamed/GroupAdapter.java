/*
 * Adapter that binds LibraryListItem rows into one layout with a title, a caption and a count. The
 * caption and the count are hidden when empty. Rows show as checked through the activated state,
 * only while the adapter is active.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * Plain list of rows (groups such as artists or albums, or songs under a date or field sort):
 * a title, an optional caption and the number of songs.
 */
public final class GroupAdapter extends BaseSongAdapter {
    public final Context context;
    public float textSize;
    public GroupSelectionListener listener;

    public GroupAdapter(Context context, ArrayList items, float textSize) {
        this.context = context;
        this.items = items;
        this.textSize = textSize;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they change when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and every field is set again below so no stale values remain.
        View view = convertView != null ? convertView : LayoutInflater.from(this.context).inflate(R.layout.list_complex_count_no_icon, parent, false);
        LibraryListItem item = (LibraryListItem) this.items.get(position);
        TextView title = view.findViewById(R.id.list_complex_title);
        title.setText(item.title);
        title.setTextSize(this.textSize);
        TextView caption = view.findViewById(R.id.list_complex_caption);
        caption.setText(item.caption);
        // The caption must not be null here.
        caption.setVisibility(item.caption.length() > 0 ? View.VISIBLE : View.GONE);
        TextView count = view.findViewById(R.id.list_count_text);
        // An inline count of 0 shows as "0"; a count of 1 inline shows nothing.
        String countText = item.showCount && item.count.length() == 0 ? "0" : item.count;
        count.setText(countText);
        count.setVisibility(countText.length() > 0 ? View.VISIBLE : View.GONE);
        // Rows never look checked while the adapter is not active, whatever the item holds.
        setItemChecked(view, this.active && item.checked);
        return view;
    }

    @Override
    public void setItemChecked(View view, boolean checked) {
        // The checked look is the view's activated state, so the row background must draw that
        // state.
        view.setActivated(checked);
    }
}
