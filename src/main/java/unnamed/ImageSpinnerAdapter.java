/*
 * Binds rows of text-and-icon maps to spinner views. The text goes through SimpleAdapter's default
 * binding, and the icon through a view binder that sets a drawable on an ImageView.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Spinner adapter for rows of a name and an icon, built by buildIconItems (keys "Text" and
 * "Icon"). Icons are drawables, which SimpleAdapter cannot bind by itself.
 */
public class ImageSpinnerAdapter extends SimpleAdapter {
    public ImageSpinnerAdapter(Context context, List<? extends Map<String, ?>> items, int layoutRes, String[] from, int[] to, int dropDownLayoutRes) {
        super(context, items, layoutRes, from, to);
        setDropDownViewResource(dropDownLayoutRes);
        // Returning true stops SimpleAdapter's own binding for that view; false lets it bind text
        // as usual. A null icon clears the image.
        setViewBinder((view, data, text) -> {
            if (view instanceof ImageView && (data == null || data instanceof Drawable)) {
                ((ImageView) view).setImageDrawable((Drawable) data);
                return true;
            }
            return false;
        });
    }

    /** One row per name, with the icon at the same index (null leaves the row without one). */
    public static ArrayList buildIconItems(String[] names, Drawable[] icons) {
        ArrayList<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("Text", names[i]);
            // icons must be at least as long as names, because it is indexed by the same i.
            item.put("Icon", icons[i]);
            items.add(item);
        }
        return items;
    }
}
