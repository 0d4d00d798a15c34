/*
 * A plain data holder for a song's notes. The constructor turns null text into an empty string.
 * clone gives a field-for-field copy that callers can change without touching the original.
 */
package unnamed;

/**
 * Notes shown with a song (a SongNotes row, or a SetlistSongNotes row for one setlist):
 * text, whether they show when the song opens and for how long, text size and alignment.
 */
public class SongNotes implements Cloneable {
    public int id = -1;
    public int songId;
    public String text;
    public boolean showNotesOnLoad;
    public int displayTime;
    public int textSize = 24;
    public int alignment;

    public SongNotes(int id, int songId, String text, boolean showNotesOnLoad, int displayTime, int textSize, int alignment) {
        this.id = id;
        this.songId = songId;
        // Storing "" in place of null lets readers use text without a null check.
        this.text = text == null ? "" : text;
        this.showNotesOnLoad = showNotesOnLoad;
        this.displayTime = displayTime;
        this.textSize = textSize;
        this.alignment = alignment;
    }

    /** A copy with the same values (the caller resets the id of a copy meant as a new row). */
    @Override
    public SongNotes clone() {
        try {
            // A shallow copy is enough, because every field is a primitive or an immutable String.
            return (SongNotes) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
