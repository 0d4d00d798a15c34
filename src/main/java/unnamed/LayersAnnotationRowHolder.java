/*
 * Gives the list one object per annotation row that carries its check box, icon and title views,
 * so they are reached through fields instead of being looked up.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** Row holder of one annotation in the annotation layers list; the fields are set after inflation. */
public final class LayersAnnotationRowHolder extends RecyclerView.ViewHolder {
    public View itemView;
    public CheckBox checkBox;
    public ImageView icon;
    public TextView titleText;

    public LayersAnnotationRowHolder(View itemView) {
        super(itemView);
    }
}
