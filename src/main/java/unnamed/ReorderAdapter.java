/*
 * Rows are built in code as a 56-dp vertical cell with a 28-dp icon above the size text, scaled by
 * AppSettings.density. Binding looks the preset up by id in the editor each time, so rows follow
 * edits to presets without a new adapter. A tap goes through the holder to the editor, then every
 * page is redrawn through the helper.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.mobilesheetsfree.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

/**
 * Favorites of one page of the favorites panel (or all of them in list layout), by preset id:
 * each shows its tool icon in its colour with its size; a tap applies the favorite and a long
 * press starts dragging it.
 */
public class ReorderAdapter extends DragItemAdapter<Long, ReorderAdapter.PresetHolder> {
    public final ReorderHelper helper;

    public ReorderAdapter(ReorderHelper helper, ArrayList<Long> items) {
        this.helper = helper;
        setItemList(items);
    }

    @Override
    public long getUniqueItemId(int position) {
        // The preset id itself is the drag id, so the ids in the list must be distinct.
        return mItemList.get(position);
    }

    @Override
    public PresetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout row = new LinearLayout(context);
        // This id is also the drag handle id given to the holder, so the whole row is the handle.
        row.setId(R.id.favorite_item);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setGravity(Gravity.CENTER);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (56 * AppSettings.density)));
        ImageView icon = new ImageView(context);
        row.addView(icon, new LinearLayout.LayoutParams((int) (28 * AppSettings.density), (int) (28 * AppSettings.density)));
        TextView size = new TextView(context);
        size.setTextColor(Color.BLACK);
        size.setGravity(Gravity.CENTER);
        row.addView(size);
        return new PresetHolder(row, icon, size);
    }

    @Override
    public void onBindViewHolder(PresetHolder holder, int position) {
        // The superclass binds the drag state and the item id that onItemClicked reads.
        super.onBindViewHolder(holder, position);
        long id = mItemList.get(position);
        ToolPreset preset = helper.owner.findToolPreset(id);
        // The highlighted favorite gets a translucent orange tint. Every other row is set to
        // transparent, since holders are reused.
        holder.itemView.setBackgroundColor(id == helper.highlightedId ? 0x40FC811B : Color.TRANSPARENT);
        // An id with no preset blanks the row instead of keeping what a reused holder last showed.
        if (preset == null) {
            holder.icon.setImageDrawable(null);
            holder.size.setText(null);
            return;
        }
        holder.icon.setImageBitmap(helper.owner.toolbarController.loadAnnotationIcon(preset));
        // SRC_IN paints the icon's opaque pixels in the preset's colour.
        holder.icon.setColorFilter(preset.color, PorterDuff.Mode.SRC_IN);
        holder.size.setText(String.valueOf(preset.size));
    }

    public class PresetHolder extends DragItemAdapter.ViewHolder {
        public final ImageView icon;
        public final TextView size;

        public PresetHolder(View itemView, ImageView icon, TextView size) {
            // true lets a long press on the row start the drag.
            super(itemView, R.id.favorite_item, true);
            this.icon = icon;
            this.size = size;
        }

        @Override
        public void onItemClicked(View view) {
            // Looked up again at tap time, so a preset removed in the meantime makes the tap do
            // nothing.
            ToolPreset preset = helper.owner.findToolPreset(mItemId);
            if (preset != null) {
                helper.highlightedId = mItemId;
                helper.owner.applyToolPreset(helper, preset);
                helper.refresh();
            }
        }
    }
}
