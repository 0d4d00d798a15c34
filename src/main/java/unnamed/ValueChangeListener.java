/*
 * A single-method interface, so a lambda can serve as the listener.
 */
package unnamed;

/**
 * Told the new whole-number value of a number editor (NumericEditText, NumberInputDialog, ...).
 */
public interface ValueChangeListener {
    void onValueChanged(int value);
}
