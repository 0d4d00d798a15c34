/*
 * Carries the title and action button of a song row in one object, and keeps no state beyond these
 * view references.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * The fields are left unset by the constructor and are expected to be assigned after inflation.
 */
public final class LayersSongRowHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public TextView titleText;
    public ImageButton actionButton;
    public View itemView;

    public LayersSongRowHolder(View itemView) {
        super(itemView);
    }
}
