/*
 * A callback for a dialog that pairs a typed name with a set of checked options.
 */
package unnamed;

public interface OptionsSelectionListener {
    /**
     * Receives the entered name and, in option order, whether each option was checked.
     */
    void onOptionsSelected(String name, boolean[] checked);
}
