/*
 * Plain mutable holder with no behaviour; its fields stay null and 0 until a row is bound.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one song row in the missing-files list, and the row's position, kept as the row's
 * tag and its remove button's tag.
 */
public final class MissingFileHolder {
    public TextView textView;
    public ImageView removeButton;
    public int position;
}
