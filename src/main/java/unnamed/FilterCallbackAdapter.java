/*
 * Scrolls the quick-find dialog's result list in answer to its alphabet index. A tapped item is
 * looked up in the adapter's items, and a typed query goes through the adapter's search. Both
 * paths do nothing while the dialog has no adapter or finds no match.
 */
package unnamed;

/**
 * The alphabet index beside the quick-find results (kind 0): a tapped letter scrolls the result
 * list to the first song filed under it.
 */
public final class FilterCallbackAdapter implements SearchResultListener {
    public final QuickFindDialog dialog;
    public final int kind;

    public FilterCallbackAdapter(QuickFindDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onResultSelected(LibraryListItem item) {
        SongAdapter adapter = this.dialog.adapter;
        if (adapter != null) {
            // indexOf matches by equals, and it gives -1 for an item no longer listed, which skips
            // the scroll.
            int position = adapter.items.indexOf(item);
            if (position >= 0) {
                // Offset 0 puts the item at the list's top edge.
                this.dialog.itemList.setSelectionFromTop(position, 0);
            }
        }
    }

    @Override
    public void onQueryChanged(String query) {
        SongAdapter adapter = this.dialog.adapter;
        // The results are always listed in ascending order.
        if (adapter != null && query.length() > 0) {
            int position = adapter.findPosition(query, true);
            if (position >= 0) {
                this.dialog.itemList.setSelectionFromTop(position, 0);
            }
        }
    }
}
