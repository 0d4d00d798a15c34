/*
 * A single callback that receives the whole new selection at once, as a BeatCounter.
 */
package unnamed;

/**
 * Takes a new selection for a multi-choice list: the positions of the entries to check.
 */
public interface MultiSpinnerListener {
    void setSelection(BeatCounter model);
}
