/*
 * The contract between a menu owner and the action bar: fill the items, then handle their clicks.
 */
package unnamed;

/**
 * A screen or fragment that puts items into an action bar menu and handles their clicks.
 */
public interface MenuCallback {
    // Fills the menu; false when the menu is not ready to be kept yet.
    boolean onPrepareMenu(ActionMenu menu);

    boolean onMenuItemClick(ActionMenuItem item);
}
