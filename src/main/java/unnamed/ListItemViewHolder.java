/*
 * Plain mutable holder for a list row's image view and its two text views, caption and text.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public final class ListItemViewHolder {
    public ImageView image;
    public TextView caption;
    public TextView text;
}
