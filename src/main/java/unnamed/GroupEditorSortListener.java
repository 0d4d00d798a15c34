/*
 * Stores the chosen order on the group, then marks the editor dirty and refreshes its labels, its
 * sort mode and its list, in that order. Because the group is changed first, each refresh reads
 * the new order. The list refresh runs last, after the labels and mode already show that order.
 */
package unnamed;

/**
 * Applies the order picked in the group editor to the group being edited; the list is shown in
 * the new order and the editor is marked changed, so the order is stored when the group is saved.
 */
public final class GroupEditorSortListener implements SortListener {
    public final GroupEditorListener editor;
    public final SortableSongList group;

    public GroupEditorSortListener(GroupEditorListener editor, SortableSongList group) {
        this.editor = editor;
        this.group = group;
    }

    @Override
    public void onSortChosen(int sortMode, boolean ascending) {
        this.group.sortMode = sortMode;
        this.group.ascending = ascending;
        this.editor.dirty = true;
        this.editor.updateSortLabels(this.group);
        this.editor.updateSortMode();
        this.editor.refreshList(true);
    }
}
