/*
 * Holds pending RenderJobs guarded by the instance lock. Workers take jobs from the head with
 * pollTask. refresh and refreshPrefetch recompute each job's position relative to the current
 * page, drop those resolving to -1 and sort the rest. refreshPrefetch also asks the page cache for
 * every page in the render window. Jobs are released when removed, and clearTasks releases them
 * all.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/*
 * Manages list of tasks.
 */
public class TaskQueue {
    public final ArrayList tasks = new ArrayList();
    public final PageLayoutManager layoutManager;

    public TaskQueue(PageLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * The position comes from the page distance to the current page, e.g. pageIndex 7 with
     * currentPage 5 gives a delta of 2. It is stored on the task and returned, and removeStale
     * drops any task whose result is -1.
     */
    public final int resolvePosition(RenderJob task) {
        // cancelled tasks have no position
        if (task.cancelled) {
            return task.position = -1;
        } else {
            return task.position = layoutManager.pagesView.classifyPageDelta(task.pageIndex - layoutManager.viewState.currentPage, task.secondary);
        }
    }

    public final void clearTasks() {
        // Each job is released before the list is emptied, so none is left unreleased.
        synchronized (this) {
            Iterator it = this.tasks.iterator();
            while (it.hasNext()) {
                ((RenderJob) it.next()).release();
            }

            this.tasks.clear();
        }
    }

    public final RenderJob pollTask(RenderWorker request) {
        synchronized (this) {
            // An inactive worker gets null and nothing is dequeued; otherwise the head of the
            // sorted list is removed, or null when the list is empty.
            return !request.active ? null : (RenderJob) (this.tasks.size() == 0 ? null : this.tasks.remove(0));
        }
    }

    public final void removeStale() {
        synchronized (this) {
            int i = 0;

            // After a removal both the index and the bound are decremented, so the element that
            // shifted into slot i is still checked.
            for (int n = this.tasks.size(); i < n; ++i) {
                if (this.resolvePosition((RenderJob) this.tasks.get(i)) == -1) {
                    ((RenderJob) tasks.remove(i)).release();
                    --i;
                    --n;
                }
            }
        }
    }

    public final void refreshPrefetch() {
        synchronized (this) {
            PageLayoutManager mngr = layoutManager;
            PlaybackState state = mngr.viewState;
            Song song = state.currentSong;
            int currPage = state.currentPage;
            if (song != null) {
                PageSizeCache cache = mngr.pageDataStore;
                // For example, with currPage 5, renderAhead 2, renderBehind 1 and pageCount 7,
                // pages 5 and 6 are requested (7 is past the last page), then page 4.
                int renderAhead = mngr.renderAhead;
                int renderBehind = mngr.renderBehind;
                int pageCount = state.getPageCount();
                // Pages outside the render window are dropped; those inside keep their size and bitmap.
                cache.trim();
                removeStale();

                int i = currPage;
                // pages ahead
                while (i <= currPage + renderAhead && i < pageCount) {
                    cache.request(i);
                    i++;
                }

                i = currPage - 1;
                // pages behind
                while (i >= currPage - renderBehind && i >= 0) {
                    cache.request(i);
                    i--;
                }

                ArrayList highlights = song.links;
                Iterator it = highlights.iterator();

                // also request target pages of boxes on the current page that lie outside the range
                while (it.hasNext()) {
                    HighlightBox box = (HighlightBox) it.next();
                    // With the same window, a box on page 5 ending on page 20 lies outside 4..7,
                    // so page 20 is requested as well; this request has no pageCount bound.
                    if (box.startPage == currPage) {
                        if (!(box.endPage <= currPage + renderAhead && box.endPage >= currPage - renderBehind)) {
                            cache.request(box.endPage);
                        }
                    }
                }

                // refresh(true) runs removeStale again and then sorts; the reentrant lock allows
                // this nested call.
                refresh(true);
            }
        }
    }

    /**
     * Removes the jobs of the given song whose page maps to file page `page` of the given
     * document, releasing each one.
     */
    public void removeMatching(int page, Song song, PdfDocumentState document) {
        synchronized (this) {
            int i = 0;

            for (int n = this.tasks.size(); i < n; ++i) {
                RenderJob t = (RenderJob) tasks.get(i);
                // The task's absolute page is turned into the page of its song, whose anchor names
                // the file and the page within that file.
                PlaybackState state = layoutManager.viewState;
                int songIndex = state.getSongIndex(t.pageIndex);
                // A negative song index means the page belongs to no song, so there is no anchor
                // and filePage stays -1.
                Anchor anchor = songIndex < 0 ? null : t.song.getAnchor(t.pageIndex - state.songStarts[songIndex]);
                int filePage = anchor != null ? anchor.filePage : -1;

                // The song and page checks run first, so anchor.file is read only once a matching
                // filePage has been found.
                if (t.song == song && page == filePage && anchor.file == document) {
                    ((RenderJob) tasks.remove(i)).release();
                    --i;
                    --n;
                }
            }
        }
    }

    public final void refresh(boolean b) {
        synchronized (this) {
            // Without a layout manager or a current song, the queue is left untouched.
            if (this.layoutManager == null) {
                return;
            }

            if (this.layoutManager.viewState.currentSong == null) {
                return;
            }

            if (b) {
                this.removeStale();
            }

            if (this.tasks.size() > 0) {
                // RenderJob must be Comparable; its compareTo decides which job pollTask hands out
                // first.
                Collections.sort(this.tasks);
            }

        }
    }
}
