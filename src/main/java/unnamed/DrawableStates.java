/*
 * Shared drawable state sets; the arrays are mutable, so any write changes them for every caller.
 */
package unnamed;

public abstract class DrawableStates {
    public static final int[] PRESSED_STATE = new int[]{android.R.attr.state_pressed};
    public static final int[] SELECTED_PRESSED_STATE = new int[]{android.R.attr.state_selected, android.R.attr.state_pressed};
    public static final int[] SELECTED_STATE = new int[]{android.R.attr.state_selected};
}
