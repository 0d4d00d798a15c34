/*
 * Look data that PopupListMenu reads when it builds rows and handles taps; plain ListItem entries
 * get the same defaults as a fresh PopupItem.
 */
package unnamed;

/**
 * A pop-up menu entry with its own look: an icon tint (colour resource, -1 or 0 for none), a text
 * colour (0 keeps the default), a row highlight colour (0 for none), and whether a tap closes the
 * menu.
 */
public class PopupItem extends ListItem {
    /**
     * -1 is the default, and PopupListMenu treats both -1 and 0 as no tint.
     */
    public int tintColorId = -1;
    public int textColor = 0;
    public int highlightColor = 0;
    /**
     * Read only in PopupListMenu.onRowClicked. False keeps the menu open, and the listener still
     * hears the tap.
     */
    public boolean closeOnTap = true;

    public PopupItem() {
    }

    public PopupItem(String title) {
        super(title);
    }

    public PopupItem(int id, String title, android.graphics.drawable.Drawable icon) {
        super(id, title, icon);
    }
}
