/*
 * Extends song notes with a setlist id, so one song can carry separate notes for each setlist.
 */
package unnamed;

/**
 * A song's notes as kept for one setlist (a SetlistSongNotes row): the song's notes plus the
 * setlist they belong to.
 */
public final class ImageEntry extends SongNotes {
    public int setlistId;

    public ImageEntry(int id, int songId, int setlistId, int displayTime, int textSize, int alignment, String text,
            boolean showNotesOnLoad) {
        // The base constructor takes its arguments in a different order, so they are rearranged
        // here.
        super(id, songId, text, showNotesOnLoad, displayTime, textSize, alignment);
        this.setlistId = setlistId;
    }
}
