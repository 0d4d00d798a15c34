/*
 * Rebuilds page layout for a setlist, then posts the outcome to the main handler. run clears the
 * page data store's caches, and also the render factory's caches when the store's layout manager
 * is a ReaderController. It then refreshes display metrics and checks for file changes, waits
 * until the container has a width, and re-renders or resizes each single-file song. If any song's
 * size changed, the playback state is recalculated once before sending message 4 when refreshAll
 * is set, else message 5.
 */
package unnamed;

import android.os.Message;

import java.util.ArrayList;

/**
 * The kind field picks the branch: 1 comes from the PageLayoutManager constructor (kind 0, a
 * page navigator role, is in PageUpdateTaskNavigatorRole).
 */
public final class PageUpdateTask implements Runnable {
    public final int kind;
    public final Object owner;
    /**
     * Read only when refreshAll is false; it then goes into the message as songIndex.
     */
    public final int songIndex;
    /**
     * Always put into the outgoing message under the key page.
     */
    public final int page;
    public final boolean refreshAll;

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                PageLayoutManager manager = (PageLayoutManager) this.owner;
                boolean refreshAll = this.refreshAll;
                int songIndex = this.songIndex;
                int page = this.page;
                PageSizeCache sizeCache = manager.pageDataStore;
                sizeCache.pages.clear();
                if (sizeCache.layoutManager instanceof ReaderController) {
                    ImageRenderFactory factory = ImageRenderFactory.getInstance();
                    // Render caches are emptied only for a ReaderController store. cacheByKey is
                    // cleared under factory.lock, while cacheById is cleared outside it.
                    factory.cacheById.clear();
                    synchronized (factory.lock) {
                        factory.cacheByKey.clear();
                    }
                }
                sizeCache.sizes.clear();
                sizeCache.pending.clear();
                manager.updateDisplayMetrics();
                // A true result means setlist files changed, so the state is recalculated before
                // any sizes are measured.
                if (manager.checkFileChanges((Setlist) manager.viewState.setlist)) {
                    manager.viewState.recalculate();
                }
                try {
                    // Wait until the container has been laid out
                    while (manager.container.getWidth() <= 0) {
                        Thread.sleep(10L);
                    }
                } catch (InterruptedException e) {
                    // ignored
                }
                PlaybackState state = manager.viewState;
                boolean changed;
                if ((Setlist) state.setlist != null) {
                    String cacheDir = FileHelper.getCacheDirectoryPath(manager.contextRef.get(), false);
                    ArrayList songs = ((Setlist) state.setlist).songs;
                    int size = songs.size();
                    changed = false;
                    for (int index = 0; index < size; index++) {
                        Song song = (Song) songs.get(index);
                        // Songs with no file or with more than one file are skipped, so they never
                        // set changed.
                        if (song.files.size() == 1) {
                            PdfDocumentState file = (PdfDocumentState) song.files.get(0);
                            // ChordPro and text files take the else branch below and are sized
                            // from createPageRender. Other files are rendered only if
                            // isRenderable.
                            if (!file.isChordPro() && !file.isTextFile()) {
                                if (file.isRenderable()) {
                                    // A file with a stored size renders at that size with scale 1.
                                    // Otherwise the content area is used and the bounds values are
                                    // multiplied by AppSettings.renderScale; for example, offsetX
                                    // 10 with scale 2 is passed as 20.
                                    int width = file.hasSize() ? file.width : manager.getContentWidth();
                                    int height = file.hasSize() ? file.height : manager.getContentHeight();
                                    float scale;
                                    if (file.hasSize()) {
                                        scale = 1.0F;
                                    } else {
                                        scale = AppSettings.renderScale;
                                    }
                                    RenderState bounds = file.pageBounds;
                                    // Missing bounds are loaded from the database for the song and
                                    // read again. If they are still null, no render happens and
                                    // this song cannot set changed.
                                    if (bounds == null) {
                                        manager.activityHost.database.loadAbcSettings(song);
                                        bounds = file.pageBounds;
                                    }
                                    RenderResult result;
                                    if (bounds != null) {
                                        result = ImageRenderFactory.getInstance()
                                                .render(manager.getActivity(), cacheDir, file.path, file.getName(),
                                                        width, height, bounds.offsetX * scale, bounds.offsetY * scale,
                                                        bounds.spacing * scale, bounds.padding * scale,
                                                        bounds.alpha * scale, true, bounds.body, bounds.head,
                                                        bounds.mode);
                                        RenderState currentBounds = file.pageBounds;
                                        KeyInfo key = currentBounds.body;
                                        int root = key.letter;
                                        int mode = key.accidental;
                                        if (result != null) {
                                            KeyInfo detected = result.keyInfo;
                                            if (detected != null) {
                                                int detectedRoot = detected.letter;
                                                // Store the detected key and shift the transposition to match
                                                if (detectedRoot != -1 && (root != detectedRoot || mode != detected.accidental)) {
                                                    currentBounds.body = detected;
                                                    int steps = KeyInfo.semitonesBetween(root, mode, detectedRoot, detected.accidental);
                                                    file.pageBounds.mode += steps;
                                                    manager.activityHost.database.updateAbcSettings(file);
                                                }
                                            }
                                        }
                                    } else {
                                        result = null;
                                    }
                                    // resizePage runs only for a non-null result, and changed
                                    // stays true once any song sets it.
                                    if (result != null && manager.resizePage(song, result)) {
                                        changed = true;
                                    }
                                }
                            } else if (manager.resizePageFromRender(song, manager.createPageRender(index, song, file))) {
                                changed = true;
                            }
                        }
                    }
                } else {
                    changed = false;
                }
                // Recalculation happens once after the loop, not once per song.
                if (changed) {
                    state.recalculate();
                }
                // Message 4 carries only page; message 5 also carries songIndex.
                Message message = ((MainHandler) manager.handler.value).obtainMessage(refreshAll ? 4 : 5);
                if (!refreshAll) {
                    message.getData().putInt("songIndex", songIndex);
                }
                message.getData().putInt("page", page);
                ((MainHandler) manager.handler.value).sendMessage(message);
                return;
            }
        }
    }

    public PageUpdateTask(PageLayoutManager owner, boolean refreshAll, int songIndex, int page) {
        this.kind = 1;
        this.owner = owner;
        this.refreshAll = refreshAll;
        this.songIndex = songIndex;
        this.page = page;
    }
}
