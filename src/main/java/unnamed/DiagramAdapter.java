/*
 * Feeds a RecyclerView one ImageView per chord diagram bitmap. Each holder looks up its image view
 * once, and binding just sets the bitmap at that position. inflater must be set before any holder
 * is created.
 */
package unnamed;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * The chord overlay's row of chord diagrams, one image each.
 */
public final class DiagramAdapter extends RecyclerView.Adapter<DiagramAdapter.Holder> {
    public LayoutInflater inflater;
    public ArrayList<Bitmap> bitmaps;

    public static final class Holder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public Holder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.diagramImage);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.chord_diagram_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.image.setImageBitmap(bitmaps.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no holders are created or bound until bitmaps is set.
        return bitmaps == null ? 0 : bitmaps.size();
    }
}
