/*
 * A single callback for the result of a multi-option message, with one flag per option.
 */
package unnamed;

/**
 * Takes the answer of a message with options: one checked state per option, in option order.
 */
public interface OptionsResultListener {
    void onOptionsChosen(boolean[] checked);
}
