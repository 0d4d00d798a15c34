/*
 * Listener for a typed group name. It resolves the name to a group in the library, makes sure that
 * group is ticked in the spinner's model, and then refreshes the dialog, the spinner text and the
 * adapter's callback.
 */
package unnamed;

import android.content.Context;

/**
 * Takes the name typed for a new group from a filter's "create new" button (kind 12): the group
 * of the adapter's kind with that name is found or made, added checked to the spinner's list, and
 * the open selection dialog shows it.
 */
public final class UndoStack implements NameEnteredListener {
    public final ItemAdapter adapter;
    public final Context context;
    public final String title;
    public final MultiSpinner spinner;
    public final MultiSelectionDialog dialog;
    public final int kind;

    public UndoStack(ItemAdapter adapter, Context context, String title, MultiSpinner spinner,
            MultiSelectionDialog dialog, int kind) {
        this.adapter = adapter;
        this.context = context;
        this.title = title;
        this.spinner = spinner;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onNameEntered(String name) {
        // Leading and trailing spaces are dropped, so a padded Rock looks up Rock, and a blank
        // name does nothing.
        String trimmed = name.trim();
        if (trimmed.length() == 0) {
            return;
        }
        SongLibrary database = adapter.database;
        SortableSongList group = database.findGroup(adapter.columns, trimmed, adapter.groupType);
        if (group == null) {
            // Created only when no group of that name exists, so entering an existing name reuses
            // that group instead of making a duplicate.
            group = database.createGroup(adapter.groupType, trimmed);
        }
        // If creation also fails, nothing in the spinner or dialog changes.
        if (group == null) {
            return;
        }
        SelectionModel model = spinner.selectionModel;
        SelectableItem found = null;
        for (SelectableItem item : model.items) {
            // Compared by reference, so a listed group is found only when the library returned the
            // same object.
            if (item.value == group) {
                found = item;
                break;
            }
        }
        // A new entry is added already checked; an existing one is only ticked, never added twice.
        if (found == null) {
            model.add(new SelectableItem(group, true));
        } else {
            found.selected = true;
        }
        // The dialog gets fresh label and checked arrays, so it shows the new group.
        dialog.setItems(model.getLabels(), model.getCheckedStates());
        spinner.updateSpinnerText();
        // The callback is optional and runs last, after the spinner text is updated.
        if (adapter.onGroupsChanged != null) {
            adapter.onGroupsChanged.run();
        }
    }
}
