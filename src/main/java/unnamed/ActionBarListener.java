/*
 * One callback for selection changes and one for orientation changes; the boolean is true in
 * landscape.
 */
package unnamed;

/**
 * Told when the selection or the screen orientation changes.
 */
public interface ActionBarListener {
    void onSelectionChanged(DialogHost selection);

    void onOrientationChanged(boolean landscape);
}
