/*
 * Renders an ArrayAdapter list in which the row at selectedIndex gets selectedColor and every
 * other row gets normalColor, with an optional fixed text size. Labels come from either a String
 * array or an ArrayList, depending on which constructor was used. setSelectedIndex moves the
 * highlight and rebinds the rows.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ColoredArrayAdapter extends ArrayAdapter {
    public boolean customTextSize;
    public float textSize;
    public int selectedIndex;
    public int selectedColor;
    public int normalColor;
    public final ArrayList itemList;
    public final String[] items;

    public ColoredArrayAdapter(Context context, int resource, String[] labels) {
        super(context, resource, labels);
        this.customTextSize = false;
        this.textSize = 0.0f;
        // -1 highlights no row, because adapter positions start at 0. Both colors are packed ARGB
        // ints, as setTextColor takes them.
        this.selectedIndex = -1;
        this.selectedColor = -13201627;
        this.normalColor = -16777216;
        this.items = labels;
        this.itemList = null;
    }

    public ColoredArrayAdapter(Context context, int resource, ArrayList labelList) {
        super(context, resource, labelList);
        this.customTextSize = false;
        this.textSize = 0.0f;
        this.selectedIndex = -1;
        this.selectedColor = -13201627;
        this.normalColor = -16777216;
        // Elements must be CharSequence, because getView casts each one before setting it as text.
        this.itemList = labelList;
        this.items = null;
    }

    public final void setSelectedIndex(int index) {
        this.selectedIndex = index;
        // Without this call, rows already on screen keep their old colors until they are rebound.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);
        // If the inflated view is not a TextView, the row is returned exactly as the superclass
        // built it.
        TextView textView = itemView instanceof TextView ? (TextView) itemView : null;
        if (textView != null) {
            if (this.items != null) {
                textView.setText(this.items[position]);
            } else if (this.itemList != null) {
                textView.setText((CharSequence) this.itemList.get(position));
            }
            // A color is set on both branches because convert views are recycled. For example, a
            // row once drawn as selected would keep selectedColor when it is reused.
            if (position == this.selectedIndex) {
                textView.setTextColor(this.selectedColor);
            } else {
                textView.setTextColor(this.normalColor);
            }
            if (this.customTextSize) {
                textView.setTextSize(this.textSize);
            }
        }
        return itemView;
    }
}
