/*
 * Extends PageLayoutManager with the reader's navigation, display-mode switching and panel wiring.
 * Page turns go through scrollForward, scrollBackward and goToPage. In follower mode these either
 * forward the request to the leading device or send the new page, 1-based, after a local turn.
 * applyDisplayMode tears down the current page view before it builds another, and swapView and
 * restoreFromPending stash and restore one view. initComponents must run before any mode switch,
 * because applyDisplayMode reads the overlay it builds. pauseAll and refreshAll bracket the
 * lifecycle of playback, auto-scroll and the debounced refreshTask.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import com.quabevel.mobilesheetspro.ui.audio.PlayerPanel;
import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;
import com.quabevel.ui.TitleTextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.regex.Matcher;

/**
 * Reader for setlists and songs that layers popups, side panels, audio, metronome, auto-scroll and
 * leader/follower device sync on PageLayoutManager. Most navigation entry points first close an open note
 * popup and treat that as the whole action.
 */
public final class ReaderController extends PageLayoutManager {
    /**
     * The note popup now shown, or null. dismissPopup closes and clears it, and showSongNote
     * replaces it with a new one.
     */
    public NotePopup popupWindow;

    /**
     * Read by onSetlistLoaded, which uses it in the restoreZoom test, clears it and runs
     * ReaderTask kind 4 after the next layout.
     */
    public boolean pendingScroll;
    /**
     * The view that swapView stashed. restoreFromPending puts it back and sets this to null.
     */
    public PagedSheetView pendingView;
    public View mainView;
    /**
     * Display mode of pendingView. It is restored into viewMode and then reset to -1.
     */
    public int pendingIndex;
    /**
     * Clock time of the last unlocked loadSong or showUnnamedSong call.
     */
    public long lastLoadTime;
    /**
     * Set when a load is deferred because the editor is locked. onSetlistLoaded then simulates a
     * tap on the current page and clears the flag.
     */
    public boolean pendingResume;
    public long lastRenderTime;
    /**
     * When set, getCurrentSongList returns the shown setlist's songs at once and never asks the
     * host activity.
     */
    public Setlist overrideSetlist;
    /**
     * Turn mode for the two-page view (mode 1). loadDisplaySettings reads it from display_settings
     * as TwoPageTurnMode, setTwoPageTurnMode stores it, and applyDisplayMode applies it after
     * attaching a TurnPageView.
     */
    public int twoPageTurnMode;

    /**
     * Annotation editor. isLocked reports its enabled flag, and most navigation methods hand a
     * press to it while it is enabled and not waiting on a turn. It is created last in
     * initComponents.
     */
    public AnnotationEditor quickController;
    public ReaderToolbar overlay = null;
    public ScrollBarOverlay scrollIndicator;
    public SetlistPanel setlistPanel = null;
    public MetronomeOverlay playerPanel = null;
    public LinkController linksPanel = null;
    public LinkController buttonsPanel = null;
    public BookmarksPanel bookmarksPanel = null;
    public NavigationState navigationState = null;
    public PageSeekController pageSeekPanel = null;
    public PlayerPanel audioManager = null;
    public AutoScroll autoScroll = null;

    /**
     * When set, the next onSetlistLoaded starts audio, after 100 ms through ReaderTask kind 3 or
     * at once without a handler, and then clears it.
     */
    public boolean needsInitialLayout = false;
    /**
     * clearDisplay hides the toolbar only while this is true, and sets it back to true afterwards.
     */
    public boolean freshState = true;
    /**
     * Two-press state for page mode 2 with leader and follower turning. The forward and backward
     * paths flip it between the arming press and the press that acts. goToPage sets it before a
     * leader moves. It starts true.
     */
    public boolean pageTurnPending = true;
    public int pendingRowCount = 0;
    public int pendingSlot = 0;

    /**
     * Display mode for each orientation when this device is not following. setDisplayModes,
     * loadDisplaySettings and applySongDisplayMode write these, and leaving follower mode restores
     * the one for the current orientation.
     */
    public int savedPortraitMode = 0;
    public int savedLandscapeMode = 0;
    /**
     * Default modes per orientation read from display_settings. They are used whenever a song has
     * no display settings of its own, or its settings say to use the default adapter.
     */
    public int portraitAdapterType = 0;
    public int landscapeAdapterType = 0;

    /**
     * True while the two-device turn view is in use. Many navigation paths branch on it, and
     * loadSong, showUnnamedSong and onSetlistLoaded clear it when the sync link or turn view is
     * missing.
     */
    public boolean isFollowerMode = false;
    /**
     * Stored by setFollowerMode and applied to the PageTurnView whenever mode 9 is built.
     */
    public boolean separateSongsMode = false;
    public int pageTurnModeSetting = 0;

    /**
     * Kept as a single instance so it can be removed and posted again. onPageChanged debounces it,
     * and clearCaches, pauseAll and setOverlayVisible remove it.
     */
    public final ReaderTask refreshTask = new ReaderTask(this, 5);

    /**
     * Turns on the inherited keepZoom and pagerSyncEnabled flags. The panels are built later, by
     * initComponents.
     */
    public ReaderController(SheetsApplication activityHost) {
        super(activityHost, activityHost.activity);

        keepZoom = true;
        pagerSyncEnabled = true;
    }

    /**
     * Resumes what pauseAll stopped: audio unless it is disabled, the auto-scroll thread, and the
     * editor's hide timers while locked. While measuring, it also applies fullscreen, captures the
     * pointer and posts ReaderTask kind 0. The base refresh runs last.
     */
    @Override
    public final void refreshAll() {
        BasePanel audio = audioManager;
        if (audio != null && !AudioPlaybackSettings.audioDisabled) {
            audio.resumePlayback();
        }
        AutoScroll scroller = autoScroll;
        // Restarts the auto-scroll thread only if it was cleared by pauseAll.
        if (scroller != null && scroller.thread == null) {
            // pauseAll cleared the worker's running flag. QueueWorker.run sets it to true again as
            // soon as the new thread starts.
            Thread tWorker = scroller.thread = new Thread(scroller.worker);
            tWorker.start();
        }
        if (isLocked()) {
            AnnotationEditor controller = quickController;
            if (Settings.autoSaveChanges) {
                controller.scheduleAutoHide();
            }
            if (Settings.autoExitWithoutInput) {
                controller.scheduleDelayedHide();
            }
        }
        if (measuring) {
            SheetsApplication host = activityHost;
            if (host != null) {
                ReaderToolbar.applyFullscreen(host.activity);
            }
            // Pointer capture needs API 26. pointerReleased tracks the current state so capture is
            // requested only once.
            if (AppSettings.hideCursorInPerf && AppSettings.performanceMode && SdkVersion.isAtLeast(26)
                    && Settings2.pointerReleased) {
                Settings2.pointerReleased = false;
                container.requestPointerCapture();
            }
            // handler.value may be null, in which case the delayed ReaderTask is never posted.
            Handler h = ((MainHandler) handler.value);
            if (h != null) {
                // Posts the delayed refresh task one second later.
                h.postDelayed(new ReaderTask(this, 0), 1000L);
            }
        }
        super.refreshAll();
    }

    @Override
    public final void clearCaches() {
        Handler h = ((MainHandler) handler.value);
        if (h != null) {
            h.removeCallbacks(refreshTask);
        }
        saveResumePosition();
        super.clearCaches();
    }

    @Override
    public final boolean onEndOfSetlist() {
        if (dismissPopup()) {
            return false;
        }
        if (isFollowerMode) {
            AudioController deviceSync = activityHost.audioPlayer;
            // A follower device that does not lead never steps songs itself.
            if (!deviceSync.active) return false;
        }
        Setlist list = (Setlist) viewState.setlist;
        // Only temporary setlists (negative id) step to the next song at the end. Saved setlists
        // return false here.
        if (list == null || list.id >= 0) return false;
        if (!(contextRef.get() instanceof HostActivity2)) return false;
        HostActivity2 component = (HostActivity2) contextRef.get();
        Song currentSong = viewState.currentSong;
        Song next = component.songController.nextSongIn(currentSong, true);
        if (next == null) return false;
        // A running turn animation is cancelled before the song change is posted.
        if (pagesView.isAnimatingTurn()) {
            pagesView.cancelAnimations();
        }
        // The song change is posted to the view, so it runs after the current input event
        // finishes.
        pagesView.post(new SongStepTask(this, component, next, 0));
        return true;
    }

    @Override
    public final boolean seekForwardToContent() {
        if (dismissPopup()) return false;
        return super.seekForwardToContent();
    }

    @Override
    public final boolean onStartOfSetlist() {
        if (dismissPopup()) return false;
        if (isFollowerMode) {
            AudioController deviceSync = activityHost.audioPlayer;
            if (!deviceSync.active) return false;
        }
        Setlist list = (Setlist) viewState.setlist;
        if (list == null || list.id >= 0) return false;
        if (!(contextRef.get() instanceof HostActivity2)) return false;
        HostActivity2 component = (HostActivity2) contextRef.get();
        Song currentSong = viewState.currentSong;
        SongActivityController host = component.songController;
        Song prev = null;
        // Finds the previous playlist song, wrapping from the first to the last. Single-entry
        // playlists are skipped. Without a stored position, the current song is looked up; a wrap
        // that lands back on the current song gives no previous song.
        if (host.playlistSongs != null && host.playlistSongs.size() != 1) {
            int position = host.playlistPosition;
            if (position < 0) {
                // With no stored position, the stored position is left as it is. For example, a
                // current song at index 2 gives index 1, and at index 0 it wraps to the last
                // index.
                int idx = host.playlistSongs.indexOf(currentSong);
                if (idx >= 0) {
                    idx = idx - 1;
                    if (idx < 0) {
                        idx = host.playlistSongs.size() - 1;
                    }
                    Song candidate = (Song) host.playlistSongs.get(idx);
                    prev = (candidate != currentSong) ? candidate : null;
                }
            } else {
                // For example, with 4 songs and position 0, idx wraps to 3, the stored position
                // becomes 3 and song 3 is returned.
                int idx = position - 1;
                if (idx < 0) {
                    idx = host.playlistSongs.size() - 1;
                }
                // The stored position is moved back before the result is known. With one song in
                // the list it stays the same index and prev is null.
                host.playlistPosition = idx;
                prev = (idx != position) ? (Song) host.playlistSongs.get(idx) : null;
            }
        }
        if (prev == null) return false;
        if (pagesView.isAnimatingTurn()) {
            pagesView.cancelAnimations();
        }
        pagesView.post(new SongStepTask(this, component, prev, 1));
        return true;
    }

    @Override
    public final boolean scrollForward(boolean fromKeyboard) {
        if (dismissPopup()) return false;
        pagesView.stopScrollers();
        if (isLocked()) {
            AnnotationEditor ctrl = quickController;
            // While the editor is enabled and not waiting on a turn, the press goes to the
            // editor's own page navigation and no page turn happens here.
            if (!ctrl.pageTurnPending) {
                ctrl.nextPage(fromKeyboard);
                return false;
            }
        }
        // A follower that is not the leader never turns locally; it asks the leader to turn. A
        // request made on the main thread is posted to the sync reader, presumably to keep
        // Bluetooth I/O off the UI thread, and any other thread calls the session directly.
        if (isFollowerMode) {
            AudioController deviceSync = activityHost.audioPlayer;
            boolean leader = deviceSync.active;
            if (!leader) {
                BaseSyncConnection session = deviceSync.connection;
                // A forwarded request needs sync to be enabled and connected, page sync to be on
                // and a session to exist. Otherwise the press is dropped and false is returned.
                if (deviceSync.enabled && !leader && deviceSync.connected && deviceSync.syncPages && session != null) {
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        deviceSync.reader.postTask(true, new PlayRunnable(session, 1));
                        return false;
                    }
                    session.nextPage();
                    return false;
                }
                return false;
            }
        }
        // The page before the turn is kept, so the distance that scrollToNextPageStart moved can
        // be measured afterwards.
        PlaybackState state = viewState;
        int currentPage = state.currentPage;
        int totalPages = state.getPageCount();

        boolean leaderFollowerPageTurn = false;
        PagedSheetView paged = pagesView;
        // Leader/follower two-device page turning applies only when the view is a PageTurnView. In
        // pageTurnMode 2 a forward turn takes two presses: the first only tells the follower to
        // show the next page and sets pageTurnPending, and the second clears the flag and turns
        // locally.
        if (isFollowerMode && paged instanceof PageTurnView) {
            leaderFollowerPageTurn = true;
        }
        if (leaderFollowerPageTurn && activityHost.isAudioPlaying()) {
            AudioController deviceSync = activityHost.audioPlayer;
            if (deviceSync.pageMode == 2) {
                boolean pending = pageTurnPending;
                PageTurnView turnView;
                PlaybackState turnState;
                // The pending branch needs two spare pages (currentPage < totalPages - 2) because
                // the follower already shows one page ahead. With separate songs, no send is made
                // on a song's last page, so pages from the next song are not shown.
                if ((!pending && currentPage < totalPages - 1 || currentPage < totalPages - 2)
                        && (turnView = (PageTurnView) pagesView).leader
                        && (!turnView.separateSongs
                        || (turnState = turnView.sheetController.viewState).pageInSong
                        != turnState.currentSong.pageCount - 1)) {
                    // For example, with totalPages 10 and currentPage 7, a first press passes (7 <
                    // 9) and sends 8. With a press pending, 7 < 8 also passes and the turn happens
                    // locally. At currentPage 8 with a press pending, both tests fail and
                    // bounceAtEnd runs instead.
                    if (!pending) {
                        pageTurnPending = true;
                        deviceSync.sendPlayState(currentPage + 1, true);
                        return true;
                    }
                    pageTurnPending = false;
                } else if (pending && currentPage == totalPages - 2) {
                    pagesView.bounceAtEnd();
                    return false;
                }
            }
        }

        // The song index is recorded before the turn so that a turn that crosses into another song
        // can be sent as a seek rather than a page step.
        int audioSongIndex = -1;
        SheetsApplication audioHost = activityHost;
        if (pagerSyncEnabled && audioHost != null && audioHost.isAudioPlaying()) {
            audioSongIndex = state.songIndex;
        }
        // scrollToNextPageStart reports whether the view moved. When it did, state already holds
        // the new page, which is read as newPage.
        if (pagesView.scrollToNextPageStart(fromKeyboard)) {
            SheetsApplication host = activityHost;
            if (host != null) {
                int newPage = state.currentPage;
                boolean syncAllowed = pagerSyncEnabled && host.isAudioPlaying();
                if (syncAllowed) {
                    if (isFollowerMode) {
                        // In mode 2, a jump of more than one page is sent on only when it crossed
                        // into a new song's first page, that is when the page before the current
                        // one belongs to an earlier song. Otherwise nothing is sent.
                        if (activityHost.audioPlayer.pageMode == 2 && newPage - currentPage != 1) {
                            if (!leaderFollowerPageTurn || !((PageTurnView) pagesView).getSeparateSongs()) {
                                return true;
                            }
                            PlaybackState ps = ((PageTurnView) pagesView).sheetController.viewState;
                            int aheadPage = ps.currentPage;
                            int localPage = ps.pageInSong;
                            int songIndex = ps.songIndex;
                            // For example, a jump that lands on page 0 of song 2, whose previous
                            // page belongs to song 1, is sent. A jump that lands mid-song returns
                            // without sending anything.
                            if (localPage != 0 || songIndex <= 0 || aheadPage <= 0
                                    || ps.getSongIndex(aheadPage - 1) == songIndex) {
                                return true;
                            }
                        }
                        // Pages go out 1-based, which is why the value is newPage + 1.
                        activityHost.audioPlayer.sendPlayState(newPage + 1, true);
                        // In mode 2, after a local turn the sent page is armed as pending, so the
                        // next press passes the pending test above and turns.
                        int mode = activityHost.audioPlayer.pageMode;
                        if (mode == 2) {
                            pageTurnPending = true;
                            return true;
                        }
                    } else {
                        // A turn that crossed into another song is sent as a song index and page
                        // within the song. This needs song sync on and mirror mode off.
                        if (audioSongIndex >= 0) {
                            int current = state.songIndex;
                            if (audioSongIndex != current) {
                                AudioController deviceSync = activityHost.audioPlayer;
                                if (deviceSync.syncSongs && !deviceSync.mirrorMode) {
                                    deviceSync.sendPositionUpdate(current, state.pageInSong);
                                    return true;
                                }
                            }
                        }
                        // The internal next-page hook runs only for single-step turns or when sync
                        // is suppressed, and is skipped once if input was paused. The pause flag
                        // is cleared either way.
                        if (Math.abs(newPage - currentPage) <= 1 || activityHost.audioPlayer.mirrorMode) {
                            PagedSheetView view = pagesView;
                            boolean suppressInput = view.inputPaused;
                            view.inputPaused = false;
                            if (!suppressInput) {
                                syncPageForward();
                            }
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final void goToPageInSongNotes() {
        if (!Settings2.showPageInfo) return;
        ReaderToolbar overlay = this.overlay;
        PlaybackState state = viewState;
        if (overlay != null) {
            overlay.updatePageNumber(state.pageInSong, state.currentSong);
        }
        PageSeekController seek = pageSeekPanel;
        if (seek != null && (Setlist) state.setlist != null) {
            seek.setPosition(state.songIndex, state.pageInSong, state.currentSong);
        }
    }

    @Override
    public final boolean goToNextPage(boolean fromKeyboard) {
        if (!dismissPopup() && super.goToNextPage(fromKeyboard)) {
            Song currentSong = viewState.currentSong;
            autoScroll.onSongChanged(currentSong);
            return true;
        }
        return false;
    }

    @Override
    public final boolean goToPage(int page, boolean forceLoad) {
        if (dismissPopup()) return false;
        if (!isFollowerMode) {
            return super.goToPage(page, forceLoad);
        }
        AudioController deviceSync = activityHost.audioPlayer;
        boolean leader = deviceSync.active;
        if (!leader) {
            BaseSyncConnection session = deviceSync.connection;
            if (deviceSync.enabled && !leader && deviceSync.connected && deviceSync.syncPages && session != null) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    deviceSync.reader.postTask(true, new PlayStateRunnable(page, 1, session, forceLoad));
                    return false;
                }
                session.sendModeFlagged(page, forceLoad);
            }
            return false;
        }
        // When this device leads, a single or double step moves with an animated turn and anything
        // else jumps. Double-page turn modes 1 and 2 advance by 2 per turn, so a delta of 2 counts
        // as one turn.
        pageTurnPending = true;
        PlaybackState state = viewState;
        int delta = page - state.currentPage;
        boolean handled = false;
        boolean doublePage = pagesView.getPageTurnMode() == 1
                || pagesView.getPageTurnMode() == 2;
        // For example, in a double-page turn mode, going from page 4 to 6 animates forward, while
        // going from 4 to 5 jumps with setPageIndex. In single-page mode, going from 4 to 5
        // animates.
        if ((delta == 2 && doublePage) || (delta == 1 && !doublePage)) {
            handled = pagesView.scrollToNextPageStart(false);
        } else if ((delta == -2 && doublePage) || (delta == -1 && !doublePage)) {
            handled = pagesView.scrollToPreviousPageEnd(false);
        } else {
            handled = pagesView.setPageIndex(page);
        }
        if (handled && pagerSyncEnabled && activityHost.isAudioPlaying()) {
            // Only turns that succeed are sent to the follower, as 1-based page numbers.
            activityHost.audioPlayer.sendPlayState(state.currentPage + 1, true);
        }
        return handled;
    }

    @Override
    public final boolean isContinuousMode() {
        PlaybackState state = viewState;
        Setlist list = (Setlist) state.setlist;
        if (list == null) return false;
        Song song = state.currentSong;
        int pageInSong = state.pageInSong;
        if (song == null || isLocked()) return false;
        // adapterMode 1 and 2 decide whether content continues past the current page into the next
        // song or page. Any other mode is never continuous.
        int adapterMode = Settings2.adapterMode;
        if (adapterMode == 1) {
            boolean sameSong = list.id < 0
                    && list.songs.size() == 1
                    && AppSettings.twoPageAllowed;
            if (sameSong) {
                int pageCount = song.pageCount;
                // With a single-song temporary setlist, the reader is continuous only on the last
                // page, or on the second-to-last page when a two-page spread (page-focused, turn
                // mode 1 or offset mode) already shows the last one.
                if (pageInSong + 1 < pageCount
                        && (pageInSong + 2 < pageCount || !isTwoPageMode()
                        || pagesView.getPageTurnMode() != 1 && !isDualOffsetMode())) {
                    return false;
                }
            } else if ((pageInSong + 1 < song.pageCount || state.songIndex + 1 >= list.songs.size())
                    && (pageInSong + 2 < song.pageCount || !isTwoPageMode()
                    || pagesView.getPageTurnMode() != 1 && !isDualOffsetMode()
                    || state.songIndex + 1 >= list.songs.size())) {
                return false;
            }
        } else if (adapterMode != 2
                || (list.id < 0 || state.songIndex + 1 >= list.songs.size())
                && (list.id >= 0 || list.songs.size() != 1 || !AppSettings.twoPageAllowed)) {
            return false;
        }
        return true;
    }

    @Override
    public final boolean goToPreviousContent() {
        if (dismissPopup()) return false;
        return super.goToPreviousContent();
    }

    @Override
    public final boolean scrollBackward(boolean fromKeyboard) {
        if (dismissPopup()) return false;
        pagesView.stopScrollers();
        if (isLocked()) {
            AnnotationEditor ctrl = quickController;
            if (!ctrl.pageTurnPending) {
                ctrl.previousPage(fromKeyboard);
                return false;
            }
        }
        boolean follower = isFollowerMode;
        if (follower) {
            AudioController deviceSync = activityHost.audioPlayer;
            boolean leader = deviceSync.active;
            if (!leader) {
                BaseSyncConnection session = deviceSync.connection;
                // Same requirements as the forward path: enabled, connected, page sync on and a
                // session. A request from the main thread is posted to the sync reader.
                if (deviceSync.enabled && !leader && deviceSync.connected && deviceSync.syncPages && session != null) {
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        deviceSync.reader.postTask(true, new PlayRunnable(session, 2));
                        return false;
                    }
                    session.previousPage();
                    return false;
                }
                return false;
            }
        }
        PlaybackState state = viewState;
        int currentPage = state.currentPage;

        // continueFlow false marks the first of the two presses in mode 2 for backward turns: it
        // arms pageTurnPending without sending. The second press sends currentPage - 1, which is
        // the 1-based index of the page before.
        boolean continueFlow = true;
        if (follower && pagesView instanceof PageTurnView && activityHost.isAudioPlaying()) {
            AudioController deviceSync = activityHost.audioPlayer;
            // The two-press flow is used only past page 1, and with separate songs only inside a
            // song and not on its first or last page.
            if (deviceSync.pageMode == 2 && state.currentPage > 1) {
                PageTurnView turnView = (PageTurnView) pagesView;
                PlaybackState ps = turnView.sheetController.viewState;
                int localPage = ps.pageInSong;
                if (turnView.leader) {
                    if (!turnView.separateSongs
                            || (localPage > 0 && localPage != ps.currentSong.pageCount - 1)) {
                        if (pageTurnPending) {
                            pageTurnPending = false;
                            deviceSync.sendPlayState(currentPage - 1, true);
                            return true;
                        } else {
                            pageTurnPending = true;
                            continueFlow = false;
                        }
                    }
                }
            }
        }

        int audioSongIndex = -1;
        SheetsApplication host = activityHost;
        if (pagerSyncEnabled && host != null && host.isAudioPlaying()) {
            audioSongIndex = state.songIndex;
        }
        int prePage = state.currentPage;

        if (pagesView.scrollToPreviousPageEnd(fromKeyboard)) {
            SheetsApplication h = activityHost;
            if (h != null) {
                if (isFollowerMode) {
                    AudioController deviceSync = h.audioPlayer;
                    // After a backward turn, the follower is sent the 1-based page unless this was
                    // the arming press, which moved more than one page within a song.
                    if (deviceSync.pageMode != 2 || currentPage - state.currentPage == 1 || continueFlow
                            || state.pageInSong == state.currentSong.pageCount - 1) {
                        deviceSync.sendPlayState(state.currentPage + 1, true);
                        int mode = activityHost.audioPlayer.pageMode;
                        if (mode == 2) {
                            pageTurnPending = true;
                            return true;
                        }
                    }
                } else {
                    boolean syncAllowed = pagerSyncEnabled && h.isAudioPlaying();
                    if (syncAllowed) {
                        if (audioSongIndex >= 0) {
                            int current = state.songIndex;
                            if (audioSongIndex != current) {
                                AudioController deviceSync = activityHost.audioPlayer;
                                if (deviceSync.syncSongs && !deviceSync.mirrorMode) {
                                    deviceSync.sendPositionUpdate(current, state.pageInSong);
                                    return true;
                                }
                            }
                        }
                        if (Math.abs(state.currentPage - prePage) <= 1 || activityHost.audioPlayer.mirrorMode) {
                            PagedSheetView view = pagesView;
                            boolean suppressInput = view.inputPaused;
                            view.inputPaused = false;
                            if (!suppressInput) {
                                syncPageBackward();
                            }
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Landscape is handled before portrait. Each mode is stored and applied only when its value
     * changes, so repeating a call with the same modes does nothing. For example, a value of 7 is
     * treated as 0.
     */
    public final void setDisplayModes(int portrait, int landscape) {
        // Modes outside 0 to 3 fall back to 0. Mode 9 is reserved for follower mode and cannot be
        // set here.
        if (portrait < 0 || portrait > 3) {
            portrait = 0;
        }
        if (landscape < 0 || landscape > 3) {
            landscape = 0;
        }
        if (savedLandscapeMode != landscape) {
            savedLandscapeMode = landscape;
            // The new mode is stored either way but is applied only to the orientation now shown,
            // and never while in follower mode, which keeps mode 9.
            if (dualPageMode && !isFollowerMode) {
                applyDisplayMode(landscape, null);
            }
        }
        if (savedPortraitMode != portrait) {
            savedPortraitMode = portrait;
            if (!dualPageMode && !isFollowerMode) {
                applyDisplayMode(portrait, null);
            }
        }
    }

    @Override
    public final boolean goToPreviousPage(boolean fromKeyboard) {
        if (dismissPopup()) return false;
        if (!super.goToPreviousPage(fromKeyboard)) return false;
        Song currentSong = viewState.currentSong;
        autoScroll.onSongChanged(currentSong);
        return true;
    }

    /**
     * Replaces the page view with the one for modeId and refreshes the overlay buttons. Does
     * nothing when the mode is unchanged or the context is gone. Mode 0 is single page, 1 two
     * page, 2 half page, 3 vertical continuous and 9 follower turn view.
     */
    public final void applyDisplayMode(int modeId, SharedPreferences savedPrefs) {
        Context host = (Context) contextRef.get();
        // Checked before anything is torn down, so an unchanged mode keeps the current view, its
        // caches and its scroll state.
        if (modeId == viewMode || host == null) return;

        if (pagesView != null) {
            // Rendering and caches are stopped before the old view is detached, so no pending
            // render targets a removed view.
            renderScheduler.cancelAll();
            pagesView.recycle();
            cacheTaskQueue.clearTasks();
            pageDataStore.clear();
            // Switching to or from vertical mode may drop all cached page data, since its pages
            // differ from paged modes.
            if (Settings2.clearOnSwitch && (viewMode == 3 || modeId == 3)) {
                pageDataStore.pages.clear();
            }
            container.removeView(pagesView);
            pagesView.setAdapter(null);
        }
        viewMode = modeId;
        // A fresh zoom group is built for each new view and handed to attachPageView together with
        // it.
        ZoomGroup config = new ZoomGroup(host, this);

        // Create new view based on mode
        switch (modeId) {
            case 0: {
                PagedScrollView view = new PagedScrollView(host);
                attachPageView(view, config, true);
                break;
            }
            case 1: {
                TurnPageView view = new TurnPageView(host);
                // Initial turn state for the two-page view: no pending animation page, new touch
                // points and no last touched page.
                view.pageTurnMode = 0;
                view.pendingAnimPage = -1;
                view.centerPosition = new Point();
                view.neighborPosition = new Point();
                view.lastTouchedPage = null;
                view.turnStyle = 2;
                view.turnAnimation = 2;
                attachPageView(view, config, true);
                // The turn mode is applied only after attach, as the view's setter may need its
                // config.
                view.setPageTurnMode(twoPageTurnMode, true);
                break;
            }
            case 2: {
                FixedPagedView view = new FixedPagedView(host);
                attachPageView(view, config, true);
                break;
            }
            case 3: {
                VerticalScrollPageView view = new VerticalScrollPageView(host);
                attachPageView(view, config, true);
                break;
            }
            case 9: {
                PageTurnView view = new PageTurnView(host);
                view.pageTurnMode = 1;
                view.leader = false;
                view.renderPage = true;
                view.pendingPage = -1;
                view.separateSongs = false;
                view.spreadStyle = 1;
                attachPageView(view, config, true);
                // The follower view takes the leader role from the current sync state, and the
                // song separation and turn mode from the values setFollowerMode stored. As with
                // mode 1, these are applied after attach.
                boolean leader = activityHost.audioPlayer.active;
                boolean separate = separateSongsMode;
                int pageTurnSetting = pageTurnModeSetting;
                view.setIsLeader(leader);
                view.setSeparateSongs(separate);
                view.setPageTurnMode(pageTurnSetting);
                break;
            }
        }

        // The overlay must already exist; initComponents creates it, and calling this earlier
        // throws.
        ReaderToolbar ov = overlay;
        ReaderController cov = ov.controller;
        int currentMode = cov.viewMode;
        ov.updateTurnIcon();
        ov.panButton.setToggled(cov.pagesView.isPanMode());

        View dualControl = ov.halfPageButton;
        int dualVisibility = cov.isDualOffsetMode() ? View.VISIBLE : View.GONE;
        dualControl.setVisibility(dualVisibility);

        View pageTurnControl = ov.pageTurnButton;
        int pageTurnVisibility = cov.isTwoPageMode() ? View.VISIBLE : View.GONE;
        pageTurnControl.setVisibility(pageTurnVisibility);

        Resources res = cov.getActivity().getResources();
        // The display button icon follows the mode just applied. Modes 1 and 9 share the two-page
        // icon, and res is used afterwards for the turn icon.
        if (currentMode == 0) {
            ov.displayButton.setImageDrawable(ov.defaultIcon);
        } else if (currentMode == 1 || currentMode == 9) {
            ov.displayButton.setImageDrawable(ov.spareIcon2);
        } else if (currentMode == 2) {
            ov.displayButton.setImageDrawable(ov.spareIcon1);
        } else if (currentMode == 3) {
            ov.displayButton.setImageDrawable(ov.spareIcon3);
        }
        ov.updateModeButtons();
        ov.updatePageTurnIcon(res);
        ov.updateLayout();
    }

    /**
     * Closes an open note popup. Returns true when one was open, so callers treat the gesture as
     * consumed.
     */
    public final boolean dismissPopup() {
        if (popupWindow != null) {
            // The reference is dropped after the dismiss, so a second call returns false.
            popupWindow.dialog.dismiss();
            popupWindow = null;
            return true;
        }
        return false;
    }

    /**
     * Puts back the view that swapView stashed, together with its display mode. The page seek
     * offset is reset to -1 to show nothing is swapped in.
     */
    public final void restoreFromPending() {
        pageSeekPanelOffset = -1;
        PagedSheetView pending = pendingView;
        // Without a stashed view, only the offset reset above happens.
        if (pending != null) {
            if (pagesView != null) {
                renderScheduler.cancelAll();
                pagesView.recycle();
                cacheTaskQueue.clearTasks();
                pageDataStore.clear();
                container.removeView(pagesView);
            }
            viewMode = pendingIndex;
            PagedSheetView restored = pagesView = pendingView;
            // Index 0 places the restored view beneath the overlays in the container.
            container.addView(restored, 0);

            Setlist list = (Setlist) viewState.setlist;
            if (list != null) {
                // swapView's teardown cancelled rendering, so rendering resumes here, but only
                // when a setlist is shown.
                renderScheduler.resumeAll();
                if (!keepScrollPosition) {
                    // When the scroll position is not kept, ReaderTask kind 2 runs after the
                    // restored view's next layout.
                    ViewUtils.runAfterLayout(0, pagesView, new ReaderTask(this, 2));
                }
            }
            pendingView = null;
            pendingIndex = -1;
        }
    }

    @Override
    public final void goToFirstPage() {
        if (dismissPopup()) return;
        if (viewState.currentSong == null) return;
        activityHost.app.stopPlayback();
        super.goToFirstPage();
    }

    /**
     * Saves the position of a saved setlist and of the current song to the database, and the song
     * index and page to preferences. Failures are ignored, so a save error never breaks pausing or
     * clearing.
     */
    public final void saveResumePosition() {
        PlaybackState state = viewState;
        // The setlist position written to the database comes from sortedSetlist. The preference
        // keys below take the song index and page from the same state.
        Setlist setlist = (Setlist) state.sortedSetlist;
        if (setlist != null) {
            try {
                // Only saved setlists (id 0 or more) are written to the database. A temporary
                // setlist's resume data is the song list loadSong stored in preferences.
                if (setlist.id >= 0) {
                    activityHost.database.saveSetlistPosition(setlist, state.songIndex, state.pageInSong);
                }
            } catch (Exception ex) {
            }
        }
        try {
            Song song = state.currentSong;
            if (song != null) {
                activityHost.database.saveLastPage(song.lastPage, song);
            }
            HostActivity activity = getActivity();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = prefs.edit();
            // These are the same keys that loadSong writes for a temporary setlist and that
            // showUnnamedSong writes for resume_page.
            editor.putInt("resume_song_index", state.songIndex);
            editor.putInt("resume_page", state.pageInSong);
            editor.apply();
        } catch (Exception ex) {
        }
    }

    @Override
    public final void attachToView(View view, boolean focusable) {
        super.attachToView(view, true);
        mainView = view;
        if (!BooxFlags.booxEnabled) {
            FocusChangeListener listener = new FocusChangeListener(this, 3);
            view.setOnFocusChangeListener(listener);
        }
    }

    /**
     * Moves the way the leader branch of goToPage does, but sends nothing to the other device.
     * Afterwards a turn view renders only while leading or when the page lies inside the setlist.
     * For example, page 12 of a 10-page setlist on a follower that is not leading turns rendering
     * off.
     */
    public final void seekToPageWithTurn(int page) {
        PlaybackState state = viewState;
        int delta = page - state.currentPage;
        boolean doublePage = pagesView.getPageTurnMode() == 1
                || pagesView.getPageTurnMode() == 2;
        if ((delta == 2 && doublePage) || (delta == 1 && !doublePage)) {
            pagesView.scrollToNextPageStart(false);
        } else if ((delta == -2 && doublePage) || (delta == -1 && !doublePage)) {
            pagesView.scrollToPreviousPageEnd(false);
        } else {
            pagesView.setPageIndex(page);
        }
        if (pagesView instanceof PageTurnView) {
            boolean render = false;
            if (activityHost.audioPlayer.active
                    || page < ((Setlist) state.setlist).pageCount) {
                render = true;
            }
            ((PageTurnView) pagesView).setRenderPage(render);
        }
    }

    @Override
    public final void setSong(Setlist setlist) {
        if (setlist != null && setlist.songNotes == null) {
            if (setlist.id >= 0) {
                activityHost.database.loadSetlistSongNotes(setlist);
            }
            final HostActivity2 host = (HostActivity2) contextRef.get();
            if (host != null) {
                SortableSongList live = host.songController.currentSearchGroup;
                if (live instanceof Setlist && setlist != live) {
                    Setlist liveSetlist = (Setlist) live;
                    if (liveSetlist.songNotes == null) {
                        activityHost.database.loadSetlistSongNotes(liveSetlist);
                    }
                }
            }
        }
        super.setSong(setlist);
        NavigationState navState = this.navigationState;
        Setlist listShown = (Setlist) this.viewState.setlist;
        navState.active = false;
        navState.index = 0;
        if (listShown != null) {
            ArrayList songs = listShown.songs;
            if (songs != null && songs.size() > 0) {
                Song first = (Song) listShown.songs.get(0);
                int duration = first.duration;
                // A first song with duration 0 leaves navigation inactive. Any other duration
                // activates it and is passed to setIndex.
                boolean enabled = false;
                if (duration != 0) {
                    enabled = true;
                }
                navState.active = enabled;
                if (enabled) {
                    navState.setIndex(duration);
                }
            }
        }
        // -1 clears the index the seek panel remembered.
        pageSeekPanel.currentIndex = -1;
    }

    /**
     * Returns the song list the reader steps through. Normally that is the shown setlist's songs.
     * When the host's tab 2 fragment is current, it is the playlist for a one-song setlist, or
     * else the library adapter's songs. Any exception during that lookup falls back to the shown
     * setlist.
     */
    public final ArrayList getCurrentSongList() {
        Setlist shown = (Setlist) viewState.setlist;
        Setlist override = this.overrideSetlist;
        if (override != null) {
            return (shown != null) ? shown.songs : null;
        }
        if (contextRef.get() instanceof HostActivity2) {
            try {
                HostActivity2 component = (HostActivity2) contextRef.get();
                SongActivityController ah = component.songController;
                androidx.fragment.app.Fragment frag = ah.pagerAdapter.getTab(2).fragment;
                if (frag != null && frag == ah.currentFragment) {
                    if (shown.songs.size() == 1) {
                        ArrayList playlist = component.songController.playlistSongs;
                        if (playlist != null) {
                            return playlist;
                        }
                    }
                    BaseSongListFragment current = component.songController.currentFragment;
                    return (current instanceof SetlistLibraryFragment ? ((SetlistLibraryFragment) current).libraryAdapter : null).getSongs();
                }
            } catch (Exception ex) {
            }
        }
        return (shown != null) ? shown.songs : null;
    }

    /**
     * True while link placement or smart-button interaction is in progress. The overlay is used
     * without a null check, so it must already exist.
     */
    public final boolean isOverlayVisible() {
        ReaderToolbar ov = overlay;
        return ov.linkOverlay.linkMode || ov.smartButtonEditor.isInteracting();
    }

    /**
     * Stops everything refreshAll restarts: audio unless disabled, the metronome unless it may
     * play in the background, the auto-scroll thread and the editor's hide timers. It then removes
     * the debounced refresh, saves the resume position and releases resources.
     */
    public final void pauseAll() {
        BasePanel audio = audioManager;
        if (audio != null && !AudioPlaybackSettings.audioDisabled) {
            PlayerWrapper wrapper = audio.activePlayer;
            if (wrapper != null && wrapper.isPrepared()) {
                // Only a prepared player is stopped. The active player is read again afterwards
                // and paused.
                audio.stopPlayers(false, null);
            }
            PlayerWrapper latest = audio.activePlayer;
            if (latest != null) {
                latest.onPause();
            }
        }

        MetronomeOverlay metronome = playerPanel;
        if (metronome != null && !AudioPlaybackSettings.playMetronomeInBackground) {
            // A running metronome is stopped. An idle one only has its player paused, with true,
            // since it is not running.
            boolean running = metronome._anim1Running;
            MetronomeOverlay metronomeOverlay = playerPanel;
            if (running) {
                metronomeOverlay.stopPlayback();
            } else {
                PlayerWrapper wrapper = metronomeOverlay._playerWrapper;
                if (wrapper != null) {
                    wrapper.pause(!metronomeOverlay._anim1Running, null);
                }
            }
        }

        AutoScroll scroller = autoScroll;
        if (scroller != null) {
            scroller.stop();
            QueueWorker worker = scroller.worker;
            // Order matters here. running is cleared first, then the task monitor and the worker
            // monitor are both notified, so either wait point in QueueWorker wakes up and sees
            // running false.
            worker.running = false;
            try {
                PageTurnInfo task = worker.currentTask;
                if (task != null) {
                    synchronized (task) {
                        // currentTask is read again inside the block. The catch covers it being
                        // cleared between the null check and the notify.
                        worker.currentTask.notifyAll();
                    }
                }
            } catch (Exception ex) {
            }

            synchronized (worker) {
                worker.notify();
            }

            Thread t = scroller.thread;
            // Gives the scroll thread up to 100 ms to finish after being woken, then interrupts
            // it.
            if (t != null) {
                try {
                    t.join(100L);
                } catch (Exception ex) {
                }
                if (scroller.thread.isAlive()) {
                    scroller.thread.interrupt();
                }
            }
            // A null thread is what lets refreshAll start a fresh one later.
            scroller.thread = null;
        }

        if (isLocked()) {
            AnnotationEditor controller = quickController;
            if (Settings.autoSaveChanges) {
                // The editor's pending hide callbacks are removed under the same two settings that
                // refreshAll uses to schedule them.
                controller.documentModel2.pagesView.removeCallbacks(controller.autoHideRunnable);
            }
            if (Settings.autoExitWithoutInput) {
                controller.editBarParent.removeCallbacks(controller.clipboard);
            }
        }
        Handler uiHandler = ((MainHandler) handler.value);
        if (uiHandler != null) {
            uiHandler.removeCallbacks(refreshTask);
        }
        saveResumePosition();
        releaseResources();
    }

    @Override
    public final boolean isLocked() {
        AnnotationEditor ctrl = quickController;
        if (ctrl != null && ctrl.enabled) {
            return true;
        }
        return false;
    }

    /**
     * Stops rendering, caching, native resources, audio, the metronome and auto-scroll. The page
     * view's detach-state hook runs only in mode 1. audioManager, playerPanel and autoScroll are
     * used without null checks, so initComponents must have run.
     */
    public final void releaseResources2() {
        if (viewMode == 1) {
            PagedSheetView v = pagesView;
            if (v != null) {
                v.onDetachState();
            }
        }
        renderEngine.clear();
        cacheTaskQueue.clearTasks();
        releaseNativeResources();
        audioManager.stopPlayers(false, null);
        playerPanel.stopPlayback();
        autoScroll.stop();
    }

    /**
     * Temporarily shows a special single page in mode 0, keeping the current view and mode in
     * pendingView and pendingIndex for restoreFromPending.
     */
    public final void swapView(PagedScrollView view, int index) {
        pageSeekPanelOffset = index;
        // The current view is recycled and removed from the container, but it is kept in
        // pendingView for restoreFromPending. Each call must be paired with one restore, since a
        // second call would stash the swapped-in view.
        PagedSheetView previous = pendingView = pagesView;
        pendingIndex = viewMode;
        viewMode = 0;
        if (previous != null) {
            renderScheduler.cancelAll();
            pagesView.recycle();
            cacheTaskQueue.clearTasks();
            pageDataStore.clear();
            container.removeView(pagesView);
        }
        ZoomGroup config = new ZoomGroup(activityHost.activity, this);
        attachPageView(view, config, true);
    }

    @Override
    public final boolean isPageFocused(int slotIndex) {
        // Mode 1 never reports a focused page. Otherwise the slot decides it, based on the sheet
        // view's setlist.
        if (viewMode != 1 && activityHost != null) {
            PageLayoutManager sheet = activityHost.sheetView;
            if (sheet == null) return false;
            Setlist setlist = (Setlist) sheet.viewState.setlist;
            if (setlist == null) return false;
            // slotIndex is used directly as the index for the song, first-page and song-index
            // lookups alike.
            Song song = setlist.getSong(slotIndex);
            int pageIndex = setlist.getFirstPage(slotIndex);
            int offset = viewState.getSongIndex(slotIndex);
            if (song != null) {
                int mode = Settings2.adapterMode;
                boolean check;
                if (mode == 1) {
                    boolean sameSong = setlist.id < 0
                            && setlist.songs.size() == 1
                            && AppSettings.twoPageAllowed;
                    if (sameSong) {
                        // In a single-song temporary setlist, the focus rule holds on the song's
                        // last page. In other setlists it also needs a following song.
                        check = (pageIndex + 1 >= song.pageCount);
                    } else {
                        // For example, in a saved 3-song setlist, a slot on song 0's last page
                        // counts as focused. A slot on song 2's last page does not, because no
                        // song follows it.
                        check = pageIndex + 1 >= song.pageCount && offset + 1 < setlist.songs.size();
                    }
                } else if (mode != 2) {
                    check = false;
                } else if (AppSettings.twoPageAllowed && contextRef.get() instanceof HostActivity2) {
                    HostActivity2 component = (HostActivity2) contextRef.get();
                    SongActivityController host = component.songController;
                    ArrayList playlist = host.playlistSongs;
                    if (setlist.songs.size() > 1) {
                        check = true;
                    } else if (playlist != null && playlist.size() > 1) {
                        check = true;
                    } else {
                        check = false;
                    }
                } else {
                    check = setlist.songs.size() > 1;
                }
                return check;
            }
            return false;
        }
        return false;
    }

    /**
     * Switching follower mode on forces mode 9. Switching it off restores the saved mode for the
     * current orientation. Any exception from the switch is swallowed.
     */
    public final void setFollowerMode(int pageTurnSetting, boolean enable, boolean separateSongs) {
        Context ctx = getActivity();
        if (ctx == null) return;
        // Both settings are stored even when the mode does not change, so the next mode-9 build
        // uses them.
        separateSongsMode = separateSongs;
        pageTurnModeSetting = pageTurnSetting;

        try {
            boolean follower = isFollowerMode;
            // Only real transitions rebuild the view. Enabling twice, or disabling while not
            // following, only stores the settings.
            if (follower && !enable) {
                isFollowerMode = false;
                SharedPreferences prefs = ctx.getSharedPreferences("display_settings", Context.MODE_PRIVATE);
                // Which saved mode to restore depends on the orientation: landscape or portrait.
                int target = dualPageMode ? savedLandscapeMode : savedPortraitMode;
                applyDisplayMode(target, prefs);
                return;
            }
            if (!follower && enable) {
                isFollowerMode = true;
                applyDisplayMode(9, null);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public final void updateDisplayMetrics() {
        super.updateDisplayMetrics();
        SheetsApplication instance = SheetsApplication.instance;
    }

    /**
     * Shows a non-cancelable progress dialog and runs RotateTask for the given page and direction.
     * It does nothing without a context or a current song.
     */
    public final void rotateDocument(int pageNumber, int direction) {
        Context ctx = (Context) contextRef.get();
        if (ctx == null) return;
        Song song = viewState.currentSong;
        if (song == null) return;
        ProgressDialog dialog = ProgressDialog.show(ctx,
                ctx.getString(R.string.rotatingTitle),
                ctx.getString(R.string.rotatingMsg), true, false);
        RotateTask task = new RotateTask(this, pageNumber, direction, dialog);
        // The dialog is not cancelable (the last show argument is false), so it stays until the
        // task closes it.
        task.execute(new Void[0]);
        dialog.show();
    }

    /**
     * Builds every panel once. The order matters: the overlay uses the setlist, bookmark, link,
     * button, player and metronome panels and the seek controller, so they must exist before it.
     * The quick controller is created last.
     */
    @Override
    public final void initComponents() {
        super.initComponents();
        // Points the orientation controller back at this reader, before onSongLoaded can apply a
        // song's lock.
        orientationLock.activity = this;

        // setlistPanel
        SetlistPanel setlist = new SetlistPanel();
        setlist.listView = null;
        setlist.reader = null;
        setlist.setlist = null;
        setlist.adapter = null;
        setlist.titleView = null;
        setlist.modified = false;
        setlist.view = null;
        setlist.firstLoad = true;
        setlist.filter = "";
        setlist.activityHost = activityHost;

        HostActivity ctx = getActivity();
        LayoutInflater inflater = ctx.getLayoutInflater();
        // Each panel is inflated with the overlay's bottom layout as parent for its layout params
        // but is not attached (false). The views are handed to PanelToggleButtons at the end of
        // this method.
        View inflated = inflater.inflate(R.layout.setlist_window,
                (ViewGroup) ctx.findViewById(R.id.overlayBottomLayout), false);
        setlist.view = inflated;
        DragSortListView setList = (DragSortListView) inflated.findViewById(R.id.setListListView);
        setlist.listView = setList;
        ImageButton searchBtn = (ImageButton) inflated.findViewById(R.id.btnSearch);
        setlist.searchButton = searchBtn;
        ImageButton addSongBtn = (ImageButton) inflated.findViewById(R.id.btnAddSong);
        setlist.addSongButton = addSongBtn;
        ImageButton saveBtn = (ImageButton) inflated.findViewById(R.id.btnSaveSetlist);
        setlist.saveButton = saveBtn;
        ImageButton editBtn = (ImageButton) inflated.findViewById(R.id.btnEditSetlist);
        setlist.editButton = editBtn;
        ImageButton addPlaceholderBtn = (ImageButton) inflated.findViewById(R.id.btnAddPlaceHolder);
        setlist.addPlaceholderButton = addPlaceholderBtn;
        ImageButton pauseBtn = (ImageButton) inflated.findViewById(R.id.btnPauseSetlist);
        setlist.pauseButton = pauseBtn;
        TextView titleView = (TextView) inflated.findViewById(R.id.setlistTitle);
        setlist.titleView = titleView;

        setlist.reader = this;
        setlist.title = ctx.getString(R.string.setlist);

        // The panel itself handles item clicks, drops and all six button clicks. Its list is also
        // registered for a context menu.
        setList.setOnItemClickListener(setlist);
        setList.setDropListener(setlist);
        ctx.registerForContextMenu(setList);

        // Save and edit start disabled until a setlist is loaded.
        saveBtn.setEnabled(false);
        editBtn.setEnabled(false);
        searchBtn.setOnClickListener(setlist);
        addSongBtn.setOnClickListener(setlist);
        saveBtn.setOnClickListener(setlist);
        editBtn.setOnClickListener(setlist);
        addPlaceholderBtn.setOnClickListener(setlist);
        pauseBtn.setOnClickListener(setlist);
        this.setlistPanel = setlist;

        // navigationState
        NavigationState navState = new NavigationState();
        navState.active = false;
        navState.index = 0;
        navState.target = -1;
        navState.reader = this;
        this.navigationState = navState;

        // pageSeekPanel
        this.pageSeekPanel = new PageSeekController(this);

        // bookmarksPanel
        BookmarksPanel bookmarks = new BookmarksPanel();
        bookmarks.listView = null;
        bookmarks.expandableList = null;
        bookmarks.adapter = null;
        bookmarks.displayAll = false;
        bookmarks.pdfBookmarks = false;
        bookmarks.layout = null;
        bookmarks.addButton = null;
        bookmarks.view = null;
        bookmarks.pdfAdapter = null;
        bookmarks.activeList = null;
        bookmarks.selectedBookmark = null;
        bookmarks.reader = this;
        HostActivity bCtx = getActivity();
        bookmarks.entryLabel = bCtx.getString(R.string.bookmark_entry);

        View inflatedBookmarks = bCtx.getLayoutInflater().inflate(R.layout.bookmark_window,
                (ViewGroup) bCtx.findViewById(R.id.overlayBottomLayout), false);
        bookmarks.view = inflatedBookmarks;
        ConfirmDragSortListView bookmarkList = (ConfirmDragSortListView) inflatedBookmarks.findViewById(R.id.bookmarksList);
        bookmarks.listView = bookmarkList;
        RelativeLayout bookmarkLayout = (RelativeLayout) inflatedBookmarks.findViewById(R.id.bookmarksLayout);
        bookmarks.layout = bookmarkLayout;
        ImageButton addBookmarkBtn = (ImageButton) inflatedBookmarks.findViewById(R.id.btnAddBookmark);
        bookmarks.addButton = addBookmarkBtn;
        CheckBox displayAllCheck = (CheckBox) inflatedBookmarks.findViewById(R.id.checkDisplayAll);
        CheckBox pdfCheck = (CheckBox) inflatedBookmarks.findViewById(R.id.checkPdfBookmarks);

        addBookmarkBtn.setOnClickListener(bookmarks);

        // The flat list starts as the active list. The stored preferences below may swap in the
        // PDF tree.
        bookmarks.activeList = bookmarkList;
        bookmarkList.setRemoveListener(bookmarks);
        bookmarkList.setConfirmDeleteListener(bookmarks);
        bookmarkList.setOnItemClickListener(new ItemClickListener(bookmarks, 5));

        HostActivity expCtx = getActivity();
        // The expandable list for PDF bookmarks is built in code and placed between the panel's
        // title and button rows, with a black background.
        ExpandableListView expList = new ExpandableListView(expCtx);
        bookmarks.expandableList = expList;
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        expList.setPadding(3, 3, 3, 3);
        rparams.addRule(RelativeLayout.BELOW, R.id.bookmarkTitleLayout);
        rparams.addRule(RelativeLayout.ABOVE, R.id.bookmarksButtonLayout);
        expList.setLayoutParams(rparams);
        expList.setBackgroundColor(Color.BLACK);
        expList.setOnChildClickListener(new ChildClickListener(bookmarks, 0));
        bCtx.registerForContextMenu(bookmarkList);
        bCtx.registerForContextMenu(expList);

        SharedPreferences bPrefs = getActivity().getSharedPreferences("ms_bookmarks", Context.MODE_PRIVATE);
        // The stored flag defaults to the panel's current value, which is false here.
        boolean pdfFlag = bPrefs.getBoolean("display_pdf_bookmarks", bookmarks.pdfBookmarks);
        if (pdfFlag) {
            bookmarks.pdfBookmarks = true;
            pdfCheck.setChecked(true);
        }
        boolean displayAllFlag = bPrefs.getBoolean("display_all", bookmarks.displayAll);
        if (displayAllFlag) {
            displayAllCheck.setChecked(true);
            bookmarks.applyFilter(true, false, true);
        }
        // The PDF bookmark tree replaces the flat list only when "display all" is off.
        if (pdfFlag && !displayAllFlag) {
            bookmarks.activeList = expList;
            bookmarkLayout.removeView(bookmarkList);
            bookmarkLayout.addView(expList, expList.getLayoutParams());
        }
        pdfCheck.setOnCheckedChangeListener(new CheckChangeListener(bookmarks, 0));
        displayAllCheck.setOnCheckedChangeListener(new CheckChangeListener(bookmarks, 1));
        this.bookmarksPanel = bookmarks;

        // linksPanel
        LinkController links = new LinkController(0);
        links.listView = null;
        links.editor = null;
        links.emptyView = null;
        HostActivity lCtx = getActivity();
        links.labelsOrFormat = lCtx.getString(R.string.link_string);
        View linkView = lCtx.getLayoutInflater().inflate(R.layout.link_window,
                (ViewGroup) lCtx.findViewById(R.id.overlayBottomLayout), false);
        links.emptyView = linkView;
        links.editor = this;
        DragSortListView linkList = (DragSortListView) linkView.findViewById(R.id.linkListView);
        links.listView = linkList;
        linkList.setRemoveListener(links);
        linkList.setDropListener(links);
        // Link icons are a static cache, loaded once for all instances.
        if (LinkController.linkColorNames == null) {
            LinkController.loadLinkColorNames(lCtx);
        }
        TintableImageButton settingsBtn = (TintableImageButton) linkView.findViewById(R.id.btnLinkSettings);
        settingsBtn.setOnClickListener(new LinkClickListener(links, 0));
        ImageButton addLinkBtn = (ImageButton) linkView.findViewById(R.id.btnAddLink);
        addLinkBtn.setOnClickListener(new LinkClickListener(links, 1));
        linkList.setOnItemClickListener(new ItemClickListener(links, 11));
        linkList.setOnItemLongClickListener(new LinkLongClickListener(links, this));
        this.linksPanel = links;

        // buttonsPanel
        LinkController buttons = new LinkController(1);
        buttons.listView = null;
        buttons.editor = null;
        buttons.emptyView = null;
        HostActivity bCtx2 = getActivity();
        View buttonView = bCtx2.getLayoutInflater().inflate(R.layout.smart_buttons_window,
                (ViewGroup) bCtx2.findViewById(R.id.overlayBottomLayout), false);
        buttons.emptyView = buttonView;
        buttons.editor = this;
        DragSortListView buttonList = (DragSortListView) buttonView.findViewById(R.id.smartButtonsListView);
        buttons.listView = buttonList;
        buttonList.setRemoveListener(buttons);
        buttonList.setDropListener(buttons);
        // For the button list, labelsOrFormat holds the smart-button action names from the string
        // array instead of a format string.
        buttons.labelsOrFormat = bCtx2.getResources().getStringArray(R.array.smart_button_actions);
        ImageButton addButtonBtn = (ImageButton) buttonView.findViewById(R.id.btnAddButton);
        addButtonBtn.setOnClickListener(new ViewClickDispatcher(buttons, 28));
        buttonList.setOnItemClickListener(new ItemClickListener(buttons, 19));
        buttonList.setOnItemLongClickListener(new ItemLongClickListener(buttons, 5));
        this.buttonsPanel = buttons;

        // audioManager
        this.audioManager = new PlayerPanel(this);

        // playerPanel
        HostActivity playerHost = activityHost.activity;
        this.playerPanel = new MetronomeOverlay(playerHost, this);

        // autoScroll
        this.autoScroll = new AutoScroll(this);

        // overlay
        SheetsApplication host = activityHost;
        ReaderToolbar overlayPanel = new ReaderToolbar();
        overlayPanel.topHeight = 0;
        overlayPanel.bottomHeight = 0;
        overlayPanel.capoOffsetX = 0;
        overlayPanel.capoOffsetY = 0;
        // selectedPanel and touchPointerId start at -1, and every other overlay field starts
        // cleared.
        overlayPanel.selectedPanel = -1;
        overlayPanel.touchStartX = 0;
        overlayPanel.touchStartY = 0;
        overlayPanel.touchPointerId = -1;
        overlayPanel.transposeShown = false;
        overlayPanel.textSettingsShown = false;
        overlayPanel.currentMode = 0;
        overlayPanel.panelAnimating = false;
        overlayPanel.toolbarHidden = false;
        overlayPanel.seekDragging = false;
        overlayPanel.longPressHandled = false;
        overlayPanel.lastTouchTime = 0L;
        overlayPanel.touchMoved = false;
        overlayPanel.firstShow = true;
        overlayPanel.notesLongPress = false;
        overlayPanel.compactBottomBar = false;
        overlayPanel.bottomBarShownParams = null;
        overlayPanel.hiddenBottomParams = null;

        overlayPanel.host = host;
        overlayPanel.controller = this;
        // The overlay shares the seek controller built earlier. The local copy is used again below
        // for the seek page label's touch listener.
        PageSeekController seekController = overlayPanel.seekBarController = this.pageSeekPanel;
        overlayPanel.pagesLabelPrefix = getActivity().getString(R.string.labelCapo);
        // The mode icons used by applyDisplayMode: defaultIcon for mode 0, spareIcon1 for mode 2,
        // spareIcon2 for modes 1 and 9, and spareIcon3 for mode 3.
        overlayPanel.defaultIcon = host.activity.getDrawable(R.drawable.single_page);
        overlayPanel.spareIcon1 = host.activity.getDrawable(R.drawable.half_page);
        overlayPanel.spareIcon2 = host.activity.getDrawable(R.drawable.two_page);
        overlayPanel.spareIcon3 = host.activity.getDrawable(R.drawable.vertical_scroll);
        overlayPanel.fitScreenIcon = host.activity.getDrawable(R.drawable.fit_screen);
        overlayPanel.fitWidthIcon = host.activity.getDrawable(R.drawable.fit_width);
        overlayPanel.fitHeightIcon = host.activity.getDrawable(R.drawable.fit_height);
        overlayPanel.fitFullIcon = host.activity.getDrawable(R.drawable.fit_full);
        overlayPanel.contentLayout = (LinearLayout) host.activity.findViewById(R.id.overlayTopLayout);
        overlayPanel.rootLayout = (RelativeLayout) host.activity.findViewById(R.id.overlayBottomLayout);
        overlayPanel.pageToolButton = (TintableImageButton) host.activity.findViewById(R.id.btnSetList);
        overlayPanel.textToolButton = (TintableImageButton) host.activity.findViewById(R.id.btnBookmarks);
        overlayPanel.drawToolButton = (TintableImageButton) host.activity.findViewById(R.id.btnLinks);
        overlayPanel.markToolButton = (TintableImageButton) host.activity.findViewById(R.id.btnSmartButtons);
        overlayPanel.menuButton = (ImageButton) host.activity.findViewById(R.id.btnAnnotations);
        overlayPanel.audioButton = (TintableImageButton) host.activity.findViewById(R.id.btnAudio);
        overlayPanel.highlightToolButton = (TintableImageButton) host.activity.findViewById(R.id.btnMetronome);
        overlayPanel.settingsButton = (ImageButton) host.activity.findViewById(R.id.btnSettings);
        overlayPanel.toolsMenuButton = (TintableImageButton) host.activity.findViewById(R.id.btnDisplaySettings);
        overlayPanel.moreMenuButton = (TintableImageButton) host.activity.findViewById(R.id.btnMoreOptions);
        overlayPanel.panButton = (TintableImageButton) host.activity.findViewById(R.id.btnPan);
        overlayPanel.halfPageButton = (ImageButton) host.activity.findViewById(R.id.btnHalfPagePos);
        overlayPanel.displayButton = (ImageButton) host.activity.findViewById(R.id.btnDisplayMode);
        overlayPanel.scaleButton = (ImageButton) host.activity.findViewById(R.id.btnScaleMode);
        overlayPanel.pageTurnButton = (ImageButton) host.activity.findViewById(R.id.btnTwoPageTurnMode);
        overlayPanel.setlistButton = (TintableImageButton) host.activity.findViewById(R.id.btnSetlistSongs);
        overlayPanel.transposeButton = (ImageButton) host.activity.findViewById(R.id.btnTranspose);
        overlayPanel.textMenuButton = (ImageButton) host.activity.findViewById(R.id.btnTextSettings);
        overlayPanel.editButton = (TintableImageButton) host.activity.findViewById(R.id.btnEdit);
        overlayPanel.linkButton = (TintableImageButton) host.activity.findViewById(R.id.btnNotes);
        overlayPanel.editButton.setOnClickListener(overlayPanel);
        overlayPanel.transposeButton.setOnClickListener(overlayPanel);
        overlayPanel.textMenuButton.setOnClickListener(overlayPanel);
        overlayPanel.linkButton.setOnClickListener(overlayPanel);
        overlayPanel.linkButton.setOnLongClickListener(overlayPanel);
        overlayPanel.pageCountView = (TextView) host.activity.findViewById(R.id.tvScoreCapo);
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) overlayPanel.pageCountView.getLayoutParams();
        int topMargin = overlayPanel.topMarginBase = rl.topMargin;
        overlayPanel.bottomMarginBase = rl.bottomMargin;
        // Spacing is twice the page counter's top margin. For example, a 6 px margin gives 12.
        overlayPanel.spacing = topMargin * 2;

        HostActivity infoHost = getActivity();
        InfoTextHolder holder = new InfoTextHolder(8, false);
        holder.textView = new InfoTextView(infoHost);
        overlayPanel.infoText = holder;

        ViewGroup.MarginLayoutParams deviceParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ((InfoTextView) overlayPanel.infoText.textView).setPadding(20, 0, 20, 0);
        int bottomMargin = overlayPanel.bottomMarginBase;
        // The info text takes bottomMarginBase for its left, right and bottom margins and
        // topMarginBase for its top margin.
        deviceParams.setMargins(bottomMargin, overlayPanel.topMarginBase, bottomMargin, bottomMargin);
        ((InfoTextView) overlayPanel.infoText.textView).setLayoutParams(deviceParams);

        overlayPanel.captionView = (TextView) host.activity.findViewById(R.id.tvPlaybackTime);
        // The caption colour follows lightText: white text when it is set, black otherwise.
        overlayPanel.captionView.setTextColor(Settings2.lightText ? Color.WHITE : Color.BLACK);
        ReaderToolbar.applyPanelBackground(overlayPanel.captionView);

        overlayPanel.headerView = host.activity.findViewById(R.id.topLayout);
        overlayPanel.bottomToolbar = host.activity.findViewById(R.id.bottomButtonsLayout);
        overlayPanel.bottomBar = host.activity.findViewById(R.id.seekLayout);
        // The bar's own layout params are kept, so it can be switched between these and the hidden
        // params built below.
        overlayPanel.bottomBarShownParams = (RelativeLayout.LayoutParams) overlayPanel.bottomBar.getLayoutParams();

        // The hidden bottom bar is 600 dp wide, rounded to pixels: density 2.0 gives (int)(1200 +
        // 0.5) = 1200.
        overlayPanel.hiddenBottomParams = new RelativeLayout.LayoutParams(
                (int) (host.activity.getResources().getDisplayMetrics().density * 600.0F + 0.5F),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        overlayPanel.hiddenBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        overlayPanel.hiddenBottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        TitleTextView songTitle = (TitleTextView) host.activity.findViewById(R.id.songTitle);
        overlayPanel.titleView = songTitle;
        int width = songTitle.getLayoutParams().width;
        // A title set to match_parent or zero width is switched to fill mode once and relaid.
        if ((width == ViewGroup.LayoutParams.MATCH_PARENT || width == 0) && !songTitle.fillWidth) {
            songTitle.fillWidth = true;
            songTitle.requestLayout();
        }
        overlayPanel.pageNumberView = (TextView) host.activity.findViewById(R.id.pageNum);
        ImageButton backBtn = (ImageButton) host.activity.findViewById(R.id.btnOverlayBack);
        overlayPanel.backButton = backBtn;
        backBtn.setOnClickListener(overlayPanel);
        Button cancelBtn = (Button) host.activity.findViewById(R.id.btnCancel);
        overlayPanel.cancelButton = cancelBtn;
        cancelBtn.setOnClickListener(overlayPanel);

        LinkMarkerOverlay markerOverlay = new LinkMarkerOverlay(this, overlayPanel.titleView);
        overlayPanel.linkOverlay = markerOverlay;
        overlayPanel.smartButtonEditor = new SmartButtonController(this);
        // audioManager reaches the overlay through this ObjectHolder, which exists only from this
        // point on.
        audioManager.serviceHolder = new ObjectHolder(overlayPanel);

        View setlistView = setlistPanel.view;
        // Each side panel's view is paired with its toolbar toggle and the id of its close button.
        PanelToggleButton pageTool = new PanelToggleButton(overlayPanel, setlistView,
                R.id.btnCloseSetlists);
        overlayPanel.pageTool = pageTool;
        View bookmarksView = bookmarksPanel.view;
        PanelToggleButton textTool = new PanelToggleButton(overlayPanel, bookmarksView,
                R.id.btnCloseBookmarks);
        overlayPanel.textTool = textTool;
        View linksView = linksPanel.emptyView;
        PanelToggleButton drawTool = new PanelToggleButton(overlayPanel, linksView,
                R.id.btnCloseLinks);
        overlayPanel.drawTool = drawTool;
        View buttonsView = buttonsPanel.emptyView;
        PanelToggleButton markTool = new PanelToggleButton(overlayPanel, buttonsView,
                R.id.btnCloseButtons);
        overlayPanel.markTool = markTool;
        View pickerView = playerPanel._view;
        PanelToggleButton highlightTool = new PanelToggleButton(overlayPanel, pickerView,
                R.id.btnCloseMetronome);
        overlayPanel.highlightTool = highlightTool;

        HostActivity scrollerHost = host.activity;
        MultiTypeWrapper action = new MultiTypeWrapper(overlayPanel, 25);
        NextUpBanner autoScroller = new NextUpBanner(scrollerHost, action);
        overlayPanel.autoScroller = autoScroller;
        autoScroller.nextUpAnimation = new NextUpAnimation(overlayPanel, 0);

        overlayPanel.pageToolButton.setOnClickListener(overlayPanel);
        overlayPanel.textToolButton.setOnClickListener(overlayPanel);
        overlayPanel.drawToolButton.setOnClickListener(overlayPanel);
        overlayPanel.markToolButton.setOnClickListener(overlayPanel);
        overlayPanel.menuButton.setOnClickListener(overlayPanel);
        overlayPanel.audioButton.setOnClickListener(overlayPanel);
        overlayPanel.highlightToolButton.setOnClickListener(overlayPanel);
        overlayPanel.settingsButton.setOnClickListener(overlayPanel);
        overlayPanel.toolsMenuButton.setOnClickListener(overlayPanel);
        overlayPanel.moreMenuButton.setOnClickListener(overlayPanel);
        overlayPanel.panButton.setOnClickListener(overlayPanel);
        overlayPanel.halfPageButton.setOnClickListener(overlayPanel);
        overlayPanel.displayButton.setOnClickListener(overlayPanel);
        overlayPanel.scaleButton.setOnClickListener(overlayPanel);
        overlayPanel.pageTurnButton.setOnClickListener(overlayPanel);
        overlayPanel.setlistButton.setOnClickListener(overlayPanel);
        overlayPanel.pageToolButton.setOnLongClickListener(overlayPanel);
        overlayPanel.setlistButton.setOnLongClickListener(overlayPanel);
        overlayPanel.displayButton.setOnLongClickListener(overlayPanel);
        overlayPanel.scaleButton.setOnLongClickListener(overlayPanel);

        View pageBox = overlayPanel.pageNumberView;
        pageBox.setClickable(true);
        pageBox.setOnTouchListener(overlayPanel);
        View hiddenOverlay = seekController.pageLabel;
        hiddenOverlay.setClickable(true);
        hiddenOverlay.setOnTouchListener(overlayPanel);

        // The toolbar starts hidden and is refreshed once, after every button above has been
        // wired.
        overlayPanel.hideToolbar(false);
        overlayPanel.refreshToolbar();

        OverlayManager manager = new OverlayManager();
        // mode 4 is only a starting value. setMode below replaces it with AppSettings.qabLocation.
        manager.mode = 4;
        manager.userAction = 0;
        manager.controller = this;
        manager.handler = new Handler();
        HostActivity activity = getActivity();
        manager.box = activity.findViewById(R.id.quickActionBox);

        TintableImageButton perfButton = (TintableImageButton) activity.findViewById(R.id.btnQabPerf);
        manager.perfButton = perfButton;
        View playerBtn = (TintableImageButton) activity.findViewById(R.id.btnQabPlayer);
        manager.playerButton = playerBtn;
        View metronomeBtn = (TintableImageButton) activity.findViewById(R.id.btnQabMetronome);
        manager.metronomeButton = metronomeBtn;
        View autoScrollBtn = (TintableImageButton) activity.findViewById(R.id.btnQabAutoScroll);
        manager.autoScrollButton = autoScrollBtn;
        TintableImageButton userBtn = (TintableImageButton) activity.findViewById(R.id.btnQabUser);
        manager.userButton = userBtn;
        // User action 12 makes the user button the face gestures switch, tinted while they are on.
        manager.faceGestureButton = userBtn;

        if (AppSettings.performanceMode) {
            perfButton.applyTint();
        }
        // The shared listener classes tell the buttons apart by the kind passed in: click kinds 0
        // to 4 and long-click kinds 0 to 3.
        perfButton.setOnClickListener(new ToolbarClickListener(manager, 0));
        playerBtn.setOnClickListener(new ToolbarClickListener(manager, 1));
        playerBtn.setOnLongClickListener(new ActionLongClickListener(manager, 0));
        metronomeBtn.setOnClickListener(new ToolbarClickListener(manager, 2));
        metronomeBtn.setOnLongClickListener(new ActionLongClickListener(manager, 1));
        autoScrollBtn.setOnClickListener(new ToolbarClickListener(manager, 3));
        autoScrollBtn.setOnLongClickListener(new ActionLongClickListener(manager, 2));
        userBtn.setOnClickListener(new ToolbarClickListener(manager, 4));
        userBtn.setOnLongClickListener(new ActionLongClickListener(manager, 3));

        manager.pressListener = new OverlayCallback(manager, 0);
        manager.releaseListener = new OverlayCallback(manager, 3);

        SharedPreferences tapPrefs = activity.getSharedPreferences("tap_actions", Context.MODE_PRIVATE);
        // With no stored value, userAction is 0 and the default icon stays.
        manager.userAction = tapPrefs.getInt("user_action", 0);
        // Any user action other than 0 shows the custom icon. Action 12 is tinted as well on Boox
        // devices.
        if (manager.userAction != 0) {
            Drawable customIcon = getActivity().getDrawable(R.drawable.qab_user_button);
            userBtn.setImageDrawable(customIcon);
            if (manager.userAction == 12 && BooxFlags.booxEnabled) {
                userBtn.applyTint();
            }
        }
        manager.setMode(AppSettings.qabLocation);
        overlayPanel.overlayManager = manager;

        View managerBox = (View) manager.box;
        // bottomLayoutParams keeps the quick action box's own layout params.
        overlayPanel.bottomLayoutParams = (RelativeLayout.LayoutParams) managerBox.getLayoutParams();
        this.overlay = overlayPanel;
        // The pendulum is drawn below the reader's header.
        playerPanel._pendulumView.setOverlayController(overlayPanel);


        this.quickController = new AnnotationEditor(this);
    }

    /**
     * In follower mode with a PageTurnView, the mode is stored in the device-sync settings and can
     * be sent to the other device. Otherwise it applies to the two-page view and is stored in
     * display settings.
     */
    public final void setTwoPageTurnMode(int mode, boolean broadcast) {
        if (isFollowerMode && pagesView instanceof PageTurnView) {
            SheetsApplication host = activityHost;
            AudioController deviceSync = host.audioPlayer;
            Context context = host.activity;
            // Only a changed mode is stored and broadcast. The turn view is given the mode either
            // way.
            if (mode != deviceSync.pageMode) {
                deviceSync.pageMode = mode;
                SharedPreferences.Editor editor = context.getSharedPreferences("connect_devices_settings", 0).edit();
                editor.putInt("page_turn_mode", mode);
                Matcher pattern = AppUtils.matcher;
                editor.apply();
                if (broadcast) {
                    BaseSyncConnection session = deviceSync.connection;
                    // A broadcast needs sync to be enabled and connected with page sync on. From
                    // the main thread it is posted through the sync reader, and from any other
                    // thread it is sent directly.
                    if (deviceSync.enabled && deviceSync.connected && deviceSync.syncPages) {
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            deviceSync.reader.postTask(true, new PageTurnModeRunnable(session, mode, 1));
                        } else {
                            session.sendPosition(mode);
                        }
                    }
                }
            }
            ((PageTurnView) pagesView).setPageTurnMode(mode);
            // Without broadcast, the icon is refreshed here. The broadcast path returns without
            // updating it.
            if (!broadcast) {
                overlay.updatePageTurnIcon(activityHost.activity.getResources());
                return;
            }
        } else {
            PagedSheetView view = pagesView;
            if (view instanceof TurnPageView) {
                ((TurnPageView) view).setPageTurnMode(mode, true);
            }
            // The value is stored even when the current view is not a TurnPageView, so
            // applyDisplayMode applies it at the next mode-1 build.
            twoPageTurnMode = mode;
            Context context = activityHost.activity;
            if (context != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences("display_settings", 0).edit();
                editor.putInt("TwoPageTurnMode", mode);
                Matcher pattern = AppUtils.matcher;
                editor.apply();
            }
        }
    }

    /**
     * Reads scale and adapter modes from preferences, clamps each to 0 to 3 and applies the mode
     * for the current orientation.
     */
    @Override
    public final void loadDisplaySettings() {
        Context context = activityHost.activity;
        int landscapeType = 0;
        SharedPreferences prefs = context.getSharedPreferences("display_settings", 0);
        twoPageTurnMode = prefs.getInt("TwoPageTurnMode", 0);
        // When a key is absent, the scale modes default to the current inherited values.
        int landscapeScale = prefs.getInt("ScaleModeLandscape", landscapeLayout);
        landscapeLayout = landscapeScale;
        if (landscapeScale < 0 || landscapeScale > 3) {
            landscapeLayout = 0;
        }
        int portraitScale = prefs.getInt("ScaleMode", portraitLayout);
        portraitLayout = portraitScale;
        if (portraitScale < 0 || portraitScale > 3) {
            portraitLayout = 0;
        }
        int portraitType = prefs.getInt("AdapterTypePortrait", 0);
        portraitAdapterType = portraitType;
        if (portraitType < 0 || portraitType > 3) {
            portraitAdapterType = 0;
        }
        int storedLandscape = prefs.getInt("AdapterTypeLandscape", 0);
        landscapeAdapterType = storedLandscape;
        // For example, a stored AdapterTypeLandscape of 5 sets both the field and the saved
        // landscape mode to 0.
        if (storedLandscape >= 0 && storedLandscape <= 3) {
            landscapeType = storedLandscape;
        } else {
            landscapeAdapterType = 0;
        }
        int portrait = savedPortraitMode = portraitAdapterType;
        savedLandscapeMode = landscapeType;
        // applyDisplayMode returns early when the chosen mode is already viewMode.
        applyDisplayMode(!dualPageMode ? portrait : landscapeType, prefs);
    }

    /**
     * Showing the overlay sets soft input mode 32 (adjust-nothing). Hiding it restores mode 0 and
     * ends every edit, transpose, text-settings and search state the overlay opened.
     */
    public final void setOverlayVisible(boolean visible) {
        // measuring is the inherited flag that refreshAll, onPageTapped and
        // updatePointerCaptureHelper read.
        measuring = visible;
        if (visible) {
            getActivity().getWindow().setSoftInputMode(32);
        } else {
            getActivity().getWindow().setSoftInputMode(0);
            PagedSheetView view = pagesView;
            // In mode 1, the page view's detach-state hook runs when the overlay hides.
            if (view != null && viewMode == 1) {
                view.onDetachState();
            }
            ReaderToolbar ov = overlay;
            if (ov.currentMode != 0) {
                ov.switchPageMode(0);
                try {
                    // Works only when the view is a PagedScrollView. For other views the cast
                    // throws and is ignored.
                    PagedScrollView page = (PagedScrollView) ov.controller.pagesView;
                    page.halfPageMode = false;
                    page.zoomAdjustPending = false;
                } catch (Exception ex) {
                }
            }
            LinkMarkerOverlay markers = ov.linkOverlay;
            if (markers.linkMode) {
                markers.reset();
            }
            SmartButtonController smartButtons = ov.smartButtonEditor;
            if (smartButtons.moving || smartButtons.resizing) {
                smartButtons.finishEdit();
            }
            if (ov.transposeShown) {
                ov.showTranspose(false);
            }
            if (ov.textSettingsShown) {
                ov.showTextSettings(false);
            }
            overlay.hideToolbar(false);
            LibraryWindowView library = overlay.libraryWindow;
            if (library != null) {
                library.currentNode = null;
                library.pendingTarget = null;
                // The search text is cleared so the window lists everything again.
                library.searchEdit.setText("");
                library.refreshContent();
            }
            BookmarksPanel bookmarks = bookmarksPanel;
            if (bookmarks.pendingRefresh) {
                PlaybackState state = viewState;
                bookmarks.update((Setlist) state.setlist, state.currentSong);
            }
            Handler h = ((MainHandler) handler.value);
            if (h != null) {
                h.removeCallbacks(refreshTask);
            }
            // Cancels any queued refresh before posting a fresh one.
            postTask(true, new ReaderTask(this, 6));
            if (isLocked()) {
                // While locked, hiding the overlay makes the editor save and exit.
                quickController.saveAndExit(null);
            }
        }
        // Any overlay change stops auto-scroll or cancels a running animation.
        AutoScroll scroller = autoScroll;
        if (scroller.active) {
            scroller.stop();
        } else {
            PagedSheetView view = pagesView;
            if (view != null) {
                view.cancelAnimations();
            }
        }
        // Runs last, so pointer capture follows the measuring value just set.
        updatePointerCaptureHelper();
    }

    /**
     * Inverse of the capture in refreshAll and updatePointerCaptureHelper.
     * Settings2.pointerReleased makes each side act only once per change of state.
     */
    public final void releasePointer() {
        if (SdkVersion.isAtLeast(26) && !Settings2.pointerReleased) {
            Settings2.pointerReleased = true;
            container.releasePointerCapture();
        }
    }

    @Override
    public final void onDestroyView() {
        Song currentSong = viewState.currentSong;
        if (currentSong == null || !currentSong.loaded) return;
        ReaderToolbar ov = overlay;
        if (ov == null) return;
        ov.showInfoPanel(currentSong);
    }

    /**
     * Shows a single note popup for the song and keeps it in popupWindow. A follower that is not
     * leading shows nothing unless force is set. A missing context or song also shows nothing.
     */
    public final void showSongNote(Song song, boolean force) {
        if (!force && isFollowerMode) {
            AudioController deviceSync = activityHost.audioPlayer;
            if (deviceSync != null && !deviceSync.active) return;
        }
        Context ctx = (Context) contextRef.get();
        if (song == null || ctx == null) return;

        PageSelectCallback listener = new PageSelectCallback(this, 4);
        SongNotes note = null;
        Setlist setlist = (Setlist) viewState.setlist;
        SparseArray setlistNotes;
        // A saved setlist's own note for the song comes first, then the pending setlist's, then
        // the song's own note. Inactive notes show only when force is set. An inactive
        // pending-setlist note with no force ends the search, and the song note is not checked.
        if (setlist != null && (setlistNotes = setlist.songNotes) != null && setlist.id >= 0) {
            // Setlist notes are kept in a SparseArray keyed by song id.
            SongNotes setlistNote = (ImageEntry) setlistNotes.get(song.id);
            if (setlistNote != null && (force || setlistNote.showNotesOnLoad)) {
                note = setlistNote;
            }
        } else {
            // The context is cast to HostActivity2 whenever the shown setlist has no note map or
            // is not saved.
            SortableSongList searchGroup = ((HostActivity2) ctx).songController.currentSearchGroup;
            if (searchGroup instanceof Setlist) {
                Setlist pendingSetlist = (Setlist) searchGroup;
                SparseArray pendingNotes = pendingSetlist.songNotes;
                if (pendingNotes != null && pendingSetlist.id >= 0) {
                    SongNotes pendingNote = (ImageEntry) pendingNotes.get(song.id);
                    if (pendingNote != null) {
                        if (!force && !pendingNote.showNotesOnLoad) return;
                        note = pendingNote;
                    }
                }
            }
        }
        if (note == null) {
            SongNotes notes = song.notes;
            if (notes != null && (force || notes.showNotesOnLoad)) {
                note = notes;
            }
        }
        if (note == null) return;

        // The popup takes the note's text, display time, text size and alignment, and uses
        // PageSelectCallback kind 4 as its listener.
        popupWindow = new NotePopup(ctx, note.text, note.displayTime, note.textSize, note.alignment);
        NotePopup popup = popupWindow;
        popup.listener = listener;
        popup.show();
    }

    /**
     * Captures the pointer only with the overlay hidden from measuring and both performance mode
     * and capture enabled. Otherwise the pointer is released. Pointer capture needs API 26.
     */
    public final void updatePointerCaptureHelper() {
        // With measuring off, the pointer is released only when hideCursorInPerf is set.
        if (!this.measuring) {
            if (AppSettings.hideCursorInPerf) {
                releasePointer();
            }
            return;
        }
        if (!AppSettings.performanceMode || !AppSettings.hideCursorInPerf) {
            releasePointer();
            return;
        }
        if (SdkVersion.isAtLeast(26) && Settings2.pointerReleased) {
            Settings2.pointerReleased = false;
            container.requestPointerCapture();
        }
    }

    /**
     * Writes resume data first. A temporary setlist is stored as a comma-joined list of song ids,
     * for example "3,17,42", plus the song index and page. When locked and not yet loaded, the
     * load is deferred until the controller is ready.
     */
    @Override
    public final void loadSong(Setlist setlist, int songIndex, int page) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        int id = setlist.id;
        // A saved setlist is stored by id alone. The song index and page for it come from
        // saveResumePosition.
        if (id >= 0) {
            editor.putInt("resume_setlist_id", id);
        } else {
            editor.putInt("resume_setlist_id", -1);
            StringBuilder builder = new StringBuilder();
            ArrayList songs = setlist.songs;
            int size = songs.size();
            int pos = 0;
            while (pos < size) {
                Object item = songs.get(pos);
                pos++;
                Song song = (Song) item;
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(song.id);
            }
            editor.putString("resume_song_list", builder.toString());
            editor.putInt("resume_song_index", songIndex);
            editor.putInt("resume_page", page);
        }
        // Load type 1 marks a setlist resume, while showUnnamedSong writes 0.
        editor.putInt("resume_load_type", 1);
        editor.apply();
        dismissPopup();
        if (isLocked()) {
            AnnotationEditor controller = quickController;
            if (!controller.annotationsLoaded) {
                pendingResume = true;
                // LoadSetlistTask kind 3 replays this load once the editor has saved.
                // pendingResume then makes onSetlistLoaded simulate a tap on the current page.
                controller.saveAndExit(new LoadSetlistTask(this, songIndex, setlist, page, 3));
                return;
            }
        } else {
            // lastLoadTime uses Clock.now, the same clock as the tap debounce.
            lastLoadTime = Clock.now();
            HostActivity2 component = (HostActivity2) contextRef.get();
            if (component != null) {
                SheetsApplication host = component.application;
                if (host != null && host.app != null) {
                    host.app.stopPlayback();
                }
            }
            // Follower mode falls back to the saved normal mode when there is no sync object, or
            // when it is disconnected with no open session. Otherwise the turn view takes the
            // current leader role and renders pages again.
            resetFollower: {
                if (isFollowerMode) {
                    AudioController deviceSync = activityHost.audioPlayer;
                    SharedPreferences prefs;
                    if (deviceSync == null) {
                        isFollowerMode = false;
                        prefs = activityHost.activity.getSharedPreferences("display_settings", 0);
                        applyDisplayMode(dualPageMode ? savedLandscapeMode : savedPortraitMode, prefs);
                        break resetFollower;
                    }
                    if (!deviceSync.connected) {
                        BaseSyncConnection session = deviceSync.connection;
                        if (session == null || !session.isConnecting()) {
                            isFollowerMode = false;
                            prefs = activityHost.activity.getSharedPreferences("display_settings", 0);
                            applyDisplayMode(dualPageMode ? savedLandscapeMode : savedPortraitMode, prefs);
                            break resetFollower;
                        }
                    }
                }
                // Checked after any reset above, so a view that was just rebuilt in a normal mode
                // does not take this branch.
                PagedSheetView view = pagesView;
                if (view != null && viewMode == 9) {
                    SheetsApplication host = activityHost;
                    AudioController deviceSync = host.audioPlayer;
                    if (deviceSync != null) {
                        ((PageTurnView) view).setIsLeader(deviceSync.active);
                        ((PageTurnView) pagesView).setRenderPage(true);
                    } else {
                        isFollowerMode = false;
                        SharedPreferences prefs = host.activity.getSharedPreferences("display_settings", 0);
                        applyDisplayMode(dualPageMode ? savedLandscapeMode : savedPortraitMode, prefs);
                    }
                }
            }
            super.loadSong(setlist, songIndex, page);
            AudioController deviceSync = activityHost.audioPlayer;
            if (deviceSync != null && deviceSync.active) {
                // Followers are sent the page 1-based; normal receivers get it as is.
                deviceSync.sendSetlist((Setlist) viewState.setlist, songIndex, isFollowerMode ? page + 1 : page);
            }
        }
    }

    /**
     * Scrolls within the page when it can, and turns the page otherwise. Followers ask the leader
     * to scroll. With audio sync on, this device sends a seek, a page step or a scroll.
     */
    public final boolean scrollOrTurnBackward() {
        // At the top of the page this becomes a full scrollBackward, with that method's own sync
        // handling.
        if (!pagesView.canScrollUp()) {
            return scrollBackward(false);
        }
        if (!dismissPopup()) {
            pagesView.stopScrollers();
            if (isLocked()) {
                AnnotationEditor ctrl = quickController;
                if (!ctrl.pageTurnPending) {
                    ctrl.previousPage(false);
                    return false;
                }
            }
            if (isFollowerMode) {
                AudioController deviceSync = activityHost.audioPlayer;
                if (!deviceSync.active) {
                    deviceSync.requestScroll(false);
                    return false;
                }
            }
            boolean syncEnabled = pagerSyncEnabled;
            PlaybackState state = viewState;
            int audioSongIndex;
            if (syncEnabled && activityHost.isAudioPlaying()) {
                audioSongIndex = state.songIndex;
            } else {
                audioSongIndex = -1;
            }
            int startPage = state.currentPage;
            // A leading follower still scrolls here, but the test fails, so nothing is sent and
            // false is returned.
            if (pagesView.scrollToPreviousPage() && !isFollowerMode) {
                if (pagerSyncEnabled && activityHost.isAudioPlaying()) {
                    if (audioSongIndex >= 0) {
                        int current = state.songIndex;
                        if (audioSongIndex != current) {
                            AudioController deviceSync = activityHost.audioPlayer;
                            if (deviceSync.syncSongs && !deviceSync.mirrorMode) {
                                deviceSync.sendPositionUpdate(current, state.pageInSong);
                                return true;
                            }
                        }
                    }
                    // Unlike the page-turn path, this calls the hook only for an exact one-page
                    // change while suppressed. Every other case sends a scroll.
                    if (Math.abs(state.currentPage - startPage) == 1 && activityHost.audioPlayer.mirrorMode) {
                        PagedSheetView view = pagesView;
                        boolean suppressInput = view.inputPaused;
                        view.inputPaused = false;
                        if (!suppressInput) {
                            syncPageBackward();
                            return true;
                        }
                    } else {
                        activityHost.audioPlayer.requestScroll(false);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Stores resume data for a single song (load type 0). Like loadSetlist, it defers when locked
     * and resets follower mode when the link is down.
     */
    @Override
    public final void showUnnamedSong(int page, Song song) {
        // Resume data for a single song: its id, load type 0 and the page.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putInt("resume_song_id", song.id);
        editor.putInt("resume_load_type", 0);
        editor.putInt("resume_page", page);
        editor.apply();
        dismissPopup();
        if (isLocked()) {
            AnnotationEditor controller = quickController;
            if (!controller.annotationsLoaded) {
                pendingResume = true;
                // LoadSongTask kind 11 replays this load once the editor has saved.
                controller.saveAndExit(new LoadSongTask(this, song, page, 11));
                return;
            }
        } else {
            lastLoadTime = Clock.now();
            HostActivity2 component = (HostActivity2) contextRef.get();
            if (component != null) {
                SheetsApplication host = component.application;
                if (host != null && host.app != null) {
                    host.app.stopPlayback();
                }
            }
            resetFollower: {
                if (isFollowerMode) {
                    AudioController deviceSync = activityHost.audioPlayer;
                    SharedPreferences prefs;
                    if (deviceSync == null) {
                        isFollowerMode = false;
                        prefs = activityHost.activity.getSharedPreferences("display_settings", 0);
                        applyDisplayMode(dualPageMode ? savedLandscapeMode : savedPortraitMode, prefs);
                        break resetFollower;
                    }
                    if (!deviceSync.connected) {
                        BaseSyncConnection session = deviceSync.connection;
                        if (session == null || !session.isConnecting()) {
                            isFollowerMode = false;
                            prefs = activityHost.activity.getSharedPreferences("display_settings", 0);
                            applyDisplayMode(dualPageMode ? savedLandscapeMode : savedPortraitMode, prefs);
                            break resetFollower;
                        }
                    }
                }
                PagedSheetView view = pagesView;
                if (view != null && viewMode == 9) {
                    SheetsApplication host = activityHost;
                    AudioController deviceSync = host.audioPlayer;
                    if (deviceSync != null) {
                        ((PageTurnView) view).setIsLeader(deviceSync.active);
                        ((PageTurnView) pagesView).setRenderPage(true);
                    } else {
                        isFollowerMode = false;
                        SharedPreferences prefs = host.activity.getSharedPreferences("display_settings", 0);
                        applyDisplayMode(dualPageMode ? savedLandscapeMode : savedPortraitMode, prefs);
                    }
                }
            }
            super.showUnnamedSong(page, song);
            AudioController deviceSync = activityHost.audioPlayer;
            if (deviceSync != null && deviceSync.active) {
                int id = song.id;
                String title = song.title;
                // Only the first file's path is shared. This assumes the song has at least one
                // file.
                String path = ((PdfDocumentState) song.files.get(0)).path;
                if (isFollowerMode) {
                    // Followers get the page 1-based.
                    page++;
                }
                // The follower matches the song by the keys its match setting names (message 102).
                String sortTitle = song.sortTitle;
                int rating = song.rating;
                String custom = song.custom;
                String custom2 = song.custom2;
                BaseSyncConnection session = deviceSync.connection;
                // The song is sent only while this device leads, sync is enabled and connected, a
                // session exists and song sync is on.
                if (deviceSync.enabled && deviceSync.active && deviceSync.connected && session != null
                        && deviceSync.syncSongs) {
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        deviceSync.reader.postTask(true,
                                new SongInfoRunnable(session, id, title, path, page, sortTitle, rating, custom, custom2));
                        return;
                    }
                    session.sendSong(id, title, path, page, sortTitle, rating, custom, custom2);
                }
            }
        }
    }

    /**
     * Forward counterpart of scrollOrTurnBackward. Here isFollowerMode sits in the sync test, so a
     * leading follower that scrolls returns true and sends nothing. The hook is syncPageForward
     * and the request is requestScroll(true).
     */
    public final boolean scrollOrTurnForward() {
        if (!pagesView.canScrollDown()) {
            return scrollForward(false);
        }
        if (!dismissPopup()) {
            pagesView.stopScrollers();
            if (isLocked()) {
                AnnotationEditor ctrl = quickController;
                if (!ctrl.pageTurnPending) {
                    ctrl.nextPage(false);
                    return false;
                }
            }
            if (isFollowerMode) {
                AudioController deviceSync = activityHost.audioPlayer;
                if (!deviceSync.active) {
                    deviceSync.requestScroll(true);
                    return false;
                }
            }
            PlaybackState state = viewState;
            int startPage = state.currentPage;
            int audioSongIndex;
            if (pagerSyncEnabled && activityHost.isAudioPlaying()) {
                audioSongIndex = state.songIndex;
            } else {
                audioSongIndex = -1;
            }
            if (pagesView.scrollToNextPage()) {
                int newPage = state.currentPage;
                if (pagerSyncEnabled && activityHost.isAudioPlaying() && !isFollowerMode) {
                    if (audioSongIndex >= 0) {
                        int current = state.songIndex;
                        if (audioSongIndex != current) {
                            AudioController deviceSync = activityHost.audioPlayer;
                            if (deviceSync.syncSongs && !deviceSync.mirrorMode) {
                                deviceSync.sendPositionUpdate(current, state.pageInSong);
                                return true;
                            }
                        }
                    }
                    if (Math.abs(newPage - startPage) == 1 && activityHost.audioPlayer.mirrorMode) {
                        PagedSheetView view = pagesView;
                        boolean suppressInput = view.inputPaused;
                        view.inputPaused = false;
                        if (!suppressInput) {
                            syncPageForward();
                            return true;
                        }
                    } else {
                        activityHost.audioPlayer.requestScroll(true);
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A song's own display settings override the defaults and become the saved modes. The view is
     * rebuilt only if the target mode differs, with scroll position reset.
     */
    public final void applySongDisplayMode() {
        Song song = viewState.currentSong;
        boolean landscape = dualPageMode;
        // The current song is used without a null check. Its displaySettings may be null, in which
        // case the defaults apply.
        SongDisplaySettings settings = song.displaySettings;
        int targetMode;
        if (settings != null && !settings.useDefaultAdapter) {
            if (landscape) {
                targetMode = settings.landscapeAdapterType;
            } else {
                targetMode = settings.portraitAdapterType;
            }
        } else if (landscape) {
            targetMode = landscapeAdapterType;
        } else {
            targetMode = portraitAdapterType;
        }
        if (settings != null && !settings.useDefaultAdapter) {
            savedPortraitMode = settings.portraitAdapterType;
            savedLandscapeMode = settings.landscapeAdapterType;
        } else {
            savedPortraitMode = portraitAdapterType;
            savedLandscapeMode = landscapeAdapterType;
        }
        if (targetMode != viewMode) {
            // The scroll position is not kept across the rebuild.
            keepScrollPosition = false;
            applyDisplayMode(targetMode, null);
        }
    }

    /**
     * Stores the default mode for one orientation in display_settings. Unlike saveScaleMode, it
     * does not refresh buttons or rebuild the view.
     */
    public final void saveAdapterType(int adapterType, boolean landscape) {
        SharedPreferences.Editor editor = activityHost.activity.getSharedPreferences("display_settings", 0).edit();
        if (landscape) {
            this.landscapeAdapterType = adapterType;
            editor.putInt("AdapterTypeLandscape", adapterType);
        } else {
            portraitAdapterType = adapterType;
            editor.putInt("AdapterTypePortrait", adapterType);
        }
        Matcher pattern = AppUtils.matcher;
        editor.apply();
    }

    @Override
    public final void onDrawPage(Canvas canvas, PageView pageView, PageData pageInfo) {
        LinkMarkerOverlay markers = overlay.linkOverlay;
        Song linkSong = pageInfo.song;
        int linkPage = pageInfo.pageIndex;
        if (linkSong != null) {
            PageData pageData = pageView.getPageData();
            float width = pageData.width;
            float height = pageData.height;
            boolean animating;
            boolean saved;
            // Locks the song while its link list is walked, so other code that also locks the song
            // cannot change the list during the pass. The marker lists are grown to the link count
            // first so that index lookups below stay in range.
            synchronized (linkSong) {
                markers.ensureMarkers(linkSong.links.size());
                ArrayList list = linkSong.links;
                int size = list.size();
                float lastScaleX = 0.0F;
                float lastScaleY = 0.0F;
                int index = 0;
                saved = false;
                int pos = 0;
                animating = false;
                while (pos < size) {
                    Object item = list.get(pos);
                    pos++;
                    HighlightBox link = (HighlightBox) item;
                    // A link is drawn on its start page, its end page or both. The index counts
                    // every link, drawn or not, so it stays aligned with the marker lists.
                    boolean isStart = link.startPage == linkPage;
                    boolean isEnd = link.endPage == linkPage;
                    if (!isStart && !isEnd) {
                        index++;
                        continue;
                    }
                    // The page width divided by the stored zoom width gives the scale. For
                    // example, a 1000 px page and a zoom width of 500 give a scale of 2.
                    float pageWidth = isStart ? link.zoomXStart : link.zoomXEnd;
                    float pageHeight = isStart ? link.zoomYStart : link.zoomYEnd;
                    float scaleX = width / pageWidth;
                    float scaleY = height / pageHeight;
                    // The canvas is saved and scaled only when the scale changes from the previous
                    // link, so links that share a page size share one save. The previous scale is
                    // restored before a new one is applied, keeping exactly one save open, and it
                    // is closed after the loop.
                    if (scaleX != lastScaleX || scaleY != lastScaleY) {
                        if (saved) {
                            canvas.restore();
                        }
                        // A zero scale is never applied, because scaling by zero would collapse
                        // the drawing. The last scale values are still updated so the same zero
                        // pair is not retried.
                        if (scaleX != 0.0F && scaleY != 0.0F) {
                            canvas.save();
                            canvas.scale(scaleX, scaleY);
                            lastScaleY = scaleY;
                            lastScaleX = scaleX;
                            saved = true;
                        } else {
                            lastScaleY = scaleY;
                            lastScaleX = scaleX;
                        }
                    }
                    // The index bounds checks skip markers for links beyond the marker lists.
                    if (isStart && index < markers.markers.size()) {
                        MarkerView marker = (MarkerView) markers.markers.get(index);
                        float x = link.startX;
                        float y = link.startY;
                        // Links on songs with more than one file, where the page comes from a
                        // split file, are placed in unscaled page units and so take the page scale
                        // factor.
                        if (link.version > 1 && pageData.song.getAnchor(pageData.pageIndex).file.isSplit()) {
                            float factor = Settings2.pageScaleFactor;
                            x *= factor;
                            y = factor * y;
                        }
                        markers.drawMarker(canvas, link, index, x, y, pageView, scaleX, scaleY, false, marker.paint);
                    }
                    if (isEnd && index < markers.highlights.size()) {
                        MarkerView marker = (MarkerView) markers.highlights.get(index);
                        if (marker.animating) {
                            long now = Clock.now();
                            boolean debug = LocaleSettings.debugMode;
                            long start = marker.startTime;
                            // End markers fade over 1200 ms from full alpha down to minAlpha. For
                            // example, with minAlpha 55 and 600 ms elapsed, alpha is 0.5 × 200 +
                            // 55 = 155. Once 1200 ms have passed, the marker snaps to minAlpha and
                            // stops fading.
                            if (now - start > 1200L) {
                                marker.paint.setAlpha(markers.secondaryAlpha);
                                marker.animating = false;
                            } else {
                                int alpha = marker.alpha;
                                int minAlpha = markers.secondaryAlpha;
                                if (alpha > minAlpha) {
                                    int newAlpha = marker.alpha = (int) ((1.0 - ((double) now - start) / 1200.0)
                                            * (255 - minAlpha)) + minAlpha;
                                    marker.paint.setAlpha(newAlpha);
                                }
                            }
                            // Any marker still fading asks for another frame below, so the fade
                            // keeps going without outside invalidation.
                            animating = true;
                        }
                        float x = link.endX;
                        float y = link.endY;
                        if (link.version > 1 && pageData.song.getAnchor(pageData.pageIndex).file.isSplit()) {
                            float factor = Settings2.pageScaleFactor;
                            x *= factor;
                            y *= factor;
                        }
                        markers.drawMarker(canvas, link, index, x, y, pageView, scaleX, scaleY, true, marker.paint);
                    }
                    index++;
                }
            }
            if (saved) {
                canvas.restore();
            }
            // The link being placed is drawn after the last save was restored, at its stored start
            // point.
            HighlightBox active = markers.pendingLink;
            if (active != null && active.startPage == linkPage) {
                float x = active.startX;
                float y = active.startY;
                if (pageData.song.getAnchor(pageData.pageIndex).file.isSplit()) {
                    float factor = Settings2.pageScaleFactor;
                    x *= factor;
                    y *= factor;
                }
                HighlightBox current = markers.pendingLink;
                int activeIndex = markers.pendingIndex;
                ArrayList startMarkers = markers.markers;
                // The link being edited is drawn at scale 1 on the already-restored canvas. Its
                // icon index wraps with a modulo so an index past the marker list still picks an
                // icon; this divides by zero if the start marker list is empty.
                markers.drawMarker(canvas, current, activeIndex, x, y, pageView, 1.0F, 1.0F, false,
                        ((MarkerView) startMarkers.get(activeIndex % startMarkers.size())).paint);
            }
            if (animating) {
                pageView.postInvalidateOnAnimation();
            }
        }
        SmartButtonController smartButtons = overlay.smartButtonEditor;
        Song buttonSong = pageInfo.song;
        int buttonPage = pageInfo.pageIndex;
        if (buttonSong != null) {
            PageData pageData = pageView.getPageData();
            float width = pageData.width;
            float height = pageData.height;
            ArrayList list = buttonSong.smartButtons;
            int size = list.size();
            int pos = 0;
            while (pos < size) {
                Object item = list.get(pos);
                pos++;
                ElementData button = (ElementData) item;
                if (button.index != buttonPage) {
                    continue;
                }
                // Smart buttons are scaled by page size over their stored size, times the view's
                // image scale. Unlike links, they use no canvas save or restore.
                float scaleX = width / button.marginX;
                float drawScaleX = pageView.getImageScaleX() * scaleX;
                float scaleY = height / button.marginY;
                float drawScaleY = pageView.getImageScaleY() * scaleY;
                // Only buttons with extra above 0 take the split-file factor.
                if (button.extra > 0) {
                    Anchor entry = pageData.song.getAnchor(pageData.pageIndex);
                    if (entry != null) {
                        PdfDocumentState file = entry.file;
                        if (file != null && file.isSplit()) {
                            float factor = Settings2.pageScaleFactor;
                            drawScaleX *= factor;
                            drawScaleY *= factor;
                        }
                    }
                }
                smartButtons.drawButton(canvas, button, drawScaleX, drawScaleY);
            }
            // The button being edited is drawn with only the image scale and the split-file
            // factor, not the page-size ratio.
            if (smartButtons.placingNew) {
                ElementData active = smartButtons.newButton;
                if (active != null && active.index == buttonPage) {
                    float factor;
                    if (pageData.song.getAnchor(pageData.pageIndex).file.isSplit()) {
                        factor = Settings2.pageScaleFactor;
                    } else {
                        factor = 1.0F;
                    }
                    smartButtons.drawButton(canvas, smartButtons.newButton,
                            pageView.getImageScaleX() * factor, pageView.getImageScaleY() * factor);
                }
            }
        }
    }

    /**
     * Stores the scale mode for one orientation. Unlike saveAdapterType, it refreshes the mode
     * buttons and calls resetPageAndView(false) afterwards.
     */
    public final void saveScaleMode(int scaleMode, boolean landscape) {
        SharedPreferences.Editor editor = activityHost.activity.getSharedPreferences("display_settings", 0).edit();
        if (landscape) {
            this.landscapeLayout = scaleMode;
            editor.putInt("ScaleModeLandscape", scaleMode);
        } else {
            portraitLayout = scaleMode;
            editor.putInt("ScaleMode", scaleMode);
        }
        Matcher pattern = AppUtils.matcher;
        editor.apply();
        overlay.updateModeButtons();
        resetPageAndView(false);
    }

    @Override
    public final void clearDisplay() {
        super.clearDisplay();
        ReaderToolbar ov = overlay;
        ov.titleView.setText("");
        ov.pageNumberView.setText("");
        if (freshState) {
            overlay.hideToolbar(false);
        }
        freshState = true;
        PageSeekController seek = pageSeekPanel;
        seek.pageLabel.setText("");
        seek.songLabel.setText("");
        seek.seekBar.setMax(0);
        SetlistPanel panel = setlistPanel;
        panel.titleView.setText("");
        panel.listView.setAdapter(null);
        bookmarksPanel.clear();
        linksPanel.refreshEmptyAdapter();
        buttonsPanel.refreshEmptyAdapter();
        audioManager.reset();
    }

    /**
     * Invalidates every cached file of the current song and drops its page data so the pages are
     * rendered again.
     */
    public final void reloadCurrentSong() {
        PlaybackState state = viewState;
        Song song = state.currentSong;
        if (song == null) {
            return;
        }
        TaskQueue queue = cacheTaskQueue;
        // The setlist index is used to match queued tasks. It is -1 when the song is not in the
        // shown setlist.
        int indexOf = ((Setlist) state.setlist).songs.indexOf(song);
        // Holds the queue lock so workers cannot pick up half-invalidated entries.
        synchronized (queue) {
            ArrayList files = song.files;
            int size = files.size();
            int pos = 0;
            while (pos < size) {
                Object item = files.get(pos);
                pos++;
                queue.removeMatching(indexOf, song, (PdfDocumentState) item);
            }
        }
        pageDataStore.remove(song);
        refreshPageData(false);
        notifyRedraw();
        overlay.updateModeButtons();
    }

    @Override
    public final void stopAudio() {
        if (!AudioPlaybackSettings.playAudioInBackground) {
            audioManager.stopPlayers(false, null);
        }
        audioManager.reset();
    }

    @Override
    public final void onPageTapped(PageView pageView) {
        if (measuring) {
            ReaderToolbar ov = overlay;
            if (!ov.transposeShown && !ov.textSettingsShown && ov.currentMode == 0) {
                long now = Clock.now();
                // Taps within 500 ms of the last one handled are ignored.
                if (now - lastRenderTime >= 500L) {
                    autoScroll.stop();
                    if (BooxFlags.booxEnabled) {
                        DeviceHolder holder = activityHost.deviceHolder;
                        if (holder != null) {
                            EinkController controller = (EinkController) holder.controller;
                            if (controller != null) {
                                controller.refresh();
                            }
                        }
                    }
                    MetronomeOverlay metronome = playerPanel;
                    if (metronome._enabled && metronome._anim1Running) {
                        metronome.stopPlayback();
                    }
                    lastRenderTime = now;
                    pagesView.stopScrollers();
                    // In half-page mode, tapping the lower half (the next page) scrolls forward
                    // after layout rather than opening the quick controller.
                    if (viewMode == 2) {
                        // A null pageView counts as the lower half when halfShown is set.
                        // Otherwise the tapped page must be currentPage + 1, for example page 5
                        // while on page 4.
                        if (pageView == null && ((FixedPagedView) pagesView).halfShown
                                || pageView != null && pageView.getAbsolutePage() == viewState.currentPage + 1) {
                            pagesView.runAfterLayout(new TapRunnable(this, pageView, 0));
                            scrollForward(false);
                            return;
                        }
                        // Other taps in mode 2 reset the half-page layout before editing starts.
                        pagesView.resetLayout();
                        pagesView.requestLayout();
                    }
                    quickController.startEditing(pageView);
                }
            }
        }
    }

    @Override
    public final void handlePageEnd() {
        super.handlePageEnd();
        Setlist list = (Setlist) viewState.setlist;
        if (list != null) {
            PageSeekController seek = pageSeekPanel;
            int pageCount = list.pageCount;
            // The seek bar runs from 0 to pageCount - 1. A 10-page setlist gives a max of 9.
            seek.seekBar.setMax(pageCount - 1);
        }
    }

    @Override
    public final void setDualPage(boolean landscape) {
        if (landscape != dualPageMode) {
            AutoScroll scroller = autoScroll;
            if (scroller.active) {
                scroller.stop();
            } else {
                PagedSheetView view = pagesView;
                if (view != null) {
                    view.cancelAnimations();
                }
            }
            // The delayed task runs 250 ms later, on the audio panel's handler.
            audioManager.uiHandler.postDelayed(new ReaderTask(this, 7), 250L);
            int targetMode;
            if (landscape) {
                targetMode = this.savedLandscapeMode;
            } else {
                targetMode = savedPortraitMode;
            }
            // A mode change for the new orientation is postponed 100 ms. It does not happen in
            // follower mode, or when locked with orientation locked.
            if (targetMode != viewMode && pagesView != null && !isFollowerMode
                    && (!isLocked() || !Settings.lockOrientation)) {
                // dualPageMode is set here because this path returns before super.setDualPage
                // runs.
                dualPageMode = landscape;
                pagesView.postDelayed(new ModeSwitchTask(this, targetMode, 1), 100L);
                return;
            }
            super.setDualPage(landscape);
            ReaderToolbar ov = overlay;
            ov.halfPageButton.setVisibility(ov.controller.isDualOffsetMode() ? View.VISIBLE : View.GONE);
            ov.updateModeButtons();
            LibraryWindowView library = ov.libraryWindow;
            if (library != null) {
                library.updateMaxSize();
            }
            AnnotationEditor controller = this.quickController;
            if (controller != null) {
                controller.onOrientationChanged();
            }
        }
    }

    @Override
    public final void onSetlistLoaded(int page) {
        PlaybackState state = viewState;
        if ((Setlist) state.setlist != null && pageSeekPanel != null) {
            // restoreZoom is set only for a pending scroll whose state is at the start.
            restoreZoom = pendingScroll && state.isAtStart();
            renderScheduler.resumeAll();
            // If the requested page is out of range in follower mode, the last page is shown. A
            // turn view stops rendering; any other view leaves follower mode.
            if (page != 0 && !state.setGlobalPage(page) && isFollowerMode) {
                // For example, if a follower asks for page 40 and setGlobalPage rejects it for a
                // 30-page setlist, page 29 is shown.
                state.setGlobalPage(((Setlist) state.setlist).pageCount - 1);
                PagedSheetView view = pagesView;
                if (view instanceof PageTurnView) {
                    ((PageTurnView) view).setRenderPage(false);
                } else {
                    isFollowerMode = false;
                }
            }
            SetlistPanel panel = setlistPanel;
            if (panel != null) {
                Setlist shown = (Setlist) state.setlist;
                TextView titleView = panel.titleView;
                View editButton = panel.editButton;
                if (shown == null) {
                    titleView.setText("");
                } else {
                    int id = shown.id;
                    String title = panel.title;
                    // Saved setlists show "title - name"; temporary ones show only the title and
                    // hide their editing buttons.
                    titleView.setText(id >= 0 ? new StringBuilder(title).append(" - ").append(shown.name).toString() : title);
                }
                panel.setlist = shown;
                panel.refresh();
                boolean temporary;
                if (shown != null && shown.id >= 0) {
                    temporary = false;
                } else {
                    temporary = true;
                }
                int visibility;
                if (temporary) {
                    visibility = View.GONE;
                } else {
                    visibility = View.VISIBLE;
                }
                panel.searchButton.setVisibility(visibility);
                panel.saveButton.setVisibility(visibility);
                editButton.setVisibility(visibility);
                editButton.setEnabled(!temporary);
                panel.addPlaceholderButton.setVisibility(visibility);
                panel.pauseButton.setVisibility(visibility);
                // A temporary setlist's edit button is also dimmed to 30% alpha.
                if (temporary) {
                    editButton.setAlpha(0.3F);
                } else {
                    editButton.setAlpha(1.0F);
                }
            }
            pageSeekPanel.updateRange((Setlist) state.setlist);
            BookmarksPanel bookmarks = bookmarksPanel;
            if (bookmarks.displayAll) {
                bookmarks.update((Setlist) state.setlist, state.currentSong);
            }
            audioManager.onSetlistChanged();
            onSongLoaded(true);
            onPageChanged();
            // The first load starts audio after 100 ms, or at once when there is no handler.
            if (needsInitialLayout) {
                Handler h = ((MainHandler) handler.value);
                if (h != null) {
                    h.postDelayed(new ReaderTask(this, 3), 100L);
                } else {
                    audioManager.startPlayback();
                }
                needsInitialLayout = false;
            }
            container.requestFocus();
            Runnable callback = this.pendingCallback;
            if (callback != null) {
                callback.run();
                this.pendingCallback = null;
            }
            int globalPage = state.currentPage;
            PagedSheetView view = pagesView;
            // Global page 0 only needs a layout pass, while any other page recycles the view.
            if (globalPage != 0) {
                view.recycle();
            } else {
                view.requestLayout();
            }
            overlay.refreshTitle();
            LibraryWindowView library = overlay.libraryWindow;
            if (library != null) {
                library.refreshContent();
            }
            if (pendingScroll) {
                pendingScroll = false;
                ViewUtils.runAfterLayout(0, pagesView, new ReaderTask(this, 4));
            }
            if (pendingResume) {
                // The editor's touch time is reset before the simulated tap on the current page.
                quickController.lastTouchTime = 0L;
                onPageTapped(getPageView(state.currentPage));
                pendingResume = false;
            }
        }
    }

    /**
     * Records the page as the resume point on the song and the setlist. The refresh task is
     * debounced to 250 ms after the last change. lastSetlist must not be null here.
     */
    @Override
    public final void onPageChanged() {
        super.onPageChanged();
        PlaybackState state = viewState;
        int globalPage = state.currentPage;
        Song song = state.currentSong;
        Setlist setlist = (Setlist) state.setlist;
        Setlist lastSetlist = (Setlist) state.sortedSetlist;
        if (song != null) {
            song.lastPage = state.pageInSong;
        }
        if (setlist != null) {
            setlist.lastPage = state.pageInSong;
            setlist.lastIndex = state.songIndex;
        }
        // sortedSetlist is written without a check, unlike the shown setlist above.
        lastSetlist.lastPage = state.pageInSong;
        lastSetlist.lastIndex = state.songIndex;
        Handler h = ((MainHandler) handler.value);
        if (h != null) {
            ReaderTask task = this.refreshTask;
            h.removeCallbacks(task);
            // For example, three page changes 100 ms apart run the task once, 250 ms after the
            // third.
            h.postDelayed(task, 250L);
        }
        ReaderToolbar ov = overlay;
        if (ov != null) {
            int pageInSong = state.pageInSong;
            ov.updatePageNumber(pageInSong, song);
            ov.updatePageCount(pageInSong, song);
            // The seek panel gets the global page, while the overlay gets the page within the
            // song.
            pageSeekPanel.setPosition(state.songIndex, globalPage, song);
            overlay.updateSeekBar();
            overlay.showInfoPanel(song);
        }
    }

    @Override
    public final AnnotationEditor getSelectionHelper() {
        return quickController;
    }

    @Override
    public final void stopAppPlayback() {
        SheetsApplication host = this.activityHost;
        if (host != null) {
            AppState app = host.app;
            if (app != null) {
                app.stopPlayback();
            }
        }
    }

    /**
     * When a song loads, this cancels background loading, carries the metronome settings over to
     * the new song and refreshes the title, notes button, panels, MIDI, auto-scroll and display
     * modes.
     */
    @Override
    public final void onSongLoaded(boolean initial) {
        Context context = (Context) this.contextRef.get();
        Song song = viewState.currentSong;
        // The song's own orientation lock is applied as it opens.
        if (song != null && song.orientationLock != orientationLock.orientation) {
            orientationLock.applyOrientation(song.orientationLock);
        }
        // Nothing after the orientation step runs until initComponents has built the player panel
        // and the host has an app.
        if (playerPanel != null) {
            SheetsApplication host = this.activityHost;
            if (host != null && host.app != null) {
                if (song != null && context != null) {
                    HostActivity2 component = (HostActivity2) context;
                    BackgroundLoader loader = component.loader;
                    if (loader != null) {
                        Future future = loader.future;
                        if (future != null) {
                            // cancel(true) may interrupt a running background load. The loader is
                            // detached from the host either way.
                            future.cancel(true);
                            loader.future = null;
                        }
                        component.loader = null;
                    }
                }
                MetronomeOverlay metronome = playerPanel;
                // The metronome reads the current song from its own host's view state.
                Song metronomeSong = metronome._host.viewState.currentSong;
                loadMetronome: {
                    if (metronomeSong != null) {
                        // A song without metronome settings gets new ones that share the song's
                        // tempos list.
                        if (metronomeSong.metronome == null) {
                            (metronomeSong.metronome = new MetronomeSettings()).tempos = metronomeSong.tempos;
                        }
                        boolean wasPlaying = metronome._anim1Running;
                        boolean keepRunning = metronomeSong.metronome.autoStart
                                || metronome._anim1Running && metronome._keepOnWhenSwitching;
                        // A playing metronome keeps running without a reset if the setlist and all
                        // of its settings except the tempo-independent counters match. Only the
                        // bar counters restart.
                        if (metronome._anim1Running && keepRunning
                                && metronome.lastSetlistRef.get() == (Setlist) metronome._host.viewState.setlist) {
                            MetronomeSettings current = metronome._setting;
                            MetronomeSettings next = metronomeSong.metronome;
                            if (next != null && current.sig1 == next.sig1
                                    && current.sig2 == next.sig2
                                    && current.accentFirst == next.accentFirst
                                    && current.soundFx == next.soundFx
                                    && current.subdivision == next.subdivision
                                    && current.tempos.equals(next.tempos)) {
                                MetronomeSettings updated = metronome._setting = metronomeSong.metronome;
                                metronome._visualCountC = 1;
                                metronome._countInActive = updated.countIn;
                                metronome._measureNumView.setText(String.valueOf(metronome._visualCountC));
                                break loadMetronome;
                            }
                        }
                        MetronomeSettings next = metronomeSong.metronome;
                        if (metronome._anim1Running) {
                            metronome.stopPlayback();
                        }
                        // The setlist is remembered so the keep-running test above can compare
                        // against it next time.
                        metronome.lastSetlistRef = new WeakReference<>((Setlist) metronome._host.viewState.setlist);
                        metronome._loopReady = false;
                        // A previously built loop file is deleted and the loop is marked not
                        // ready.
                        if (metronome._loopFile != null) {
                            new File(metronome._loopFile).delete();
                            metronome._loopFile = null;
                        }
                        MetronomeSettings previous;
                        BeatCounter previousTempos;
                        boolean tempoChanged;
                        if (next != null && (previous = metronome._setting) != null
                                && (previousTempos = previous.tempos) != null && previousTempos.equals(next.tempos)) {
                            tempoChanged = false;
                        } else {
                            tempoChanged = true;
                        }
                        metronome._setting = next;
                        metronome._selectedTempoIdx = 0;
                        if (next != null) {
                            BeatCounter tempos = next.tempos;
                            // A song with no tempos uses tempo 10, which the code also treats as
                            // the "no tempo" value below.
                            if (tempos.size == 0) {
                                metronome.setTempo(10);
                            } else {
                                metronome.setTempo(tempos.get(0));
                            }
                            // Time signature index 0 means 2 beats per bar.
                            metronome._beatsPerMeasure = next.sig1 + 2;
                            // For example, sig1 2 gives 4 beats per bar.
                            int selectedTimeSignature = metronome._signatureSpinner.spinner.getSelectedItemPosition();
                            int timeSignature = next.sig1;
                            SpinnerHelper timeSignatureSpinner = metronome._signatureSpinner;
                            if (selectedTimeSignature != timeSignature) {
                                timeSignatureSpinner.selectIfValid(timeSignature);
                            } else {
                                timeSignatureSpinner.selectedPosition = timeSignature;
                            }
                            if (metronome._visualCountC != 1) {
                                metronome._visualCountC = 1;
                                metronome._measureNumView.setText(String.valueOf(1));
                            }
                            int beatUnit = next.sig2;
                            int noteValue;
                            // beatUnit 1 maps to eighth notes, 2 to half notes and anything else
                            // to quarter notes.
                            if (beatUnit == 1) {
                                noteValue = 8;
                            } else if (beatUnit == 2) {
                                noteValue = 2;
                            } else {
                                noteValue = 4;
                            }
                            if (noteValue != metronome._beatUnit) {
                                metronome._beatUnit = noteValue;
                                metronome.setSubdivisionSounds(noteValue);
                            }
                            metronome._accentFirstBeat = false;
                            metronome._visualCount = 0;
                            metronome._audioPositionSeconds = 0.0;
                            int selectedSubdivision = metronome._noteValueSpinner.spinner.getSelectedItemPosition();
                            // Selecting a spinner item that is already shown would not fire a
                            // change, so only the stored selection is updated.
                            int shownUnit = selectedSubdivision == 0 ? 2
                                    : selectedSubdivision == 1 || selectedSubdivision != 2 ? 0 : 1;
                            int unit = next.sig2;
                            SpinnerHelper subdivisionSpinner = metronome._noteValueSpinner;
                            if (shownUnit != unit) {
                                int position;
                                if (unit != 0) {
                                    if (unit == 1) {
                                        position = 2;
                                    } else if (unit == 2) {
                                        position = 0;
                                    } else {
                                        position = 1;
                                    }
                                } else {
                                    position = 1;
                                }
                                subdivisionSpinner.selectIfValid(position);
                            } else {
                                int position;
                                if (unit != 0) {
                                    if (unit == 1) {
                                        position = 2;
                                    } else if (unit == 2) {
                                        position = 0;
                                    } else {
                                        position = 1;
                                    }
                                } else {
                                    position = 1;
                                }
                                subdivisionSpinner.selectedPosition = position;
                            }
                            int sound = next.soundFx;
                            int currentSound = metronome._selectedSound;
                            if (sound != currentSound) {
                                metronome._selectedSound = sound;
                                // A new sound also reloads the click samples.
                                metronome._soundSpinner.selectIfValid(sound);
                                metronome.loadClickSounds();
                            } else {
                                metronome._soundSpinner.selectedPosition = currentSound;
                            }
                            metronome._visualCount = 0;
                            metronome._accentFirstBeat = next.accentFirst;
                            metronome._accentFirstCb.setChecked(next.accentFirst);
                            int listVisibility;
                            // The tempo spinner is shown only when the song has more than one
                            // tempo.
                            if (next.tempos.size > 1) {
                                listVisibility = View.VISIBLE;
                            } else {
                                listVisibility = View.GONE;
                            }
                            if (metronome._tempoSpinner.spinner.getVisibility() != listVisibility) {
                                metronome._tempoSpinner.spinner.setVisibility(listVisibility);
                            }
                            if (tempoChanged) {
                                metronome.refreshTempoList();
                            }
                            if (metronome._tempoBpm != 10) {
                                metronome.updateBeatTiming();
                            }
                        }
                        // Starts now if the page view is ready. Otherwise it waits for a posted
                        // task.
                        if (metronomeSong.metronome.autoStart && initial || wasPlaying && metronome._keepOnWhenSwitching) {
                            PageLayoutManager reader = metronome._host;
                            PageView displayedView = reader.pagesView.getDisplayedView();
                            if (displayedView != null && displayedView.pageReady) {
                                metronome.startOrResume();
                            } else {
                                reader.postTask(true, new MetronomeStartTask(metronome, metronomeSong, 1));
                            }
                        }
                    }
                }
                ReaderToolbar ov = overlay;
                SheetsApplication ovHost = ov.host;
                if (song != null && ovHost.sheetView != null) {
                    ov.updatePageCount(0, song);
                    boolean formatted = AppSettings.useFormattedTitles;
                    TextView view = ov.titleView;
                    if (formatted) {
                        view.setText(ovHost.titleFormatter.render(song));
                    } else {
                        view.setText(song.title);
                    }
                    if (AppSettings.showCaption) {
                        ov.titleView.setCaption(ovHost.captionFormatter.render(song));
                    }
                    PageLayoutManager sheet = ovHost.sheetView;
                    Setlist noteSetlist = (Setlist) sheet.viewState.setlist;
                    // A missing or temporary shown setlist falls back to the host's current search
                    // setlist for note lookup.
                    if (noteSetlist == null || noteSetlist.id < 0) {
                        SortableSongList searchGroup = ((HostActivity2) sheet.getActivity()).songController.currentSearchGroup;
                        if (searchGroup instanceof Setlist) {
                            noteSetlist = (Setlist) searchGroup;
                        }
                    }
                    SparseArray setlistNotes;
                    SongNotes entry;
                    String text;
                    boolean hasSetlistNote = noteSetlist != null && (setlistNotes = noteSetlist.songNotes) != null
                            && (entry = (ImageEntry) setlistNotes.get(song.id)) != null && (text = entry.text) != null
                            && text.length() > 0;
                    TintableImageButton notesButton = ov.linkButton;
                    int colorId;
                    // The notes button is highlighted when either the setlist note or the song's
                    // own note has text.
                    if (!hasSetlistNote) {
                        SongNotes songNote = song.notes;
                        if (songNote != null) {
                            String noteText = songNote.text;
                            if (noteText != null && noteText.length() > 0) {
                                colorId = R.color.highlight_button_color;
                            } else {
                                colorId = R.color.button_color;
                            }
                        } else {
                            colorId = R.color.button_color;
                        }
                    } else {
                        colorId = R.color.highlight_button_color;
                    }
                    notesButton.setColorFilterById(colorId);
                    ov.updateModeButtons();
                    if (AudioSettings.resetScoreText && song.chords.size() == 0) {
                        ov.updateCaption("", false);
                    }
                    LibraryWindowView library = ov.libraryWindow;
                    if (library != null) {
                        BaseSongListFragment active = library.currentNode;
                        BaseSongListFragment shown = active == null ? library.browserState.currentFragment : active;
                        SortableSongList shownSetlist = (Setlist) library.controller.viewState.setlist;
                        if (shownSetlist != null && shownSetlist.id < 0 && shown instanceof SongListFragment) {
                            library.refreshContent();
                        }
                    }
                }
                SetlistPanel panel = setlistPanel;
                int songIndex = viewState.songIndex;
                SetlistAdapter adapter = panel.adapter;
                if (adapter != null) {
                    if (adapter.selectedIndex != songIndex) {
                        adapter.setSelected(songIndex);
                    }
                    DragSortListView list = panel.listView;
                    // Scrolls the setlist panel so the current song sits half the list's height
                    // from the top.
                    list.setSelectionFromTop(songIndex, list.getHeight() / 2);
                }
                linksPanel.updateLinkList(song);
                buttonsPanel.updateButtonList(song);
                this.activityHost.app.stopPlayback();
                BookmarksPanel bookmarks = bookmarksPanel;
                if (!bookmarks.displayAll) {
                    bookmarks.update((Setlist) viewState.setlist, song);
                }
                audioManager.onSongChanged(song, initial);
                if (song != null) {
                    ArrayList messages = song.midiCommands;
                    // The song's MIDI messages are sent only when the host is a HostActivity2 and
                    // a MIDI device is open.
                    if (this.contextRef.get() instanceof HostActivity2 && messages.size() != 0) {
                        MidiContext midi = this.activityHost.midiDevice;
                        if (midi != null && midi.hasOpenDevices()) {
                            ((HostActivity2) this.contextRef.get()).sendMidi(messages, true, true, null);
                        }
                    }
                }
                // Wakes an auto-scroll task still waiting on the old song.
                PageTurnInfo task = autoScroll.worker.currentTask;
                if (task != null && task.song != song) {
                    synchronized (task) {
                        task.notify();
                    }
                }
                if (initial && song != null) {
                    AutoScrollSettings scrollSettings = song.autoScroll;
                    if (scrollSettings != null && scrollSettings.scrollOnLoad) {
                        autoScroll.start(song, false);
                    }
                }
                if (initial) {
                    showSongNote(song, false);
                }
                SongDisplaySettings display;
                if (song != null && (display = song.displaySettings) != null && !display.useDefaultAdapter) {
                    // The song's own display modes override the defaults through setDisplayModes,
                    // which rebuilds only when a mode changes.
                    setDisplayModes(display.portraitAdapterType, display.landscapeAdapterType);
                } else {
                    setDisplayModes(portraitAdapterType, landscapeAdapterType);
                }
                overlay.updateModeButtons();
            }
        }
    }

    @Override
    public final int getExtraOffset() {
        ReaderToolbar ov = overlay;
        if (ov != null) {
            NextUpBanner scroller = ov.autoScroller;
            if (scroller == null) {
                return 0;
            }
            return scroller.shown ? scroller.layout.getHeight() : 0;
        }
        return 0;
    }

    /** Index the page seek panel showed before swapView; -1 when none. */
    public int pageSeekPanelOffset = -1;
    /** Set while a restored view must keep its scroll position rather than show the page. */
    public boolean keepScrollPosition;
    public boolean restoreZoom;
    /** Space the toolbar's header and bottom bar take over the pages, in pixels. */
    public int topPadding;
    public int bottomPadding;
    /** Time of the last start of annotating by stylus, so repeats within 750 ms are ignored. */
    public long lastAnnotateTime;

    /** Two pages side by side: mode 1, or the follower turn view with a two-page layout. */
    public final boolean isTwoPageMode() {
        return viewMode == 1 || viewMode == 9 && activityHost != null && activityHost.audioPlayer.pageMode != 0;
    }

    public final boolean isInSetlist() {
        return viewState.setlist != null;
    }

    /**
     * Goes to page 0 of the setlist song at index.
     */
    public final void goToSetlistSong(int index, boolean smooth) {
        goToSongPage(index, 0, smooth);
    }

    /** Whether the system bars are hidden over the reader. */
    public final boolean isImmersive() {
        return !DeviceInfo.windowManaged && (AppSettings.hideSystemBars || AppSettings.fullscreen);
    }

    /** Saves the reading position and stops rendering and playback before another screen opens. */
    public final void prepareForExit() {
        saveResumePosition();
        releaseResources2();
    }

    /** Run once, after the next setlist has loaded. */
    public Runnable pendingCallback;

    /** A stylus on the page starts annotating it. */
    public final void startAnnotating(PageView pageView) {
        quickController.startEditing(pageView);
    }

    @Override
    public final int getTopInset() {
        return topPadding;
    }

    @Override
    public final int getBottomInset() {
        return bottomPadding;
    }

    // Whether the next song shown slides in; cleared when a song is opened from outside the setlist.
    public boolean smoothTransition = true;
    /** Whether this reader shows the second pane of a split screen. */
    public boolean isSecondPane;
    /** The annotation toolbar over the reader; it moves up with the text editor. */
    public View toolbarView;
    /** Render state of the reader's pages; holds the annotation highlight. */
    public RenderState renderState = new RenderState(0);

    /** Before annotating: auto-scroll stops and, with stopScrolling, the page animations too. */
    public final void prepareForEditing(boolean stopScrolling) {
        if (autoScroll != null && autoScroll.running) {
            autoScroll.stop();
        }
        if (stopScrolling && pagesView != null) {
            pagesView.cancelAnimations();
        }
    }

    /** The annotations were closed with the song: its pages are loaded and drawn again. */
    public final void onAnnotationsClosed() {
        refreshPageData(false);
        notifyRedraw();
    }

    /** Whether the pages are drawn with their annotations; the "more" menu toggles it. */
    public boolean showAnnotations = true;
    // The screen orientation lock of the song on screen (the more-menu's orientation lock).
    public final OrientationController orientationLock = new OrientationController();

    /** Appends the song to the shown saved setlist and saves the setlist. */
    public final void addToSetlist(Song song, boolean updateModified) {
        Setlist setlist = (Setlist) viewState.setlist;
        // Null songs, a missing setlist and temporary setlists (negative id) are ignored.
        if (song == null || setlist == null || setlist.id < 0) return;
        setlist.songs.add(song);
        setlist.refresh();
        activityHost.database.saveSetlist(setlist, updateModified);
    }
}
