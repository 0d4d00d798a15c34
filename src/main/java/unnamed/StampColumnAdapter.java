/*
 * Drag-and-drop list adapter whose items are stamp ids, which also serve as the item ids the drag
 * library tracks. Each row is a text view built in code. Binding looks the id up in the shared
 * symbol library and shows either a scaled picture loaded from the stamps folder or the glyph text
 * in its font, and it tints the row of the editor's current stamp. A tap tells the editor to
 * select the stamp and rebinds every row so the tint moves.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caverock.androidsvg.SVG;
import com.quabevel.mobilesheetsfree.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * The stamps of one board column (or of the whole list) of the stamp picker, by stamp id. A glyph
 * stamp shows its character in its symbol font, an image or SVG stamp its picture; a tap selects
 * the stamp in the editor and a long press starts dragging it.
 */
public class StampColumnAdapter extends DragItemAdapter<Long, StampColumnAdapter.StampHolder> {
    public final StampBoardController controller;

    public StampColumnAdapter(StampBoardController controller, ArrayList<Long> items) {
        this.controller = controller;
        setItemList(items);
    }

    @Override
    public long getUniqueItemId(int position) {
        // Returning the stamp id keeps each row's identity while items move between positions.
        return mItemList.get(position);
    }

    @Override
    public StampHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        TextView view = new TextView(context);
        // This id matches the handle id given to StampHolder, so the whole row acts as the drag
        // handle.
        view.setId(R.id.stamp_item);
        // Rows are 48 dp tall, for example 96 px at density 2.
        int size = (int) (48 * AppSettings.density);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setTextSize(24);
        return new StampHolder(view);
    }

    @Override
    public void onBindViewHolder(StampHolder holder, int position) {
        // Called first so the base adapter sets up drag handling for this holder.
        super.onBindViewHolder(holder, position);
        TextView view = (TextView) holder.itemView;
        long id = mItemList.get(position);
        StampInfo info = SymbolLibrary.getInstance().getSymbolById((int) id);
        // Text and drawable are cleared first because a recycled view may still carry the previous
        // stamp's content.
        view.setText(null);
        view.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // The tint is chosen before the lookup, so even an id with no symbol gets the right
        // background.
        view.setBackgroundColor(id == controller.host.fontStyle.stampId ? 0x40FC811B : Color.TRANSPARENT);
        // An id with no symbol leaves a blank row.
        if (info == null) {
            return;
        }
        if (info.isImageFile() || info.isSvgFile()) {
            // Pictures are fitted into 40 dp, smaller than the 48 dp row, and are read from disk
            // during this bind call.
            Bitmap bitmap = loadPicture(info, (int) (40 * AppSettings.density));
            if (bitmap != null) {
                view.setCompoundDrawablesWithIntrinsicBounds(null, new BitmapDrawable(view.getResources(), bitmap), null, null);
            }
        } else {
            view.setTypeface(SymbolLibrary.getInstance().getTypeface(info.family));
            view.setText(info.value);
        }
    }

    /** The stamp's picture from the stamps folder, fitted into a square of size pixels. */
    public static Bitmap loadPicture(StampInfo info, int size) {
        // For picture stamps, info.value is used as the file name inside the stamps folder.
        String path = StoragePaths.storageDir + "/stamps/" + info.value;
        try {
            if (info.isImageFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                // createScaledBitmap stretches to a square whatever the aspect ratio, so 200x100
                // at size 80 becomes 80x80.
                return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, size, size, true);
            }
            // Anything that is not an image file is read as SVG here; onBindViewHolder only calls
            // this for image or SVG stamps.
            FileInputStream in = new FileInputStream(path);
            SVG svg;
            try {
                svg = SVG.getFromInputStream(in);
            } finally {
                in.close();
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // The SVG is rendered to fill the whole size by size square.
            svg.renderToCanvas(new Canvas(bitmap), new RectF(0, 0, size, size));
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public class StampHolder extends DragItemAdapter.ViewHolder {
        public StampHolder(View itemView) {
            // true makes a long press on the row start a drag.
            super(itemView, R.id.stamp_item, true);
        }

        @Override
        public void onItemClicked(View view) {
            // mItemId is the id of the item this holder is bound to, kept by the base holder.
            controller.host.selectStamp((int) mItemId);
            // A full refresh moves the tint from the previous stamp's row to the newly selected
            // one.
            notifyDataSetChanged();
        }
    }
}
