/*
 * Creates a PopupListMenu with false as its second argument and adds nothing else.
 */
package unnamed;

import android.content.Context;

/**
 * The pop-up list a toolbar button opens for its sub-buttons (the overflow button for the buttons
 * that don't fit on the bar).
 */
public class ToolbarMenu extends PopupListMenu {
    public ToolbarMenu(Context context) {
        super(context, false);
    }
}
