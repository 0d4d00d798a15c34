/*
 * Holds a RecyclerView row's view, title text and two image buttons; the constructor only passes
 * the view to the base class and leaves these fields null.
 */
package unnamed;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public final class RowViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public View rowView;
    public TextView titleText;
    public ImageButton primaryButton;
    public ImageButton secondaryButton;

    public RowViewHolder(View view) {
        super(view);
    }
}
