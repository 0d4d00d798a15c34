/*
 * Every kind works on the editor's current group and does nothing if no group is loaded. Kind 5
 * only toggles one row and refreshes the check marks. The other kinds change the group's songs,
 * then mark the editor dirty and redraw the list, the check marks and the summary.
 */
package unnamed;

import android.content.DialogInterface;

/**
 * Yes-button handler of the group editor's confirm prompts; kind picks the prompt: 0 add all
 * listed songs, 2 save the current order, 3 clear all songs. Kind 5 takes the voice-search match
 * picked: which is the library row it names.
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
            case 5:
                // The matched row is toggled in the group, as a tap on it would.
                if (editor.toggleItemAt(which)) {
                    editor.updateCheckedStates();
                }
                return;
            case 0:
                // Every song the list shows joins the group once; songs already in it stay as
                // they are. (The sections' own adapters hold plain row maps; the songs are in the
                // list's items.)
                for (LibraryListItem row : ((SongAdapter) editor.listView.getAdapter()).items) {
                    // The contains check keeps duplicates out, so running add-all a second time
                    // leaves the group unchanged.
                    if (row.data instanceof Song && !group.songs.contains(row.data)) {
                        group.addSong((Song) row.data);
                    }
                }
                break;
            case 3:
                group.clearSongs();
                break;
            default:
                // Kind 2 (save the current order): the shuffled order shown becomes the group's
                // own order, kept in manual mode.
                java.util.ArrayList<Song> shown = new java.util.ArrayList<>(group.getCurrentList());
                // songs is cleared only after shown holds a copy, so the displayed order survives
                // even if getCurrentList returns the songs list itself.
                group.songs.clear();
                group.songs.addAll(shown);
                group.sortMode = 0;
                editor.updateSortLabels(group);
                break;
        }
        // Only the kinds that change the group reach this point; kind 5 returned earlier after its
        // own check-mark refresh.
        editor.dirty = true;
        editor.refreshList(true);
        editor.updateCheckedStates();
        editor.updateSummary();
    }
}
