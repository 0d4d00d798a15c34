/*
 * It has a single abstract method, so it can be given as a lambda.
 */
package unnamed;

/**
 * Told the action chosen for a slot: the position picked in its list and the action it stands for.
 */
public interface ActionListener {
    void onSpinnerSelected(int position, int selectedItemPosition);
}
