package unnamed;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The views of one row of the import index list, kept in the row's tag.
 */
public final class IndexViewHolder {
    public CheckBox checkBox;
    public TextView title;
    public TextView caption;
}
