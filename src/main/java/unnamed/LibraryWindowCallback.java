/*
 * Forwards list events to LibraryWindowView. A check opens the item's data, while unchecks and
 * null items are ignored, and any selection change calls notifyChanged; kind does not alter this
 * behaviour.
 */
package unnamed;

/**
 * The library window's listener on its song (kind 0) and group (kind 1) lists: a checked item is
 * opened, and a change of selection refreshes the window.
 */
public final class LibraryWindowCallback implements GroupSelectionListener {
    public final LibraryWindowView view;
    public final int kind;

    public LibraryWindowCallback(LibraryWindowView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void onItemChecked(LibraryListItem item, boolean checked) {
        if (checked && item != null) {
            this.view.openSelected(item.data);
        }
    }

    @Override
    public final void onSelectionChanged() {
        this.view.notifyChanged();
    }
}
