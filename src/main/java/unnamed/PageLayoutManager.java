/*
 * Lays out a setlist of songs as a run of absolute pages and drives the page view that shows them.
 * The shared PlaybackState in viewState holds the sorted setlist, the current page and song, and
 * the per-position zoom. loadSong or showUnnamedSong go through applySong and setSong, which build
 * the sorted copy and page index and then post a PageUpdateTask to the thread pool; handleMessage
 * then calls onPageSelected, which lifts layoutSuspended and starts rendering. Navigation turns
 * song and page requests into absolute page numbers for goToPage, which moves the PagedSheetView
 * and reports to the audio controller when pager sync is on. initComponents, run by attachToView,
 * must come before anything that touches renderEngine, cacheTaskQueue, renderScheduler or
 * pageDataStore.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.radaee.pdf.Document;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.common.PdfRenderLibrary;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Base manager; several methods here are empty or return false or 0, and isExtended and the
 * instanceof checks single out ReaderController for extra behaviour.
 */
public class PageLayoutManager {

	/**
	 * Read once when the class loads and used only to size the executor's core and maximum thread
	 * counts.
	 */
	public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

	public boolean dualPageMode = false;
	public boolean continuousScroll = true;
	/**
	 * While true, getPageDataAt returns null, enqueueRender refuses work and notifyRedraw does
	 * nothing; applySong and resetAndPost set it, and onPageSelected is the place here that clears
	 * it.
	 */
	public boolean layoutSuspended = true;
	/**
	 * Pages kept rendered after the current one; with renderBehind it sets the window used by
	 * unloadDistantDocuments and the cache size (ahead + behind + 1). attachToView and
	 * handleOutOfMemory lower both values.
	 */
	public int renderAhead = 5;
	public int renderBehind = 3;
	/**
	 * Stays -1 until initDefault sets 0; the other values tested in this class are 1, 2, 3 and 9,
	 * each choosing a different branch for zoom, scrolling and display mode.
	 */
	public int viewMode = -1;
	/**
	 * Set by setSpacing so that setSong keeps the caller's render window instead of putting back 5
	 * and 3.
	 */
	public boolean layoutOverridden = false;
	/**
	 * Guards checkFileChanges so the Runnable2 it posts is sent at most once per pass; the pass
	 * clears it at the end.
	 */
	public boolean indexing = false;
	/**
	 * Filled by updateDisplayMetrics in portrait order (width is the shorter side after the
	 * landscape swap); screenSize keeps the unswapped display or window size.
	 */
	public final Point viewSize = new Point();
	public final Point screenSize = new Point();
	public boolean pendingInitialScroll = false;
	public int pageSpacing = 0;
	public int verticalGap = 0;
	/**
	 * Set by handleOutOfMemory after the render window shrinks.
	 */
	public boolean needsReflow = false;
	public int portraitLayout = 0;
	public int landscapeLayout = 0;
	public boolean keepZoom = false;
	public boolean pagerSyncEnabled = false;
	/**
	 * Largest annotation layer count of any page in the current song, at least 1; enqueueCheck
	 * wraps currentSpanIndex inside 0 to this value minus one.
	 */
	public int maxPagesPerSpan = 1;
	public int currentSpanIndex = 0;
	/**
	 * When zero or more, getDisplayMode returns it directly instead of working out the mode from
	 * the layouts.
	 */
	public int pendingPage = -1;
	public PageZoomListener pageChangeListener = null;
	public boolean measuring = false;

	public RenderWorker renderScheduler = null;
	public PageSizeCalculator renderEngine = null;
	public final PlaybackState viewState;
	public PageSizeCache pageDataStore = null;
	public TaskQueue cacheTaskQueue = null;

	public PagedSheetView pagesView = null;
	public ViewGroup container = null;

	public ThreadPoolExecutor executor;
	public SheetsApplication activityHost;
	public WeakReference<Context> contextRef;
	/**
	 * With the DiscardOldestPolicy, once these 10 slots are full and every thread is busy, the
	 * oldest queued task is dropped to make room for the new one. The pool only grows past its
	 * core size when this buffer is full.
	 */
	public ArrayBlockingQueue<Runnable> taskBuffer = new ArrayBlockingQueue<Runnable>(10);

	/**
	 * Run by onPageSelected each time a page is selected; it is not cleared after running.
	 */
	public Runnable postLayoutAction;
	public final ContextHolder handler;

	public PageLayoutManager(SheetsApplication activityHost, Context context) {

		// Pool size follows the processor count: with 4 processors the core is 4 threads and the
		// maximum 8; with 1 processor it is 2 and 4. Idle threads above the core end after 60
		// seconds.
		executor = new ThreadPoolExecutor(
				Math.max(2, CPU_COUNT),
				Math.max(2 * CPU_COUNT, 4),
				60,
				TimeUnit.SECONDS,
				taskBuffer,
				new ThreadPoolExecutor.DiscardOldestPolicy());

		this.contextRef = new WeakReference<>(context);
		this.activityHost = activityHost;

		// The UI handler is reached through this holder. checkFileChanges casts holder.value to
		// MainHandler, so value has to stay a MainHandler.
		ContextHolder holder = new ContextHolder(28, false);
		// The handler's owner is set before the handler is placed in the holder, so code reading
		// holder.value gets a handler that already knows this manager.
		holder.value = null;
		MainHandler uiHandler = new MainHandler(7);
		uiHandler.owner = this;
		holder.value = uiHandler;
		handler = holder;

		// The state starts empty with songIndex -1. app is set because setSong reaches the
		// database and title formatter through state.app.
		PlaybackState state = new PlaybackState();
		state.zoomStates = null;
		state.currentPage = 0;
		state.pageInSong = 0;
		state.currentSong = null;
		state.songIndex = -1;
		state.sortedSetlist = null;
		state.setlist = null;
		state.app = activityHost;
		viewState = state;
	}

	/**
	 * With page labels off, or when the song has no file for the page, the 1-based song page is
	 * returned. Otherwise the page is mapped through textBuffer to a page of the file, and that
	 * file page is looked up in the label tables of the PDF library in use; with no label the
	 * 1-based file page is returned, e.g. song page 3 mapped to file page 7 gives "8".
	 */
	public static String getPageLabel(int page, Song song) {
		if (!AppSettings.usePageLabels) {
			return String.valueOf(page + 1);
		}

		PdfDocumentState file = song.getFile(page);
		if (file == null) {
			return String.valueOf(page + 1);
		}

		if (LocaleSettings.canRenderPdf()) {
			NativeDocument renderDocument = file.renderDocument;
			int renderId = renderDocument != null ? renderDocument.id : -1;
			String path = file.path;
			int filePage = file.textBuffer.getPage(page);

			// The static document and label lists are read under the library's class lock so they
			// stay consistent while another thread opens or closes documents.
			synchronized (PdfRenderLibrary.class) {
				PageRequestQueue labels = null;
				int size = PdfRenderLibrary.openDocuments.size();
				// openDocuments and documentLabels are parallel lists, so the matching document's
				// position in the first gives its labels in the second.
				for (int i = 0; i < size; i++) {
					NativeDocument doc = (NativeDocument) PdfRenderLibrary.openDocuments.get(i);
					if (doc.id == renderId) {
						int index = PdfRenderLibrary.openDocuments.indexOf(doc);
						if (index >= 0) {
							labels = (PageRequestQueue) PdfRenderLibrary.documentLabels.get(index);
							break;
						}
					}
				}

				// A document that is not open can still have labels stored by its path.
				if (labels == null) {
					labels = (PageRequestQueue) PdfRenderLibrary.labelsByPath.get(path);
				}

				if (labels != null) {
					// Page labels are loaded lazily on first use
					SparseArray pageLabels = labels.pages;
					if (pageLabels == null) {
						pageLabels = PdfLibrary.loadPageLabels(labels.filePath, labels.password);
						labels.pages = pageLabels;
					}
					String label = (String) pageLabels.get(filePage);
					if (label != null) {
						return label;
					}
				}
				else if (renderDocument != null) {
					SparseArray pageLabels = renderDocument.pageLabels;
					if (pageLabels != null) {
						String label = (String) pageLabels.get(filePage);
						if (label != null) {
							return label;
						}
					}
				}

				return String.valueOf(filePage + 1);
			}
		}

		Document pdf = file.pdfDocument;
		String path = file.path;
		int filePage = file.textBuffer.getPage(page);

		// Same lookup for the other PDF library: the index in openDocuments picks the entry from
		// the parallel documentLabels list, falling back to the by-path table.
		synchronized (PdfLibrary.class) {
			int index = PdfLibrary.openDocuments.indexOf(pdf);
			PdfLabelCache labels;
			if (index >= 0) {
				labels = (PdfLabelCache) PdfLibrary.documentLabels.get(index);
			}
			else {
				labels = (PdfLabelCache) PdfLibrary.labelsByPath.get(path);
			}

			if (labels != null) {
				String label = (String) labels.pageLabels.get(filePage);
				if (label != null) {
					return label;
				}
			}

			return String.valueOf(filePage + 1);
		}
	}

	/**
	 * Locked on the manager so measuring and the reload steps below do not interleave between
	 * threads. The target height is doubled for dual pages in view mode 0: a 1200 x 1920 screen is
	 * measured against 1200 x 3840.
	 */
	public final PointF getPageSize(Song song, Anchor anchor) {
		synchronized (this) {
			int width = screenSize.x;
			int height = screenSize.y;
			int targetHeight = dualPageMode && AppSettings.dualPageEnabled && viewMode == 0 ? height * 2 : height;

			PointF size = renderEngine.getPageSize(anchor, width, targetHeight, LocaleSettings.canRenderPdf());

			// A generated file without its own size takes the current content size of the view.
			if (anchor.file.isGenerated() && !anchor.file.hasSize()) {
				if (size == null) {
					size = new PointF();
				}
				size.x = getContentWidth();
				size.y = getContentHeight();
			}

			// A negative size means the document has to be reloaded before it can be measured
			if (size != null && (size.x < 0.0F || size.y < 0.0F)) {
				// The document is closed and loaded again, and the page is measured once more;
				// that second result is returned as it is.
				if (anchor.file.isPdf()) {
					boolean usePdfRender = LocaleSettings.canRenderPdf();
					PdfDocumentState file = anchor.file;
					if (usePdfRender) {
						PdfRenderLibrary.reset(file);
						renderPdfRender(anchor.file, song, anchor.file.password, null, 0);
					}
					else {
						file.releasePdfDocument(true);
						renderPdf(anchor.file, song, anchor.file.password, null, 0);
					}
					return renderEngine.getPageSize(anchor, width, targetHeight, LocaleSettings.canRenderPdf());
				}

				if (anchor.file.isDocx()) {
					BitmapUtils.releaseFor(anchor.file);
					renderDocx(anchor.file, song, anchor.file.password, null, 0);
					return renderEngine.getPageSize(anchor, width, targetHeight, LocaleSettings.canRenderPdf());
				}
			}

			// A negative size for a file that is neither PDF nor DOCX is returned unchanged.
			return size;
		}
	}

	/**
	 * Queued tasks for the page are dropped before the document is released, so none of them runs
	 * against the closed document; prefetching restarts only when the reload produced a valid
	 * document.
	 */
	public final void reloadDocx(int page, Song song, PdfDocumentState file) {
		cacheTaskQueue.removeMatching(page, song, file);
		BitmapUtils.releaseFor(file);
		renderDocx(file, song, file.password, null, 0);
		if (file.isDocxDocumentValid()) {
			cacheTaskQueue.refreshPrefetch();
		}
	}

	/**
	 * Same sequence as reloadDocx, closing and reopening through whichever PDF library
	 * canRenderPdf selects.
	 */
	public final void reloadPdf(int page, Song song, PdfDocumentState file) {
		cacheTaskQueue.removeMatching(page, song, file);
		if (LocaleSettings.canRenderPdf()) {
			PdfRenderLibrary.reset(file);
			renderPdfRender(file, song, file.password, null, 0);
		}
		else {
			file.releasePdfDocument(true);
			renderPdf(file, song, file.password, null, 0);
		}
		if (file.isDocumentValid()) {
			cacheTaskQueue.refreshPrefetch();
		}
	}

	/**
	 * Returns null once the context has been collected, since only a weak reference is kept.
	 */
	public final HostActivity getActivity() {
		return (HostActivity) contextRef.get();
	}

	/**
	 * Always false here; getTotalGap, getLeftMargin, getContentHeight, shouldPreloadNext,
	 * enqueueCheck, loadPageData and invalidatePage all branch on it.
	 */
	public boolean isLocked() {
		return false;
	}

	public boolean handlesPage(int page) {
		return false;
	}

	public boolean isExtended() {
		return this instanceof ReaderController;
	}

	public int getLayoutId() {
		return R.id.songRenderLayout;
	}

	/**
	 * Checks the song, not the page: with 3 songs and songIndex 1 it is true, with songIndex 2
	 * false.
	 */
	public final boolean hasNextPage() {
		PlaybackState state = viewState;
		Setlist pb = (Setlist) state.sortedSetlist;
		return pb != null && state.songIndex + 1 < pb.songs.size();
	}

	/**
	 * Locks viewState as setSong does, so the read waits while a setlist is being installed.
	 */
	public final Song getPageGroupSong(int page) {
		PlaybackState state = viewState;
		synchronized (state) {
			Setlist pb = (Setlist) state.sortedSetlist;
			if (pb != null) {
				return pb.getSong(page);
			}
		}
		return null;
	}

	public final int getTotalGap() {
		if (isLocked()) {
			return 0;
		}
		return pageSpacing + verticalGap;
	}

	/**
	 * Moves to the first page of the next song. Past the last song without wrapping (or with one
	 * song), onEndOfSetlist is asked only when fullSheet or autoLoadNextSong is set, and the end
	 * hint is shown when it is not asked or declines; that branch returns false in every case.
	 * With wrapping, nextSong stays 0 and onSetlistWrapped runs.
	 */
	public boolean goToNextPage(boolean fullSheet) {
		PlaybackState state = viewState;
		Setlist pb = (Setlist) state.sortedSetlist;
		int nextSong = 0;
		if (pb != null) {
			int candidate = state.songIndex + 1;
			if (candidate >= pb.songs.size()) {
				if (!AppSettings.wrapSetlist || pb.songs.size() <= 1) {
					if ((!fullSheet && !AppFlags.autoLoadNextSong) || !onEndOfSetlist()) {
						if (pagesView != null) {
							pagesView.showEndOfSongHint();
							return false;
						}
					}
					return false;
				}
				onSetlistWrapped();
			}
			else {
				nextSong = candidate;
			}

			// A running fling is stopped first so it does not carry the view away from the target
			// page.
			if (!pagesView.flingScroller.isFinished()) {
				pagesView.stopScrollers();
			}
			return goToPage(pb.getFirstPage(nextSong), true);
		}
		return false;
	}

	/**
	 * Mirror of goToNextPage: before the first song it either stops with the start hint or, with
	 * wrapping and more than one song, goes to the first page of the last song.
	 */
	public boolean goToPreviousPage(boolean fullSheet) {
		PlaybackState state = viewState;
		Setlist pb = (Setlist) state.sortedSetlist;
		if (pb != null) {
			int previousSong = state.songIndex - 1;
			if (previousSong < 0) {
				if (!AppSettings.wrapSetlist || pb.songs.size() <= 1) {
					if ((!fullSheet && !AppFlags.autoLoadNextSong) || !onStartOfSetlist()) {
						if (pagesView != null) {
							pagesView.showStartOfSongHint();
							return false;
						}
					}
					return false;
				}
				previousSong = pb.songs.size() - 1;
				onSetlistWrapped();
			}

			if (!pagesView.flingScroller.isFinished()) {
				pagesView.stopScrollers();
			}
			return goToPage(pb.getFirstPage(previousSong), true);
		}
		return false;
	}

	/**
	 * Moves the view to absolute page. The smooth path applies only outside view modes 2 and 3 and
	 * outside dual offset mode; a step of exactly one page scrolls to the page edge, any other
	 * distance jumps with setPageIndex. The other modes, and non-smooth calls, fall through to a
	 * plain setPageIndex below.
	 */
	public boolean goToPage(int page, boolean smooth) {
		PlaybackState state = viewState;
		if (smooth) {
			int mode = viewMode;
			if (mode != 2 && mode != 3 && !isDualOffsetMode()) {
				int delta = page - state.currentPage;
				int songIndex = state.songIndex;
				PagedSheetView view = pagesView;
				boolean moved;
				if (delta == 1) {
					moved = view.scrollToNextPageStart(false);
				}
				else if (delta == -1) {
					moved = view.scrollToPreviousPageEnd(false);
				}
				else {
					moved = view.setPageIndex(page);
				}

				// After a move with pager sync on and audio playing, the controller gets
				// (songIndex, pageInSong) when it syncs songs, or the 1-based page otherwise;
				// songIndex was read before the move so a change of song can also be reported.
				if (moved) {
					SheetsApplication app = activityHost;
					if (app != null) {
						if (pagerSyncEnabled && app.isAudioPlaying()) {
							AudioController sync = activityHost.audioPlayer;
							if (sync.syncSongs) {
								sync.sendPositionUpdate(state.songIndex, state.pageInSong);
							}
							else {
								sync.sendPlayState(page + 1, true);
							}
						}
						if (songIndex != state.songIndex && pagerSyncEnabled && activityHost.isAudioPlaying()) {
							AudioController sync = activityHost.audioPlayer;
							if (!sync.syncSongs) {
								sync.sendIndexUpdate(state.songIndex, state.pageInSong);
							}
						}
					}
				}
				return moved;
			}
		}

		// Taken for non-smooth calls and for the view modes excluded above; the reporting matches
		// the smooth path but passes the caller's smooth flag on.
		int songIndex = state.songIndex;
		if (pagesView.setPageIndex(page)) {
			if (pagerSyncEnabled) {
				SheetsApplication app = activityHost;
				if (app != null && app.isAudioPlaying()) {
					AudioController sync = activityHost.audioPlayer;
					if (sync.syncSongs) {
						sync.sendPositionUpdate(state.songIndex, state.pageInSong);
					}
					else {
						sync.sendPlayState(page + 1, smooth);
					}
				}
			}
			if (songIndex != state.songIndex && pagerSyncEnabled) {
				SheetsApplication app = activityHost;
				if (app != null && app.isAudioPlaying()) {
					AudioController sync = activityHost.audioPlayer;
					if (!sync.syncSongs) {
						sync.sendIndexUpdate(state.songIndex, state.pageInSong);
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Compares each bookmark's pageNum with the absolute current page and its index with the
	 * argument; false when no song is loaded.
	 */
	public boolean hasBookmarkAt(int index) {
		PlaybackState state = viewState;
		Song s = state.currentSong;
		int currentPage = state.currentPage;
		if (s != null) {
			for (Bookmark bookmark : s.getBookmarks()) {
				if (bookmark.pageNum == currentPage && bookmark.index == index) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Walks every file of source 0 or 1 in the setlist. A lastModified of 0 means nothing is
	 * recorded yet: the checksum is computed and stored with size and time. A recorded time that
	 * differs from the file on disk triggers a reload through FileReloader. The database
	 * transaction is opened only at the first write and closed once at the end.
	 */
	public boolean checkFileChanges(Setlist lb) {
		if (lb == null) {
			return false;
		}

		ReloadResult result = new ReloadResult();
		boolean transactionStarted = false;
		boolean changed = false;

		for (Song song : lb.songs) {
			for (int i = 0; i < song.files.size(); i++) {
				PdfDocumentState file = (PdfDocumentState) song.files.get(i);
				if (file.source == 0 || file.source == 1) {
					long lastModified = file.lastModified;
					File f = file.getFile();
					if (lastModified == 0L) {
						if (f.exists()) {
							if (!transactionStarted) {
								activityHost.database.beginTransaction();
								transactionStarted = true;
							}
							int checksum = ChecksumUtils.compute(f);
							if (file.checksum != checksum) {
								file.checksum = checksum;
								activityHost.database.updateFileChecksum(file, f.length(), f.lastModified());
							}
							else {
								activityHost.database.updateSongFileInfo(file, f.length(), f.lastModified());
							}
						}
					}
					else if (f.exists() && f.lastModified() != lastModified) {
						boolean alreadyIndexing = indexing;
						ContextHolder holder = this.handler;
						if (!alreadyIndexing) {
							indexing = true;
							((MainHandler) holder.value).post(new Runnable2(this, 2));
						}
						if (!transactionStarted) {
							activityHost.database.beginTransaction();
							transactionStarted = true;
						}
						// The non-short-circuit | makes the reload run for every changed file even
						// after changed is already true.
						changed = FileReloader.reload((MainHandler) holder.value, contextRef.get(), activityHost.database, song, file, result, true, this) | changed;
					}
				}
			}
		}

		if (transactionStarted) {
			activityHost.database.endTransactionSafely(true);
		}
		indexing = false;
		return changed;
	}

	/**
	 * Only the first page view showing data.absolutePage gets the data; any zoom actions waiting
	 * for that page run once, in order, and the list is then emptied.
	 */
	public final void setPageDataFor(PageData data) {
		PagedSheetView view = pagesView;
		if (view != null) {
			SparseArray pageViews = view.pageViews;
			int size = pageViews.size();
			int i = 0;
			for (int j = 0; j < size; j++) {
				PageView pv = (PageView) pageViews.valueAt(j);
				if (pv.getAbsolutePage() == data.absolutePage) {
					pv.setPageData(data);
					int absolutePage = pv.getAbsolutePage();
					ArrayList actions = (ArrayList) view.zoomTasks.get(absolutePage);
					if (actions != null) {
						int count = actions.size();
						while (i < count) {
							Object action = actions.get(i);
							i++;
							((Runnable) action).run();
						}
						actions.clear();
						return;
					}
					return;
				}
			}
		}
	}

	/**
	 * Drops the images in the shared cache and releases the content of type 3 annotations, which
	 * applySong reloads later; any exception ends the pass silently.
	 */
	public void clearDocumentCaches() {
		try {
			for (ImageCacheEntry entry : (Collection<ImageCacheEntry>) ImageCache.shared.entries.values()) {
				entry.images.clear();
			}

			Setlist plb = (Setlist) viewState.sortedSetlist;
			if (plb != null) {
				for (Song s : plb.songs) {
					for (Anchor an : (ArrayList<Anchor>) s.anchors) {
						AnnotationList annotations = an.annotations;
						if (annotations != null) {
							AnnotationIterator it = annotations.annotationIterator();
							while (it.hasNext()) {
								Annotation2 annot = it.next();
								if (annot.type == 3) {
									((FreeTextAnnotation) annot).content.release();
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {}
	}

	public AnnotationEditor getSelectionHelper() {
		return null;
	}

	public void onDrawPage(Canvas canvas, PageView pageView, PageData data) {}

	public void onPageViewCreated(PageView pageView) {}

	// Called when the size of the PDF page in view is known (with the page-ready setting on).
	public void onPageReady() {}

	public void onLayoutApplied() {}

	public boolean onEndOfSetlist() {
		return false;
	}

	public boolean onStartOfSetlist() {
		return false;
	}

	public void onSetlistWrapped() {}

	/**
	 * Walks backwards from the page before the current one, wrapping from page 0 to the last page,
	 * until an anchor with a bookmark is found; coming back to the start page ends the search.
	 * With 5 pages and current page 1 it checks 0, 4, 3, 2. Needs a loaded setlist.
	 */
	public boolean goToPreviousContent() {

		boolean moved = false;

		PlaybackState state = viewState;

		int initialPage = state.currentPage;
		int nextPage = initialPage - 1;
		Setlist pb = (Setlist) state.sortedSetlist;

		if (pb.pageCount > 1) {
			while (initialPage != nextPage) {
				if (nextPage < 0) {
					nextPage = pb.pageCount - 1;
					continue;
				}

				int ns = state.getSongIndex(nextPage);

				Song s = pb.getSong(ns);
				int np = pb.getPageInSong(nextPage);

				Anchor nd = (Anchor) s.anchors.get(np);
				if (nd != null && nd.bookmark != null) {
					goToPage(nextPage, true);
					moved = true;
					break;
				}

				--nextPage;
			}
		}

		return moved;
	}

	public boolean scrollForward(boolean fullSheet) {
		return pagesView.scrollToNextPageStart(fullSheet);
	}

	public boolean scrollBackward(boolean fullSheet) {
		return pagesView.scrollToPreviousPageEnd(fullSheet);
	}

	public final int getLeftMargin() {
		return isLocked() ? 0 : this.pageSpacing;
	}

	/**
	 * Marking the layout overridden keeps these values across the next setSong.
	 */
	public final void setSpacing(int ahead, int behind) {
		renderAhead = ahead;
		renderBehind = behind;
		layoutOverridden = true;
	}

	public void refreshAll() {
		renderScheduler.start();
		notifyRedraw();
	}

	public int getContentWidth() {
		return (int)pagesView.getViewWidth();
	}

	/**
	 * Adds the spacing and gap to the view height, doubled for dual pages in mode 0. Example:
	 * height 1000, spacing 10, gap 20, dual, not full screen, view not at the top: 1000 + 20 + 40
	 * = 1060.
	 */
	public int getContentHeight() {
		int multiplier = viewMode == 0 && dualPageMode && AppSettings.dualPageEnabled ? 2 : 1;

		return (int)pagesView.getViewHeight() + (!AppSettings.fullScreenMode && !isLocked() ? multiplier * pageSpacing : 0) + (pagesView.getTop() != 0 && viewMode != 3 ? multiplier * verticalGap : 0);
	}

	/**
	 * In landscape the sizes are swapped so viewSize is stored short side first. For dual pages in
	 * mode 0 the width is first rescaled to sh / sw * 2sh: a 1920 x 1200 display gives 1500, and
	 * after the swap viewSize is 1200 x 1500 (1200 x 1920 without dual pages).
	 */
	public void updateDisplayMetrics() {
		Context ctx = contextRef.get();
		if(ctx==null) {
			return;
		}

		Point displaySize = DisplayUtils.getDisplaySize(ctx, false);
		int sw = displaySize.x;
		int sh = displaySize.y;

		Configuration config = ctx.getResources().getConfiguration();

		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(dualPageMode && AppSettings.dualPageEnabled && viewMode == 0) {
				sw = (int) ((float) sh / sw * (2 * (float) sh));
			}

			int tmp = sh;
			sh = sw;
			sw = tmp;
		}

		this.viewSize.x = sw;
		this.viewSize.y = sh;

		if(AppSettings.useRealScreenSize) {
			this.screenSize.x = displaySize.x;
			this.screenSize.y = displaySize.y;
		}
		else {
			DisplayMetrics win = ctx.getResources().getDisplayMetrics();
			this.screenSize.x = win.widthPixels;
			this.screenSize.y = win.heightPixels;
		}
	}

	/**
	 * Returns a scale factor where 1.0 is unscaled; stored zooms are percentages divided by 100.
	 * Mode 3 uses the song's own zoom; modes 1 and 2 give 1.0 when zoom is per song. Per-page zoom
	 * is clamped at 0.3, so 150 gives 1.5 and 20 gives 0.3.
	 */
	public final float getScaleFor(int pos, int pageInSong, Song song) {
		PlaybackState st = viewState;

		// With a shared zoom (or no song) the zoom is kept per position in the playback state
		boolean oneScale = song == null || AppSettings.sharedZoom;
		if (oneScale) {
			if (viewMode == 3 && song != null) {
				return song.sharedZoom;
			}
			ZoomState pz = st.getZoom(pos);
			if (pz != null) {
				return dualPageMode ? pz.dualZoom / 100.0F : pz.zoom / 100.0F;
			}
			return 1.0F;
		}

		if (viewMode == 3) {
			return song.verticalZoom;
		}

		if (viewMode == 2 || viewMode == 1) {
			return 1.0F;
		}

		boolean dualMode = this.dualPageMode;
		if (pageInSong < song.anchors.size()) {
			Anchor anchor = (Anchor) song.anchors.get(pageInSong);
			float scale = dualMode ? anchor.landZoom : anchor.zoom;
			scale /= 100.0F;

			return Math.max(scale, 0.3F);
		}

		return 1.0F;
	}

	/**
	 * Resets zoom, returning false only when there is no current song or no page view. npv sets
	 * the scope: in mode 3, 3 or more means every song of the list and smaller values the current
	 * song; in modes 0 and 9, 0 is the current page, 1 and 2 the current file or song, and larger
	 * values every page of the list.
	 */
	public final boolean applyZoomToPage(int npv) {

		PlaybackState state = viewState;

		Song s = state.currentSong;
		int pageInSong = state.pageInSong;
		boolean updated = false;

		Set<Anchor> toUpdate = new HashSet<>();

		if (s != null) {

			List<Anchor> tq = s.anchors;

			if (pagesView != null) {

				// Modes 2 and 1 only bring a view zoomed past 1.0 back to 1.0; nothing stored is
				// changed, so updated stays false.
				switch (viewMode) {
				case 2:
					PageView current = pagesView.getDisplayedView();
					if (current != null && current.getZoom() > 1.0F) {
						current.setZoom(1.0F);
						pagesView.setIsPanning(false);
						pagesView.resetScrollState();
					}
					break;
				case 1:
					PageView nextView = pagesView.getDisplayedView();
					if (nextView == null || nextView.getZoom() == 1.0F) {
						// When the displayed view is missing or unzoomed, the view of the
						// following page is checked instead.
						nextView = pagesView.getPageViewAt(state.currentPage + 1);
					}

					if (nextView != null && nextView.getZoom() > 1.0F) {
						nextView.setZoom(1.0F);
						pagesView.setIsPanning(false);
						pagesView.resetScrollState();
					}
					break;
				case 3:
					if (npv >= 3) {
						Setlist plb = (Setlist) state.sortedSetlist;

						List<Song> sl = plb != null ? plb.songs : null;

						if (this instanceof ReaderController) {
							sl = ((ReaderController) this).getCurrentSongList();

							if (sl == null && plb != null) {
								sl = plb.songs;
							}
						}

						if (sl != null) {
							// npg2 numbers pages from 0 in list order and is used as the
							// pageDataStore key for each anchor.
							int npg2 = 0;
							for (Song item : sl) {

								if ((AppSettings.sharedZoom && (item.sharedZoom != 1.0F)) ||
										(!AppSettings.sharedZoom && (item.verticalZoom != 1.0F))) {
									item.verticalZoom = 1.0F;
									item.sharedZoom = 1.0F;
									updated = true;
								}

								List<Anchor> anchors = item.anchors;
								for (Anchor an : anchors) {
									PageData pageData = pageDataStore.get(npg2);
									if(pageData!=null) {
										pageData.zoom = 1.0F;
									}

									++npg2;
								}

							}

							if (updated && plb != null) {
								Setlist temp = plb;
								postTask(true, new ActionRunnable(17, this, temp));
							}
						}
					}
					else {
						if ((AppSettings.sharedZoom && (s.sharedZoom != 1.0F)) ||
								(!AppSettings.sharedZoom && (s.verticalZoom != 1.0F))) {
							s.verticalZoom = 1.0F;
							s.sharedZoom = 1.0F;

							// First absolute page of the current song: current page 12 with
							// pageInSong 2 gives 10.
							int npg = state.currentPage - pageInSong;
							for (Anchor an : tq) {
								PageData pageData = pageDataStore.get(npg);
								if(pageData!=null) {
									pageData.zoom = 1.0F;
								}

								++npg;
							}

							postTask(true, new ActionRunnable(16, this, s));
							updated = true;
						}
					}
					break;
				case 0:
				case 9:
					if (npv == 0) {
						Anchor anchor = s.getAnchor(pageInSong);
						final PageData pageData = pageDataStore.get(state.currentPage);
						if(pageData!=null) {
							pageData.zoom = 1.0F;
						}

						// With shared zoom only the ZoomState of the position is reset; otherwise
						// the anchor's stored zoom and pan are reset only when it is zoomed, and
						// the anchor is handed to a PageUpdateTaskHolder on the executor.
						if (AppSettings.sharedZoom) {
							final ZoomState z = state.getZoom(state.currentPage);
							z.zoom = 100F;
							z.dualZoom = 100F;
							z.offsetX = 0F;
							z.offsetY = 0F;
							z.dualOffsetX = 0F;
							z.dualOffsetY = 0F;
							updated = true;
						}
						else {
							if (anchor.isZoomed()) {
								final ZoomState z = state.getZoom(state.currentPage);
								anchor.zoom = 100F;
								anchor.landZoom = 100F;
								anchor.portPanY = 0F;
								anchor.portPanX = 0F;
								anchor.landPanY = 0F;
								anchor.landPanX = 0F;
								z.zoom = 100F;
								z.dualZoom = 100F;
								z.offsetY = 0F;
								z.offsetX = 0F;
								z.dualOffsetX = 0F;
								z.dualOffsetY = 0F;
								toUpdate.add(anchor);
							}
						}
						if (toUpdate.size() > 0) {
							postTask(true, new PageUpdateTaskHolder(this, s, toUpdate, 0));
							updated = true;
						}
					}
					else if (npv < 3) {
						PdfDocumentState pdo = s.getFile(pageInSong);

						// Mode 2 resets every page of the song, mode 1 only the pages of the current file
						boolean allPages = npv == 2;
						int npg = state.currentPage - pageInSong;
						for (Anchor an : tq) {
							PageData pageData = pageDataStore.get(npg);
							if(pageData!=null) {
								pageData.zoom = 1.0F;
							}

							if (AppSettings.sharedZoom) {
								ZoomState z = state.getZoom(npg);
								z.zoom = 100F;
								z.dualZoom = 100F;
								z.offsetX = 0F;
								z.offsetY = 0F;
								z.dualOffsetX = 0F;
								z.dualOffsetY = 0F;
								updated = true;
							}
							else {
								if ((allPages || an.file == pdo) && an.isZoomed()) {
									ZoomState z = state.getZoom(npg);
									an.zoom = 100F;
									an.landZoom = 100F;
									an.portPanY = 0F;
									an.portPanX = 0F;
									an.landPanY = 0F;
									an.landPanX = 0F;
									z.zoom = 100F;
									z.dualZoom = 100F;
									z.offsetY = 0F;
									z.offsetX = 0F;
									z.dualOffsetX = 0F;
									z.dualOffsetY = 0F;
									toUpdate.add(an);
								}
							}

							++npg;
						}

						if (toUpdate.size() > 0) {
							postTask(true, new PageUpdateTaskHolder(this, s, toUpdate, 1));
							updated = true;
						}
					}
					else {
						// Resets every page of the list; the ZoomState can be null here, so it is
						// checked before use.
						Setlist plb = (Setlist) state.sortedSetlist;
						List<Song> sl = plb.songs;

						if (this instanceof ReaderController) {
							sl = ((ReaderController) this).getCurrentSongList();

							if (sl == null) {
								sl = plb.songs;
							}
						}

						if (sl != null) {
							int npg2 = 0;
							for (Song item : sl) {
								List<Anchor> anchors = item.anchors;
								for (Anchor an : anchors) {
									PageData pageData = pageDataStore.get(npg2);
									if(pageData!=null) {
										pageData.zoom = 1.0F;
									}

									final ZoomState z = state.getZoom(npg2);

									if (AppSettings.sharedZoom) {
										if (z != null) {
											z.zoom = 100F;
											z.dualZoom = 100F;
											z.offsetX = 0F;
											z.offsetY = 0F;
											z.dualOffsetX = 0F;
											z.dualOffsetY = 0F;
											updated = true;
										}
									}
									else {
										if (an.isZoomed()) {
											an.zoom = 100F;
											an.landZoom = 100F;
											an.portPanY = 0F;
											an.portPanX = 0F;
											an.landPanY = 0F;
											an.landPanX = 0F;
											if (z != null) {
												z.zoom = 100F;
												z.dualZoom = 100F;
												z.offsetY = 0F;
												z.offsetX = 0F;
												z.dualOffsetX = 0F;
												z.dualOffsetY = 0F;
											}
											updated = true;
										}
									}

									++npg2;
								}
							}

							postTask(true, new ActionRunnable(15, this, sl));
						}
					}

					pagesView.setIsPanning(false);
					break;
				default:
					return true;
				}

				// Caches are rebuilt and a redraw requested only when something changed and
				// rerenderOnZoomReset is on; the scroll state is reset whenever something changed.
				if (updated) {
					if (AppSettings.rerenderOnZoomReset) {
						resetState(false);
					}
					pagesView.resetScrollState();
					if (AppSettings.rerenderOnZoomReset) {
						notifyRedraw();
						return true;
					}
				}

				return true;
			}
		}

		return false;
	}

	/**
	 * Forward mirror of goToPreviousContent: from the next page, wrapping past the last page to 0,
	 * it goes to the first page whose anchor has a bookmark. With 5 pages and current page 3 it
	 * checks 4, 0, 1, 2.
	 */
	public boolean seekForwardToContent() {
		boolean moved = false;

		PlaybackState state = viewState;

		int initialPage = state.currentPage;
		int nextPage = initialPage + 1;
		Setlist pb = (Setlist) state.sortedSetlist;

		if (pb.pageCount > 1) {
			while (initialPage != nextPage) {
				if (nextPage >= pb.pageCount) {
					nextPage = 0;
					continue;
				}

				int ns = state.getSongIndex(nextPage);

				Song s = pb.getSong(ns);
				int np = pb.getPageInSong(nextPage);

				Anchor nd = (Anchor) s.anchors.get(np);
				if (nd != null && nd.bookmark != null) {
					goToPage(nextPage, true);
					moved = true;
					break;
				}

				++nextPage;
			}
		}

		return moved;
	}

	/**
	 * Jumps to the song's last page; when already there in mode 3 it scrolls to 0 or 400 depending
	 * on scrollToTop.
	 */
	public final void goToLastPage() {
		PlaybackState state = viewState;
		Song s = state.currentSong;
		if (s != null) {
			if (state.pageInSong != s.pageCount - 1) {
				pagesView.stopScrollers();
				goToPageInSong(s.pageCount - 1);
				return;
			}

			if (viewMode == 3) {
				pagesView.scrollTo(0, AppSettings.scrollToTop ? 0 : 400);
			}
		}
	}

	/**
	 * Adds page to the current song's first absolute page without clamping it to the song's
	 * length.
	 */
	public final void goToPageInSong(int page) {
		PlaybackState state = viewState;
		goToPage(state.currentPage - state.pageInSong + page, true);
	}

	/**
	 * Ignores song indexes outside the list and clamps page to the song's last page: a song
	 * starting at page 20 with 4 pages and page 9 goes to 23.
	 */
	public final void goToSongPage(int songIndex, int page, boolean smooth) {
		Setlist pb = (Setlist) viewState.sortedSetlist;
		if (pb != null && songIndex < pb.songs.size() && songIndex >= 0) {
			int firstPage = pb.getFirstPage(songIndex);
			Song s = pb.getSong(songIndex);
			if (s != null) {
				int count = s.pageCount;
				if (page >= count) {
					page = count - 1;
				}
			}
			goToPage(firstPage + page, smooth);
		}
	}

	/**
	 * Off the first page it jumps there; on it, modes 3 and 0 scroll to 0 or 400, and mode 2 moves
	 * back when the second half is shown.
	 */
	public void goToFirstPage() {
		PlaybackState state = viewState;
		if (state.currentSong != null) {
			int pageInSong = state.pageInSong;
			if (pageInSong != 0) {
				pagesView.stopScrollers();
				goToPage(state.currentPage - pageInSong, true);
				return;
			}

			int mode = viewMode;
			if (mode == 3 || mode == 0) {
				pagesView.scrollTo(0, AppSettings.scrollToTop ? 0 : 400);
				return;
			}

			if (mode == 2) {
				FixedPagedView fixedView = (FixedPagedView) pagesView;
				if (fixedView.secondHalfShown) {
					fixedView.moveBackward(false);
				}
			}
		}
	}

	public final boolean isPortraitMode() {
		return viewMode == 1 || viewMode == 9;
	}

	/**
	 * readerMode 1: true when another song follows (pageInSet + 1 under the song count), or for a
	 * negative-id list of one song with autoLoadNextSong. readerMode 2: true for a non-negative id
	 * with songs left, or the same single-song case. Any other readerMode gives false.
	 */
	public final boolean shouldPreloadNext(Setlist lb, Song s, int pageInSet) {
		if (s == null || isLocked()) {
			return false;
		}

		int readerMode = AppSettings.readerMode;
		if (readerMode == 1) {
			if (lb.id < 0 && lb.songs.size() == 1 && AppFlags.autoLoadNextSong) {
				return true;
			}
			return pageInSet + 1 < lb.songs.size();
		}
		if (readerMode == 2) {
			if (lb.id >= 0 && pageInSet < lb.songs.size() - 1) {
				return true;
			}
			if (lb.id < 0 && lb.songs.size() == 1 && AppFlags.autoLoadNextSong) {
				return true;
			}
			return false;
		}
		return false;
	}

	public final boolean isDualOffsetMode() {
		return viewMode == 0 && dualPageMode && AppSettings.dualPageEnabled && AppSettings.dualPageOffset;
	}

	/**
	 * Song display settings replace the default layouts unless useDefaultAdapter is set. Mode 2
	 * forces 3 for landscape layout 1 with dual pages or portrait layout 2 without; mode 1 only
	 * for the second case. Otherwise dual pages use the landscape value, e.g. mode 2, dual, l = 1
	 * gives 3.
	 */
	public int getDisplayMode(Song s) {

		if (pendingPage >= 0) {
			return pendingPage;
		}

		int p;
		int l;

		if (s != null && s.displaySettings != null && !s.displaySettings.useDefaultAdapter) {
			p = s.displaySettings.portraitAdapterType;
			l = s.displaySettings.landscapeAdapterType;
		}
		else {
			p = portraitLayout;
			l = landscapeLayout;
		}

		if (viewMode == 2) {
			if (l == 1 && dualPageMode) {
				return 3;
			}
			if (p == 2 && !dualPageMode) {
				return 3;
			}
		}
		else if (viewMode == 1) {
			if (p == 2 && !dualPageMode) {
				return 3;
			}
		}

		if (dualPageMode) {
			return l;
		}
		else {
			return p;
		}
	}

	public void clearCaches() {
		releaseResources();
		pageDataStore.clear();
	}

	/**
	 * The render engine is cleared and the queue emptied before the worker stops, and the queue is
	 * emptied again after it stops.
	 */
	public final void releaseResources() {
		renderEngine.clear();
		cacheTaskQueue.clearTasks();
		renderScheduler.stop();
		cacheTaskQueue.clearTasks();
	}

	/**
	 * Creates the render engine, the task queue, the worker that reads that queue and the page
	 * data store. The worker is not started here; refreshAll, attachPageView, onPageSelected and
	 * resetState start it.
	 */
	public void initComponents() {
		renderEngine = new PageSizeCalculator(null, activityHost, contextRef.get());
		TaskQueue queue = cacheTaskQueue = new TaskQueue(this);
		RenderWorker scheduler = new RenderWorker();
		scheduler.worker = null;
		scheduler.workerThread = null;
		scheduler.queue = queue;
		renderScheduler = scheduler;
		pageDataStore = new PageSizeCache(this);
	}

	/**
	 * Installs the setlist under the viewState lock: positions go back to 0, a copy is sorted by
	 * sortMode, songs with unloaded details are loaded in one transaction, and the page index is
	 * rebuilt. An exception in the loading part is swallowed, leaving whatever was already set.
	 * Afterwards the render cache is cleared and, unless overridden, resized for 5 + 3 + 1 = 9
	 * pages.
	 */
	public void setSong(Setlist song) {
		PlaybackState state = viewState;
		synchronized (state) {

			if (song == null) {
				state.sortedSetlist = null;
			}
			else {
				song.refresh();
				if (song.sortMode == 2) {
					song.getCurrentList();
				}

				state.setlist = song;
				state.currentPage = 0;
				state.pageInSong = 0;
				state.songIndex = 0;

				// Work on a sorted copy of the setlist
				SortableSongList sorted = song.copy();
				state.sortedSetlist = sorted;

				int sortMode = song.sortMode;
				// Sort modes: 1 sorts the display items, 3 and 4 by date in opposite order, 5 by
				// name; 0 and 2 keep the list order.
				if (sortMode == 1) {
					TypedHolder ds = sorted.buildDisplayItems(((SheetsApplication) state.app).titleFormatter, false);
					ds.sortItems();
					sorted.sortedCache = AppUtils.collectTypedItems((ArrayList<LibraryListItem>) ds.value);
				} else if (sortMode == 3) {
					sorted.sortByDate(((SheetsApplication) state.app).titleFormatter, true);
				} else if (sortMode == 4) {
					sorted.sortByDate(((SheetsApplication) state.app).titleFormatter, false);
				} else if (sortMode == 5) {
					sorted.sortByName(((SheetsApplication) state.app).titleFormatter);
				}

				Setlist sortedList = (Setlist) state.sortedSetlist;
				sortedList.songs = sortedList.getCurrentList();

				Setlist reversed = (Setlist) state.sortedSetlist;
				// Reversal applies only to sortMode 0 with ascending off.
				if (!reversed.ascending && reversed.sortMode == 0) {
					Collections.reverse(reversed.songs);
				}

				try {
					List<Song> songs = ((Setlist) state.sortedSetlist).songs;
					int size = songs.size();

					state.currentSong = size > 0 ? ((Setlist) state.sortedSetlist).songs.get(0) : null;

					boolean needsRefresh = false;

					for (Song s : ((Setlist) state.sortedSetlist).songs) {
						if (!s.loaded) {
							needsRefresh = true;
							break;
						}
					}

					if (needsRefresh) {
						((SheetsApplication) state.app).database.beginTransaction();

						for (int i = 0; i < size; i++) {
							Song s = songs.get(i);
							// Songs with a negative id are skipped because they have no database
							// record to load.
							if (!s.loaded && s.id >= 0) {
								((SheetsApplication) state.app).database.loadSongDetails(s, true);
							}
						}
						((SheetsApplication) state.app).database.endTransactionSafely(true);
					}

					((Setlist) state.sortedSetlist).refresh();
					state.buildPageIndex();
				}
				catch (Exception e) {}
			}
		}

		renderEngine.clear();

		if (!layoutOverridden) {
			renderAhead = 5;
			renderBehind = 3;
			int numPagesToCache = renderAhead + renderBehind + 1;
			renderEngine.setCacheSize(numPagesToCache, song);
		}
	}

	/**
	 * Needs initComponents first, so it runs at the start. The render window is lowered for small
	 * memory classes: under 50 it becomes 2 ahead and 1 behind, up to 128 it becomes 4 and 2; 512
	 * is assumed when no ActivityManager is available. setSong later puts back 5 and 3 unless
	 * layoutOverridden is set.
	 */
	public void attachToView(View view, boolean createPageView) {
		initComponents();
		container = (ViewGroup) view.findViewById(getLayoutId());
		if(SdkVersion.isAtLeast(Build.VERSION_CODES.O)&&container!=null) {
			container.setDefaultFocusHighlightEnabled(false);
		}

		ActivityManager am = (ActivityManager) contextRef.get().getSystemService(Context.ACTIVITY_SERVICE);

		int memoryClass = 512;
		if(am!=null) {
			memoryClass = am.getLargeMemoryClass();
		}

		if (memoryClass < 50) {
			renderAhead = 2;
			renderBehind = 1;
		}
		else if (memoryClass <= 128) {
			renderAhead = 4;
			renderBehind = 2;
		}

		// Lets idle core threads end after the 60 second keep-alive as well.
		executor.allowCoreThreadTimeOut(true);
		if (createPageView) {
			initDefault();
		}
	}

	/**
	 * pageStart and pageEnd are passed to applySong as its songIndex and pageOffset.
	 */
	public void loadSong(Setlist song, int pageStart, int pageEnd) {
		if (pagesView == null) {
			initDefault();
		}

		clearDocumentCaches();
		applySong(song, false, pageStart, pageEnd);
	}

	/**
	 * The single song is wrapped in a new Setlist titled with the unnamed string and opened with
	 * firstOpen set, song index 0 and pageStart as page offset.
	 */
	public void showUnnamedSong(int pageStart, Song song) {
		if (pagesView == null) {
			initDefault();
		}

		clearDocumentCaches();
		applySong(new Setlist(song, this.contextRef.get().getString(R.string.unnamed)), true, 0, pageStart);
	}

	/**
	 * Suspends layout and clears the state, loads song details, installs the setlist, and maps
	 * songIndex into the sorted list. The views are then refreshed, type 3 annotation content
	 * reloaded, and a PageUpdateTask posted with firstOpen, songIndex and pageOffset.
	 */
	public final void applySong(Setlist song, boolean firstOpen, int songIndex, int pageOffset) {

		layoutSuspended = true;

		PlaybackState viewData = viewState;

		viewData.clear();

		// As soon as one song is unloaded, details for every song are loaded in one transaction
		// and the loop ends.
		for (Song s : song.songs) {
			if (s.loaded) {
				continue;
			}
			activityHost.database.beginTransaction();
			for (Song s2 : song.songs) {
				activityHost.database.loadSongDetails(s2, true);
			}
			activityHost.database.endTransactionSafely(true);
			break;
		}

		setSong(song);

		// When the current list and songs differ in size, a song can appear more than once, so the
		// index is mapped by occurrence: in [A, B, A] index 2 is the second A, and
		// indexOfOccurrence(1, A) finds it in the sorted list.
		if (song.getCurrentList() != null && song.songs.size() != song.getCurrentList().size() && songIndex >= 0 && songIndex < song.getCurrentList().size()) {
			ArrayList<Song> ordered = song.getCurrentList();
			int count = ordered.size();

			// Count earlier occurrences of the same song so repeated songs map to the right entry
			int occurrence;
			if (songIndex >= 0 && songIndex < count) {
				Song target = ordered.get(songIndex);
				occurrence = 0;
				for (int i = 0; i < count; i++) {
					if (target == ordered.get(i)) {
						if (i == songIndex) {
							break;
						}
						occurrence++;
					}
				}
			}
			else {
				occurrence = 0;
			}

			songIndex = ((Setlist) viewData.sortedSetlist).indexOfOccurrence(occurrence, song.getCurrentList().get(songIndex));
		}

		pagesView.refreshPageViews();
		onLayoutApplied();

		// A failed mapping (-1) falls back to the first song.
		if (songIndex < 0) {
			songIndex = 0;
		}

		try {
			Setlist plb = (Setlist) viewData.sortedSetlist;
			if (plb != null) {
				for (Song s : plb.songs) {
					for (Anchor an : (ArrayList<Anchor>) s.anchors) {
						AnnotationList annotations = an.annotations;
						if (annotations != null) {
							AnnotationIterator it = annotations.annotationIterator();
							while (it.hasNext()) {
								Annotation2 annot = it.next();
								if (annot.type == 3) {
									((FreeTextAnnotation) annot).content.reload();
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {}

		PageUpdateTask task = new PageUpdateTask(this, firstOpen, songIndex, pageOffset);

		postTask(true, task);
	}

	/**
	 * On rejection the old pool is shut down (its queued tasks are dropped) and replaced by a pool
	 * of 2 core and 4 maximum threads with a new 10-slot buffer; with secondChance the task is
	 * tried once more, otherwise false is returned.
	 */
	public final boolean postTask(boolean secondChance, Runnable task) {
		try {
			executor.execute(task);
			return true;
		}
		catch (RejectedExecutionException re) {
			executor.shutdownNow();
			taskBuffer = new ArrayBlockingQueue<>(10);
			executor = new ThreadPoolExecutor(2, 4, 60, TimeUnit.SECONDS, taskBuffer, new ThreadPoolExecutor.DiscardOldestPolicy());
			if (secondChance) {
				return postTask(false, task);
			}
			else {
				return false;
			}
		}
	}

	/**
	 * Selects view mode 0 and attaches a PagedScrollView with a ZoomGroup adapter; nothing happens
	 * once the context is gone.
	 */
	public void initDefault() {
		viewMode = 0;
		if (contextRef.get() != null) {
			attachPageView(new PagedScrollView(contextRef.get()), new ZoomGroup(getActivity(), this), true);
		}
	}

	/**
	 * Display metrics are refreshed before the view is initialised. The view is inserted at index
	 * 0 of the container, below its other children, with the container found in the host activity
	 * when none was set. With a setlist loaded the worker starts and, unless pendingInitialScroll
	 * is set, a Runnable2 runs after the next layout.
	 */
	public void attachPageView(PagedSheetView pagesView, ZoomGroup adapter, boolean resetViews) {
		updateDisplayMetrics();
		this.pagesView = pagesView;
		pagesView.setAdapter(adapter);
		this.pagesView.initController(this, resetViews);

		final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		ViewGroup parent = container;

		if (parent == null) {
			parent = (ViewGroup) activityHost.activity.findViewById(getLayoutId());
			container = parent;
		}

		if (parent != null) {
			parent.addView(this.pagesView, 0, lp);
		}

		if (viewState.sortedSetlist != null) {
			renderScheduler.start();

			if (!pendingInitialScroll) {
				DisplayUtils.runOnNextLayout(this.pagesView, new Runnable2(this, 0));
			}
		}
	}

	/**
	 * Synchronized on the manager like getPageSize; the load is repeated once when the file's
	 * pdfState is -2 and the page is visible.
	 */
	public final synchronized Document renderPdf(PdfDocumentState pdfFile, Song s, String password, PageSizeCache display, int page) {

		Document doc = renderEngine.loadPdf(pdfFile, s, password, false, false, display, page, AppSettings.usePageLabels);

		if (pdfFile.pdfState == -2 && viewState.isPageVisible(page)) {
			doc = renderEngine.loadPdf(pdfFile, s, password, false, false, display, page , AppSettings.usePageLabels);
		}

		return doc;
	}

	/**
	 * Same as renderPdf for the other PDF library, with the retry keyed on renderState.
	 */
	public final synchronized NativeDocument renderPdfRender(PdfDocumentState pdfFile, Song s, String password, PageSizeCache display, int page) {

		NativeDocument doc = renderEngine.loadRenderPdf(pdfFile, s, password, false, false, display, page, AppSettings.usePageLabels);
		if (pdfFile.renderState == -2 && viewState.isPageVisible(page)) {
			doc = renderEngine.loadRenderPdf(pdfFile, s, password, false, false, display, page, AppSettings.usePageLabels);
		}

		return doc;
	}

	public final synchronized com.radaee.docx.Document renderDocx(PdfDocumentState pdfFile, Song s, String password, PageSizeCache display, int page) {

		return renderEngine.loadDocx(pdfFile, s, password, false, false, display, page);
	}

	/**
	 * Clears the playback state, then closes every document of both PDF libraries and releases
	 * bitmaps; exceptions and native loading errors are ignored.
	 */
	public final void releaseNativeResources() {
		PlaybackState state = viewState;

		state.clear();

		try {
			PdfLibrary.closeAll();
			if(PdfRenderLibrary.available) {
				PdfRenderLibrary.closeAll();
			}

			BitmapUtils.releaseAll();
		}
		catch (Exception | ExceptionInInitializerError | UnsatisfiedLinkError e) {
		}
	}

	/**
	 * Frees what pages outside the render window hold when memory runs low: their documents are
	 * closed.
	 */
	public final void recycleOutOfRange() {
		unloadDistantDocuments();
	}

	/**
	 * Closes documents for pages outside the window from current-behind to current+ahead. A
	 * document also used inside the window stays open. Every file is looked up through the song of
	 * each absolute page, using that page's page in song. Errors are ignored.
	 */
	public final void unloadDistantDocuments() {
		PlaybackState state = viewState;
		try {
			Setlist plb = (Setlist) state.sortedSetlist;
			if (plb != null) {
				ArrayList<Document> keptPdfs = new ArrayList<>();
				ArrayList<NativeDocument> keptRenderDocs = new ArrayList<>();
				ArrayList<com.radaee.docx.Document> keptDocx = new ArrayList<>();
				int ahead = this.renderAhead;
				int behind = this.renderBehind;
				int pageCount = state.getPageCount();
				int current = state.currentPage;
				// Example: current 10, behind 3, ahead 5, 30 pages: pages 7 to 14 keep their
				// documents, pages 0 to 6 and 16 to 29 are closed unless they share a kept
				// document; page 15 is handled by neither loop.
				int firstKept = current - behind;
				int page = 0;
				int keptPage = Math.max(0, firstKept);
				int lastKept = ahead + current;
				int end = Math.min(lastKept, pageCount);

				// Remember the documents used by pages inside the render window
				for (; keptPage < end; keptPage++) {
					PdfDocumentState file = plb.getSongForPage(keptPage).getFile(plb.getPageInSong(keptPage));
					if (file != null) {
						Document pdf = file.pdfDocument;
						if (pdf != null && !keptPdfs.contains(pdf)) {
							keptPdfs.add(file.pdfDocument);
						}
						NativeDocument renderDoc = file.renderDocument;
						if (renderDoc != null && !keptRenderDocs.contains(renderDoc)) {
							keptRenderDocs.add(file.renderDocument);
						}
						com.radaee.docx.Document docx = file.docxDocument;
						if (docx != null && !keptDocx.contains(docx)) {
							keptDocx.add(file.docxDocument);
						}
					}
				}

				// Close documents of pages before the render window
				for (; page < firstKept; page++) {
					PdfDocumentState file = plb.getSongForPage(page).getFile(plb.getPageInSong(page));
					if (file != null) {
						Document pdf = file.pdfDocument;
						if (pdf != null && !keptPdfs.contains(pdf)) {
							file.releasePdfDocument(true);
						}
						NativeDocument renderDoc = file.renderDocument;
						if (renderDoc != null && !keptRenderDocs.contains(renderDoc)) {
							PdfRenderLibrary.close(file);
						}
						com.radaee.docx.Document docx = file.docxDocument;
						if (docx != null && !keptDocx.contains(docx)) {
							BitmapUtils.releaseFor(file);
						}
					}
				}

				// Close documents of pages after the render window
				while (++lastKept < pageCount) {
					PdfDocumentState file = plb.getSongForPage(lastKept).getFile(plb.getPageInSong(lastKept));
					if (file != null) {
						Document pdf = file.pdfDocument;
						if (pdf != null && !keptPdfs.contains(pdf)) {
							file.releasePdfDocument(true);
						}
						NativeDocument renderDoc = file.renderDocument;
						if (renderDoc != null && !keptRenderDocs.contains(renderDoc)) {
							PdfRenderLibrary.close(file);
						}
						com.radaee.docx.Document docx = file.docxDocument;
						if (docx != null && !keptDocx.contains(docx)) {
							BitmapUtils.releaseFor(file);
						}
					}
				}
			}
		}
		catch (Exception e) {}
	}

	public void updateSpanCheck(boolean isNewSet) {
		updateSpanCount();
	}

	/**
	 * Lifts layoutSuspended, starts the worker, moves the state to page, recounts layers and
	 * notifies listeners. The active layer becomes the first selected layer of the song's first
	 * anchor, or 0. postLayoutAction runs next, and the view resets its scroll state, or only
	 * requests a layout when on page 0.
	 */
	public void onPageSelected(int page) {
		int activeLayer = 0;
		this.layoutSuspended = false;

		renderScheduler.start();

		PlaybackState state = viewState;

		state.setPage(page);

		updateSpanCheck(true);

		onPageChanged();

		Song s = state.currentSong;
		if (s != null) {
			Anchor anchor = s.getAnchor(0);
			if (anchor != null && anchor.annotations != null) {
				int pos = 0;
				for (AnnotationGroup span : anchor.annotations.layers) {
					if (span.selected) {
						activeLayer = pos;
						break;
					}

					++pos;
				}
			}
		}

		currentSpanIndex = activeLayer;

		if (postLayoutAction != null) {
			postLayoutAction.run();
		}

		if (state.currentPage != 0) {
			pagesView.resetScrollState();
		}
		else {
			pagesView.requestLayout();
		}
	}

	/**
	 * Recalculates the state and rebuilds caches; a current page past the end is moved to the last
	 * page, e.g. page 9 of 8 becomes 7.
	 */
	public void handlePageEnd() {
		PlaybackState state = viewState;

		state.recalculate();
		resetState(false);

		int np = state.getPageCount();

		if (state.currentPage >= np) {
			setCurrentPage(np - 1);
		}
		else {
			onPageChanged();
		}
	}

	/**
	 * Rebuilds caches and restarts the worker; with clear, native documents are closed too.
	 */
	public void resetState(boolean clear) {
		releaseResources();
		pageDataStore.clear();
		renderScheduler.start();
		if (clear) {
			releaseNativeResources();
		}
	}

	/**
	 * Steps currentSpanIndex by mode with wraparound: with 3 layers, 2 + 1 gives 0 and 0 - 1 gives
	 * 2. Then every page of the song, starting at the absolute page getFirstPage gives for page,
	 * gets its layer updated.
	 */
	public final void enqueueCheck(int page, int mode, Song song) {

		if (song == null) {
			return;
		}

		Setlist plb = (Setlist) viewState.sortedSetlist;

		if (plb == null || isLocked()) {
			return;
		}

		currentSpanIndex += mode;
		int limit = maxPagesPerSpan;

		if (currentSpanIndex < 0) {
			currentSpanIndex = --limit;
		}
		else if (currentSpanIndex >= limit) {
			currentSpanIndex = 0;
		}

		int npage = plb.getFirstPage(page);

		for (int i = 0; i < song.pageCount; ++i) {
			loadPageData(npage + i, song);
		}
	}

	/**
	 * Returns early when the data is missing (layout suspended or not cached). The layer is
	 * clamped to the anchor's layers: with 2 layers, currentSpanIndex 4 becomes 1; an empty list
	 * clamps to 0 and selects none. Errors are ignored.
	 */
	public void loadPageData(int npage, Song song) {
		if (song == null) {
			return;
		}
		try {
			PageData data = getPageDataAt(npage);

			if (data == null || isLocked()) {
				return;
			}

			Anchor anchor = song.getAnchor(data.pageIndex);
			if (anchor == null) {
				data.annotations = null;
				return;
			}

			// The assignment inside the test takes the anchor's annotations when the data has
			// none.
			if (data.annotations != null || (data.annotations = anchor.annotations) != null) {
				data.activeLayer = currentSpanIndex;
				if (data.activeLayer >= ((ArrayList) anchor.annotations.layers).size()) {
					data.activeLayer = ((ArrayList) anchor.annotations.layers).size() - 1;
				}
				if (data.activeLayer < 0) {
					data.activeLayer = 0;
				}

				int span = 0;
				for (AnnotationGroup as : anchor.annotations.layers) {
					as.selected = data.activeLayer == span++;
				}

				PageView view = pagesView.getPageViewAt(npage);
				if (view != null) {
					PageData nd = view.getPageData();
					nd.annotations = data.annotations;
					view.setRedrawHighlights(true);
					view.invalidate();
				}
			}
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Refused while layout is suspended, and a cancelled request is dropped under the queue lock.
	 * The first task for the same page and level with the same target kind (bitmap or region) is
	 * released and replaced in place; otherwise the request is appended. With params, tasks that
	 * resolvePosition rejects with -1 are removed and the queue refreshed.
	 */
	public final boolean enqueueRender(RenderJob request, boolean params) {
		if (!layoutSuspended) {
			TaskQueue queue = cacheTaskQueue;

			synchronized (queue) {

				if(request.cancelled) {
					return false;
				}

				queue.resolvePosition(request);

				boolean isQueued = false;
				int numTasks = queue.tasks.size();
				for (int i = 0; i < numTasks; i++) {
					RenderJob ptr = (RenderJob) queue.tasks.get(i);
					// Replace an existing request for the same page and quality
					if (!isQueued &&
							ptr.pageIndex == request.pageIndex &&
							ptr.level == request.level &&
							((ptr.bitmap != null && request.bitmap != null) || (ptr.region != null && request.region != null))) {
						ptr.release();
						queue.tasks.remove(i);
						queue.tasks.add(i, request);
						isQueued = true;
					}
					else {
						if (params) {
							if (queue.resolvePosition(ptr) == -1) {
								RenderJob tempTask = (RenderJob) queue.tasks.remove(i);
								tempTask.release();
								// Stepping i and numTasks back keeps the loop on the element that
								// moved into the removed slot.
								--i;
								--numTasks;
							}
						}
					}
				}

				if (!isQueued) {
					queue.tasks.add(request);
				}
				if (params) {
					queue.refresh(false);
				}
			}

			// Wake up the render worker
			RenderWorker scheduler = renderScheduler;
			// The worker waits on its own monitor, so notifyAll on it wakes it to take the new
			// task.
			RenderWorker worker = (RenderWorker) scheduler.worker;
			if (worker != null) {
				synchronized (worker) {
					RenderWorker current = (RenderWorker) scheduler.worker;
					if (current != null) {
						current.notifyAll();
					}
				}
				return true;
			}
			return true;
		}

		return false;
	}

	public int getExtraOffset() {return 0;}

	public final void notifyRedraw() {
		if (!layoutSuspended) {
			cacheTaskQueue.refreshPrefetch();
		}
	}

	/**
	 * Shrinks the window by one page each way, keeping at least one page behind: 5 and 3 become 4
	 * and 2 and the cache 7 pages. When ahead would reach 0 it is set to 1 and nothing else runs.
	 */
	public final void handleOutOfMemory() {
		int remaining = --renderAhead;

		if (--renderBehind < 1) {
			renderBehind = 1;
		}

		if (remaining == 0) {
			renderAhead = 1;
			return;
		}

		Log.d("mbs_pro", "Out of memory, adjusting pages to render to: " + (renderAhead + renderBehind + 1));

		renderEngine.setCacheSize(renderAhead + renderBehind + 1, (Setlist) viewState.sortedSetlist);
		releaseNativeResources();
		pageDataStore.trim();
		needsReflow = true;
	}

	public boolean isDualOffsetMode2() {
		return false;
	}

	public void onPageChanged() {
		notifyRedraw();

		if (this.pageChangeListener != null) {
			this.pageChangeListener.onPageChanged(viewState.currentPage);
		}
	}

	/**
	 * With force, a current page past the end is moved to the last page, then to page 0, and
	 * failing both the position is zeroed directly.
	 */
	public final void resetPageAndView(boolean force) {
		resetState(false);

		if (force) {
			PlaybackState tv = viewState;

			tv.recalculate();

			if (tv.currentPage >= tv.getPageCount() && !goToPage(tv.getPageCount() - 1, false) && !goToPage(0, false)) {
				tv.currentPage = 0;
				tv.pageInSong = 0;
			}
		}

		if (pagesView != null) {
			pagesView.resetScrollState();
		}

		notifyRedraw();
	}

	/**
	 * A relayout resets caches through resetAndPost; otherwise only a redraw is requested.
	 */
	public final void changeViewMode(boolean isNewDocument) {
		PlaybackState state = viewState;

		if (state.needsRelayout()) {
			resetAndPost(isNewDocument, null);
			return;
		}

		notifyRedraw();
	}

	/**
	 * A change of song recounts annotation layers before listeners hear of the new page.
	 */
	public final boolean setCurrentPage(int page) {
		PlaybackState state = viewState;

		int currentSong = state.songIndex;
		if (state.setPage(page)) {
			if (currentSong != state.songIndex) {
				updateSpanCheck(state.pageInSong == 0);
			}
			onPageChanged();
			return true;
		}

		return false;
	}

	/**
	 * When not in multi-window mode and the view's shape already suits the new mode (dual needs
	 * width at most height, single needs height at most width), the relayout runs on the next post
	 * for a square view or after the next layout change otherwise. Any other case retries through
	 * a runnable posted 50 ms later.
	 */
	public void setDualPage(boolean dualPage) {
		if (dualPage != this.dualPageMode) {
			this.dualPageMode = dualPage;
			updateDisplayMetrics();

			if (pagesView != null) {
				resetState(false);
				Runnable action = new Runnable2(this, 1);

				// The view already has the expected orientation: relayout right away or after the next layout pass
				if(!getActivity().isInMultiWindowMode() && (!dualPage || pagesView.getWidth() <= pagesView.getHeight()) && (dualPage || pagesView.getHeight() <= pagesView.getWidth())) {

					if (pagesView.getWidth() == pagesView.getHeight()) {
						pagesView.post(action);
					}
					else {
						pagesView.addOnLayoutChangeListener(new OnLayoutChange(this, action));
					}

					pagesView.resetScrollState();
					return;
				}

				if(pagesView!=null) {
					pagesView.postDelayed(new ActionRunnable(18, this, action), 50);
				}
			}
		}
	}

	/**
	 * Layout stays suspended after this call until onPageSelected clears it; with move, caches and
	 * scroll state are reset first.
	 */
	public final void resetAndPost(final boolean move, final Runnable action) {

		if (move) {
			resetState(false);

			if (pagesView != null) {
				pagesView.resetScrollState();
			}
		}

		layoutSuspended = true;

		postTask(true, new ActionRunnable(14, this, action));
	}

	public final PageData getPageDataAt(int pos) {
		if (layoutSuspended) {
			return null;
		}
		return pageDataStore.get(pos);
	}

	public final PageView getPageView(int pode) {
		PagedSheetView view = pagesView;
		if (view != null) {
			return view.getPageViewAt(pode);
		}
		return null;
	}

	/**
	 * In mode 2 with the second half shown, only the state flag is sent; otherwise a song-syncing
	 * controller gets the position and any other one the forward flag.
	 */
	public final void syncPageForward() {
		if (pagerSyncEnabled && activityHost.isAudioPlaying()) {
			if (viewMode == 2 && ((FixedPagedView) pagesView).secondHalfShown) {
				activityHost.audioPlayer.sendStateFlag(true);
				return;
			}

			AudioController sync = activityHost.audioPlayer;
			if (sync.syncSongs) {
				PlaybackState state = viewState;
				sync.sendPositionUpdate(state.songIndex, state.pageInSong);
				return;
			}

			sync.sendStateFlag(true);
		}
	}

	public final void syncPageBackward() {
		if (pagerSyncEnabled && activityHost.isAudioPlaying()) {
			if (viewMode == 2 && ((FixedPagedView) pagesView).secondHalfShown) {
				activityHost.audioPlayer.sendStateFlag(false);
				return;
			}

			AudioController sync = activityHost.audioPlayer;
			if (sync.syncSongs) {
				PlaybackState state = viewState;
				sync.sendPositionUpdate(state.songIndex, state.pageInSong);
				return;
			}

			sync.sendStateFlag(false);
		}
	}

	/**
	 * The absolute page is the page counts of the songs before s plus page: with songs of 4 and 6
	 * pages before it and page 2, it is 12. When locked, the selection helper drops and reloads
	 * the page's annotations and clears the live-annotation cache entry of its other model; the
	 * view and cached data then pick up the anchor's annotations and redraw.
	 */
	public final void invalidatePage(int page, Song s) {
		// Find the absolute page number of this page of the song
		Setlist pb = (Setlist) viewState.sortedSetlist;

		int pageNum = 0;
		for (Song song : pb.songs) {
			if (song == s) {
				break;
			}

			pageNum += song.pageCount;
		}

		pageNum += page;

		if (isLocked()) {
			AnnotationEditor gh = getSelectionHelper();

			Anchor anchor = s.getAnchor(page);
			if (anchor != null) {

				gh.commitTextEdit();
				synchronized (gh.pagesByIndex) {
					gh.pagesByIndex.remove(pageNum);
				}

				// Remove the annotations loaded for this page
				for (int i = 0; i < gh.annotationsById.size(); ++i) {
					Annotation2 annot = (Annotation2) gh.annotationsById.valueAt(i);

					if (annot.page == pageNum) {
						gh.annotationsById.removeAt(i);
						// Stepping back after removeAt keeps the next entry from being skipped.
						--i;
					}
				}

				gh.loadPageAnnotations(s, anchor, pageNum, false);

				AnnotationHost h = gh.toolbar;
				if (h != null) {
					h.controller.setLoading(false);
				}

				if (Settings2.liveAnnotations && gh.documentModel2.viewState.isReady()) {
					PageSizeCache cache = gh.documentModel2.pageDataStore;
					synchronized (cache) {
						PageData cached = (PageData) cache.pages.get(pageNum);
						if (cached != null) {
							cached.bitmap = null;
						}
						cache.sizes.delete(pageNum);
					}
					gh.documentModel2.notifyRedraw();
				}
			}
		}

		if (pagesView != null) {
			PageView pv = pagesView.pageViews.get(pageNum);

			if (pv != null) {
				PageData data = pv.getPageData();
				if (data.song != null && data.absolutePage == pageNum) {
					Anchor anchor = data.song.getAnchor(data.pageIndex);
					if (anchor != null) {
						if (anchor.annotations == null) {
							data.annotations = null;
						}
						else {
							data.annotations = anchor.annotations;
						}
					}
				}
			}

			PageData data = (PageData) pageDataStore.pages.get(pageNum);
			if (data != null && data.song != null) {
				Anchor anchor = data.song.getAnchor(data.pageIndex);
				if (anchor != null) {
					if (anchor.annotations == null) {
						data.annotations = null;
					}
					else {
						data.annotations = anchor.annotations;
					}
				}
			}

			PagedSheetView view = pagesView;
			pv = view.pageViews.get(pageNum);
			if (pv != null) {
				pv.setRedrawHighlights(true);
				pv.invalidate();
				if (view.controller.isLocked()) {
					pv.invalidateOverlay();
					view.sheetController.overlay.refreshToolbar();
				}
			}
		}
	}

	/**
	 * With refreshAnnotations, both the shown page views and the cached page data take their
	 * anchor's current annotations; all child views are redrawn either way.
	 */
	public final void refreshPageData(boolean refreshAnnotations) {
		if (pagesView != null) {

			if (refreshAnnotations) {
				// Update the annotations of the pages in view and of the cached page data
				SparseArray pageViews = pagesView.pageViews;

				int numPages = pageViews.size();
				for (int i = 0; i < numPages; ++i) {
					PageView pv = (PageView) pageViews.valueAt(i);
					PageData data = pv.getPageData();
					if (data.song != null) {
						Anchor anchor = data.song.getAnchor(data.pageIndex);
						if (anchor != null) {
							if (anchor.annotations == null) {
								data.annotations = null;
							}
							else {
								data.annotations = anchor.annotations;
							}
						}
					}
				}

				SparseArray cache = pageDataStore.pages;
				numPages = cache.size();
				for (int i = 0; i < numPages; ++i) {
					PageData data = (PageData) cache.valueAt(i);
					if (data.song != null) {
						Anchor anchor = data.song.getAnchor(data.pageIndex);
						if (anchor != null) {
							if (anchor.annotations == null) {
								data.annotations = null;
							}
							else {
								data.annotations = anchor.annotations;
							}
						}
					}
				}
			}

			pagesView.invalidateChildViews(true);
		}
	}

	/**
	 * Empties the playback state under its lock and closes all documents; a native link error
	 * marks PdfRenderLibrary unavailable, while other errors are ignored.
	 */
	public final void resetAll() {
		PlaybackState state = viewState;
		synchronized (state) {
			state.clear();
			state.zoomStates = null;
			state.songStarts = null;
			state.sortedSetlist = null;
			state.currentSong = null;
			state.songIndex = 0;
			state.currentPage = 0;
			state.pageInSong = 0;
		}

		try {
			PdfLibrary.closeAll();
			if(PdfRenderLibrary.available) {
				PdfRenderLibrary.closeAll();
			}
			BitmapUtils.releaseAll();
		}
		catch (Exception | ExceptionInInitializerError e) {
		}
		catch (UnsatisfiedLinkError e) {
			PdfRenderLibrary.available = false;
		}
	}

	/**
	 * Only for the extended manager. Matches the song's page count to the rendered count: pages of
	 * the first file are added, or last pages removed and its range set to "1-N" (reported 3 for 5
	 * pages gives "1-3"). ReaderController stores the count; adding pages clears all annotations.
	 * True only when the count changed.
	 */
	public final boolean resizePage(Song song, RenderResult result) {

		if (!isExtended()) {
			return false;
		}

		try {
			int reported = result.pageCount;
			if (reported != song.pageCount) {

				PdfDocumentState pdf = (PdfDocumentState) song.files.get(0);
				boolean addPage = song.pageCount < reported;
				if (addPage) {
					while (song.pageCount < reported) {
						song.addPage(pdf);
					}
				}
				else {
					while (song.pageCount > reported && song.removeLastPage()) {
					}
					String p;
					p = "1-" + reported;
					pdf.textBuffer.parseRange(p);
				}
				song.pageCount = reported;

				if (this instanceof ReaderController) {
					pdf.pageNumber = reported;
					activityHost.database.updatePageCount(pdf);
				}

				if (addPage) {

					// Clear the annotations of every page and save the song
					for (Anchor a : (ArrayList<Anchor>) song.anchors) {
						a.annotations.clear();
					}

					activityHost.database.deleteSongAnnotations(song, new String[] { String.valueOf(song.id) }, false);
				}

				return true;
			}
		}
		catch (Exception e) {
		}

		return false;
	}

	/**
	 * Same as resizePage, with the count taken from the renderer's page list; a null renderer
	 * gives false.
	 */
	public final boolean resizePageFromRender(Song song, SongRenderer pr) {

		if (!isExtended() || pr == null) {
			return false;
		}

		try {
			int reported = pr.pages.size();
			if (reported != song.pageCount) {

				PdfDocumentState pdf = (PdfDocumentState) song.files.get(0);
				boolean addPage = song.pageCount < reported;
				if (addPage) {
					while (song.pageCount < reported) {
						song.addPage(pdf);
					}
				}
				else {
					while (song.pageCount > reported && song.removeLastPage()) {
					}
					String p;
					p = "1-" + reported;
					pdf.textBuffer.parseRange(p);
				}

				song.pageCount = reported;

				if (this instanceof ReaderController) {
					pdf.pageNumber = reported;
					activityHost.database.updatePageCount(pdf);
				}

				if (addPage) {

					// Clear the annotations of every page and save the song
					for (Anchor a : (ArrayList<Anchor>) song.anchors) {
						a.annotations.clear();
					}

					activityHost.database.deleteSongAnnotations(song, new String[] { String.valueOf(song.id) }, false);
				}

				return true;
			}
		}
		catch (Exception e) {
		}

		return false;
	}

	public void updateKeepZoom() {}

	public void zoomToFit() {}

	/**
	 * Counts the most annotation layers on any page, at least 1: pages with 1, 3 and 2 layers give
	 * 3; currentSpanIndex is lowered to fit.
	 */
	public final void updateSpanCount() {
		Song s = viewState.currentSong;
		int maxLayers;
		if (s != null) {
			maxLayers = 1;
			for (Anchor an : (ArrayList<Anchor>) s.anchors) {
				AnnotationList annotations = an.annotations;
				if (annotations != null && ((ArrayList) annotations.layers).size() > maxLayers) {
					maxLayers = ((ArrayList) an.annotations.layers).size();
				}
			}
			maxPagesPerSpan = maxLayers;
		}
		else {
			maxPagesPerSpan = 1;
			maxLayers = 1;
		}

		if (currentSpanIndex >= maxLayers) {
			currentSpanIndex = maxLayers - 1;
		}
	}

	/**
	 * Fit zoom for a file with a known size. Available height adds the gap scaled by the view to
	 * measured height ratio. Example: view 800 x 1000, measured 1000, gap 30, page 600 x 1200:
	 * available 1030, so mode 0 and 3 give min(1.33, 0.86) = 0.86, mode 2 gives 0.86, others 1.33.
	 */
	public final float computeZoom(Song s, PdfDocumentState pdf) {
		if(pagesView!=null && pdf!=null) {
			float zoom = AppSettings.defaultZoom;

			if (pdf.hasSize()) {
				float viewWidth = pagesView.getViewWidth();
				float viewHeight = pagesView.getViewHeight();

				Point sp = viewSize;

				if (viewWidth == 0.0F || viewHeight == 0.0F) {
					viewWidth = sp.x;
					viewHeight = sp.y;
				}

				// The view may not have been laid out yet
				float h = pagesView.getHeight();
				// An unmeasured view (height 0) takes its height from viewSize.
				float measuredHeight = h == 0.0F ? sp.y : h;

				float availableHeight = (AppSettings.fullScreenMode ? verticalGap : getTotalGap()) * viewHeight / measuredHeight + viewHeight;

				if (viewMode != 3 && isDualOffsetMode2()) {
					availableHeight -= (float) getExtraOffset();
				}

				int displayMode = getDisplayMode(s);
				int contentWidth = pdf.hasSize() ? pdf.width : getContentWidth();
				int contentHeight = pdf.hasSize() ? pdf.height : getContentHeight();

				float widthZoom;
				float heightZoom;

				if (displayMode != 3) {
					if (displayMode == 0) {
						widthZoom = Math.min(viewWidth / contentWidth, availableHeight / contentHeight);
					}
					else if (displayMode == 2) {
						widthZoom = availableHeight / contentHeight;
					}
					else {
						widthZoom = viewWidth / contentWidth;
					}
					heightZoom = widthZoom;
				}
				else {
					heightZoom = availableHeight / contentHeight;
					widthZoom = viewWidth / contentWidth;
				}

				return Math.min(widthZoom, heightZoom);
			}

			return zoom;
		}

		return AppSettings.defaultZoom;
	}

	/**
	 * Only text and ChordPro files are laid out here; layoutLocked is lifted during autoSize and
	 * restored in finally, then caches are reset and a relayout posted.
	 */
	public final void renderHighRes(Song song, PdfDocumentState file) {

		if (!file.isTextFile() && !file.isChordPro()) {
			return;
		}

		float zoom = computeZoom(song, file);

		HostActivity activity = getActivity();
		int contentWidth = getContentWidth();
		int contentHeight = getContentHeight();

		SongRenderer pr = file.isChordPro() ? new ChordProRenderer(activity, zoom) : new SongRenderer(activity, zoom);
		pr.song = file;
		pr.resetLayout();
		GraphRenderer layout = pr.layout;
		DisplaySettings settings = file.format;
		layout.mode = settings.encoding;
		pr.configure(contentWidth, contentHeight, settings);

		boolean saved = AppFileTypes.layoutLocked;
		AppFileTypes.layoutLocked = false;

		try {
			pr.autoSize(file);
		}
		finally {
			AppFileTypes.layoutLocked = saved;
		}

		resetAndPost(false, null);
	}

	/**
	 * Lays the file out at the fit zoom and caches the renderer. If the layout changed the
	 * original key, the semitone difference is added to the transpose steps and saved. When it
	 * fails or throws, a missing file is recorded and null returned.
	 */
	public final SongRenderer createPageRender(int page, Song song, PdfDocumentState pdf) {
		float zoom = computeZoom(song, pdf);
		SongRenderer pr = pdf.isChordPro() ? new ChordProRenderer(this.getActivity(), zoom) : new SongRenderer(this.getActivity(), zoom);
		try {
			KeyInfo ki = pdf.format.originalKey;
			int origKey = ki.letter;
			int origCapo = ki.accidental;
			int contentWidth = pdf.hasSize() ? pdf.width : getContentWidth();
			int contentHeight = pdf.hasSize() ? pdf.height : getContentHeight();

			Setlist plb = (Setlist) viewState.sortedSetlist;
			boolean shouldLookForBLChords = this instanceof ReaderController && !isLocked() && viewMode == 3 && AppSettings.previewNextSong && shouldPreloadNext(plb, song, page);

			if (pr.layoutWithSize(pdf, contentWidth, contentHeight)) {
				ki = pdf.format.originalKey;
				if (origKey != ki.letter || origCapo != ki.accidental) {
					int numSemitones = KeyInfo.semitonesBetween(origKey, origCapo, ki.letter, ki.accidental);
					pdf.format.numberOfSteps += numSemitones;
					activityHost.database.saveTransposeSettings(pdf);
				}

				if (shouldLookForBLChords) {
					// With the preview of the next song, hasImage is set for readerMode 2 or a
					// one-page layout before the extra layout pass.
					pr.hasImage = AppSettings.readerMode == 2 || pr.pages.size() == 1;
					pr.doLayout(zoom, contentWidth, contentHeight);
				}

				pageDataStore.renderers.put(pdf, pr);

				return pr;
			}

			if (!pdf.getFile().exists()) {
				pageDataStore.missingFiles.put(pdf, Boolean.TRUE);
			}
		}
		catch (Exception ne) {
			if (!pdf.getFile().exists()) {
				pageDataStore.missingFiles.put(pdf, Boolean.TRUE);
			}
		}

		return null;
	}

	// Hooks the reader (ReaderController) overrides; a plain page layout does nothing here.
	public void goToPageInSongNotes() {
	}

	public boolean isContinuousMode() {
		return false;
	}

	public boolean isPageFocused(int slotIndex) {
		return false;
	}

	public void loadDisplaySettings() {
	}

	public void onDestroyView() {
	}

	public void clearDisplay() {
	}

	public void stopAudio() {
	}

	public void onPageTapped(PageView pageView) {
	}

	public void onSetlistLoaded(int page) {
	}

	public void stopAppPlayback() {
	}

	public void onSongLoaded(boolean initial) {
	}

	// Space the reader's bars take above and below the pages; a plain page layout has none.
	public int getTopInset() {
		return 0;
	}

	public int getBottomInset() {
		return 0;
	}

	// While false the page view ignores touches.
	public boolean inputEnabled = true;

	/** Pages left by link jumps, the latest last; jumpBack returns to them. */
	public final java.util.ArrayList<Integer> jumpHistory = new java.util.ArrayList<>();

	public final void pushJump(int page) {
		jumpHistory.add(page);
	}

	public final boolean canJumpBack() {
		return !jumpHistory.isEmpty();
	}

	public final void jumpBack(boolean smooth) {
		if (jumpHistory.isEmpty()) return;
		// remove(int) takes the index here, so the latest entry is popped and unboxed for
		// goToPage.
		goToPage(jumpHistory.remove(jumpHistory.size() - 1), smooth);
	}

	/** Set while the links of a page are being edited. */
	public boolean linkEditing;

	public final void setLinkEditing(boolean editing) {
		linkEditing = editing;
	}

	/**
	 * Messages of the manager's uiHandler, sent by PageUpdateTask once the song's page sizes are
	 * applied: 4 (a song opened afresh) carries the page, 5 also the song index within the
	 * setlist. The reader settles on that page and then shows the loaded setlist.
	 */
	public final void handleMessage(Message msg) {
		int page = msg.getData().getInt("page");
		// Message 5 carries a page within the song, so the song's first absolute page is added:
		// page 1 of a song starting at 15 gives 16.
		if (msg.what == 5 && viewState.sortedSetlist != null) {
			page += ((Setlist) viewState.sortedSetlist).getFirstPage(msg.getData().getInt("songIndex"));
		}
		onPageSelected(page);
		onSetlistLoaded(page);
	}
}
