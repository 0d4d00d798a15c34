/*
 * A Runnable that passes one song and a copy of a page set to updatePageZooms on the activity
 * host's database when it runs.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Saves, off the main thread, the zoom of pages that were reset to 100%: both orientations of
 * each page are written for the song.
 */
public final class PageUpdateTaskHolder implements Runnable {
    public final PageLayoutManager manager;
    public final Song song;
    public final Set<Anchor> pages;
    public final int kind;

    public PageUpdateTaskHolder(PageLayoutManager manager, Song song, Set<Anchor> pages, int kind) {
        this.manager = manager;
        this.song = song;
        this.pages = pages;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The copy is made when run starts, so later changes to the caller's set do not reach this
        // call, but changes made before then do.
        manager.activityHost.database.updatePageZooms(song, new HashSet(pages));
    }
}
