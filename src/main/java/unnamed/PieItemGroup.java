/*
 * Fixed array of eight slots that PieMenu draws and hit-tests by index; empty slots stay null.
 */
package unnamed;

/**
 * One ring of a pie menu: up to eight items, each at its own slot, opened from its parent item.
 */
public class PieItemGroup {
    public final PieMenu menu;
    public final PieItem[] items = new PieItem[8];
    /**
     * Set by PieItem.setSubMenu; it stays null for the root group, which goBack relies on.
     */
    public PieItem parent;

    public PieItemGroup(PieMenu menu) {
        this.menu = menu;
    }

    /** Puts the item at its slot; a later item at the same slot replaces the earlier one. */
    public void addItem(PieItem item) {
        // The mask keeps the index in range, so position 10 goes to slot 2.
        items[item.position & 7] = item;
        item.group = this;
    }
}
