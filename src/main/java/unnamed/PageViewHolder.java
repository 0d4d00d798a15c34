/*
 * Holds one RecyclerView item view and a public thumbnail slot that the constructor does not fill.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class PageViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;

    public PageViewHolder(View view) {
        super(view);
    }

}
