/*
 * Keeps a list item's selected flag in step with a checkable button. Its title and subtitle are
 * tinted light blue (rgb 129, 212, 250) while checked and white otherwise.
 */
package unnamed;

import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.TextView;

public final class ColorToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ListItemViews labels;
    public final ListItem state;

    public ColorToggleListener(ListItem state, ListItemViews listItemViews) {
        this.state = state;
        this.labels = listItemViews;
    }
	
	@Override public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// The flag is overwritten on every change, so repeated events with the same state leave
		// the item unchanged.
		state.selected = isChecked;
        TextView subtitle = labels.subtitle;
        if (isChecked) {
            subtitle.setTextColor(Color.rgb(129, 212, 250));
            labels.title.setTextColor(Color.rgb(129, 212, 250));
        } else {
            subtitle.setTextColor(Color.WHITE);
			labels.title.setTextColor(Color.WHITE);
        }
	}
}
