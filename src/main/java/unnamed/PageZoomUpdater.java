/*
 * Commits a finished zoom. It clears zoomAnimation, then writes the zoom (stored times 100) and
 * the scroll position to the affected anchors and the per-page zoom states. AppSettings.zoomScope
 * picks the pages: 0 is the current page only, 1 is the song's anchors on the current page's file,
 * 3 is every anchor of every song shown, and any other value is every anchor of the current song.
 * useAltZoom selects the land* and alt* fields. With liveZoomUpdate, the visible views change and
 * a redraw follows; without it, cached page data changes and other views are dropped.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;

public final class PageZoomUpdater implements Runnable {
    public final PagedScrollView pageView;
    public final PageData pageData;
    public final float scrollX;
    public final float scrollY;
    /**
     * The zoom is saved as zoomFactor * 100, so a factor of 1.25 is stored as 125.
     */
    public final float zoomFactor;
    public final boolean useAltZoom;

    public PageZoomUpdater(PagedScrollView pageView, PageData pageData, boolean useAltZoom, float zoomFactor, float scrollX, float scrollY) {
        this.pageView = pageView;
        this.pageData = pageData;
        this.useAltZoom = useAltZoom;
        this.zoomFactor = zoomFactor;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    @Override
    public final void run() {
        PagedScrollView view = pageView;
        SparseArray selectedPageViews = view.pageViews;
        view.zoomAnimation = null;
        PageData data = pageData;
        PdfDocumentState file = data.song.getFile(data.pageIndex);
        // The current page's anchor is updated at once, with pageIndex checked against the anchor
        // list length; an equal stored value is left as it is.
        if (!AppSettings.skipSavingZoom) {
            ArrayList anchors = data.song.anchors;
            if (data.pageIndex < anchors.size()) {
                Anchor anchor = (Anchor) anchors.get(data.pageIndex);
                if (useAltZoom) {
                    if (zoomFactor * 100.0F != anchor.landZoom) {
                        anchor.landZoom = zoomFactor * 100.0F;
                    }
                } else if (zoomFactor * 100.0F != anchor.zoom) {
                    anchor.zoom = zoomFactor * 100.0F;
                }
            }
        }

        ArrayList updatedSongs = new ArrayList();
        int startPage;
        ArrayList songs;
        // Scope 3 takes the reader's songs when readerView exists, and the setlist's songs
        // otherwise. It writes each non-temporary song inside one database transaction and numbers
        // pages from 0 across all songs.
        if (AppSettings.zoomScope == 3) {
            ReaderController readerFragment = view.readerView;
            if (readerFragment != null) {
                songs = readerFragment.getSongs();
            } else {
                songs = ((Setlist) view.readerController.pageStates.setlist).songs;
            }

            view.readerController.activityHost.database.beginTransaction();
            int songCount = songs.size();
            for (int index = 0; index < songCount; index++) {
                Song song = (Song) songs.get(index);
                if (!song.temporary) {
                    view.readerController.activityHost.database.updateSong(song, true);
                }
            }

            view.readerController.activityHost.database.endTransaction(true);
            startPage = 0;
        } else {
            songs = new ArrayList();
            songs.add(data.song);
            // startPage is the first absolute page the loops touch. For scope 0 it is the current
            // page; for scope 1 it is absolutePage minus the current anchor's firstPage; otherwise
            // it is absolutePage minus pageIndex, so page 12 at pageIndex 4 starts at 8.
            if (AppSettings.zoomScope == 0) {
                startPage = data.absolutePage;
            } else if (AppSettings.zoomScope == 1) {
                startPage = data.absolutePage - data.song.getAnchor(data.pageIndex).firstPage;
            } else {
                startPage = data.absolutePage - data.pageIndex;
            }
        }

        // The reader state is reset before any page state is written.
        if (AppSettings.liveZoomUpdate) {
            view.readerController.resetState(false);
            if (AppSettings.refreshPagesOnZoom) {
                view.readerController.pagesView.refreshPages();
            }
        }

        PageSizeCache viewCache = view.readerController.pageDataStore;
        int songCount = songs.size();
        for (int songIndex = 0; songIndex < songCount; songIndex++) {
            Song song = (Song) songs.get(songIndex);
            // A set, so the anchor that both passes add in scope 0 is counted once.
            HashSet updatedAnchors = new HashSet();
            int pageNum;
            // First pass: store the scroll position for every affected page
            if (AppSettings.zoomScope != 0) {
                // pageNum moves up once per matching anchor: with startPage 8 and three matching
                // anchors, the states of pages 8, 9 and 10 are written.
                pageNum = startPage;
                ArrayList anchors = song.anchors;
                int anchorCount = anchors.size();
                for (int anchorIndex = 0; anchorIndex < anchorCount; anchorIndex++) {
                    Anchor anchor = (Anchor) anchors.get(anchorIndex);
                    if (AppSettings.zoomScope >= 2 || anchor.file == file) {
                        updatedAnchors.add(anchor);
                        PageZoomState pageReaderInfo = view.readerController.pageStates.getState(pageNum);
                        if (useAltZoom) {
                            if (!AppSettings.skipSavingZoom) {
                                anchor.landPanX = scrollX;
                                anchor.landPanY = scrollY;
                            }

                            if (pageReaderInfo != null) {
                                pageReaderInfo.altScrollX = scrollX;
                                pageReaderInfo.altScrollY = scrollY;
                            }
                        } else {
                            if (!AppSettings.skipSavingZoom) {
                                anchor.portPanX = scrollX;
                                anchor.portPanY = scrollY;
                            }

                            if (pageReaderInfo != null) {
                                pageReaderInfo.scrollX = scrollX;
                                pageReaderInfo.scrollY = scrollY;
                            }
                        }

                        ++pageNum;
                    }
                }
            } else {
                // Scope 0 touches only the current page's anchor and the state at the current
                // absolute page.
                Anchor anchor = song.getAnchor(data.pageIndex);
                PageZoomState pageReaderInfo = view.readerController.pageStates.getState(startPage);
                if (useAltZoom) {
                    if (!AppSettings.skipSavingZoom) {
                        anchor.landPanX = scrollX;
                        anchor.landPanY = scrollY;
                    }

                    if (pageReaderInfo != null) {
                        pageReaderInfo.altScrollX = scrollX;
                        pageReaderInfo.altScrollY = scrollY;
                    }
                } else {
                    if (!AppSettings.skipSavingZoom) {
                        anchor.portPanX = scrollX;
                        anchor.portPanY = scrollY;
                    }

                    if (pageReaderInfo != null) {
                        pageReaderInfo.scrollX = scrollX;
                        pageReaderInfo.scrollY = scrollY;
                    }
                }

                updatedAnchors.add(anchor);
                pageNum = startPage;
            }

            // Second pass: store the zoom for every affected page
            if (AppSettings.zoomScope != 0) {
                // Live views get the new zoom directly, limited to pages of the same file when the
                // scope is below 2; every page except the current one loses its centered flag.
                if (AppSettings.liveZoomUpdate) {
                    int viewCount = selectedPageViews.size();
                    for (int k = 0; k < viewCount; ++k) {
                        PageView pageViewView = (PageView) selectedPageViews.valueAt(k);
                        PageData itemPageData = pageViewView.getPageData();
                        if (AppSettings.zoomScope < 2) {
                            Song itemSong = itemPageData.song;
                            if (itemSong != null && itemSong.getFile(itemPageData.pageIndex) == file) {
                                pageViewView.setPageDataZoom(zoomFactor);
                            }
                        } else {
                            pageViewView.setPageDataZoom(zoomFactor);
                        }

                        if (itemPageData.absolutePage != data.absolutePage) {
                            pageViewView.setIsCentered(false);
                        }
                    }
                }

                ArrayList anchors = song.anchors;
                int anchorCount = anchors.size();
                for (int anchorIndex = 0; anchorIndex < anchorCount; anchorIndex++) {
                    Anchor anchoritem = (Anchor) anchors.get(anchorIndex);
                    // Same filter as the first pass, so startPage steps over the same pages that
                    // pageNum did and ends just past this song's last match; in scope 3, the next
                    // song's numbering continues from there.
                    if (AppSettings.zoomScope < 2 && anchoritem.file != file) {
                        continue;
                    }

                    updatedAnchors.add(anchoritem);
                    PageZoomState pageReaderInfo = view.readerController.pageStates.getState(startPage);
                    if (useAltZoom) {
                        if (!AppSettings.skipSavingZoom) {
                            anchoritem.landZoom = zoomFactor * 100.0F;
                        }

                        if (pageReaderInfo != null) {
                            pageReaderInfo.altZoom = zoomFactor * 100.0F;
                        }
                    } else {
                        if (!AppSettings.skipSavingZoom) {
                            anchoritem.zoom = zoomFactor * 100.0F;
                        }

                        if (pageReaderInfo != null) {
                            pageReaderInfo.zoom = zoomFactor * 100.0F;
                        }
                    }

                    if (!AppSettings.liveZoomUpdate) {
                        // Without live updates, the cached PageData takes the raw factor, not the
                        // value times 100.
                        PageData page = viewCache.getPage(startPage);
                        if (page != null) {
                            page.zoom = zoomFactor;
                        }
                    }

                    ++startPage;
                }
            } else {
                // Scope 0 sets only the page state's zoom; the anchor's zoom was already written
                // at the start of run.
                updatedAnchors.add(song.getAnchor(data.pageIndex));
                PageZoomState pageReaderInfo = view.readerController.pageStates.getState(pageNum);
                if (useAltZoom) {
                    if (pageReaderInfo != null) {
                        pageReaderInfo.altZoom = zoomFactor * 100.0F;
                    }
                } else if (pageReaderInfo != null) {
                    pageReaderInfo.zoom = zoomFactor * 100.0F;
                }

                if (!AppSettings.liveZoomUpdate) {
                    PageData page = viewCache.getPage(pageNum);
                    if (page != null) {
                        page.zoom = zoomFactor;
                    }
                }

                startPage = pageNum;
            }

            // updatedSongs stays parallel to songs: entry i holds the anchors touched in
            // songs.get(i).
            updatedSongs.add(updatedAnchors);
        }

        // Remove the views of every page other than the current one
        if (!AppSettings.liveZoomUpdate && AppSettings.zoomScope != 0) {
            // Walks backwards so that removing an entry does not shift the positions still to be
            // visited; each removed view is cleared and kept in recycledPageViews.
            for (int k = selectedPageViews.size() - 1; k >= 0; --k) {
                PageView pageViewView = (PageView) selectedPageViews.valueAt(k);
                if (pageViewView != null && pageViewView.getAbsolutePage() != data.absolutePage) {
                    pageViewView.clearViews();
                    view.recycledPageViews.add(pageViewView);
                    view.removeViewInLayout(pageViewView);
                    selectedPageViews.remove(selectedPageViews.keyAt(k));
                }
            }
        }

        if (AppSettings.liveZoomUpdate) {
            view.readerController.notifyRedraw();
        }

        if (!AppSettings.skipSavingZoom) {
            // Hands the songs and their touched-anchor sets to ScheduledSongUpdate through
            // postTask; nothing is queued when skipSavingZoom is set.
            view.readerController.postTask(true, new ScheduledSongUpdate(view, songs, updatedSongs, useAltZoom, 1));
        }
    }
}
