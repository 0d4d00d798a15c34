/*
 * Backs a ListView with the items list, reusing convertView rows and colouring the row at
 * selected; setSelectedPosition stores a new index and asks the list to redraw. The item position
 * doubles as its id.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * Rows of the song editor's audio file list: each item's title, drawn in selectedColor for the
 * selected row and textColor for the others. Nothing is listed until ready is set.
 */
public final class AudioFileAdapter extends BaseAdapter {
    public boolean ready;
    /**
     * -1 means no row is drawn in selectedColor.
     */
    public int selected = -1;
    public int selectedColor;
    public int textColor;
    public ArrayList items;
    public LayoutInflater inflater;

    @Override
    public int getCount() {
        return ready && items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Reads items directly, so the list must be set before rows are requested; getCount stays
        // at zero until then.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(R.layout.list_item_click_remove, parent, false);
        TextView text = (TextView) row.findViewById(R.id.text);
        text.setText(((LibraryListItem) items.get(position)).title);
        text.setTextColor(position == selected ? selectedColor : textColor);
        return row;
    }

    public final void setSelectedPosition(int position) {
        this.selected = position;
        notifyDataSetChanged();
    }
}
