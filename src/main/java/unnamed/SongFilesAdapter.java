/*
 * A list adapter that shows a song's files as rows, each with a name and a menu button. Rows are
 * recycled through a SongFileHolder kept in the row's tag. Each bind refreshes the holder's
 * position, name and colour, so a reused row always reflects its current item. The list stays
 * empty until the owner sets ready and items.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Rows of the song editor's file list: each file's name, drawn in selectedColor for the selected
 * row and textColor for the others, and a menu button that opens the file's menu (rearrange pages,
 * rename, combine, ...; ViewClickDispatcher kind 11). Nothing is listed until ready is set.
 */
public final class SongFilesAdapter extends BaseAdapter {
    public boolean ready;
    /**
     * -1 matches no row, so every row uses textColor until setSelectedPosition is called.
     */
    public int selected = -1;
    public int selectedColor;
    public int textColor;
    public ArrayList items;
    public LayoutInflater inflater;
    public FileActionListener actionListener;

    @Override
    public int getCount() {
        // Reports 0 while not ready or while items is null, so the list view never calls getView
        // or getItem on an unset list.
        return ready && items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        SongFileHolder holder;
        if (row == null) {
            row = inflater.inflate(R.layout.song_file_row, parent, false);
            holder = new SongFileHolder();
            holder.nameText = (TextView) row.findViewById(R.id.fileRowName);
            holder.menuButton = (ImageButton) row.findViewById(R.id.fileRowMenu);
            // The button's tag holds the holder weakly; the click reads the row's position from it.
            holder.menuButton.setTag(new WeakReference(holder));
            holder.menuButton.setOnClickListener(new ViewClickDispatcher(this, 11));
            row.setTag(holder);
        } else {
            holder = (SongFileHolder) row.getTag();
        }
        // Set on every bind, not only on inflate, because a recycled row may now stand for a
        // different item and the menu click reads this value.
        holder.position = position;
        // Every element of items is cast to LibraryListItem, so the list must hold only that type.
        holder.nameText.setText(((LibraryListItem) items.get(position)).title);
        holder.nameText.setTextColor(position == selected ? selectedColor : textColor);
        return row;
    }

    /**
     * notifyDataSetChanged redraws the visible rows, so the old and new selected rows swap
     * colours.
     */
    public final void setSelectedPosition(int position) {
        this.selected = position;
        notifyDataSetChanged();
    }
}
