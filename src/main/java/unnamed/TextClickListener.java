/*
 * An empty click handler; setting a click listener makes a view clickable, so the tap is consumed
 * by it.
 */
package unnamed;

import android.view.View;

/**
 * Set on the "next up" text so a tap on the banner is taken by it and does not reach the page
 * below.
 */
public final class TextClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
    }
}
