package unnamed;

/**
 * Notes shown with a song (a SongNotes row, or a SetlistSongNotes row for one setlist):
 * text, whether they show when the song opens and for how long, text size and alignment.
 */
public final class SongNotes {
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
        this.text = text == null ? "" : text;
        this.showNotesOnLoad = showNotesOnLoad;
        this.displayTime = displayTime;
        this.textSize = textSize;
        this.alignment = alignment;
    }
}
