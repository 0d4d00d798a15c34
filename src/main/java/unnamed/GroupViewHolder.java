/*
 * Holds the views of one layer row for the list adapter, which fills the fields after
 * construction.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

/** Row holder of a layer in the annotation layers list; the fields are set after inflation. */
public final class GroupViewHolder extends RecyclerView.ViewHolder {
    /**
     * Declares its own itemView, which hides the one RecyclerView.ViewHolder sets in its
     * constructor; this field stays null until assigned.
     */
    public View itemView;
    public ImageButton actionButton;
    public TextView titleText;
    public TintableImageButton visibleButton;
    public ImageButton editButton;
    public ImageButton removeButton;

    public GroupViewHolder(View itemView) {
        super(itemView);
    }
}
