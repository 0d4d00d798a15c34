/*
 * Keeps page data keyed by absolute page, and drives each page through two asynchronous steps.
 * request locks the playback state and then this cache, fills or reuses a PageData and marks it
 * queued. It either reuses a cached size or starts a PageSizeLoader, and publish then fits the
 * size to the content area and starts a PdfPageLoadTask. trim, remove, release and clear recycle
 * bitmaps and drop entries under the cache's monitor.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.HashMap;

/**
 * Page data of a PageLayoutManager's pages near the current one, by absolute page. request makes
 * a page's data and loads it: its size is measured first (PageSizeLoader), then publish renders
 * its bitmap (PdfPageLoadTask), which the manager hands to the page's view. Measured sizes stay in
 * sizes until the cache is cleared; pending marks pages waiting for a document another loader is
 * opening. renderers holds the text renderer of each loaded text file, missingFiles the files not
 * found on disk.
 */
public final class PageSizeCache {
    public final PageLayoutManager layoutManager;
    /**
     * Keys are absolute pages and values are PageData; the element type is raw, so every read
     * casts.
     */
    public final SparseArray pages = new SparseArray();
    public final SparseArray<PointF> sizes = new SparseArray<>();
    public final SparseBooleanArray pending = new SparseBooleanArray();
    public final HashMap renderers = new HashMap();
    public final HashMap missingFiles = new HashMap();
    public boolean highResEnabled;

    public PageSizeCache(PageLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Synchronized on the cache, so a read never sees a half-done put from request or trim.
     */
    public final synchronized PageData get(int page) {
        return (PageData) pages.get(page);
    }

    /**
     * Starts loading an absolute page of the reader unless it is loaded or loading already; a page
     * outside the songs is ignored.
     */
    public final void request(int page) {
        PlaybackState state = layoutManager.viewState;
        PageData data;
        Song song;
        Anchor anchor;
        // The lock order is the state first, then this cache; code that takes both locks must keep
        // this order or it can deadlock against request.
        synchronized (state) {
            int songIndex = state.getSongIndex(page);
            if (songIndex < 0) {
                return;
            }
            song = ((Setlist) state.sortedSetlist).songs.get(songIndex);
            // For example, with songStarts {0, 5, 12} and page 7, getSongIndex gives song 1, and
            // the page within the song is 7 - 5 = 2.
            int pageInSong = page - state.songStarts[songIndex];
            anchor = song.getAnchor(pageInSong);
            synchronized (this) {
                data = (PageData) pages.get(page);
                // A page with a bitmap, or one that is queued or running, is left alone, so
                // repeated requests for the same page start only one load.
                if (data != null && (data.bitmap != null || data.state != TaskState.Idle)) {
                    return;
                }
                if (data == null) {
                    data = new PageData();
                    pages.put(page, data);
                }
                data.song = song;
                data.pageIndex = pageInSong;
                data.relativePage = pageInSong;
                data.absolutePage = page;
                data.annotations = anchor == null ? null : anchor.annotations;
                data.state = TaskState.QUEUED;
            }
        }
        // The sizes lookup is outside the lock, and a size is copied into a new PointF, so publish
        // can scale data.size without changing the cached entry.
        PointF size = sizes.get(page);
        if (size != null) {
            data.size = new PointF(size.x, size.y);
            publish(data, false);
        } else {
            // Without a cached size the page is measured first; the loader is expected to call
            // publish when the size is known.
            new PageSizeLoader(this).execute(new PageSizeRequest(page, song, anchor, data, this));
        }
    }

    /**
     * Renders the bitmap of a page whose size is known; with notify set the manager also lays
     * its pages out again, as the new size may change them.
     */
    public final void publish(PageData data, boolean notify) {
        // The whole page is drawn, unless its area was set before: its measured size is fitted
        // into the reader's content area, baseScale (and the render scale) being pixels per unit
        // of the measured size.
        if (data.bounds == null) {
            int width = layoutManager.getContentWidth();
            int height = layoutManager.getContentHeight();
            // For example, with a content area of 1000 by 1200 and a page of 612 by 792, fit is
            // min(1.634, 1.515) = 1.515 and the page becomes about 927 by 1200; with no content
            // size yet, fit is 1 and the measured size is used as it is.
            float fit = width > 0 && height > 0 ? Math.min(width / data.size.x, height / data.size.y) : 1.0F;
            // Annotations keep page coordinates in the page's own units (its measured size, the
            // origin) and are drawn scaled by width (pixels a unit, as scaleX) * origin over the
            // origin they were made on.
            data.origin = new PointF(data.size.x, data.size.y);
            data.baseScale = fit;
            data.scaleX = fit;
            data.scaleY = fit;
            data.size = new PointF(data.size.x * fit, data.size.y * fit);
            data.bounds = new RectF(0, 0, data.size.x, data.size.y);
            data.cropRect = new RectF(data.bounds);
            data.width = fit;
            data.height = fit;
        }
        // Pages the app lays out itself (text files) are drawn into a bitmap of the page's area.
        if (data.viewSize == null) {
            data.viewSize = new Point((int) data.bounds.width(), (int) data.bounds.height());
        }
        // The state becomes RUNNING before the task starts, so a request arriving meanwhile
        // returns early at the state check.
        data.state = TaskState.RUNNING;
        new PdfPageLoadTask(this, data).execute();
        if (notify) {
            layoutManager.notifyRedraw();
        }
    }

    /**
     * Renders the page again, dropping the bitmap it had (and, unless keepSize, its size and the
     * area fitted from it).
     */
    public final void reload(PageData data, boolean keepSize) {
        // Dropping the reference does not recycle the old bitmap here, unlike release.
        data.bitmap = null;
        if (!keepSize) {
            data.size = null;
            data.bounds = null;
            // The cached size goes too, otherwise the next request would publish with the old size
            // again.
            sizes.delete(data.absolutePage);
        }
        // Even with keepSize, a page whose size was never measured goes back through the loader.
        if (data.size == null) {
            data.state = TaskState.QUEUED;
            Anchor anchor = data.song == null ? null : data.song.getAnchor(data.pageIndex);
            new PageSizeLoader(this).execute(new PageSizeRequest(data.absolutePage, data.song, anchor, data, this));
        } else {
            publish(data, false);
        }
    }

    /**
     * Drops the pages outside the manager's render window around the current page.
     */
    public final synchronized void trim() {
        int current = layoutManager.viewState.currentPage;
        // For example, with current page 10, renderBehind 2 and renderAhead 3, pages 8 to 13 are
        // kept and all others are recycled and removed.
        int first = current - layoutManager.renderBehind;
        int last = current + layoutManager.renderAhead;
        // The loop runs backwards because removeAt shifts the later entries down; a forward loop
        // would skip the entry after each removal.
        for (int i = pages.size() - 1; i >= 0; i--) {
            int page = pages.keyAt(i);
            if (page < first || page > last) {
                release((PageData) pages.valueAt(i));
                pages.removeAt(i);
            }
        }
    }

    public final synchronized void remove(Song song) {
        // a text file's renderer is dropped too, so the file is read and laid out again
        for (Object file : song.files) {
            renderers.remove(file);
        }
        // Pages are matched by song identity, so only the PageData filled for this Song object are
        // dropped.
        for (int i = pages.size() - 1; i >= 0; i--) {
            PageData data = (PageData) pages.valueAt(i);
            if (data.song == song) {
                release(data);
                pages.removeAt(i);
            }
        }
    }

    // Drops the bitmaps of all pages, keeping the pages and their sizes.
    public final synchronized void release() {
        for (int i = 0; i < pages.size(); i++) {
            release((PageData) pages.valueAt(i));
        }
    }

    public final synchronized void clear() {
        // Bitmaps are recycled before the map is cleared, while the PageData can still be reached.
        release();
        pages.clear();
        sizes.clear();
        pending.clear();
        renderers.clear();
        missingFiles.clear();
    }

    /**
     * Clears the reference before recycling; the isRecycled check makes a second release of the
     * same bitmap do nothing.
     */
    private static void release(PageData data) {
        Bitmap bitmap = data.bitmap;
        data.bitmap = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
