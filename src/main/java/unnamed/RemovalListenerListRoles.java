// Role of RemovalListener for a dialog the tree lacks (a MIDI command list dialog), moved out of RemovalListener, out of the build.
package unnamed;

import android.view.View;

public final class RemovalListenerListRoles {
    public final int type;
    public final View.OnClickListener listener;

    public RemovalListenerListRoles(View.OnClickListener onClickListener, int type) {
        this.type = type;
        this.listener = onClickListener;
    }

    /**
     * Removes the command at position from the dialog, then brings the selection, the delete
     * button and the list back in step with it.
     */
    public final void remove(int position) {
        int type = this.type;
        View.OnClickListener onClickListener = this.listener;
        // Every type value takes the default branch, so the dialog is the only role handled.
        switch (type) {
            default:
                MidiCommandListDialog commandDialog = (MidiCommandListDialog) onClickListener;
                ItemBounds itemBounds2 = commandDialog.commandsAdapter;
                int selected2 = itemBounds2.selectedIndex;
                // The selection moves up one only when the last command is both selected and
                // removed. With three commands and 2 selected, removing 2 selects 1; removing the
                // only command gives -1.
                if (selected2 == itemBounds2.getCount() - 1 && selected2 == position) {
                    selected2--;
                    commandDialog.commandsAdapter.select(selected2);
                }
                // The adapter is told the new selection before the command leaves the list.
                commandDialog.commands.remove(position);
                // After the selection shifts, an index outside the list, such as -1 after removing
                // the only command, leaves no selected command.
                commandDialog.selectedCommand = (selected2 < 0 || selected2 >= commandDialog.commands.size()) ? null : (MidiCommand) commandDialog.commands.get(selected2);
                // Delete stays enabled only while commands remain.
                commandDialog.deleteButton.setEnabled(commandDialog.commands.size() > 0);
                commandDialog.refreshList(true);
                return;
        }
    }
}
