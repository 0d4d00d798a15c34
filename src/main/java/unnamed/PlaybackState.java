/*
 * All methods are synchronized on the instance, so the page index and the position are read and
 * changed as one. buildPageIndex must run after sortedSetlist is set or page counts change. Until
 * then getPageCount is 0 and getSongIndex returns -1, while setPage still stores currentPage but
 * leaves the song fields alone. recalculate combines the rebuild with a clamped setPage, and
 * getZoom creates zoom entries only when they are first asked for.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Position of a reader in its list of songs: sortedSetlist holds the songs in the order they are
 * shown, and the pages of all its songs are numbered one after the other. currentPage is such an
 * absolute page; songIndex, currentSong and pageInSong say which song and which of its pages it
 * is. songStarts holds the first absolute page of each song (built by buildPageIndex), and
 * zoomStates the shared zoom of each absolute page. app is the SheetsApplication.
 */
public final class PlaybackState {
    public Object app;
    public Object setlist;
    public Object sortedSetlist;
    public Song currentSong;
    public int songIndex = -1;
    public int currentPage;
    public int pageInSong;
    public int[] songStarts;
    public SparseArray zoomStates;

    /**
     * The Object field is cast to Setlist on every use.
     */
    private ArrayList<Song> songs() {
        Setlist list = (Setlist) sortedSetlist;
        return list == null ? null : list.songs;
    }

    // Forgets the shared zoom of every page; the position stays.
    public final synchronized void clear() {
        // zoomStates is still null if getZoom was never called.
        if (zoomStates != null) {
            zoomStates.clear();
        }
    }

    /**
     * Numbers the pages of the songs one after the other, e.g. songs of 3 and 2 pages start at 0
     * and 3.
     */
    public final synchronized void buildPageIndex() {
        ArrayList<Song> list = songs();
        if (list == null) {
            songStarts = null;
            return;
        }
        // One extra slot holds the total page count, which getPageCount and the bounds check in
        // getSongIndex read.
        int[] starts = new int[list.size() + 1];
        int page = 0;
        for (int i = 0; i < list.size(); i++) {
            starts[i] = page;
            // A song's page count is the number of its anchors.
            page += list.get(i).anchors.size();
        }
        starts[list.size()] = page;
        songStarts = starts;
    }

    /**
     * Rebuilds the page numbers after page counts changed and finds the song of the current page
     * again.
     */
    public final synchronized void recalculate() {
        buildPageIndex();
        int count = getPageCount();
        if (count > 0) {
            // Clamps into range. Example: with 5 pages and currentPage 7, the position moves to
            // page 4. With no pages, the old position and song are kept.
            setPage(Math.min(currentPage, count - 1));
        }
    }

    public final synchronized int getPageCount() {
        int[] starts = songStarts;
        return starts == null ? 0 : starts[starts.length - 1];
    }

    /**
     * The song that holds the absolute page, or -1 for a page outside all songs.
     */
    public final synchronized int getSongIndex(int page) {
        int[] starts = songStarts;
        // The last slot holds the total, so a page equal to it is already past the end.
        if (starts == null || page < 0 || page >= starts[starts.length - 1]) {
            return -1;
        }
        int low = 0;
        // Searches the song starts only, leaving out the total slot, for the last start that is
        // not above page.
        int high = starts.length - 2;
        while (low < high) {
            // Rounding mid up means low = mid always moves forward. Example: starts {0,3,5} and
            // page 3 give low 0 and high 1, then mid 1; starts[1] = 3 is at most 3, so the answer
            // is song 1. Where songs without pages share a start, the last of them wins, and that
            // is the one that holds the page.
            int mid = (low + high + 1) >>> 1;
            if (starts[mid] <= page) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return low;
    }

    /** Moves to an absolute page; false when the page lies in no song. */
    public final synchronized boolean setPage(int page) {
        // currentPage is stored even for a page outside all songs, while songIndex, currentSong
        // and pageInSong keep their old values.
        currentPage = page;
        int index = getSongIndex(page);
        ArrayList<Song> list = songs();
        if (index < 0 || list == null) {
            return false;
        }
        songIndex = index;
        currentSong = list.get(index);
        // Example: starts {0,3,5} and page 4 give song 1 and page 1 within it.
        pageInSong = page - songStarts[index];
        return true;
    }

    /**
     * The shared zoom of an absolute page, made at 100% the first time it is asked for.
     */
    public final synchronized ZoomState getZoom(int page) {
        if (zoomStates == null) {
            zoomStates = new SparseArray();
        }
        // Entries are keyed by absolute page, so each page has exactly one ZoomState, whichever
        // caller asks for it.
        ZoomState state = (ZoomState) zoomStates.get(page);
        if (state == null) {
            state = new ZoomState();
            zoomStates.put(page, state);
        }
        return state;
    }

    public final synchronized boolean isPageVisible(int page) {
        return page == currentPage;
    }

    // The page numbers are missing (not built yet, or cleared), so the layout must be rebuilt.
    public final synchronized boolean needsRelayout() {
        return sortedSetlist != null && songStarts == null;
    }

    public final synchronized boolean isReady() {
        return songStarts != null && currentSong != null;
    }

    public final synchronized boolean isAtStart() {
        return currentPage == 0;
    }

    /** Moves to an absolute page; a page outside the songs is refused with false and no move. */
    public final synchronized boolean setGlobalPage(int page) {
        // Unlike setPage, an out-of-range page leaves currentPage untouched.
        if (page < 0 || page >= getPageCount()) {
            return false;
        }
        setPage(page);
        return true;
    }
    /** The player's mode; 0 asks PlayerPanel to restart the song when its track list changes. */
    public int mode;

    /** Whether a song is shown whose pages can carry annotations. */
    public final synchronized boolean hasAnnotations() {
        return currentSong != null;
    }
}
