/*
 * Drives a drag-sortable thumbnail list. Each source id gets a stable item id and an ItemSlot that
 * records the source's original index. Bitmaps are cached by that index, so a thumbnail stays with
 * its item after rows are dragged. Binding shows the cached bitmap or asks the BitmapLoader for
 * it. The loader answers through onFrame, which stores the bitmap and refreshes the row that now
 * holds that item. The row whose slot index equals selectedIndex gets the blue border and the
 * visible overlay.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.woxthebox.draglistview.DragItemAdapter;
import com.quabevel.mobilesheetsfree.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Drag-sortable adapter of template thumbnails. The adapter also requests the loading of the bitmaps.
 */
public final class BitmapDragAdapter extends com.woxthebox.draglistview.DragItemAdapter implements BitmapFrameListener {
    public final int[] sourceIds;
    // map of item IDs to bitmap slots
    public final HashMap<Long, ItemSlot> slotsById = new HashMap<>();
    // map of bitmap slot indexes to bitmaps
    public final SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    public final BitmapLoader loader;
    /**
     * Counter for item ids. Ids start at 0 and are unique within this adapter only.
     */
    public long nextId = 0;
    public final WeakReference<TemplatePickerFragment> ownerRef;
    /**
     * Guards slotsById and bitmapCache while the constructor fills them and while onFrame writes
     * to them.
     */
    public final Object lock = new Object();
    public int selectedIndex = 0;

    public BitmapDragAdapter(TemplatePickerFragment owner, Context context, int[] sourceIds) {
        ownerRef = new WeakReference<>(owner);
        this.sourceIds = sourceIds;
        BitmapLoader loader = new BitmapLoader(context, null, null, null, this);
        this.loader = loader;
        loader.sourceIds = sourceIds;

        // Example: three source ids give item ids 0, 1 and 2, slots with index 0, 1 and 2, and the
        // item list [0, 1, 2].
        synchronized (lock) {
            ArrayList<Long> itemList = new ArrayList<>();
            for (int i = 0; i < this.sourceIds.length; i++) {
                ItemSlot itemSlot = new ItemSlot();
                itemSlot.slotId = nextId++;
                itemSlot.index = i;
                itemList.add(itemSlot.slotId);
                slotsById.put(itemSlot.slotId, itemSlot);
            }
            setItemList(itemList);
        }
        // The loader is readied only after every slot and the item list exist.
        this.loader.readyTask();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.template_dialog_item, parent, false);
        return new ThumbHolder(this, view);
    }

    @Override
    public long getUniqueItemId(int position) {
        // Out-of-range positions give -1. Otherwise the result is the item id stored at that
        // position, which moves with the item when it is dragged.
        long result = -1L;
        if (position < this.getItemList().size() && position >= 0)
            result = (long) this.getItemList().get(position);
        return result;
    }

    @Override
    public void onViewRecycled(DragItemAdapter.ViewHolder holder) {
        ThumbHolder viewHolder = (ThumbHolder) holder;
        // Clears the image so a recycled view does not show the old thumbnail before it is bound
        // again.
        viewHolder.thumbImage.setImageBitmap(null);
        super.onViewRecycled(viewHolder);
    }

    @Override
    public void onBindViewHolder(DragItemAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        long itemId = holder.mItemId;
        View itemView = ((ThumbHolder) holder).frameView;
        ImageView thumbView = ((ThumbHolder) holder).thumbImage;

        // The cache is keyed by the slot's original source index, not by the current position, so
        // a dragged row still finds its own bitmap.
        ItemSlot slot = slotsById.get(itemId);
        Bitmap bitmap = null;
        if (slot != null) {
            bitmap = bitmapCache.get(slot.index);
        }
        if (bitmap != null) {
            thumbView.setImageBitmap(bitmap);
        } else {
            // The item id goes with the request so the loaded frame can be matched to its slot
            // even if the row has moved since.
            loader.requestLoad(position, holder.mItemId);
        }

        if (slot != null) {
            // Selection is also compared against the original index, so the selected item stays
            // highlighted after it is moved.
            if (slot.index == selectedIndex) {
                ((ThumbHolder) holder).overlay.setVisibility(View.VISIBLE);
                itemView.setBackground(thumbView.getContext().getDrawable(R.drawable.border_blue_round));
            } else {
                ((ThumbHolder) holder).overlay.setVisibility(View.GONE);
                itemView.setBackground(thumbView.getContext().getDrawable(R.drawable.border_gray_round));
            }
        }
    }

    @Override
    public void onFrame(final int frameIndex, final int pos, final Bitmap bmp, long id) {
        synchronized (lock) {
            ItemSlot slot = slotsById.get(id);
            // Frames whose index does not match the slot for that id are dropped. The position is
            // looked up again because the item may have been dragged, and there is no refresh when
            // the item is no longer listed.
            if (slot != null && slot.index == frameIndex) {
                bitmapCache.put(slot.index, bmp);
                int position = getPositionForItem(id);
                if (position != RecyclerView.NO_POSITION)
                    notifyItemChanged(position);
            }
        }
    }
}
