/*
 * On a click, makes the bound position the adapter's selected swatch and then reports that
 * swatch's colour to the adapter's owner.
 */
package unnamed;

import android.view.View;

public final class ItemClickListener2 implements View.OnClickListener {
    public final ColorSwatchHolder owner;
    public final int position;

    public ItemClickListener2(ColorSwatchHolder owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        ColorSwatchAdapter adapter = owner.config;
        int prev = adapter.selectedIndex;
        int clicked = position;
        // Clicking the swatch that is already selected skips the list refresh but still reports
        // its colour.
        if (prev != clicked) {
            adapter.selectedIndex = clicked;
            adapter.notifyDataSetChanged();
        }
        adapter.owner.onColorSelected(adapter.colors[clicked]);
    }
}
