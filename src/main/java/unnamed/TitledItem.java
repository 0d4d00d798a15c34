/*
 * Pairs an ItemDescriptor with a display title and an optional fragment, and orders items by
 * position.
 */
package unnamed;

import android.content.Context;

/**
 * Item representing a title and a fragment.
 */
public final class TitledItem implements Comparable {
	public final ItemDescriptor descriptor;
	public String title, displayName;
	public int position = -1;
	public androidx.fragment.app.Fragment fragment;
	public boolean highlighted = false;

	public TitledItem(Context context, ItemDescriptor item) {
		this.descriptor = item;
		// A descriptor without a positive resource id takes the shared custom group name.
		title = item.titleResourceId > 0 ? context.getString(item.titleResourceId) :
				AppFlags.customGroupName;
		displayName = title;
	}

	/**
	 * Compares the position of the items
	 */
	@Override
	public int compareTo(Object another) {
		TitledItem item = (TitledItem) another;
		// Integer.compare avoids the overflow a subtraction could cause; an unplaced item at -1
		// sorts before position 0.
		return Integer.compare(position, item.position);
	}
}
