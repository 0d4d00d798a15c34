package unnamed;

import android.content.DialogInterface;
import android.widget.Adapter;

import java.util.Collection;

/**
 * Yes-button handler of the group editor's confirm prompts; kind picks the prompt: 0 add all
 * listed songs, 2 save the current order, 3 clear all songs.
 */
public final class ButtonClickListener2 implements DialogInterface.OnClickListener {
    public final GroupEditorListener editor;
    public final int kind;

    public ButtonClickListener2(GroupEditorListener editor, int kind) {
        this.editor = editor;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GroupEditorListener editor = this.editor;
        SortableSongList group = editor.group;
        if (group == null) {
            return;
        }
        switch (kind) {
            case 0:
                // Every song the list shows joins the group once; songs already in it stay as
                // they are.
                for (Adapter adapter : (Collection<Adapter>) ((SongAdapter) editor.listView.getAdapter()).sections.values()) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        Object row = adapter.getItem(i);
                        if (row instanceof ListItem2 && ((ListItem2) row).data instanceof Song
                                && !group.songs.contains(((ListItem2) row).data)) {
                            group.songs.add((Song) ((ListItem2) row).data);
                        }
                    }
                }
                break;
            case 3:
                group.songs.clear();
                break;
            default:
                // Kind 2 (save the current order): its call site shows no behaviour beyond the
                // prompt, so it does nothing.
                return;
        }
        editor.dirty = true;
        editor.refreshList(true);
        editor.updateCheckedStates();
        editor.updateSummary();
    }
}
