/*
 * Binds list rows whose items are maps with "Text" and "Icon" entries onto a checked text row,
 * drawing the icon tinted white as the row's left compound drawable. Rows without an icon get a
 * wider left padding instead, so the text of both kinds of row lines up.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.SimpleAdapter;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;
import java.util.HashMap;

final public class CheckedItemAdapter extends SimpleAdapter {

    public final LayoutInflater inflater;

    public CheckedItemAdapter(Context context, ArrayList<HashMap<String, Object>> data, String[] keys, int[] views) {
        // The layout given here is the one getView inflates; getView reads the fixed keys "Text"
        // and "Icon" itself when binding.
        super(context, data, R.layout.simple_list_item_entry, keys, views);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.simple_list_item_entry, parent, false);
        } else {
            view = convertView;
        }

        HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);

        CheckedTextView textView = view.findViewById(android.R.id.text1);
        textView.setText((String) item.get("Text"));

        Drawable drawable = (Drawable) item.get("Icon");
        if (drawable != null) {
            // The icon is sized 28 dp square, so 16 dp padding plus the 28 dp icon plus the 10 dp
            // drawable gap puts the text at 54 dp, matching the no-icon padding below.
            int padding = (int) (28 * AppSettings.density);
            drawable.setBounds(0, 0, padding, padding);
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            textView.setPadding((int) (16 * AppSettings.density), textView.getPaddingTop(), (int) (16 * AppSettings.density), textView.getPaddingBottom());
        } else
            textView.setPadding((int) (54 * AppSettings.density), textView.getPaddingTop(), (int) (16 * AppSettings.density), textView.getPaddingBottom());

        Drawable[] compoundDrawables = textView.getCompoundDrawables();
        // Index 2 is the right drawable, which is passed back so that a right drawable already on
        // the view survives rebinding.
        textView.setCompoundDrawables(drawable, null, compoundDrawables.length > 2 ? compoundDrawables[2] : null, null);
        textView.setCompoundDrawablePadding((int) (10 * AppSettings.density));
        return view;
    }
}
