package unnamed;

/**
 * Told when a row of a library list is checked or unchecked while selection is active.
 */
public interface GroupSelectionListener {
    void onItemChecked(ListItem2 item, boolean checked);
}
