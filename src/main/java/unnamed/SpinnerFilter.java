/*
 * Extends MultiSpinner with the group type it filters on, fixed at construction, plus a
 * multi-select flag, a listener and a font lookup that callers fill in afterwards.
 */
package unnamed;

import android.widget.Spinner;

/**
 * A multi-choice spinner over one group type of the library (collections, keys, genres, source
 * types); listener keeps the match mode chosen for that type.
 */
public class SpinnerFilter extends MultiSpinner {
    public final int type;
    public boolean multiSelect;
    public FilterSelectionListener listener;
    public FontLookup lookup;

    public SpinnerFilter(int type, Spinner spinner) {
        super(spinner);
        this.type = type;
    }
}
