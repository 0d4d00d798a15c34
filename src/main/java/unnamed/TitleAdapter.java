/*
 * Feeds a list view with one row per LibraryListItem from the shared items list. It reuses
 * recycled row views and sets every shown property again on each bind, so a recycled row keeps
 * nothing from its last item. The position doubles as the item id.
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
 * The songs of a group by title, in the row layout given (light or dark). The row being dragged
 * is drawn faded.
 */
public final class TitleAdapter extends BaseSongAdapter {
    public final Context context;
    public final float textSize;
    public final boolean showCaptions;
    public final int layoutId;
    /**
     * Position of the row being dragged; -1 matches no position, so no row is faded.
     */
    public int dragPosition = -1;

    public TitleAdapter(Context context, ArrayList items, float textSize, boolean showCaptions, int layoutId) {
        this.context = context;
        this.items = items;
        this.textSize = textSize;
        this.showCaptions = showCaptions;
        this.layoutId = layoutId;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is and only a missing one is inflated, without attaching it
        // to parent, since the list adds rows itself.
        View view = convertView != null ? convertView : LayoutInflater.from(this.context).inflate(this.layoutId, parent, false);
        LibraryListItem item = (LibraryListItem) this.items.get(position);
        TextView title = view.findViewById(R.id.list_complex_title);
        title.setText(item.title);
        title.setTextSize(this.textSize);
        TextView caption = view.findViewById(R.id.list_complex_caption);
        caption.setText(item.caption);
        // The caption is removed from the layout (GONE) when captions are off or the item's
        // caption is empty.
        caption.setVisibility(this.showCaptions && item.caption.length() > 0 ? View.VISIBLE : View.GONE);
        view.setAlpha(position == this.dragPosition ? 0.5F : 1.0F);
        // A checked item shows as activated only while the adapter is active, so leaving that
        // state clears the highlight on the next bind.
        setItemChecked(view, this.active && item.checked);
        return view;
    }

    @Override
    public void setItemChecked(View view, boolean checked) {
        view.setActivated(checked);
    }
}
