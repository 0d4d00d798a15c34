/*
 * Runnable that saves orientation zoom data for a batch of songs. For each index i it passes
 * songs[i], pageSets[i] and the landscape flag to the host database's updateOrientationZooms. Mode
 * 0 calls the database right away. Every other mode first checks that the activity host and its
 * database exist, and does nothing when either is null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

public final class ScheduledSongUpdate implements Runnable {
    public final int mode;
    public final PagedScrollView owner;
    public final ArrayList songs;
    public final ArrayList pageSets;
    public final boolean landscape;

    public ScheduledSongUpdate(PagedScrollView owner, ArrayList songs, ArrayList pageSets, boolean landscape, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.songs = songs;
        this.pageSets = pageSets;
        this.landscape = landscape;
    }

    @Override
    public final void run() {
        int i = 0;
        boolean isLandscape = this.landscape;
        // songs and pageSets are paired by index. pageSets needs at least as many entries as
        // songs, or get throws IndexOutOfBoundsException.
        ArrayList<HashSet> list = this.pageSets;
        ArrayList<Song> songList = this.songs;
        PagedSheetView pagedSheetView = this.owner;
        switch (this.mode) {
            case 0: {
                int n = songList.size();
                while (i < n) {
                    Song song = (songList.get(i));
                    HashSet set = (list.get(i));
                    // Mode 0 has no null check, so a missing host or database fails with
                    // NullPointerException on the first song.
                    pagedSheetView.controller.activityHost.database.updateOrientationZooms(song, set, isLandscape);
                    ++i;
                }
                break;
            }
            default: {
                // An empty song list passes this check and writes nothing.
                if (pagedSheetView.controller.activityHost != null && pagedSheetView.controller.activityHost.database != null) {
                    int n = songList.size();
                    while (i < n) {
                        Song song = (songList.get(i));
                        HashSet set = (list.get(i));
                        pagedSheetView.controller.activityHost.database.updateOrientationZooms(song, set, isLandscape);
                        ++i;
                    }
                    break;
                }
            }
        }
    }
}
