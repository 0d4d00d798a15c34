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
}
