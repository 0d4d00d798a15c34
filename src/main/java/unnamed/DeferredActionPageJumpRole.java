// An app role moved out of DeferredAction (kind 2: page jump after a layout change) that no code creates. Out of the build.
package unnamed;

/**
 * Runnable for a page jump in a PageLayoutManager after a layout change. With flag set it queues a
 * DelayedPageAction for the same page and asks for a relayout. Otherwise it resumes and applies
 * the layout, jumps within the current setlist, and calls onDestroyView on the manager.
 */
final class DeferredActionPageJumpRole implements Runnable {
    public final int type;
    public final Object target;
    public final int index;
    public final int extra;
    public final Comparable value;
    public final boolean flag;
    public final LibraryGroupFragment owner;
    public final SortableSongList action;

    /**
     * Page layout actions always use type 2; flag chooses between retrying later and applying now.
     */
    public DeferredActionPageJumpRole(PageLayoutManager layoutManager, boolean flag, Song song, int index, int extra) {
        this.type = 2;
        this.target = layoutManager;
        this.flag = flag;
        this.value = song;
        this.index = index;
        this.extra = extra;
        this.owner = null;
        this.action = null;
    }

    @Override
    public final void run() {
        int i = this.type;
        int extraValue = this.extra;
        int indexValue = this.index;
        Comparable comparable = this.value;
        boolean z = this.flag;
        Object obj = this.target;
        switch (i) {
            // type is always 2, so this default branch is the only one that runs.
            default:
                PageLayoutManager layoutManager = (PageLayoutManager) obj;
                Song song = (Song) comparable;
                int pageIndex = this.index;
                int pageOffset = this.extra;
                if (z) {
                    // Retries after 250 ms and relayout, skipping the jump and teardown below for
                    // now.
                    layoutManager.pagesView.postDelayed(new DelayedPageAction(layoutManager, pageIndex, song, pageOffset, 2), 250L);
                    layoutManager.scheduleRelayout();
                    return;
                }
                // The layout is resumed and applied before the page is chosen so start pages are
                // current.
                layoutManager.layoutSuspended = false;
                layoutManager.applyLayout();
                // currentGroup is cast to Setlist; if it or the song is null, no jump is made but
                // onDestroyView still runs.
                Setlist setlist = (Setlist) layoutManager.viewState.currentGroup;
                if (setlist != null && song != null) {
                    int startPage = setlist.getStartPage(pageIndex);
                    // Start page 10 with pageCount 4 and offset 6 goes to page 13; offset 2 goes
                    // to page 12.
                    int pageCount = song.pageCount;
                    // Clamp the offset to the song's last page.
                    layoutManager.goToPage(startPage + (pageOffset >= pageCount ? pageCount - 1 : pageOffset), false);
                }
                layoutManager.onDestroyView();
                return;
        }
    }
}
