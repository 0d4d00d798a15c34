/*
 * A plain holder of view references, filled in by whoever builds the header, so all its controls
 * can be hidden or shown together.
 */
package unnamed;

import android.view.View;

/**
 * The header controls above a library list that the action bar hides while an action mode runs.
 */
public class ListHeader {
    public View filterButton;
    public View filterLabel;
    public View sortButton;
    public View groupButton;
    public View searchButton;
    public View selectAllButton;
    public View selectionLabel;
    public View separator;
}
