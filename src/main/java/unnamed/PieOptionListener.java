package unnamed;

/**
 * Told which entry of an ActionMenu2 pop-up was picked: its position in the menu and the id the
 * entry carries.
 */
public interface PieOptionListener {
    void onOptionSelected(ActionMenu2 menu, int position, int id);
}
