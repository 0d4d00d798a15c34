/*
 * Lets one listener serve several multi-choice spinners, telling them apart by source.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Told by a multi-choice spinner each time its selection changes, with the full list of selected
 * values.
 */
public interface FilterCallbacks {
    void onSelectionChanged(MultiSpinner source, ArrayList selected);
}
