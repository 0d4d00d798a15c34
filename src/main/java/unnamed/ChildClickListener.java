/*
 * Maps a child tap in the bookmark tree to a Bookmark from panel.pdfAdapter and opens it. The tap
 * is left unhandled for other kinds or while no adapter is set.
 */
package unnamed;

import android.view.View;
import android.widget.ExpandableListView;

/** Kind 0: a tap on an entry of the bookmark tree opens that bookmark's page. */
public final class ChildClickListener implements ExpandableListView.OnChildClickListener {
    public final BookmarksPanel panel;
    public final int kind;

    public ChildClickListener(BookmarksPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
        if (kind != 0 || panel.pdfAdapter == null) {
            // Returning false lets the ExpandableListView apply its default handling.
            return false;
        }
        // Group indexes past the song groups are shifted into extraChildren: with 3 song groups,
        // group 4 reads extraChildren index 1.
        BookmarkExpandableAdapter tree = panel.pdfAdapter;
        // Song groups come first, then one group per PDF file outline.
        Bookmark bookmark = group < tree.childLists.size() ? tree.childLists.get(group).get(child)
                : (Bookmark) tree.extraChildren.get(group - tree.childLists.size()).get(child);
        panel.open(bookmark);
        return true;
    }
}
