/*
 * Value object holding a base item set, the selected items, a key set and an optional parent, with
 * equality and hashing over all four fields. One constructor derives the selection from a base set
 * by adding or removing a single SheetKey. The other copies the fields from an
 * ItemSelectionBuilder.
 */
package unnamed;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class ItemSelection {
    public final PageSource parent;
    public final Set items;
    public final HashSet selectedItems;
    public final Set keySet;

    public ItemSelection(Set set, SheetKey sheetKey, boolean selected) {
        this.parent = null;
        this.items = set;
        // The selection is a fresh copy, so adding or removing the key leaves the items set
        // unchanged.
        HashSet hashSet = new HashSet(set);
        this.selectedItems = hashSet;
        if (selected) {
            // E.g. items {a, b} with key c and selected true gives {a, b, c}; key a with selected
            // false gives {b}. Adding a present key or removing an absent one leaves the copy
            // equal to items.
            hashSet.add(sheetKey);
        } else {
            hashSet.remove(sheetKey);
        }
        // keySet holds only the toggled key, and parent stays null for this constructor.
        this.keySet = SheetKey.setOf(new SheetKey[]{sheetKey});
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ItemSelection other = (ItemSelection) obj;
        // parent uses Objects.equals because it can be null; the sets compare by content.
        return Objects.equals(this.parent, other.parent) && this.items.equals(other.items) && this.selectedItems.equals(other.selectedItems) && this.keySet.equals(other.keySet);
    }

    @Override
    public final int hashCode() {
        HashSet hashSet = this.selectedItems;
        Set set = this.keySet;
        // Hashes the same four fields that equals compares, so equal selections share a hash.
        return Objects.hash(new Object[]{this.parent, this.items, hashSet, set});
    }

    public ItemSelection(ItemSelectionBuilder builder) {
        this.parent = builder.parent;
        this.items = builder.items;
        this.selectedItems = builder.selectedItems;
        this.keySet = builder.keySet;
    }
}
