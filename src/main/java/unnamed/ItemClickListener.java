/*
 * Serves two callback types, each with one switch on kind: list item clicks for kinds 1, 5, 6, 10,
 * 14 and 15, and option picks for kind 0. Owner is cast to the class its kind expects, and unknown
 * kinds do nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import javax.xml.xpath.XPathFactory;

/**
 * Item-click listener for the lists that hand it their owner; kind says which list and owner.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener, PieOptionListener {
    public final Object owner;
    public final int kind;

    public ItemClickListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (this.kind) {
            case 6: {
                // Selection mode of a library list: a tap checks or unchecks the row.
                BaseSongAdapter adapter = (BaseSongAdapter) this.owner;
                // Rows that are not LibraryListItem, or that carry no data, are ignored, so only
                // real entries can be checked.
                Object row = parent.getItemAtPosition(position);
                if (!(row instanceof LibraryListItem) || ((LibraryListItem) row).data == null) {
                    return;
                }
                LibraryListItem item = (LibraryListItem) row;
                // The flag, the adapter's selectedItems, the row view and the callback are updated
                // in that order, so the callback sees the new state.
                item.checked = !item.checked;
                if (item.checked) {
                    adapter.selectedItems.add(item);
                } else {
                    adapter.selectedItems.remove(item);
                }
                adapter.setItemChecked(view, item.checked);
                if (adapter.selectionCallback != null) {
                    adapter.selectionCallback.onItemChecked(item, item.checked);
                }
                return;
            }
            case 10:
            case 14:
                // A library tab's list (10) or the song list of an open group (14): a tap opens
                // the row's item.
                ((BaseSongListFragment) this.owner).selectPosition(position);
                return;
            case 1:
                // The song editor's audio files: the tapped file goes into the player.
                ((AudioTabFragment) this.owner).selectFile(position);
                return;
            case 5: {
                // The reader's bookmark list: the tapped bookmark's page is shown.
                BookmarksPanel panel = (BookmarksPanel) this.owner;
                // Positions past the shown bookmarks are ignored instead of throwing.
                if (position < panel.shown.size()) {
                    panel.open(panel.shown.get(position));
                }
                return;
            }
            case 15: {
                // A song of the quick find list: the dialog closes and its listener takes the song,
                // with its index in the songs searched and the setlist position of the slider.
                QuickFindDialog dialog = (QuickFindDialog) this.owner;
                Object row = parent.getItemAtPosition(position);
                if (row instanceof LibraryListItem && ((LibraryListItem) row).data instanceof Song) {
                    // A row missing from indexMap is reported with index -1.
                    Integer index = dialog.indexMap.get(row);
                    // The dialog closes before the listener runs.
                    dialog.dismiss();
                    dialog.listener.onResult(index != null ? index : -1, dialog.position, (Song) ((LibraryListItem) row).data);
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onOptionSelected(PopupListMenu menu, int position, int id) {
        switch (this.kind) {
            case 0: {
                // The saved-filter menu of the filter panel: the picked name is loaded.
                FilterPanel panel = (FilterPanel) this.owner;
                // position indexes savedFilterNames, so the menu must list the names in the same
                // order.
                panel.applySavedFilter(panel.savedFilterNames.get(position), XPathFactory.newInstance().newXPath());
                return;
            }
            default:
                return;
        }
    }
}
