/*
 * Groups one song row's title, subtitle, detail and icon views and a check box, plus three text
 * colors that start at 0.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class SongRowHolder {
    public TextView titleView;
    public TextView subtitleView;
    public TextView detailView;
    public ImageView iconView;
    public int titleColor = 0;
    public int subtitleColor = 0;
    public int detailColor = 0;
    public CheckBox checkBox;
}
