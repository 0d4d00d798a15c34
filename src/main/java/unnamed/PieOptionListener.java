/*
 * Single callback through which a pop-up list reports the chosen entry back to whoever opened it.
 */
package unnamed;

/**
 * Told which entry of an PopupListMenu pop-up was picked: its position in the menu and the id the
 * entry carries.
 */
public interface PieOptionListener {
    void onOptionSelected(PopupListMenu menu, int position, int id);
}
