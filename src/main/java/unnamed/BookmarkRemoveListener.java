/*
 * Each remove button gets its own listener, fixed to one group and child position. On click it
 * removes that child from the adapter's bookmark list for the group, deletes it from the
 * application database, removes the matching text and tells the adapter to redraw.
 */
package unnamed;

import android.view.View;

import java.util.List;

/**
 * The remove button of one song bookmark row: deletes the row's bookmark from the library, takes
 * it and its text out of the adapter's lists and redraws the list.
 */
public final class BookmarkRemoveListener implements View.OnClickListener {
    public final BookmarkExpandableAdapter adapter;
    public final View button;
    public final int groupPosition;
    public final int childPosition;
    public final int kind;

    public BookmarkRemoveListener(BookmarkExpandableAdapter adapter, View button, int groupPosition, int childPosition, int kind) {
        this.adapter = adapter;
        this.button = button;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        List<Bookmark> bookmarks = adapter.childLists.get(groupPosition);
        // The text list is found through the group's key in groupsWithChildren and must stay
        // parallel to the bookmark list, because the same childPosition is removed from both.
        List<String> texts = adapter.childrenByGroup.get(adapter.groupsWithChildren.get(groupPosition));
        // A position past the end does nothing, for example a second tap after the last row was
        // already removed.
        if (childPosition < bookmarks.size()) {
            Bookmark bookmark = bookmarks.remove(childPosition);
            SheetsApplication.instance.database.deleteBookmark(bookmark.song, bookmark);
            texts.remove(childPosition);
            adapter.notifyDataSetChanged();
        }
    }
}
