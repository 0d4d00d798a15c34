/*
 * Bundles what is needed to create a group of one kind, and builds the new group's starting name
 * from currentItem through buildName.
 */
package unnamed;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Makes new groups of one kind (genres, keys, collections, ...) for a filter's selection list:
 * the kind's table, the library to write to, and what runs after a group was made.
 */
public class ItemAdapter {
    /**
     * Held weakly, so this object does not keep the context alive, and get() may return null.
     */
    public final WeakReference contextRef;
    public final ColumnSpec columns;
    public final int groupType;
    public final SongLibrary database;
    public final Runnable onGroupsChanged;
    // The group the new name starts from, or null for an empty name.
    public Object currentItem = null;

    public ItemAdapter(Context context, ColumnSpec columns, int groupType, SongLibrary database, Runnable onGroupsChanged) {
        this.contextRef = new WeakReference<>(context);
        this.columns = columns;
        this.groupType = groupType;
        this.database = database;
        this.onGroupsChanged = onGroupsChanged;
    }

    public final String buildName(Object item) {
        return item != null ? item.toString() : "";
    }
}
