/*
 * Extends SimpleAdapter so that every row it binds from the map list also gets the list's text
 * size on its title view.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

import java.util.List;
import java.util.Map;

/**
 * The rows of one section of a song list, bound from maps ("title", "caption", "icon", "count")
 * with the list's text size.
 */
public final class SimpleListAdapter extends SimpleAdapter {
    public final float textSize;
    public SongAdapter songAdapter;

    public SimpleListAdapter(Context context, List rows, int layout, String[] from, int[] to, float textSize) {
        // The raw list is cast to the map list SimpleAdapter expects, so each element must be a
        // Map or binding a row throws.
        super(context, (List<? extends Map<String, ?>>) rows, layout, from, to);
        this.textSize = textSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView title = view.findViewById(R.id.list_complex_title);
        // A size of zero or below leaves the layout's own text size in place, and rows whose
        // layout has no title view are skipped.
        if (title != null && this.textSize > 0.0F) {
            // The number is taken in scaled pixels (sp), as TextView.setTextSize(float) does.
            title.setTextSize(this.textSize);
        }
        return view;
    }
}
