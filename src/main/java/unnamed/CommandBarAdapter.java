/*
 * Adapts a list of favorite ids to a draggable row. Each cell is a square ImageView built in code
 * and bound to the preset that the bar's editor finds for the id. Taps and long presses go through
 * the holder's mItemId back to the editor and the bar. The highlight is recomputed on every bind
 * from the editor's selected preset id.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.mobilesheetsfree.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

/**
 * The favorites row of the annotation command bar, by favorite (tool preset) id. Each favorite
 * shows its icon, the selected one highlighted; a tap applies it, a long press opens its menu.
 */
public final class CommandBarAdapter extends DragItemAdapter<Long, CommandBarAdapter.FavoriteHolder> {
    public final CommandBarView bar;

    public CommandBarAdapter(CommandBarView bar, List<Long> ids) {
        this.bar = bar;
        setItemList(ids);
    }

    @Override
    public long getUniqueItemId(int position) {
        // The favorite id itself serves as the drag list's stable item id, so duplicate ids in the
        // list would share one item id.
        return mItemList.get(position);
    }

    @Override
    public FavoriteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setId(R.id.favorite_item);
        // The cell is a square of 40 dp. For example, density 2.0 gives 80 px, truncated to an
        // int.
        int size = (int) (40 * AppSettings.density);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return new FavoriteHolder(view);
    }

    @Override
    public void onBindViewHolder(FavoriteHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ImageView view = (ImageView) holder.itemView;
        long id = mItemList.get(position);
        AnnotationEditor editor = bar.editor;
        ToolPreset preset = editor.findToolPreset(id);
        // An id with no matching preset is bound to an empty cell rather than failing.
        view.setImageBitmap(preset == null ? null : editor.toolbarController.loadAnnotationIcon(preset));
        // Every bind sets the background, clearing it for unselected cells, because holders are
        // reused and could otherwise keep an old highlight.
        view.setBackgroundColor(id == editor.selectedPresetId ? 0x40FC811B : Color.TRANSPARENT);
    }

    public class FavoriteHolder extends DragItemAdapter.ViewHolder {
        public FavoriteHolder(View itemView) {
            // The cell itself is the drag handle, and the last argument makes a drag start on long
            // press.
            super(itemView, R.id.favorite_item, true);
        }

        @Override
        public void onItemClicked(View view) {
            bar.editor.applyToolPreset(bar, bar.editor.findToolPreset(mItemId));
        }

        @Override
        public boolean onItemLongClicked(View view) {
            bar.showFavoriteMenu(view, mItemId);
            return true;
        }
    }
}
