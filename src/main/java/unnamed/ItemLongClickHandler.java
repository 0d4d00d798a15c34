/*
 * Long-press handler for an adapter view. It starts an action mode on the owner's subtitleHolder
 * with a DialogBuilder for the pressed position. Kind 0 skips this while the owner's pendingScroll
 * is set; any other kind always starts it. Either way the press is reported as handled.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class ItemLongClickHandler implements AdapterView.OnItemLongClickListener {
    public final int kind;
    public final GroupEditorListener owner;

    public ItemLongClickHandler(GroupEditorListener groupEditorActivity, int kind) {
        this.kind = kind;
        this.owner = groupEditorActivity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int position, long id) {
        switch (this.kind) {
            case 0:
                GroupEditorListener groupEditorActivity = this.owner;
                if (groupEditorActivity.pendingScroll) {
                    break;
                }
                groupEditorActivity.subtitleHolder.startActionMode(new DialogBuilder(position, 7, groupEditorActivity));
                break;
            default:
                GroupEditorListener groupEditorActivity2 = this.owner;
                groupEditorActivity2.subtitleHolder.startActionMode(new DialogBuilder(position, 7, groupEditorActivity2));
                break;
        }
        return true;
    }
}
