/*
 * Maps foot-pedal key codes to numbered actions and carries them out against the page layout: page
 * turns, stepped, smooth or animated scrolling, stepping through link highlights and smart
 * buttons, volume and auto-scroll. A key code enters through handlePedalKey, which looks it up in
 * the six PedalAction slots filled by loadPedalSettings, applies the canScrollNow time throttle,
 * and hands each matching action code to onKeyAction; codes that onKeyAction does not handle go to
 * the superclass. The static canAdvanceNext and canRetreatPrev inspect the view mode and scroll
 * position, and callers turn a page only when edge turning is off or these return false.
 * linkIndex, linkIndexValid and lastSection are shared by all link-stepping actions, tabIndex,
 * tabIndexFlag and lastTabSection by the smart-button actions, and resetState clears both sets.
 * loadPedalSettings must run before any key is handled, because handlePedalKey and pedalActionFor
 * read all six slots without null checks.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Scroller;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

// Key handler for pedal input

public final class PedalKeyHandler extends KeyHandler {

    /**
     * Of these, scrollThreshold is read by scrollByPage: it is the pixel distance from the page's
     * top or bottom edge within which a step press turns the page instead of scrolling.
     */
    public float touchStartX, scrollThreshold, touchEndX, touchStartY, touchEndY;
    public float flingVelocity;
    /**
     * Runs the ScrollTask jobs started by scrollAnimated; scrollAnimated shuts it down when a
     * submission throws.
     */
    public ThreadPoolExecutor scrollExecutor;
    /**
     * linkIndex is the position in the current song's link list used by the link actions (one step
     * per highlight) and by turnLink (two steps per highlight); every link branch treats
     * Integer.MAX_VALUE as "stepping disabled". tabIndex is the next smart-button position for
     * scrollItem.
     */
    public int linkIndex, tabIndex;
    /**
     * The song that linkIndex (lastSection) or tabIndex (lastTabSection) refers to; when the
     * current song differs, the index is reset to 0 before use.
     */
    public Song lastSection, lastTabSection;
    /**
     * Supplies the audio controller that receives pedal events; may be null, in which case
     * sendPedalEvent does nothing.
     */
    public SheetsApplication fragment;
    /**
     * Six slots, each pairing a set of key codes with one action code; filled by
     * loadPedalSettings.
     */
    public PedalAction[] pedalActions;
    /**
     * Last computed step in pixels; scrollByPage negates it for forward moves before passing it to
     * startVerticalScroll.
     */
    public int scrollStep;
    /**
     * linkIndexValid is true while link stepping goes forward. Because each step leaves linkIndex
     * one past (forward) or one before (backward) the link just shown, a change of direction first
     * corrects it by one: after forward shows link 2, linkIndex is 3; action 39 lowers it to 2,
     * shows link 2 again and leaves 1; a later action 40 raises it back to 2. tabIndexFlag does
     * the same for smart buttons, correcting by two.
     */
    public boolean linkIndexValid, tabIndexFlag;
    /**
     * Time from Clock.now() of the last press accepted by canScrollNow; scrollItem zeroes it for
     * buttons whose mode is neither 7 nor 9, so the next press always passes the throttle.
     */
    public long lastScrollTime;

    /**
     * Returns false for a one-song setlist when skipSingleSong is set, and when there is no
     * current song. On the last page of a dual-offset layout it returns false only at the page
     * edge with a displayed view at least as tall as the scroll view, and otherwise falls through
     * to the final check, which is true on the last page. In view mode 3 on the last page it tests
     * how much of the page remains below the middle of the container. Otherwise it is true on the
     * last page, or when the song has several pages and the view can move to the next one.
     */
    public static boolean canAdvanceNext(final PageLayoutManager pm) {

        final Setlist cs = (Setlist) pm.viewState.setlist;
        if (cs != null && cs.songs.size() == 1 && AppSettings.skipSingleSong) {
            return false;
        }

        final PlaybackState vs = pm.viewState;
        final int currentPage = vs.pageInSong;

        final Song song = vs.currentSong;
        if (song != null) {

            // When this branch does not return, control skips the mode-3 branch and reaches the
            // final return, which yields true because the current page is the last one.
            if (currentPage == song.pageCount - 1 && pm.isDualOffsetMode()) {

                final PagedSheetView pv = pm.pagesView;
                final PagedScrollView ps = (PagedScrollView) pv;
                if (ps.atPageEdge) {
                    final View currentView = ps.getDisplayedView();
                    if (currentView != null && currentView.getHeight() >= ps.getHeight()) {
                        return false;
                    }
                }
            } else
            if (currentPage == song.pageCount - 1 && pm.viewMode == 3) {
                final VerticalScrollPageView cp = (VerticalScrollPageView) pm.pagesView;

                final PlaybackState cvs = cp.controller.viewState;
                // The scroll view's own controller state is checked here, not pm.viewState; a null
                // song there means false.
                if (cvs.currentSong == null) {
                    return false;
                }

                final View contDisplayedView = cp.getDisplayedView();
                final int contHeight = cp.getHeight();
                if (contDisplayedView != null) {
                    final int viewTop = contDisplayedView.getTop();
                    final int viewHeight = contDisplayedView.getHeight();

                    final int halfContHeight = contHeight / 2;
                    // add is the distance one step would scroll: half the page height with
                    // halfPageScroll, otherwise about two thirds of the container height.
                    final int add = AppSettings.halfPageScroll ? viewHeight / 2 : (int) (contHeight * 0.6666);
                    // True when the whole page fits inside the container, or when the page bottom
                    // minus one step lies above the middle. Example: container 1000, add 666, page
                    // height 1200 with top at -400 gives a bottom of 800; 800 - 666 = 134, below
                    // 500, so true.
                    return (viewHeight < contHeight && viewTop >= 0 && viewTop + viewHeight < contHeight) ||
                            viewHeight + viewTop - add < halfContHeight;
                } else {
                    // No displayed view in mode 3 counts as true.
                    return true;
                }
            }

            final PagedSheetView pv = pm.pagesView;
            // Reached for every non-mode-3 layout, including the dual-offset fall-through; a
            // one-page song that is not on its last page yields false.
            return currentPage == (song.pageCount - 1) ||
                    ((song.pageCount > 1 && pv.canMoveToNextPage()));
        }

        return false;
    }

    /**
     * Backward counterpart of canAdvanceNext, with the same single-song rule; true means callers
     * with edge turning on do not turn back. Each view mode has its own test on the first page,
     * and portrait layouts also have one on the second page.
     */
    public static boolean canRetreatPrev(final PageLayoutManager pm) {

        final Setlist cs = (Setlist) pm.viewState.setlist;
        if (cs != null && cs.songs.size() == 1 && AppSettings.skipSingleSong) {
            return false;
        }

        final PlaybackState vs = pm.viewState;
        final int currentPage = vs.pageInSong;

        // Fixed paged view (mode 2) on the first page: true unless page turning is locked.
        if (currentPage == 0 && pm.viewMode == 2) {

            final FixedPagedView fv = (FixedPagedView) pm.pagesView;
            return !fv.turnLocked;
        } else
        if (currentPage == 0 && pm.isDualOffsetMode()) {
            final PagedSheetView pv = pm.pagesView;
            final PagedScrollView ps = (PagedScrollView) pv;
            return ps.atPageEdge;
        } else
        if (currentPage == 1 && pm.isPortraitMode()) {
            final PagedSheetView pv = pm.pagesView;
            if (pv.getPageTurnMode() == 1) {
                return true;
            }
        }
        // Mode 3 on the first page: for a song after the first one, true when the page fits in the
        // container or its top, less 100 pixels, plus one step reaches past the middle. Example:
        // container 1000, add 666, top 0 gives -100 + 666 = 566 > 500, so true; top -200 gives 366
        // and falls through.
        if (currentPage == 0 && pm.viewMode == 3) {
            final VerticalScrollPageView cp = (VerticalScrollPageView) pm.pagesView;

            final PlaybackState cvs = cp.controller.viewState;
            if (cvs.songIndex != 0 && cvs.currentSong != null) {
                final View contDisplayedView = cp.getDisplayedView();
                final int contHeight = cp.getHeight();
                final int halfContHeight = contHeight / 2;

                if (contDisplayedView != null) {
                    final int viewTop = contDisplayedView.getTop();
                    final int viewHeight = contDisplayedView.getHeight();

                    final int add = AppSettings.halfPageScroll ? viewHeight / 2 : (int) ((float) contHeight * 0.6666f);
                    if (viewHeight < contHeight && viewTop >= 0 && viewTop + viewHeight < contHeight) {
                        return true;
                    }
                    final int p1 = viewTop - 100;
                    if (p1 + add > halfContHeight) {
                        return true;
                    }
                }
            }
            // Reached in mode 3 when the checks above did not return; true only for the first song
            // and only while allowPageTurn is set.
            return vs.songIndex == 0 && AppFlags.allowPageTurn;
        }
        // All remaining layouts: true exactly on the first page.
        return currentPage == 0;
    }

    public void goPreviousPage() {
        ((PageLayoutManager) layout).scrollBackward(false);
    }

    /**
     * A key code may be bound in several slots and every matching action runs. The throttle is
     * checked once, before the first match; a throttled press returns true so the key counts as
     * consumed though nothing ran. Returns false when no slot holds the key.
     */
    public boolean handlePedalKey(final int keyCode) {
        int i;
        boolean canCheckAction = true;
        boolean returnValue = false;
        for (i = 0; i < 6; i++) {
            if ((pedalActions[i].keyCodes).contains(keyCode)) {
                if (canCheckAction && !canScrollNow()) {
                    return true;
                }
                canCheckAction = false;
                // onKeyAction is the left operand so it runs even after an earlier match already
                // set returnValue.
                returnValue = onKeyAction(pedalActions[i].action) || returnValue;
            }
        }

        return returnValue;
    }

    /**
     * Reads the six slots from the private "pedal_actions" preferences. Only slots 1 and 2 have
     * default keys and actions (11 and 12); the rest default to no keys and action 0. Any stored
     * action code above 55 loads as 0.
     */
    public void loadPedalSettings() {
        final Context context = ((PageLayoutManager) layout).getActivity();
        final SharedPreferences appPrefs = context.getSharedPreferences("pedal_actions", 0);

        // Slot 1 reads its string through AppUtils.getStringPref; the other slots call getString
        // and replace a null result with an empty string themselves.
        String keys = AppUtils.getStringPref(appPrefs, "pedal_1_keys", "21,19,92");
        int action = appPrefs.getInt("pedal_1_action", 11);
        if (action > 55) {
            action = 0;
        }
        pedalActions[0] = new PedalAction(action);
        pedalActions[0].setKeys(keys);

        keys = appPrefs.getString("pedal_2_keys", "22,20,93");
        if (keys == null) {
            keys = "";
        }
        action = appPrefs.getInt("pedal_2_action", 12);
        if (action > 55) {
            action = 0;
        }
        pedalActions[1] = new PedalAction(action);
        pedalActions[1].setKeys(keys);

        keys = appPrefs.getString("pedal_3_keys", "");
        if (keys == null) {
            keys = "";
        }
        action = appPrefs.getInt("pedal_3_action", 0);
        if (action > 55) {
            action = 0;
        }
        pedalActions[2] = new PedalAction(action);
        pedalActions[2].setKeys(keys);

        keys = appPrefs.getString("pedal_4_keys", "");
        if (keys == null) {
            keys = "";
        }
        action = appPrefs.getInt("pedal_4_action", 0);
        if (action > 55) {
            action = 0;
        }
        pedalActions[3] = new PedalAction(action);
        pedalActions[3].setKeys(keys);

        keys = appPrefs.getString("pedal_5_keys", "");
        if (keys == null) {
            keys = "";
        }
        action = appPrefs.getInt("pedal_5_action", 0);
        if (action > 55) {
            action = 0;
        }
        pedalActions[4] = new PedalAction(action);
        pedalActions[4].setKeys(keys);

        keys = appPrefs.getString("pedal_6_keys", "");
        if (keys == null) {
            keys = "";
        }
        action = appPrefs.getInt("pedal_6_action", 0);
        if (action > 55) {
            action = 0;
        }
        pedalActions[5] = new PedalAction(action);
        pedalActions[5].setKeys(keys);
    }

    /**
     * Forwards an event code to the audio controller. Callers pass the action code they performed,
     * 1000 after a press that only stopped a scroll, and 30, 31, 33 or 34 from the scroll methods.
     */
    public void sendPedalEvent(final int event) {
        if (fragment != null) {
            final AudioController playbackController = fragment.audioPlayer;
            if (playbackController != null) {
                playbackController.sendEvent(event);
            }
        }
    }

    /**
     * Moves by one scroll step, sized as a percentage of the page height or the screen height. forward
     * true moves toward the end of the song. Near the page edge outside continuous mode it turns
     * the page instead. The result is stored in scrollStep, and its sign encodes the direction.
     */
    public void scrollByPage(final boolean forward, final boolean isPedalKey) {

        final float threshold = scrollThreshold;
        final PageLayoutManager pm = (PageLayoutManager) layout;
        final PagedSheetView pv = pm.pagesView;

        // Outside a continuous layout the method does nothing.
        if (pv.isContinuousLayout()) {
            int currentGap = 0;
            if (pm.viewMode == 3) {
                currentGap = pm.pagesView.pageGapPx;
            }
            PageView currentView = null;
            if (pm.viewMode == 3) {
                // In mode 3 the page is probed at the horizontal centre, 5 pixels down, then just
                // below the page gap, and finally taken from the displayed view.
                currentView = pv.findPageViewAt(pv.getWidth() / 2.0f, 5.0f);
                if (currentView == null) {
                    currentView = pv.findPageViewAt(pv.getWidth() / 2.0f, currentGap + 10);
                    if (currentView == null) {
                        currentView = pv.getDisplayedView();
                    }
                }
            } else {
                currentView = pv.getDisplayedView();
            }
            if (currentView == null) {
                return;
            }
            final boolean isDualMode = pm.dualPageMode && AppSettings.dualPageAllowed &&
                    pm.viewMode == 0;
            // The step is a percentage of the page height in scroll mode 1 or in dual-page mode 0,
            // and a percentage of the screen height otherwise.
            if (PedalSettings.scrollMode == 1 || isDualMode) {
                int height = currentView.getHeight();
                int gap = 0;
                if (pm.viewMode == 3) {
                    // Scrolling backward with a page whose top sits within 10 pixels of the view
                    // top, the preceding page's height is used, so the step matches the page about
                    // to come into view.
                    if (Math.abs(currentView.getTop()) < 10 && !forward && currentView.getAbsolutePage() > 0) {
                        currentView = pm.getPageView(currentView.getAbsolutePage() - 1);
                        height = currentView.getHeight();
                    }
                    gap = pv.pageGapPx;
                }
                // Example: page height 1200, gap 20, scrollPercent 50 gives (1220 * 50 / 100) + 1
                // = 611 pixels.
                scrollStep = (int) ((height + gap) * PedalSettings.scrollPercent / 100.0f) + 1;
            } else {
                int gap = 0;
                if (pm.viewMode == 3) {
                    gap = pv.pageGapPx;
                }
                // Example: screen height 1920, gap 0, scrollPercent 25 gives 480 + 1 = 481 pixels.
                scrollStep = (int) ((pm.screenSize.y + gap) * PedalSettings.scrollPercent / 100.0f) + 1;
            }

            // A page whose bitmap is not loaded yet is not scrolled.
            final android.graphics.Bitmap r = currentView.getPageData().bitmap;
            if (r == null) {
                return;
            }

            final int scrollAmount = scrollStep;
            // In view mode 3 there is no edge test, so every press scrolls.
            if (pm.viewMode != 3) {
                // near the page edge in the scroll direction: turn the page instead of scrolling
                if ((forward && (currentView.getHeight() + currentView.getTop()) - pv.getHeight() <= threshold) ||
                        (!forward && (-currentView.getTop()) < threshold)) {
                    // At the edge a press turns the page when edge turning is off or
                    // canAdvanceNext is false; otherwise it returns without scrolling or turning.
                    if (forward) {
                        if (!PedalSettings.edgeTurn || !canAdvanceNext(pm)) {
                            goNextPage();
                            return;
                        }
                        return;
                    }
                    if (!PedalSettings.edgeTurn || !canRetreatPrev(pm)) {
                        goPreviousPage();
                        return;
                    }
                    return;
                }
            }
            // Forward moves pass a negative step to startVerticalScroll; backward moves pass it
            // positive.
            if (forward) {
                scrollStep = -scrollAmount;
            }
            int scrollDuration = 0;
            // Only pedal presses get a duration, scrollDistance(true), scaled by scrollPercent;
            // other callers scroll with duration 0.
            if (isPedalKey) {
                scrollDuration = scrollDistance(true);
            }

            final int smoothScrollWaitTime = scrollDuration;
            pv.startVerticalScroll(true, null, scrollStep, smoothScrollWaitTime);
            // The event code follows the direction: 33 forward, 34 backward.
            sendPedalEvent(forward ? 33 : 34);
        }
    }

    /**
     * Scrolls so the bottom edge (forward true) or the top edge of the page at the top-left probe point
     * reaches the top of the view. Any remaining distance of an unfinished step scroll is added
     * in, so repeated presses keep going.
     */
    public void scrollSmooth(final boolean forward) {

        final PageLayoutManager pm = (PageLayoutManager) layout;
        final PagedSheetView pv = pm.pagesView;
        final Scroller stepScroller = pv.stepScroller;
        int currentScroll = 0;

        if (pv.isContinuousLayout()) {
            // The page is probed a quarter of the width in and 5 pixels down, falling back to the
            // displayed view.
            final PageView pageView = pv.findPageViewAt(pv.getWidth() / 4.0f, 5.0f);
            PageView displayedView;
            if ((displayedView = pageView) == null &&
                    (displayedView = pv.getDisplayedView()) == null) {
                displayedView = null;
            } else {
                int currentScrollAmt = 0;
                // The distance a running step scroll has not yet covered is added, so a press
                // during motion aims past the scroll's current end point.
                if (!stepScroller.isFinished()) {
                    currentScrollAmt = stepScroller.getFinalY() - stepScroller.getCurrY();
                }
                if (forward) {
                    // Example: page top -300, height 1200, nothing pending gives 900 forward,
                    // scrolled as -900, which brings the page bottom to the view top.
                    currentScroll = displayedView.getTop() + displayedView.getHeight() + currentScrollAmt;
                } else {
                    currentScroll = displayedView.getTop() + currentScrollAmt;
                }
            }
        }

        // A target of 0, as outside continuous layout or when going backward with the page top
        // already at the view top, starts no scroll and sends no event.
        if (currentScroll != 0) {
            // The duration grows with the distance relative to the view height, multiplied by
            // scrollDistance(false) and a factor of 40.
            pv.startVerticalScroll(true, null, -currentScroll, (int) (Math.abs(currentScroll) / pv.getViewHeight() * scrollDistance(false) * 40.0f));
            sendPedalEvent(forward ? 30 : 31);
        }
    }

    /**
     * In continuous layout, submits a ScrollTask for the displayed page. If submission throws on
     * the first attempt, the executor is shut down and the method calls itself once with
     * retryCount 1; an exception on that second call returns without scrolling.
     */
    public void scrollAnimated(final int retryCount, final boolean animateBackward, final boolean isPageJump) {

        final ThreadPoolExecutor exec = scrollExecutor;
        final PageLayoutManager pm = (PageLayoutManager) layout;
        final PagedSheetView pv = pm.pagesView;

        if (pv.isContinuousLayout()) {
            final PageView currentPage = pv.getDisplayedView();
            if (currentPage != null) {

                final ScrollTask task = new ScrollTask(this, animateBackward, currentPage, pv, isPageJump);
                try {
                    exec.execute(task);
                    return;
                } catch (Exception ignored) {
                    if (retryCount > 0) {
                        return;
                    } else {
                        exec.shutdown();
                        scrollAnimated(retryCount + 1, animateBackward, isPageJump);
                    }
                }
            }
        }
    }

    /**
     * Runs slot 1's action after the throttle check; the handled result is dropped.
     */
    public void triggerPedal1() {
        if (!canScrollNow()) {
            return;
        }
        onKeyAction(pedalActions[0].action);
    }

    /**
     * Same as triggerPedal1 for slot 2.
     */
    public void triggerPedal2() {
        if (!canScrollNow()) {
            return;
        }
        onKeyAction(pedalActions[1].action);
    }

    /**
     * Every action code returns true once a setlist exists; with no setlist nothing runs and false
     * is returned. Codes not listed here go to the superclass.
     */
    @Override
    public boolean onKeyAction(final int action) {

        final SheetsApplication fragment = this.fragment;
        final ReaderController reader = (ReaderController) this.reader;
        final PageLayoutManager pm = (PageLayoutManager) layout;
        final PlaybackState vs = pm.viewState;

        final PlaybackState currentState = pm.viewState;
        final Setlist cs = (Setlist) vs.setlist;

        if (cs == null) {
            return false;
        }

        // 12 and 11 turn pages forward and backward under the edge rule, without forced animation.
        if (action == 12) {
            pageForward(false);
            return true;
        }
        if (action == 11) {
            pageBackward(false);
            return true;
        }
        // For 30 and 31 a press during a scroll or touch only stops it and sends event 1000;
        // otherwise it starts a smooth scroll if the view can move that way, or else just stops
        // the scrollers.
        if (action == 30) {
            if (pm.pagesView.isScrollingOrPressed()) {
                pm.pagesView.stopScrollers();
                sendPedalEvent(1000);
                return true;
            }

            if (!pm.pagesView.isScrollingOrPressed()) {
                if (pm.pagesView.canScrollUp()) {
                    scrollSmooth(true);
                    return true;
                }
            }
            pm.pagesView.stopScrollers();
            return true;
        }
        if (action == 31) {
            if (pm.pagesView.isScrollingOrPressed()) {
                pm.pagesView.stopScrollers();
                sendPedalEvent(1000);
                return true;
            }

            if (!pm.pagesView.isScrollingOrPressed()) {
                if (pm.pagesView.canScrollDown()) {
                    scrollSmooth(false);
                    return true;
                }
            }
            pm.pagesView.stopScrollers();
            return true;
        }
        // Action 32 shows the first link of the song that is visible on screen. Failing that, in
        // portrait it shows the first link starting on the next page (or on page 0 of the next
        // song), and otherwise turns the page. Without a reader it only turns the page.
        if (action == 32) {
            if (reader != null) {
                final LinkMarkerOverlay renderer = reader.overlay.linkOverlay;
                Song currentSection = vs.currentSong;
                if (currentSection != null && renderer != null) {
                    final ArrayList<HighlightBox> boxes = currentSection.links;
                    // A song with no links just turns the page under the edge rule.
                    if (boxes.size() == 0) {
                        if (!PedalSettings.edgeTurn || !canAdvanceNext(pm)) {
                            goNextPage();
                        }
                        return true;
                    }
                    final int currentPage = vs.pageInSong;
                    int boxIndex = 0;
                    for (int i = 0; i < boxes.size(); i++) {
                        final HighlightBox box = boxes.get(i);
                        if (pm.pagesView.isHighlightVisible(box, false)) {
                            renderer.showLinkTarget(boxIndex, box, true);
                            return true;
                        }
                        boxIndex++;
                    }
                    if (pm.isPortraitMode() && (currentPage != currentSection.pageCount - 1 || !pm.pagesView.isLastPageVisible())) {
                        int nextPage = currentPage + 1;
                        if (nextPage >= currentSection.pageCount) {
                            // Past the last page the next song's page 0 is searched; when there is
                            // no next song, the lookup is skipped and the page turn below applies.
                            currentSection = cs.getSong(vs.songIndex + 1);
                            nextPage = 0;
                        }
                        if (currentSection != null) {
                            final ArrayList<HighlightBox> nextBoxes = currentSection.links;
                            int currentIndex = 0;
                            for (int i = 0; i < nextBoxes.size(); i++) {
                                final HighlightBox box = nextBoxes.get(i);
                                if (box.startPage == nextPage) {
                                    renderer.showLinkTarget(currentIndex, box, true);
                                    return true;
                                }
                                currentIndex++;
                            }
                        }
                    }
                    if (!PedalSettings.edgeTurn || !canAdvanceNext(pm)) {
                        goNextPage();
                    }
                }
            } else if (!PedalSettings.edgeTurn || !canAdvanceNext(pm)) {
                goNextPage();
            }
            return true;
        }
        // 33 and 34 scroll by one step in every view mode except 1 and 2, and fall back to a page
        // turn when the view cannot scroll further that way. A press during a scroll only stops
        // it.
        if (action == 33) {
            if (pm.pagesView.isScrollingOrPressed()) {
                pm.pagesView.stopScrollers();
                sendPedalEvent(1000);
                return true;
            }
            if (pm.pagesView.isScrollingOrPressed()) {
                pm.pagesView.stopScrollers();
            }
            if (pm.viewMode != 2 && pm.viewMode != 1 && pm.pagesView.canScrollUp()) {
                // action == 33 is always true inside this branch, so the step always gets a pedal
                // duration; likewise for 34 below.
                scrollByPage(true, action == 33);
                return true;
            }
            if (!PedalSettings.edgeTurn || !canAdvanceNext(pm)) {
                goNextPage();
            }
            return true;
        }
        if (action == 34) {
            if (pm.pagesView.isScrollingOrPressed()) {
                pm.pagesView.stopScrollers();
                sendPedalEvent(1000);
                return true;
            }
            if (pm.pagesView.isScrollingOrPressed()) {
                pm.pagesView.stopScrollers();
            }
            if (pm.viewMode != 2 && pm.viewMode != 1 && pm.pagesView.canScrollDown()) {
                scrollByPage(false, action == 34);
                return true;
            }
            if (!PedalSettings.edgeTurn || !canRetreatPrev(pm)) {
                goPreviousPage();
            }
            return true;
        }
        // 35 and 36 run the animated scroll task instead of a step, with the same stop-on-press
        // and page-turn fallback.
        if (action == 35) {
            if (pm.pagesView.isScrollingOrPressed()) {
                pm.pagesView.stopScrollers();
                sendPedalEvent(1000);
                return true;
            }
            if (pm.pagesView.isScrollingOrPressed()) {
                pm.pagesView.stopScrollers();
            }
            if (pm.pagesView.canScrollUp()) {
                scrollAnimated(0, true, action == 35);
                return true;
            }
            if (!PedalSettings.edgeTurn || !canAdvanceNext(pm)) {
                goNextPage();
            }
            return true;
        }
        if (action == 36) {
            if (pm.pagesView.isScrollingOrPressed()) {
                pm.pagesView.stopScrollers();
                sendPedalEvent(1000);
                return true;
            }
            if (pm.pagesView.isScrollingOrPressed()) {
                pm.pagesView.stopScrollers();
            }
            if (pm.pagesView.canScrollDown()) {
                scrollAnimated(0, false, action == 36);
                return true;
            }
            if (!PedalSettings.edgeTurn || !canRetreatPrev(pm)) {
                goPreviousPage();
            }
            return true;
        }
        // 38 and 37 move through links by one half-step each through turnLink.
        if (action == 38) {
            turnLink(1);
            return true;
        }
        if (action == 37) {
            turnLink(-1);
            return true;
        }
        // Action 40 shows the next link in order on its start page and advances linkIndex. When
        // the link is not on or next to the current page, or is not yet visible in dual-offset or
        // mode 3, the page turns instead under the edge rule.
        if (action == 40) {
            if (reader == null) {
                if (!PedalSettings.edgeTurn || !canAdvanceNext(pm)) {
                    goNextPage();
                }
                return true;
            }
            final Song currentSection = vs.currentSong;
            final Song previousSection = this.lastSection;
            if (previousSection != currentSection) {
                this.linkIndex = 0;
            }
            // On a change of direction the index moves forward one, clamped to the last link of
            // the previous song's list. If that list is empty the loop stops at -1, which the
            // index < 0 check below turns into 0.
            if (!linkIndexValid && linkIndex != Integer.MAX_VALUE) {
                linkIndexValid = true;
                if (previousSection != null) {
                    this.linkIndex++;
                    while (this.linkIndex >= this.lastSection.links.size()) {
                        this.linkIndex--;
                    }
                }
            }

            final LinkMarkerOverlay renderer = reader.overlay.linkOverlay;
            if (currentSection == null || renderer == null) {
                return true;
            }
            final ArrayList<HighlightBox> boxes = currentSection.links;

            // lastSection is set before the bounds check, so an empty or exhausted list still
            // records the song.
            this.lastSection = currentSection;

            // Past the last link, or with no links, the press turns the page instead.
            if (linkIndex >= boxes.size() || lastSection.links.size() <= 0) {
                if (!PedalSettings.edgeTurn || !canAdvanceNext(pm)) {
                    goNextPage();
                }
                return true;
            }
            int index = linkIndex;
            if (index < 0) {
                linkIndex = index = 0;
            }
            final HighlightBox nextBox = boxes.get(index);
            final int currentPage = currentState.pageInSong;

            // Shown when the link starts on the current page, or in portrait on the next page
            // while not on the last page, unless mode 2 has turning locked; or when it starts on
            // the next page and is already visible.
            if ((nextBox.startPage == currentPage || pm.isPortraitMode() && currentPage < currentSection.pageCount - 1 && nextBox.startPage == currentPage + 1)
                    && (pm.viewMode != 2 || !((FixedPagedView) pm.pagesView).turnLocked)
                    || nextBox.startPage == currentPage + 1 && pm.pagesView.isHighlightVisible(nextBox, false)) {
                if (pm.isDualOffsetMode()) {
                    if (!pm.pagesView.isHighlightVisible(nextBox, false)) {
                        if (PedalSettings.edgeTurn && canAdvanceNext(pm)) {
                            return true;
                        }
                        goNextPage();
                        return true;
                    }
                } else if (pm.viewMode == 3 && !pm.pagesView.isHighlightVisible(nextBox, false)) {
                    if (PedalSettings.edgeTurn && canAdvanceNext(pm)) {
                        return true;
                    }
                    goNextPage();
                    return true;
                }
                // The link is shown with the forward flag, event 40 is sent only when the player's
                // events are neither muted nor paused, and linkIndex moves past it.
                renderer.showLinkTarget(linkIndex, nextBox, true);

                final AudioController fm = fragment.audioPlayer;
                if (fm != null && !fm.eventsMuted && !fm.eventsPaused) {
                    sendPedalEvent(40);
                }
                linkIndex++;
                return true;
            }
            if (!PedalSettings.edgeTurn || !canAdvanceNext(pm)) {
                goNextPage();
            }
            return true;
        }
        // Action 39 steps links backward, testing each link against its end page, and turns back
        // under the edge rule when a link cannot be shown.
        if (action == 39) {
            if (reader == null) {
                if (!PedalSettings.edgeTurn || !canRetreatPrev(pm)) {
                    goPreviousPage();
                }
                return true;
            }
            int currentTargetIndex = 0;
            final Song currentSection = vs.currentSong;

            if (this.lastSection != currentSection) {
                this.linkIndex = 0;
            }
            // currentTargetIndex marks that a direction change just stepped back, so index 0 is
            // still shown once instead of turning back. Example: after forward showed link 0,
            // linkIndex is 1; this lowers it to 0 and link 0 is shown again.
            if (linkIndexValid && linkIndex != Integer.MAX_VALUE && linkIndex > 0) {
                linkIndex--;
                linkIndexValid = false;
                currentTargetIndex = 1;
            }

            final LinkMarkerOverlay renderer = reader.overlay.linkOverlay;
            if (currentSection == null || renderer == null) {
                return true;
            }
            final ArrayList<HighlightBox> boxes = currentSection.links;
            lastSection = currentSection;
            // Index 0 with no direction change, no links, or stepping disabled turns back to the
            // previous page.
            if (linkIndex <= 0 && currentTargetIndex == 0 || boxes.size() <= 0 || linkIndex == Integer.MAX_VALUE) {
                if (PedalSettings.edgeTurn && canRetreatPrev(pm)) {
                    return true;
                }
                goPreviousPage();
                return true;
            }
            // Clamps to the last link when the index runs past the current song's list, for
            // instance after a song change.
            while (linkIndex >= this.lastSection.links.size()) {
                linkIndex--;
            }
            final HighlightBox nextBox = boxes.get(linkIndex);

            // The link must end on the current page, or in portrait start on the page before it; a
            // locked mode-2 view also retreats.
            if (nextBox.endPage != vs.pageInSong && (!pm.isPortraitMode() || vs.pageInSong <= 0 || nextBox.startPage != vs.pageInSong - 1) ||
                    (pm.viewMode == 2 && ((FixedPagedView) pm.pagesView).turnLocked)) {
                if (PedalSettings.edgeTurn && canRetreatPrev(pm)) {
                    return true;
                }
                goPreviousPage();
                return true;
            }
            if (pm.isDualOffsetMode()) {
                final PagedSheetView pv = pm.pagesView;

                final PagedScrollView sp = (PagedScrollView) pv;
                if (!sp.isHighlightVisible(nextBox, true)) {
                    if (PedalSettings.edgeTurn && canRetreatPrev(pm)) {
                        return true;
                    }
                    goPreviousPage();
                    return true;
                }
            } else
            if (pm.viewMode == 3 && !pm.pagesView.isHighlightVisible(nextBox, true)) {
                // This checks canRetreatPrev, like the other backward branches, before turning
                // to the previous page.
                if (PedalSettings.edgeTurn && canRetreatPrev(pm)) {
                    return true;
                }
                goPreviousPage();
                return true;
            }
            // Shown with the backward flag, then event 39 and linkIndex steps before it.
            renderer.showLinkTarget(linkIndex, nextBox, false);

            final AudioController fm = fragment.audioPlayer;
            if (fm != null && !fm.eventsMuted && !fm.eventsPaused) {
                sendPedalEvent(39);
            }
            linkIndex--;
            return true;
        }
        // 41 and 42 turn pages with forced animation: when canRetreatPrev or canAdvanceNext is
        // true the view scrolls to the adjacent page's end or start instead of a plain turn.
        if (action == 41) {
            pageBackward(true);
            return true;
        }
        if (action == 42) {
            pageForward(true);
            return true;
        }
        // Toggles the page tool: an expanded tool is released; otherwise the active tool is
        // released and the page tool activated.
        if (action == 43) {
            if (reader != null) {
                ReaderToolbar overlay = reader.overlay;
                if (overlay.pageTool.expanded) {
                    overlay.releaseActiveTool();
                    return true;
                }
                overlay.releaseActiveTool();
                overlay.activateTool(overlay.pageTool, overlay.pageToolButton);
            }
            return true;
        }
        // 26 and 27 trigger smart buttons forward and backward through scrollItem.
        if (action == 26) {
            scrollItem(26);
            return true;
        }
        if (action == 27) {
            scrollItem(27);
            return true;
        }
        // Raises or lowers volume by 0.05 per press.
        if (action == 46) {
            if (reader != null) {
                reader.audioManager.adjustVolume(0.05f);
            }
            return true;
        }
        if (action == 47) {
            if (reader != null) {
                reader.audioManager.adjustVolume(-0.05f);
            }
            return true;
        }
        // Starts auto-scroll only if it is not running, resuming audio when an activity host and
        // an audio manager exist; 801 is the stop counterpart that pauses the players.
        if (action == 800) {
            if (reader != null) {
                AutoScroll autoScroller = reader.autoScroll;
                if (!autoScroller.running) {
                    autoScroller.start(false);
                    if (reader.activityHost != null && reader.audioManager != null) {
                        reader.audioManager.resumePlayback();
                    }
                }
            }
            return true;
        }
        if (action == 801) {
            if (reader != null) {
                AutoScroll autoScroller2 = reader.autoScroll;
                if (autoScroller2.running) {
                    autoScroller2.stop();
                    if (reader.activityHost != null && reader.audioManager != null) {
                        reader.audioManager.pausePlayers();
                    }
                }
            }
            return true;
        }
        // Action 53 follows action 39 but scrolls one step backward wherever 39 would turn a page,
        // and a press while scrolling stops the scroll with event 1000. Its lower bound is
        // linkIndex < 0, so link 0 is shown before scrolling begins.
        if (action == 53) {
            if (reader == null) {
                scrollByPage(false, true);
                return true;
            }
            final Song currentSection2 = vs.currentSong;

            if (this.lastSection != currentSection2) {
                this.linkIndex = 0;
            }
            if (linkIndexValid && linkIndex != Integer.MAX_VALUE && linkIndex > 0) {
                linkIndex--;
                linkIndexValid = false;
            }

            final LinkMarkerOverlay renderer = reader.overlay.linkOverlay;
            if (currentSection2 == null || renderer == null) {
                return true;
            }
            final ArrayList<HighlightBox> boxes = currentSection2.links;
            lastSection = currentSection2;
            if (linkIndex < 0 || boxes.size() <= 0 || linkIndex == Integer.MAX_VALUE) {
                scrollByPage(false, true);
                return true;
            }
            while (linkIndex >= this.lastSection.links.size()) {
                linkIndex--;
            }
            final HighlightBox nextBox = boxes.get(linkIndex);

            if (nextBox.endPage != vs.pageInSong && (!pm.isPortraitMode() || vs.pageInSong <= 0 || nextBox.startPage != vs.pageInSong - 1) ||
                    (pm.viewMode == 2 && ((FixedPagedView) pm.pagesView).turnLocked)) {
                scrollByPage(false, true);
                return true;
            }
            if (pm.isDualOffsetMode()) {
                final PagedSheetView pv = pm.pagesView;

                final PagedScrollView sp = (PagedScrollView) pv;
                if (!sp.isHighlightVisible(nextBox, true)) {
                    if (pm.pagesView.isScrollingOrPressed()) {
                        pm.pagesView.stopScrollers();
                        sendPedalEvent(1000);
                        return true;
                    } else {
                        scrollByPage(false, true);
                        return true;
                    }
                }
            } else
            if (pm.viewMode == 3 && !pm.pagesView.isHighlightVisible(nextBox, true)) {
                if (pm.pagesView.isScrollingOrPressed()) {
                    pm.pagesView.stopScrollers();
                    sendPedalEvent(1000);
                    return true;
                } else {
                    scrollByPage(false, true);
                    return true;
                }
            }
            renderer.showLinkTarget(linkIndex, nextBox, false);

            final AudioController fm = fragment.audioPlayer;
            if (fm != null && !fm.eventsMuted && !fm.eventsPaused) {
                sendPedalEvent(53);
            }
            linkIndex--;
            return true;
        }
        // Everything past this point handles action 54, the forward counterpart of 53: it follows
        // action 40 but scrolls one step forward instead of turning.
        if (action != 54) {
            return super.onKeyAction(action);
        }
        if (reader == null) {
            scrollByPage(true, true);
            return true;
        }
        final Song currentSection = vs.currentSong;
        final Song previousSection = this.lastSection;

        if (previousSection != currentSection) {
            this.linkIndex = 0;
        }
        if (!linkIndexValid && linkIndex != Integer.MAX_VALUE) {
            linkIndexValid = true;
            if (previousSection != null) {
                this.linkIndex++;
                while (this.linkIndex >= this.lastSection.links.size()) {
                    this.linkIndex--;
                }
            }
        }

        final LinkMarkerOverlay renderer = reader.overlay.linkOverlay;
        if (currentSection == null || renderer == null) {
            return true;
        }
        final ArrayList<HighlightBox> boxes = currentSection.links;
        lastSection = currentSection;
        if (linkIndex >= boxes.size() || lastSection.links.size() <= 0) {
            scrollByPage(true, true);
            return true;
        }

        int index = linkIndex;
        if (index < 0) {
            linkIndex = index = 0;
        }
        final HighlightBox nextBox = boxes.get(index);

        // The link must start on the current page, or in portrait before the last page on the next
        // one; otherwise the press scrolls.
        if (nextBox.startPage != currentState.pageInSong && (!pm.isPortraitMode() || currentState.pageInSong >= currentSection.pageCount - 1 || nextBox.startPage != currentState.pageInSong + 1) ||
                (pm.viewMode == 2 && ((FixedPagedView) pm.pagesView).turnLocked)) {
            scrollByPage(true, true);
            return true;
        }
        if (pm.isDualOffsetMode()) {
            if (!pm.pagesView.isHighlightVisible(nextBox, false)) {
                if (pm.pagesView.isScrollingOrPressed()) {
                    pm.pagesView.stopScrollers();
                    sendPedalEvent(1000);
                    return true;
                } else {
                    scrollByPage(true, true);
                    return true;
                }
            }
        } else if (pm.viewMode == 3 && !pm.pagesView.isHighlightVisible(nextBox, false)) {
            if (pm.pagesView.isScrollingOrPressed()) {
                pm.pagesView.stopScrollers();
                sendPedalEvent(1000);
                return true;
            } else {
                scrollByPage(true, true);
                return true;
            }
        }
        renderer.showLinkTarget(linkIndex, nextBox, true);

        final AudioController fm = fragment.audioPlayer;
        if (fm != null && !fm.eventsMuted && !fm.eventsPaused) {
            sendPedalEvent(54);
        }
        linkIndex++;
        return true;
    }

    /**
     * linkIndexValid is set to true so that the first forward link step after a reset does not
     * pre-increment.
     */
    @Override
    public void resetState() {
        lastSection = null;
        lastTabSection = null;
        linkIndexValid = true;
        linkIndex = 0;
        tabIndex = 0;
    }

    /**
     * Moves linkIndex by delta in half-steps; index / 2 picks the highlight and odd indices pass
     * true to showLinkTarget. On a song change the index goes to 0 and delta is not applied.
     */
    public void turnLink(final int delta) {

        final ReaderController reader = (ReaderController) this.reader;
        final SheetsApplication fragment = this.fragment;
        final PageLayoutManager pm = (PageLayoutManager) layout;

        if (reader != null) {
            final Song currentSong = pm.viewState.currentSong;
            // linkIndex counts two steps per highlight
            if (lastSection != currentSong) {
                linkIndex = 0;
            } else if (linkIndex != Integer.MAX_VALUE) {
                linkIndex += delta;
                // Example: three links give indices 0 to 5; 5 + 1 = 6 is clamped back to 5 and an
                // end-of-links snackbar shows without moving. Going below 0 shows the
                // start-of-links snackbar.
                if (linkIndex >= currentSong.links.size() * 2) {
                    linkIndex = (currentSong.links.size() * 2) - 1;
                    SnackbarFactory.makeSnackbar(fragment.activity, reader.mainView.getRootView(),
                        fragment.activity.getString(R.string.end_of_links), 0).show(0, 0);
                    return;
                } else if (linkIndex < 0) {
                    linkIndex = 0;
                    SnackbarFactory.makeSnackbar(fragment.activity, reader.mainView.getRootView(),
                        fragment.activity.getString(R.string.begin_of_links), 0).show(0, 0);
                    return;
                }
            }

            final ArrayList<HighlightBox> nowBoxes = currentSong != null ?
                currentSong.links : null;

            LinkMarkerOverlay renderer = reader.overlay.linkOverlay;
            if (nowBoxes == null || renderer == null || nowBoxes.size() == 0) {
                return;
            }
            if (this.linkIndex == Integer.MAX_VALUE) {
                return;
            }

            lastSection = currentSong;

            final HighlightBox nextBox = nowBoxes.get(this.linkIndex / 2);
            PlaybackState state = pm.viewState;
            // At index 0, when the first highlight starts on the current page, the index moves to
            // 1, so the odd half of that highlight is shown.
            if (linkIndex == 0 && nextBox.startPage == state.pageInSong) {
                linkIndex++;
            }
            // Example: index 3 shows highlight 1 with true; index 2 shows highlight 1 with false.
            renderer.showLinkTarget(linkIndex, nextBox, linkIndex != 0 && linkIndex % 2 == 1);
            sendPedalEvent(delta > 0 ? 38 : 37);
        }
    }

    /**
     * Runs the current song's smart buttons in turn: action 26 steps forward and wraps from the
     * end to 0, any other code steps backward and wraps from below 0 to the last button. Each step
     * performs the button's action, flashes it and moves tabIndex.
     */
    public void scrollItem(final int action) {
        final ReaderController r = (ReaderController) reader;
        if (r == null) {
            return;
        }

        final PageLayoutManager pm = (PageLayoutManager) this.layout;
        final PlaybackState vs = pm.viewState;
        final Song s = vs.currentSong;

        if (s == null) {
            return;
        }

        final ArrayList<ElementData> tabBoxes = s.smartButtons;
        if (tabBoxes.size() == 0) {
            return;
        }

        if (this.lastTabSection != s) {
            this.tabIndex = 0;
        }
        this.lastTabSection = s;
        final SmartButtonController buttonController = r.overlay.smartButtonEditor;
        if (tabBoxes.size() == 0) {
            return;
        }
        if (action == 26) {
            // Reversing to forward adds 2 to undo the decrement of the last backward step.
            // Example: forward ran button 2 leaving 3, backward subtracted 2 and ran button 1
            // leaving 0, and forward now returns to button 2.
            if (!tabIndexFlag) {
                tabIndexFlag = true;
                tabIndex += 2;
            }
            if (tabIndex < 0) {
                tabIndex = 0;
            }
            if (tabIndex >= lastTabSection.smartButtons.size()) {
                tabIndex = 0;
            }

            final ElementData tab = tabBoxes.get(tabIndex);
            // Buttons of modes other than 7 and 9 clear lastScrollTime, so the next pedal press is
            // not throttled.
            if (tab.mode != 7 && tab.mode != 9) {
                lastScrollTime = 0;
            }
            buttonController.performAction(tab);
            buttonController.flashButton(tab);
            tabIndex++;
        } else {
            // Reversing to backward subtracts 2, but only while tabIndex is positive.
            if (tabIndexFlag && tabIndex > 0) {
                tabIndex -= 2;
                tabIndexFlag = false;
            }
            if (tabIndex < 0) {
                tabIndex = tabBoxes.size()-1;
            }
            // Brings an index past the end, left from a longer list, down to the last button.
            while (tabIndex >= lastTabSection.smartButtons.size() && tabIndex > 0) {
                tabIndex--;
            }

            final ElementData tab = tabBoxes.get(tabIndex);
            if (tab.mode != 7 && tab.mode != 9) {
                lastScrollTime = 0;
            }
            buttonController.performAction(tab);
            buttonController.flashButton(tab);
            tabIndex--;
        }
    }

    /**
     * Synchronized so that concurrent presses test and update lastScrollTime together. Throttle
     * level 0 always passes; levels 1, 2 and 3 require 250, 500 and 1000 Clock.now() units since
     * the last accepted press, and any other level requires 2000. Example at level 1 with last
     * 1000: now 1200 fails, now 1300 passes and stores 1300. A rejected press does not restart the
     * interval.
     */
    public boolean canScrollNow() {
        synchronized (this) {
            if (PedalSettings.throttleLevel == 0) {
                return true;
            }

            long thresh;
            final long now = Clock.now();
            if (PedalSettings.throttleLevel == 1) {
                thresh = 250L;
            } else if (PedalSettings.throttleLevel == 2) {
                thresh = 500L;
            } else if (PedalSettings.throttleLevel == 3) {
                thresh = 1000L;
            } else {
                thresh = 2000L;
            }

            if (now - lastScrollTime > thresh) {
                lastScrollTime = now;
                return true;
            }

            return false;
        }
    }

    /**
     * The first slot whose key set contains the code wins; 0 when none matches.
     */
    public int pedalActionFor(final int keyCode) {

        for (int i = 0; i < 6; i++) {
            if ((pedalActions[i].keyCodes).contains(keyCode)) {
                return pedalActions[i].action;
            }
        }

        return 0;
    }

    /**
     * Duration for scroll animations chosen by pedalSpeed: fixed values for 0 to 7, customDistance
     * for 8, and for 9 four measures at the metronome tempo. Example for 9: 4 beats at 120 bpm
     * gives 4 / 2 * 4 * 1000 = 8000. Unknown levels and a missing reader give 1000.
     */
    public int scrollDistance(final boolean pageVal) {

        int dist;
        final int pacing = PedalSettings.pedalSpeed;
        if (pacing == 0) {
            dist = 10000;
        } else if (pacing == 1) {
            dist = 5000;
        } else if (pacing == 2) {
            dist = 2500;
        } else if (pacing == 3) {
            dist = 1000;
        } else if (pacing == 4) {
            dist = 750;
        } else if (pacing == 5) {
            dist = 500;
        } else if (pacing == 6) {
            dist = 200;
        } else if (pacing == 7) {
            dist = 0;
        } else if (pacing == 8) {
            dist = PedalSettings.customDistance;
        } else if (pacing == 9) {
            final ReaderController r = (ReaderController) reader;

            if (r != null) {
                final MetronomeOverlay tv = r.playerPanel;
                dist = (int) (tv._beatsPerMeasure / (tv._tempoBpm / 60.0f) * 4.0f * 1000.0f);
            } else {
                dist = 1000;
            }
        } else {
            dist = 1000;
        }

        // For page steps, except with the custom value, the duration scales by scrollPercent / 20:
        // 500 at 50 percent becomes 1250.
        if (pageVal && pacing != 8) {
            dist = (int) (dist * (PedalSettings.scrollPercent / 20.0f));
        }

        return dist;
    }

    /**
     * With forceAnim, canAdvanceNext true scrolls to the next page's start and false turns the
     * page. Without it, the page turns unless edge turning is on and canAdvanceNext is true, in
     * which case nothing happens.
     */
    public synchronized void pageForward(final boolean forceAnim) {

        if (forceAnim) {
            if (canAdvanceNext((PageLayoutManager) layout)) {
                ((PageLayoutManager) layout).pagesView.scrollToNextPageStart(true);
                return;
            }
            goNextPage();
            return;
        }

        if (!PedalSettings.edgeTurn || !canAdvanceNext((PageLayoutManager) layout)) {
            goNextPage();
            return;
        }
    }

    public void goNextPage() {
        ((PageLayoutManager) layout).scrollForward(false);
    }

    /**
     * Mirror of pageForward using canRetreatPrev, scrolling to the previous page's end.
     */
    public synchronized void pageBackward(final boolean forceAnim) {

        if (forceAnim) {
            if (canRetreatPrev((PageLayoutManager) layout)) {
                ((PageLayoutManager) layout).pagesView.scrollToPreviousPageEnd(true);
                return;
            }
            goPreviousPage();
            return;
        }

        if (!PedalSettings.edgeTurn || !canRetreatPrev((PageLayoutManager) layout)) {
            goPreviousPage();
            return;
        }
    }

    public PedalKeyHandler(PageLayoutManager lm) {
        super(lm);
    }
}
