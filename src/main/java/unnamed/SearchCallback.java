/*
 * Handles a pick in the voice-search match dialog by opening that row of the current song list
 * fragment, the same way a tap on it would. The dialog's index is used directly as a position in
 * the adapter's items.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * The song picked from the voice-search matches (kind 1, the library's search button): the
 * index names a row of the list the search ran over, and that row opens as a tap on it would.
 */
public final class SearchCallback implements DialogInterface.OnClickListener {
    public final SongActivityController controller;
    public final int kind;

    public SearchCallback(SongActivityController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int index) {
        BaseSongListFragment fragment = this.controller.currentFragment;
        if (fragment == null || fragment.getAdapter() == null) {
            return;
        }
        ArrayList<LibraryListItem> rows = fragment.getAdapter().items;
        // An index outside the rows, such as -1, or one past the end after the list shrank, is
        // dropped instead of throwing.
        if (index >= 0 && index < rows.size()) {
            fragment.openItem(rows.get(index));
        }
    }
}
