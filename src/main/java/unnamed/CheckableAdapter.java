/*
 * Fills rows for a string list, inflating layoutId only when no recycled row is given. Each row
 * gets the item text, a colour and an activated state, all taken from the inherited selectedIndex.
 * The constructor with the removable flag picks the row layout that has a remove button or the
 * simple one.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;

/**
 * A ColoredArrayAdapter for rows laid out from a given layout: the text goes into the row's "text"
 * view (or the row itself when it is a TextView), and the selected row is marked checked.
 * Lists whose rows can be removed use the row with a remove button.
 */
public class CheckableAdapter extends ColoredArrayAdapter {
    public final int layoutId;

    public CheckableAdapter(Context context, int layoutId, String[] items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
    }

    public CheckableAdapter(Context context, String[] items, boolean removable) {
        this(context, removable ? R.layout.list_item_click_remove : R.layout.list_item_simple, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still carries the previous item's text, colour and activated state, so
        // all of them are set again below on every call.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        View found = row.findViewById(R.id.text);
        // A row with no TextView gets no text and only the activated state.
        TextView text = found instanceof TextView ? (TextView) found : row instanceof TextView ? (TextView) row : null;
        if (text != null) {
            text.setText(items[position]);
            text.setTextColor(position == selectedIndex ? selectedColor : normalColor);
            if (customTextSize) {
                // TextView.setTextSize(float) takes the size in scaled pixels.
                text.setTextSize(textSize);
            }
        }
        row.setActivated(position == selectedIndex);
        return row;
    }
}
