/*
 * Carries the title and the two image buttons of a page row in one object; the holder keeps no
 * data of its own beyond these view references.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Row holder of a page in the annotation layers list; the fields are set after inflation. */
public final class LayersPageRowHolder extends RecyclerView.ViewHolder {
    public View itemView;
    public ImageButton actionButton;
    public TextView titleText;
    public ImageButton addButton;

    public LayersPageRowHolder(View itemView) {
        super(itemView);
    }
}
