/*
 * Serves as the ItemListener given to the placeholder dialog. onItemAdded receives the title,
 * builds the song, stores it through the screen's SongLibrary, and then refreshes the fragment's
 * selection.
 */
package unnamed;

/**
 * Creates the placeholder song named in the placeholder dialog of a library tab: a song with one
 * empty file entry, stored in the library and, when a group is open on the tab, added to the end
 * of that group. The tab's list is then rebuilt.
 */
public final class PlaceholderCreator implements ItemListener {
    public final BaseSongListFragment fragment;

    public PlaceholderCreator(BaseSongListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemAdded(int position, String name) {
        SongLibrary database = this.fragment.screenState.database;
        if (database == null) {
            // With no library open, nothing is created and the list is not refreshed.
            return;
        }
        Song song = new Song();
        song.title = name;
        // A placeholder song gets one empty file entry so it has a file like other songs.
        song.addFile(new PdfDocumentState("", -1, 5, "1-1", 0L, 0L, 1, 0, -1, -1), false);
        song.isPlaceholder = true;
        // The song returned by insertSong replaces the local one. A null result skips the group
        // step, but the list is still refreshed below.
        song = database.insertSong(song);
        if (song != null && this.fragment instanceof LibraryGroupFragment) {
            SortableSongList group = ((LibraryGroupFragment) this.fragment).currentGroup;
            if (group != null) {
                database.insertSongItem(group, song, true);
            }
        }
        this.fragment.refreshSelection(true);
    }
}
