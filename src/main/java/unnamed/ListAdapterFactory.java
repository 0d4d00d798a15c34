/*
 * Keeps SelectionDialog generic: the implementer builds the adapter over raw items and is told
 * which LibraryListItem was picked.
 */
package unnamed;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Serves a {@link SelectionDialog}: makes the adapter for the items shown, and is told the item
 * chosen.
 */
public interface ListAdapterFactory {
    ArrayAdapter createAdapter(ArrayList items);

    void onGroupChosen(LibraryListItem item);
}
