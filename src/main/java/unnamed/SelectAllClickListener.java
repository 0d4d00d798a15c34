/*
 * Click handler for the import dialog's select-none button (mode 0) and select-all button (any
 * other mode), acting on the dialog's favoriteAdapter. The adapter keeps the selected entries in
 * headers and every entry in items. Both modes rebuild headers, set each item's selected flag and
 * refresh the list, then update the dialog's checked count and OK button. Nothing happens when the
 * adapter is null or not checkable.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

public final class SelectAllClickListener implements View.OnClickListener {
    public final int mode;
    public final SongImportDialog owner;

    public SelectAllClickListener(SongImportDialog owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        SongImportDialog dialog = this.owner;
        switch (mode) {
            case 0: {
                IndexListAdapter adapter = dialog.favoriteAdapter;
                if (adapter != null) {
                    ArrayList headers = adapter.headers;
                    if (adapter.checkable) {
                        ArrayList items = adapter.items;
                        if (headers.size() == 0) {
                            return;
                        }
                        // The class is read from the first selected entry, whose value is cast to
                        // Song. Entries change only when that class is exactly Song and not a
                        // subclass, but headers is cleared either way.
                        Class type = ((Song) ((SelectableItem) headers.get(0)).value).getClass();
                        headers.clear();
                        Iterator it = items.iterator();
                        while (it.hasNext()) {
                            SelectableItem item = (SelectableItem) it.next();
                            if (item.value != null && Song.class == type) {
                                item.selected = false;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        SongImportDialog indexer = adapter.indexer;
                        if (indexer != null) {
                            // With nothing selected, the count is set to 0 and OK is disabled.
                            indexer.checkedCount = 0;
                            indexer.okButton.setEnabled(false);
                        }
                    }
                }
                return;
            }
            default: {
                IndexListAdapter adapter = dialog.favoriteAdapter;
                if (adapter != null) {
                    ArrayList headers = adapter.headers;
                    ArrayList items = adapter.items;
                    if (adapter.checkable) {
                        if (items.size() == 0) {
                            return;
                        }
                        // Unlike mode 0, this check is on items, so select-all works even when
                        // nothing is selected yet.
                        Class type = ((Song) ((SelectableItem) items.get(0)).value).getClass();
                        headers.clear();
                        Iterator it = items.iterator();
                        while (it.hasNext()) {
                            SelectableItem item = (SelectableItem) it.next();
                            // Items with a null value are skipped. Example: five items, one of
                            // them with a null value, leave four entries in headers.
                            if (item.value != null && Song.class == type) {
                                item.selected = true;
                                headers.add(item);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        SongImportDialog indexer = adapter.indexer;
                        if (indexer != null) {
                            // The count is read from the indexer's own favoriteAdapter after
                            // headers has been rebuilt, so in the example above it becomes 4.
                            indexer.checkedCount = indexer.favoriteAdapter.headers.size();
                            indexer.okButton.setEnabled(true);
                        }
                    }
                }
            }
        }
    }
}
