/*
 * Callback receiving a selected string value and four boolean flags.
 */
package unnamed;

public interface OptionsListener {
    void onOptionsSelected(String value, boolean firstOption, boolean secondOption, boolean thirdOption, boolean fourthOption);
}
