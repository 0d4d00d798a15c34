/*
 * Routes DragSortListView row removals to the owner selected by type. Type 0 removes a command
 * from a BatchMidiCommandDialog, and type 1 removes a song through a GroupEditorListener. Any
 * other type does nothing. The stored listener must be the class its type expects, or the cast
 * throws.
 */
package unnamed;

import android.view.View;

import com.mobeta.android.dslv.DragSortListView;

public final class RemovalListener implements DragSortListView.RemoveListener {
    public final int type;
    public final View.OnClickListener listener;

    public RemovalListener(View.OnClickListener onClickListener, int type) {
        this.type = type;
        this.listener = onClickListener;
    }

    @Override
    public final void remove(int position) {
        int type = this.type;
        View.OnClickListener onClickListener = this.listener;
        switch (type) {
            case 0:
                BatchMidiCommandDialog itemListDialog = (BatchMidiCommandDialog) onClickListener;
                CheckableAdapter itemBounds = itemListDialog.adapter;
                int selected = itemBounds.selectedIndex;
                // When the removed row is both selected and last, the selection moves up one. For
                // example, with 3 items and index 2 selected and removed, index 1 becomes
                // selected; removing the only item sets -1.
                if (selected == itemBounds.getCount() - 1 && selected == position) {
                    itemListDialog.adapter.setSelectedIndex(selected - 1);
                }
                itemListDialog.commands.remove(position);
                itemListDialog.refreshCommandList(true);
                return;
            case 1:
                // Checked states are updated only when removeSongAt reports that it removed
                // something.
                if (((GroupEditorListener) onClickListener).removeSongAt(position)) {
                    ((GroupEditorListener) onClickListener).updateCheckedStates();
                    return;
                }
                return;
        }
    }
}
