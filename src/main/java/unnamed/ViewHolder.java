/*
 * Holds a checkbox, two text views and an image view, plus a state int and paired normal and
 * checked icons and colors, all starting null or 0.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    public CheckBox checkBox = null;
    public TextView titleView = null;
    public TextView subtitleView = null;
    public ImageView iconView = null;

    public int state = 0;
    public Drawable normalIcon = null;
    public Drawable checkedIcon = null;
    public int normalColor = 0;
    public int checkedColor = 0;
}
