/*
 * Adds two binding fields to a plain menu item. ActionMenu.readItem creates this class instead of
 * ActionMenuItem whenever a menu item declares an action provider class.
 */
package unnamed;

/**
 * A menu item that offers the export destinations (this device, a document provider, the cloud
 * services); the destination chosen goes to its owner list fragment through onItemSelected. A
 * share item instead goes to the selection's share controller.
 */
public class ActionHost extends ActionMenuItem {
    /** The list fragment that exports when a destination is chosen (set by bindMenuItemHost). */
    public BaseSongListFragment owner;
    /** A share item's share controller (set by BluetoothSessionController.bindShareItems). */
    public Object controller;

    /**
     * Passes every argument through unchanged; owner and controller stay null until they are
     * bound.
     */
    public ActionHost(ActionBarController bar, int id, String title, int iconResId, int flags, int priority, boolean enabled) {
        super(bar, id, title, iconResId, flags, priority, enabled);
    }
}
