package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * This adapter colours the row at the selected index differently. It is backed by either an array
 * or a list, and the unused one stays null.
 */
public class ColoredArrayAdapter extends ArrayAdapter {
    public boolean customTextSize;
    public float textSize;
    public int selectedIndex;
    public int selectedColor;
    public int normalColor;
    public final ArrayList itemList;
    public final String[] items;

    public ColoredArrayAdapter(Context context, int i, String[] strArr) {
        super(context, i, strArr);
        this.customTextSize = false;
        this.textSize = 0.0f;
        // A selected index of -1 means no row is highlighted.
        this.selectedIndex = -1;
        // These are packed ARGB ints; the second one is opaque black.
        this.selectedColor = -13201627;
        this.normalColor = -16777216;
        this.items = strArr;
        this.itemList = null;
    }

    public ColoredArrayAdapter(Context context, int i, ArrayList arrayList) {
        super(context, i, arrayList);
        this.customTextSize = false;
        this.textSize = 0.0f;
        this.selectedIndex = -1;
        this.selectedColor = -13201627;
        this.normalColor = -16777216;
        this.itemList = arrayList;
        this.items = null;
    }

    public final void setSelectedIndex(int i) {
        this.selectedIndex = i;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view2 = super.getView(i, view, viewGroup);
        TextView textView = view2 instanceof TextView ? (TextView) view2 : null;
        if (textView != null) {
            if (this.items != null) {
                // Text is set again from the backing data after super.getView, so the colour and
                // size below apply to the right row.
                textView.setText(this.items[i]);
            } else if (this.itemList != null) {
                textView.setText((CharSequence) this.itemList.get(i));
            }
            if (i == this.selectedIndex) {
                textView.setTextColor(this.selectedColor);
            } else {
                textView.setTextColor(this.normalColor);
            }
            if (this.customTextSize) {
                textView.setTextSize(this.textSize);
            }
        }
        return view2;
    }
}
