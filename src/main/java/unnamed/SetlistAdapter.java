/*
 * Turns a list of LibraryListItem rows into list_setlist_item views. getView numbers each row,
 * fills title and caption, and marks the selected, dragged and checked rows. setSelected changes
 * selectedIndex and redraws at once. hasHeader and dragPosition are plain fields and only show on
 * the next redraw.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * Songs of a setlist in their order, numbered. A leading "load all" row (hasHeader) is not
 * numbered. The row being dragged and the selected row are drawn apart.
 */
public final class SetlistAdapter extends BaseSongAdapter {
    public final Context context;
    public float textSize;
    public final boolean showCaptions;
    public boolean hasHeader = false;
    public boolean dragEnabled = false;
    public int dragPosition = -1;
    public int selectedIndex = -1;

    public SetlistAdapter(Context context, ArrayList items, float textSize, boolean showCaptions, AdapterView.OnItemClickListener owner) {
        this.context = context;
        this.items = items;
        this.textSize = textSize;
        this.showCaptions = showCaptions;
    }

    public SetlistAdapter(Context context, ArrayList items, float textSize, AdapterView.OnItemClickListener owner) {
        this(context, items, textSize, true, owner);
    }

    public void setSelected(int position) {
        this.selectedIndex = position;
        notifyDataSetChanged();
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
        // The position serves as the id, so ids follow rows rather than songs and change when rows
        // move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and every field below is set again so nothing left from
        // its old item shows.
        View view = convertView != null ? convertView : LayoutInflater.from(this.context).inflate(R.layout.list_setlist_item, parent, false);
        LibraryListItem item = (LibraryListItem) this.items.get(position);
        TextView number = view.findViewById(R.id.list_setlist_number);
        // Example: with a header, position 3 is labelled "3." and position 0 is blank; without
        // one, position 3 is labelled "4.".
        int songNumber = this.hasHeader ? position : position + 1;
        number.setText(this.hasHeader && position == 0 ? "" : String.valueOf(songNumber) + ".");
        TextView title = view.findViewById(R.id.list_complex_title);
        title.setText(item.title);
        title.setTextSize(this.textSize);
        TextView caption = view.findViewById(R.id.list_complex_caption);
        caption.setText(item.caption);
        // An empty caption collapses its view. item.caption must not be null, or length() throws.
        caption.setVisibility(this.showCaptions && item.caption.length() > 0 ? View.VISIBLE : View.GONE);
        view.setSelected(position == this.selectedIndex);
        // The row being dragged is drawn at half opacity; every other row is reset to full opacity
        // because views are recycled.
        view.setAlpha(position == this.dragPosition ? 0.5F : 1.0F);
        // active comes from BaseSongAdapter, so a checked item only shows as checked while the
        // adapter is active. setItemChecked uses the view's activated state.
        setItemChecked(view, this.active && item.checked);
        return view;
    }

    @Override
    public void setItemChecked(View view, boolean checked) {
        view.setActivated(checked);
    }

    /** The fragment's callback for this list's rows. */
    public SetlistCallback callback;
}
