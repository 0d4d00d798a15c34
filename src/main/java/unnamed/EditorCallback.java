/*
 * Dispatches results by kind to the owner, which both methods cast to SmartButtonDialog; a kind
 * that doesn't match the method is ignored.
 */
package unnamed;

/**
 * Results handed back to an editor dialog; kind picks the editor. Kind 3: the song chosen for a
 * smart button that loads a song.
 */
public final class EditorCallback {
    public final Object owner;
    public final int kind;

    public EditorCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public void onSongPicked(Song song) {
        if (kind == 3) {
            ((SmartButtonDialog) owner).showPageInfo(song);
        }
    }

    /** Kind 1: the commands heard by the MIDI listen dialog are added to the smart button's commands. */
    public void onCommandsReceived(java.util.ArrayList commands) {
        if (kind == 1) {
            SmartButtonDialog dialog = (SmartButtonDialog) owner;
            // Commands are appended after the existing ones; the raw list is added unchecked.
            dialog.editedData.children.addAll(commands);
            // The list view is refreshed at once so the new commands show.
            dialog.refreshCommandList(true);
        }
    }
}
