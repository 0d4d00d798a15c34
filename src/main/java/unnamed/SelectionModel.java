/*
 * Holds multi-choice entries in display order and turns them into the parallel arrays a choice
 * dialog needs. getLabels and getCheckedStates give the same index to the same entry, and
 * getSelected returns the values of the checked ones.
 */
package unnamed;

import java.util.ArrayList;

/**
 * The entries of a multi-choice list, in the order they are shown.
 */
public class SelectionModel {
    public final ArrayList<SelectableItem> items = new ArrayList<>();

    public void add(SelectableItem item) {
        this.items.add(item);
    }

    /**
     * The values of the checked entries, in list order.
     */
    public ArrayList getSelected() {
        ArrayList selected = new ArrayList();
        for (SelectableItem item : this.items) {
            if (item.selected) {
                selected.add(item.value);
            }
        }
        return selected;
    }

    public String[] getLabels() {
        String[] labels = new String[this.items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = this.items.get(i).label;
        }
        return labels;
    }

    public boolean[] getCheckedStates() {
        boolean[] checked = new boolean[this.items.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = this.items.get(i).selected;
        }
        return checked;
    }

    /**
     * Makes this list a copy of other's entries, checked states included.
     */
    public void copyFrom(SelectionModel other) {
        // Clearing first drops any entries that are not in other. The new SelectableItem objects
        // mean later checks on one list do not change the other.
        this.items.clear();
        for (SelectableItem item : other.items) {
            this.items.add(new SelectableItem(item.value, item.selected));
        }
    }
}
