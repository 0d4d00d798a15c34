/*
 * Item toggles move the editor's count and song list one row at a time, while a full selection
 * change rebuilds both from the adapter's rows. Both paths end in updateMenu, which switches the
 * two edit actions on the editor's pending action menu. This listener keeps no state of its own:
 * the count, the song list, the list view and the menu all live on the editor it was built with.
 */
package unnamed;

import com.quabevel.mobilesheetsfree.R;

/**
 * Selection listener of the group editor's song action mode (a DialogBuilder of kind 7): it keeps
 * the editor's checked songs and their count in step with the list, and ends the action mode when
 * the last row is unchecked.
 */
public final class EditorSelectionCallback implements GroupSelectionListener {
    public final GroupEditorListener editor;

    public EditorSelectionCallback(GroupEditorListener editor) {
        this.editor = editor;
    }

    @Override
    public final void onItemChecked(LibraryListItem item, boolean checked) {
        GroupEditorListener e = editor;
        // The count moves by one per toggle rather than being recounted, so it stays right only if
        // each check change reaches this method once; onSelectionChanged sets it again from the
        // rows.
        e.pendingIndex = checked ? e.pendingIndex + 1 : e.pendingIndex - 1;
        e.subtitleHolder.setTitle(String.valueOf(e.pendingIndex));
        // At zero the menu goes back to its default and updateMenu is skipped; the removal here
        // runs for any row type, while the branch below only adds or removes songs.
        if (e.pendingIndex == 0) {
            e.items.remove(item.data);
            e.subtitleHolder.resetToDefaultMenu();
            return;
        }
        BaseItem data = item.data;
        // Rows that are not songs still move pendingIndex but never enter items, so the count can
        // be higher than items.size() until onSelectionChanged recounts.
        if (data instanceof Song) {
            if (checked) {
                e.items.add(data);
            } else {
                e.items.remove(data);
            }
        }
        updateMenu();
    }

    /**
     * Rebuilds the checked songs and the count from the checked rows.
     */
    @Override
    public final void onSelectionChanged() {
        GroupEditorListener e = editor;
        e.items.clear();
        for (LibraryListItem li : ((BaseSongAdapter) e.listView.getAdapter()).items) {
            if (li.checked && li.data instanceof Song) {
                e.items.add(li.data);
            }
        }
        // Here the count is the number of checked songs, not the number of checked rows.
        e.pendingIndex = e.items.size();
        e.subtitleHolder.setTitle(String.valueOf(e.pendingIndex));
        updateMenu();
    }

    /**
     * Single-song edit needs exactly one checked song; batch edit takes any other count.
     */
    public final void updateMenu() {
        ActionMenu m = editor.pendingActionMode;
        // With no action mode open there are no menu items to switch.
        if (m == null) {
            return;
        }
        boolean single = editor.pendingIndex == 1;
        m.findItem(R.id.ab_edit_song).enabled = single;
        m.findItem(R.id.ab_edit_songs).enabled = !single;
        editor.subtitleHolder.refreshMenu();
    }
}
