/*
 * Groups one ImageView, two TextViews and a CheckBox as public fields.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class ListItemViews {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public CheckBox checkBox;
}
