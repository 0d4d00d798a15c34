/*
 * Lets a spinner read and store one match-mode index per filter type.
 */
package unnamed;

/**
 * Keeps the match mode chosen for each filter type of a filter spinner.
 */
public interface FilterSelectionListener {
    int getIndex(int type);

    void setIndex(int type, int index);
}
