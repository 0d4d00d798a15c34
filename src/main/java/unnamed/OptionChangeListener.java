/*
 * Callback receiving an option's name and its new checked state.
 */
package unnamed;

public interface OptionChangeListener {
    void onOptionChanged(String optionName, boolean isChecked);
}
