/*
 * A floating, resizable library panel over the reader lists songs, groups, setlists, bookmarks or
 * recent items and opens the chosen one for playback. refreshContent is the hub. It re-tints the
 * panel when theme settings change, picks the list fragment to render (the pinned currentNode, or
 * else the song browser's current fragment), lets it fill the ListView, hooks the adapter
 * callbacks and restores the scroll position. onItemClick drills into groups through pendingTarget
 * and savedHistory, and the back button clears them. Picks go through openSelected, indexOfItem
 * and collectSongs to the browser's playSong or playItem, and afterAction then collapses or
 * dismisses the panel. Resize drags and the search toggle are saved to the "library_window"
 * preferences.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.ClearableEditText;
import com.quabevel.mobilesheetspro.ui.common.ScaledTextDropdown;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps its view and navigation state across refreshes, and routes search results, list clicks,
 * query text and adapter change notices back into list positioning or refreshContent.
 */
public final class LibraryWindowView extends CommandBar
        implements SearchResultListener, ListAdapterHost,
        View.OnClickListener, AdapterView.OnItemClickListener,
        SearchListener, AnnotationListener {
    /**
     * Supplies the title formatter for sorting group copies, the setlist and song database, and
     * the activity for dialogs and fullscreen.
     */
    public SheetsApplication host;
    /**
     * Used as a PageLayoutManager for the playing setlist, page jumps, the pages view bounds used
     * when resizing, and the overlay that holds this window.
     */
    public ReaderController controller;
    /**
     * The song browser, which provides the tabs, its current fragment and group, and the playlist
     * fields and play calls that openSelected fills in.
     */
    public SongActivityController browserState;
    /**
     * Filter and sort state handed to each fragment's populate call. Without search patterns,
     * refreshContent swaps it for the activity's loader unless forceRefresh is set.
     */
    public FilterPanel sortState;
    public DragHelper dragHelper;

    public TextView titleText;
    public View headerRow;
    public View filterRow;
    public View sortRow;
    public TintableImageButton closeButton;
    public TintableImageButton collapseButton;
    public TintableImageButton expandButton;
    public TintableImageButton backButton;
    public TintableImageButton refreshButton;
    public TintableImageButton searchToggleButton;
    public TintableImageButton settingsButton;
    public TintableImageButton resizeHandle;
    public ScaledTextDropdown sectionDropdown;
    public ClearableEditText searchEdit;
    public View searchPanel;
    public View searchDivider;
    public ListView listView;
    public AlphabetList headerView;
    public View footerRow;
    public View toolbarRow;

    /**
     * Fragment pinned by the window instead of following the browser. Null means refreshContent
     * shows browserState.currentFragment.
     */
    public BaseSongListFragment currentNode;
    /**
     * Copy of the group the window has drilled into. When it is non-null under a group fragment,
     * the list shows that group's contents and the back button is visible.
     */
    public SortableSongList pendingTarget;
    /**
     * Fragment rendered by the last refresh. When the next refresh shows the same fragment, the
     * first visible row is kept. It is held weakly, so a collected fragment simply counts as
     * different.
     */
    public WeakReference<BaseSongListFragment> lastAdapterRef;
    /**
     * Adapter found after the last refresh. Query positioning, song collection and index mapping
     * all read its items.
     */
    public BaseSongAdapter activeAdapter;
    /**
     * Copy of the drilled group with its sort cache cleared and resorted by the title formatter.
     * onItemClick compares it with the playing setlist by identity.
     */
    public SortableSongList savedHistory;
    public ListItem[] tabs;
    public WeakReference<View> parentRef;

    /**
     * Set while the overlay reports a settling offset, so the first non-settling call afterwards
     * reapplies fullscreen once.
     */
    public boolean dragging;
    /**
     * Set by onOpened. While true, refreshContent keeps sortState even when it has no search
     * patterns.
     */
    public boolean forceRefresh;
    /**
     * When true, the next expand-button click is swallowed. Every click handled by onClick clears
     * it, so at most one click is skipped.
     */
    public boolean skipNextClick;
    /**
     * Whether the search panel is shown. It is saved under "show_search" and reapplied when the
     * panel expands.
     */
    public boolean searchVisible;
    /**
     * Resize bounds used by onTouch. updateMaxSize derives maxWidth and maxHeight from the
     * parent's size.
     */
    public int minWidth;
    public int maxWidth;
    public int minHeight;
    public int maxHeight;
    /**
     * Raw pointer position of the last resize event. It is reset after each move, so each move
     * applies only the delta since the previous one.
     */
    public float downX;
    public float downY;
    public boolean resizing;
    /**
     * Panel size saved by collapseToButton and restored when the expand button is clicked.
     */
    public int expandedWidth;
    public int expandedHeight;
    public int accentColor;
    /**
     * Per-window list text size. It is applied to adapters only when positive and different from
     * AppFlags.libraryTextSize.
     */
    public int listTextSize;
    public int closeAction; // 0=stay, 1=collapse, 2=close
    /**
     * Alphabet-index side that was last applied, compared with AppFlags.leftHandAlphabetList so
     * that layout rules change only when the flag flips.
     */
    public boolean alignedStart;
    /**
     * Theme flags that were last applied, compared with AppSettings so that re-tinting runs only
     * when one of them changed.
     */
    public boolean invertedColors;
    public boolean darkMode;

    /**
     * All view setup is left to CommandBar; the fields above are assigned after construction.
     */
    public LibraryWindowView(Activity act, View parent, int contentLayout,
                             PopupAlignment align, int bgLayout) {
        super(act, parent, contentLayout, align, bgLayout);
    }

    /**
     * Rebuilds the list for the pinned fragment, or else for the browser's fragment. Group
     * fragments either show a drilled group or their group overview. It then wires adapter
     * callbacks and text size, toggles the alphabet index and restores the scroll position when
     * the same fragment is shown again. It can call itself once to switch from Recent to the
     * playing setlist.
     */
    public final void refreshContent() {
        final SheetsApplication app = host;
        final PageLayoutManager ctrl = controller;
        FilterPanel sort = sortState;
        final SongActivityController browser = browserState;

        // keepPos and savedPos carry the first visible row across the repopulate, so refreshing
        // the same fragment does not jump back to the top.
        boolean keepPos = false;
        int savedPos = -1;

        // Sides are settled before the list is filled, so the index container and the list share
        // consistent RelativeLayout rules.
        updateAlignment();

        // Theme work runs only when dark mode or inverted colours differ from the values recorded
        // on the previous pass.
        if (darkMode != AppSettings.darkMode
                || invertedColors != AppSettings.invertColors) {
            // The alphabet strip uses its light look only when neither dark mode nor inversion is
            // on.
            if (!AppSettings.darkMode && !AppSettings.invertColors)
                headerView.lightTheme = true;
            else
                headerView.lightTheme = false;

            darkMode = AppSettings.darkMode;
            invertedColors = AppSettings.invertColors;

            // Dark or inverted themes get a white border and white icons; otherwise both are
            // black.
            int borderRes, iconTint;
            if (darkMode || invertedColors) {
                borderRes = R.drawable.border_white_round;
                iconTint = Color.WHITE;
            } else {
                borderRes = R.drawable.border_black_round;
                iconTint = Color.BLACK;
            }
            backButton.setTintColor(iconTint);
            collapseButton.setTintColor(iconTint);
            // The expand button takes its tint from collapseColor through updateExpandTint rather
            // than from iconTint.
            updateExpandTint();
            refreshButton.setTintColor(iconTint);
            closeButton.setTintColor(iconTint);
            settingsButton.setTintColor(iconTint);
            // An open search panel keeps the toggle in its toggled state; only a closed one gets
            // the plain icon tint.
            if (searchPanel.getVisibility() == View.VISIBLE)
                searchToggleButton.setToggled(true);
            else
                searchToggleButton.setTintColor(iconTint);
            resizeHandle.setTintColor(iconTint);
            boolean reversed = invertedColors || darkMode;
            sectionDropdown.textView.setTextColor(reversed ? Color.WHITE : Color.BLACK);
            sectionDropdown.arrowButton.setTintColor(reversed ? Color.WHITE : Color.BLACK);
            sectionDropdown.darkTheme = reversed;

            titleText.setTextColor(iconTint);
            searchEdit.setTextColor(iconTint);
            searchEdit.setDarkTheme(darkMode || invertedColors);

            contentView.setBackground(contentView.getContext().getDrawable(borderRes));
        }

        // A null weak reference, or one whose fragment was collected, makes the comparison below
        // fail, except when target is also null.
        BaseSongListFragment prevFrag = lastAdapterRef != null
                ? lastAdapterRef.get() : null;
        BaseSongListFragment target = currentNode;
        SortableSongList shownGroup = null;

        // Pinned-fragment path: the fragment is used as is, and the sort state is not swapped for
        // the loader.
        if (target != null) {
            keepPos = (prevFrag == target);
            if (keepPos)
                savedPos = listView.getFirstVisiblePosition();

            // A drilled group shows its songs, takes the group name as the title and makes the
            // back button visible.
            if (pendingTarget != null
                    && currentNode instanceof LibraryGroupFragment) {
                LibraryGroupFragment grp = (LibraryGroupFragment)
                        currentNode;
                grp.populateGroupView(pendingTarget, sort, listView);
                sectionDropdown.setText(pendingTarget.toString());
                backButton.setVisibility(View.VISIBLE);
                shownGroup = pendingTarget;
            } else {
                // Without a drilled group the fragment lists itself. The title comes from the
                // pager's tab map and is empty when the fragment has no tab entry.
                currentNode.populateList(sort, listView);
                TitledItem ti = browser.pagerAdapter
                        .fragmentTabs.get(target);
                sectionDropdown.setText(ti != null ? ti.title : "");
                backButton.setVisibility(View.INVISIBLE);
            }
        } else {
            // Unpinned path: the window mirrors whatever fragment the browser is showing.
            target = browser.currentFragment;

            // Without an active search, show the full library
            if (sort.searchPatterns.size() <= 0 && !forceRefresh)
                sort = ctrl.activityHost.loader;

            // Promote Recent → Setlists when actively playing one
            if (target instanceof LibraryRecentFragment) {
                // When Recent is showing and a setlist with a non-negative id is loaded, tab 2 is
                // checked. If that tab is highlighted, the window pins its fragment, drills into
                // copies of the playing setlist and restarts. The restart takes the pinned path,
                // so this branch cannot recurse a second time.
                PlaybackState st = ctrl.viewState;
                Setlist cur = (Setlist) st.setlist;
                if (cur != null && cur.id >= 0) {
                    TitledItem sl = browser.pagerAdapter.getTab(2);
                    if (sl != null && sl.highlighted) {
                        currentNode = (SetlistLibraryFragment) sl.fragment;
                        savedHistory = ((Setlist) st.setlist).copy();
                        savedHistory.sortedCache = null;
                        savedHistory.sortIfNeeded(app.titleFormatter);
                        pendingTarget = ((Setlist) st.setlist).copy();
                        // The recursive pass rereads sortState, so a loader swap made above does
                        // not carry over.
                        refreshContent();
                        return;
                    }
                }
            }

            // Same rule as the pinned path: keep the scroll only when the fragment matches the
            // last one rendered.
            keepPos = (target == prevFrag);
            if (keepPos)
                savedPos = listView.getFirstVisiblePosition();

            // When the browser's group fragment has an open group, the window drills into copies
            // of it, so its sorting and filtering do not touch the browser's own group object.
            if (target instanceof LibraryGroupFragment) {
                LibraryGroupFragment grp = (LibraryGroupFragment) target;
                SortableSongList gl = grp.currentGroup;
                if (gl != null) {
                    // The history copy is resorted from scratch by clearing sortedCache before
                    // sortIfNeeded. The pending copy is a separate object handed to
                    // populateGroupView.
                    savedHistory = gl.copy();
                    savedHistory.sortedCache = null;
                    savedHistory.sortIfNeeded(app.titleFormatter);
                    pendingTarget = gl.copy();
                    pendingTarget.sortedCache = null;
                    grp.populateGroupView(pendingTarget, sort, listView);
                    backButton.setVisibility(View.VISIBLE);
                    sectionDropdown.setText(gl.toString());
                    shownGroup = pendingTarget;
                } else {
                    grp.populateList(sort, listView);
                    backButton.setVisibility(View.INVISIBLE);
                    TitledItem ti = browser.pagerAdapter
                            .fragmentTabs.get(target);
                    sectionDropdown.setText(ti != null ? ti.title : "");
                }
            } else {
                // For non-group fragments there is never a back step.
                backButton.setVisibility(View.INVISIBLE);
                if (target != null)
                    target.populateList(sort, listView);
                else
                    activeAdapter = null;
                TitledItem ti = browser.pagerAdapter
                        .fragmentTabs.get(target);
                sectionDropdown.setText(ti != null ? ti.title : "");
            }
        }

        // Resolve adapter
        if (listView.getAdapter() instanceof BaseSongAdapter)
            activeAdapter = (BaseSongAdapter) listView.getAdapter();

        // Applies a custom size only when one is set and it differs from the library-wide size.
        if (activeAdapter instanceof SetlistAdapter
                && listTextSize > 0
                && listTextSize != AppFlags.libraryTextSize)
            ((SetlistAdapter) activeAdapter)
                    .textSize = listTextSize;

        // The song adapter nests other adapters. Each nested GroupAdapter gets the same text size
        // so that all rows match.
        if (activeAdapter instanceof SongAdapter) {
            SongAdapter sa = (SongAdapter) activeAdapter;
            // The callback is tagged 0 for song adapters and 1 for group adapters.
            sa.listener = new LibraryWindowCallback(this, 0);
            if (listTextSize > 0 && listTextSize != AppFlags.libraryTextSize) {
                for (Adapter a : sa.adapters) {
                    if (a instanceof GroupAdapter)
                        ((GroupAdapter) a)
                                .textSize = listTextSize;
                }
            }
        } else if (activeAdapter instanceof GroupAdapter) {
            GroupAdapter ga = (GroupAdapter) activeAdapter;
            ga.listener = new LibraryWindowCallback(this, 1);
            if (listTextSize > 0 && listTextSize != AppFlags.libraryTextSize)
                ga.textSize = listTextSize;
        }

        // The index appears only when the fragment asks for it for the group being shown and there
        // are items to index. The second setItems argument is false for setlist fragments.
        if (target != null
                && target.showsAlphabetIndex(shownGroup)
                && activeAdapter != null) {
            headerView.container.setVisibility(View.VISIBLE);
            headerView.setItems(activeAdapter.items,
                    !(target instanceof SetlistLibraryFragment),
                    target.getAlphabetMode(shownGroup));
        } else {
            headerView.container.setVisibility(View.GONE);
        }

        // setSelectionFromTop with offset 0 puts the saved first visible row at the top edge.
        if (keepPos)
            listView.setSelectionFromTop(savedPos, 0);
        // Recorded after rendering, so the next refresh can tell whether the same fragment is
        // shown again.
        lastAdapterRef = new WeakReference<>(target);
    }

    /**
     * Scrolls the chosen search result to the top of the list by its index in the active adapter's
     * items.
     */
    @Override
    public final void onResultSelected(LibraryListItem item) {
        if (activeAdapter instanceof SongAdapter) {
            SongAdapter sa = (SongAdapter) activeAdapter;
            listView.setSelectionFromTop(
                    sa.items.indexOf(item), 0);
        } else if (activeAdapter instanceof GroupAdapter) {
            int pos = activeAdapter.items.indexOf(item);
            listView.setSelectionFromTop(pos, 0);
        }
    }

    @Override
    public final boolean canClose() { return true; }

    /**
     * The first non-settling call after one or more settling calls restores fullscreen once;
     * further calls do nothing until settling starts again.
     */
    @Override
    public final void updateOverlayOffset(float offset, boolean settling) {
        if (settling) {
            dragging = true;
        } else if (dragging) {
            ReaderToolbar.applyFullscreen(host.activity);
            dragging = false;
        }
    }

    /**
     * A freshly opened window keeps the filter panel's state even without search patterns.
     */
    @Override
    public final void onOpened() {
        forceRefresh = true;
        refreshContent();
    }

    @Override
    public final void onClosed() { }

    /**
     * Jumps to the first match for typed text. Song adapters use findPosition, and any exception
     * leaves the list where it is. Setlist adapters compare a one-character query with the first
     * character of each title key, case-sensitively. Longer queries must equal a whole title,
     * ignoring case: "Blue" matches a row titled "BLUE" but not "Blue Moon".
     */
    @Override
    public final void onQueryChanged(String query) {
        if (activeAdapter instanceof SongAdapter) {
            SongAdapter sa = (SongAdapter) activeAdapter;
            try {
                int pos = sa.findPosition(query, true);
                if (pos >= 0)
                    listView.setSelectionFromTop(pos, 0);
            } catch (Exception ignored) { }
        } else if (activeAdapter instanceof SetlistAdapter) {
            SetlistAdapter ga = (SetlistAdapter) activeAdapter;
            char first = query.charAt(0);
            int found = -1;
            int len = listView.getCount();
            if (query.length() == 1) {
                for (int i = 0; i < len; i++) {
                    if (((LibraryListItem) ga.getItem(i)).getTitleKey().charAt(0) == first) {
                        found = i;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < len; i++) {
                    if (query.equalsIgnoreCase(
                            ((LibraryListItem) ga.getItem(i)).title)) {
                        found = i;
                        break;
                    }
                }
            }
            if (found >= 0)
                listView.setSelectionFromTop(found, 0);
        }
    }

    /**
     * Caps the resize range at 90% of the parent's width and the parent's height minus 125. For a
     * 1000 x 800 parent that gives 900 x 675. The values are left unchanged once the parent has
     * been collected.
     */
    @Override
    public final void updateMaxSize() {
        super.updateMaxSize();
        View p = parentRef.get();
        if (p != null) {
            maxWidth = (int) (p.getWidth() * 0.9);
            maxHeight = p.getHeight() - 125;
        }
    }

    @Override
    public final void onClick(View v) {
        // Back has two cases. Inside a drilled group it clears the group and redraws the
        // fragment's own list. When the window follows the browser and the browser's group
        // fragment has a group open, it pins that fragment with no pending group. The window then
        // shows the group overview while the browser stays inside the group.
        if (v == backButton) {
            BaseSongListFragment target = currentNode;
            if (target != null && pendingTarget != null) {
                pendingTarget = null;
                savedHistory = null;
                refreshContent();
                backButton.setVisibility(View.INVISIBLE);
            } else if (target == null) {
                BaseSongListFragment current = browserState.currentFragment;
                if (current instanceof LibraryGroupFragment
                        && ((LibraryGroupFragment) current).currentGroup != null) {
                    currentNode = current;
                    pendingTarget = null;
                    savedHistory = null;
                    refreshContent();
                    backButton.setVisibility(View.INVISIBLE);
                }
            }
        } else if (v == closeButton) {
            dismiss();
        } else if (v == searchToggleButton) {
            // The search toggle flips visibility, shows the keyboard when opening and restores the
            // theme tint when closing. Either way the new state is saved.
            searchVisible = !searchVisible;
            if (searchVisible) {
                searchPanel.setVisibility(View.VISIBLE);
                searchDivider.setVisibility(View.VISIBLE);
                searchToggleButton.setToggled(true);
                DisplayUtils.showKeyboard(searchEdit);
                // Move cursor to end of text without
                // selecting it
                searchEdit.setSelection(searchEdit.length());
            } else {
                searchPanel.setVisibility(View.GONE);
                searchDivider.setVisibility(View.GONE);
                searchToggleButton.clearToggle();
                searchToggleButton.setTintColor(
                        (!invertedColors && !darkMode)
                        ? Color.BLACK : Color.WHITE);
            }
            // apply() writes asynchronously, so the saved flag may trail the on-screen state
            // briefly.
            contentView.getContext()
                    .getSharedPreferences(
                            "library_window", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("show_search", searchVisible)
                    .apply();
        } else if (v == collapseButton) {
            collapseToButton();
        } else if (v == expandButton) {
            // Expanding shows the hidden rows again, with the search rows following searchVisible.
            // It restores the size saved by collapseToButton and then recomputes the max size.
            if (skipNextClick) {
                skipNextClick = false;
            } else {
                searchPanel.setVisibility(
                        searchVisible ? View.VISIBLE : View.GONE);
                searchDivider.setVisibility(
                        searchVisible ? View.VISIBLE : View.GONE);
                filterRow.setVisibility(View.VISIBLE);
                sortRow.setVisibility(View.VISIBLE);
                toolbarRow.setVisibility(View.VISIBLE);
                headerRow.setVisibility(View.VISIBLE);
                footerRow.setVisibility(View.VISIBLE);
                collapseButton.setVisibility(View.VISIBLE);
                expandButton.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp =
                        contentView.getLayoutParams();
                lp.width = expandedWidth;
                lp.height = expandedHeight;
                contentView.setLayoutParams(lp);
                updateMaxSize();
            }
        } else if (v == settingsButton) {
            // The dialog holds this window only weakly.
            LibraryWindowSettingsFragment dlg =
                    new LibraryWindowSettingsFragment(
                            host.activity, R.layout.library_window_settings);
            dlg.ownerRef = new WeakReference<>(this);
            dlg.showDialog();
        }
        // Runs after every branch, so any click ends a pending skip, including the skipped click
        // itself.
        skipNextClick = false;
    }

    /**
     * Routes a row tap. Inside a group it plays a song, a setlist or the whole group. In a group
     * overview it drills into the tapped group. In Recent, Bookmarks or the song list it opens the
     * item directly.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
                                  int position, long id) {
        PageLayoutManager ctrl = controller;
        SheetsApplication app = host;
        SongActivityController browser = browserState;
        LibraryListItem li2;
        // Song adapters map positions through getListItem because they combine several adapters;
        // other adapters answer getItem directly.
        Adapter adapter = listView.getAdapter();
        if (adapter instanceof SongAdapter) {
            li2 = ((SongAdapter) adapter).getListItem(position);
        } else {
            li2 = (LibraryListItem) adapter.getItem(position);
        }
        BaseItem selected = (li2 != null) ? li2.data : null;
        // A row without data counts only inside an open group, where openSelected and the setlist
        // branch treat it as "play the whole group".
        SortableSongList grp = currentGroup();
        if (selected == null && grp == null)
            return;

        BaseSongListFragment target =
                currentNode != null ? currentNode
                                    : browser.currentFragment;
        boolean showingGroups =
                target instanceof LibraryGroupFragment;

        if (showingGroups) {
            if (grp != null) {
                // The drilled group is a setlist. Tapping a song of the setlist that is already
                // playing jumps to its page, without reloading the setlist.
                if (target instanceof SetlistLibraryFragment
                        && savedHistory instanceof Setlist) {
                    Setlist lb = (Setlist) savedHistory;
                    Setlist current =
                            (Setlist) ctrl.viewState.setlist;
                    if (lb == current
                            && selected instanceof Song) {
                        int pos = indexOfItem(
                                lb, (Song) selected, position);
                        if (pos >= 0) {
                            ctrl.goToSongPage(pos, 0, true);
                            return;
                        }
                    }

                    // Looks up the stored setlist by lb's id, with lb as the second argument.
                    Setlist saved = (Setlist)
                            app.database.setlistsById.get(
                                    lb.id, lb);
                    // Unless the whole setlist must be loaded, the song plays alone, with the
                    // visible songs as the playlist. When no song list comes back, the position
                    // falls back to the song's index in the setlist.
                    if (selected != null
                            && !AppFlags.loadEntireSetlist) {
                        Song ek = (Song) selected;
                        ArrayList<Song> songs =
                                collectSongs(false);
                        browser.playlistSongs = songs;
                        browser.currentSearchGroup = saved;

                        if (songs == null) {
                            browser.playlistPosition =
                                    indexOfItem(lb,
                                            selected, position);
                        } else {
                            browser.playlistPosition =
                                    songs.indexOf(ek);
                        }
                        if (AppFlags.autoReloadLastPage)
                            browser.playSong(
                                    ek.lastPage, ek);
                        else
                            browser.playSong(
                                    0, ek);
                        afterAction();
                    } else if (AppFlags.autoReloadLastPage
                            && selected == null) {
                        browser.playItem(saved, saved.lastIndex,
                                saved.lastPage);
                        afterAction();
                    } else if (saved.songs.size() > 0) {
                        browser.playItem(saved,
                                indexOfItem(lb,
                                        selected, position),
                                0);
                        afterAction();
                    } else {
                        AppUtils.showSnackbarMessage(
                                activityRef.get(),
                                browser.mainLayout.getRootView(),
                                activityRef.get()
                                        .getString(
                                                R.string.setlist_empty),
                                1);
                    }
                } else {
                    openSelected(selected);
                }
            } else if (selected instanceof SortableSongList) {
                SortableSongList gl =
                        (SortableSongList) selected;
                if (AppFlags.openSingleSongGroups
                        && gl.songs.size() == 1) {
                    openSelected(
                            gl.songs.get(0));
                } else {
                    // The group's type code picks the pager tab whose fragment gets pinned. For
                    // example, code 3 pins tab 5 and code 0 pins tab 2. Codes not listed leave
                    // currentNode unchanged.
                    int groupType =
                            gl.getTypeCode();
                    TabPagerController pager =
                            browser.pagerAdapter;
                    if (groupType == 3) {
                        currentNode = (BaseSongListFragment)
                                pager.getTab(5)
                                        .fragment;
                    } else if (groupType == 2) {
                        currentNode = (BaseSongListFragment)
                                pager.getTab(4)
                                        .fragment;
                    } else if (groupType == 8) {
                        currentNode = (BaseSongListFragment)
                                pager.getTab(7)
                                        .fragment;
                    } else if (groupType == 7) {
                        currentNode = (BaseSongListFragment)
                                pager.getTab(9)
                                        .fragment;
                    } else if (groupType == 4) {
                        currentNode = (BaseSongListFragment)
                                pager.getTab(6)
                                        .fragment;
                    } else if (groupType == 5) {
                        currentNode = (BaseSongListFragment)
                                pager.getTab(10)
                                        .fragment;
                    } else if (groupType == 9) {
                        currentNode = (BaseSongListFragment)
                                pager.getTab(11)
                                        .fragment;
                    } else if (groupType == 6) {
                        currentNode = (BaseSongListFragment)
                                pager.getTab(8)
                                        .fragment;
                    } else if (groupType == 0) {
                        currentNode = (BaseSongListFragment)
                                pager.getTab(2)
                                        .fragment;
                    } else if (groupType == 1) {
                        currentNode = (BaseSongListFragment)
                                pager.getTab(3)
                                        .fragment;
                    } else if (groupType == 10) {
                        currentNode = (BaseSongListFragment)
                                pager.getTab(13)
                                        .fragment;
                    }
                    // Same copy pattern as in refreshContent: a resorted history copy and a
                    // separate pending copy, then a redraw.
                    savedHistory =
                            gl.copy();
                    savedHistory.sortedCache = null;
                    savedHistory.sortIfNeeded(
                            app.titleFormatter);
                    pendingTarget =
                            gl.copy();
                    backButton.setVisibility(
                            View.VISIBLE);
                    refreshContent();
                }
            }
        } else if (selected != null) {
            // Recent items: songs open like any song. Setlists are looked up by id and play from
            // their saved index and page or from the start, and an empty setlist shows a message
            // instead.
            if (target
                    instanceof LibraryRecentFragment) {
                if (selected instanceof Song) {
                    openSelected((Song) selected);
                } else if (selected instanceof Setlist) {
                    Setlist rl =
                            (Setlist) selected;
                    Setlist lb = (Setlist)
                            app.database.setlistsById.get(
                                    rl.id, rl);
                    if (lb.songs.size() > 0) {
                        if (AppFlags.autoReloadLastPage)
                            browser.playItem(lb,
                                    lb.lastIndex,
                                    lb.lastPage);
                        else
                            browser.playItem(
                                    lb, 0, 0);
                        afterAction();
                    } else {
                        AppUtils.showSnackbarMessage(
                                activityRef.get(),
                                activityRef.get()
                                        .getWindow()
                                        .getDecorView(),
                                activityRef.get()
                                        .getString(
                                                R.string.group_empty),
                                1);
                    }
                }
            } else if (target
                    instanceof BookmarkSongFragment) {
                // A bookmark plays its song at the bookmarked page with no playlist context. A
                // negative song id or an id missing from the database does nothing.
                Bookmark bm =
                        (Bookmark) selected;
                int songId = bm.songId;
                if (songId >= 0) {
                    Song sk = (Song) ctrl.activityHost.database.songsById
                            .get(songId);
                    if (sk != null) {
                        browser.playlistSongs = null;
                        browser.currentSearchGroup = null;
                        browser.playlistPosition = -1;
                        browser.playSong(bm.pageNum, sk);
                        afterAction();
                    }
                }
            } else if (target
                    instanceof SongListFragment) {
                openSelected((Song) selected);
            }
        }
    }

    /**
     * Only the resize handle is handled here; all other touches go to CommandBar. Pointer capture
     * is requested on API 26 and above while dragging.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        PageLayoutManager ctrl = controller;
        if (v != resizeHandle)
            return super.onTouch(v, event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                resizing = true;
                downX = event.getRawX();
                downY = event.getRawY();
                if (SdkVersion.isAtLeast(26))
                    resizeHandle.requestPointerCapture();
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!resizing) break;
                // Each move adds the pointer delta to the current size, clamps it to the min and
                // max bounds, then clips it to the pages view's right and bottom edges. For
                // example, translationX 300 on a 1200-wide pages view turns a width of 1000 into
                // 900. The edge clip comes last, so it can go below minWidth.
                float dx = event.getRawX() - downX;
                int newW = Math.round(
                        contentView.getWidth() + dx);
                if (newW < minWidth)
                    newW = minWidth;
                else if (newW > maxWidth)
                    newW = maxWidth;
                float dy = event.getRawY() - downY;
                int newH = Math.round(
                        contentView.getHeight() + dy);
                if (newH < minHeight)
                    newH = minHeight;
                else if (newH > maxHeight)
                    newH = maxHeight;
                if (contentView.getTranslationX() + newW
                        > ctrl.pagesView.getWidth())
                    newW = ctrl.pagesView.getWidth()
                            - (int) contentView.getTranslationX();
                if (contentView.getTranslationY() + newH
                        > ctrl.pagesView.getHeight())
                    newH = ctrl.pagesView.getHeight()
                            - (int) contentView.getTranslationY();
                ViewGroup.LayoutParams lp =
                        contentView.getLayoutParams();
                lp.width = newW;
                lp.height = newH;
                contentView.setLayoutParams(lp);
                // Resetting the reference point makes the next delta relative to this event.
                downX = event.getRawX();
                downY = event.getRawY();
                return true;

            // On release the final size is stored in "library_window" preferences as "width" and
            // "height".
            case MotionEvent.ACTION_UP:
                if (!resizing) break;
                resizing = false;
                SharedPreferences sp =
                        activityRef.get().getSharedPreferences(
                                "library_window",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = sp.edit();
                ed.putInt("width", contentView.getWidth());
                ed.putInt("height", contentView.getHeight());
                ed.apply();
                if (SdkVersion.isAtLeast(26))
                    resizeHandle.releasePointerCapture();
                return true;

            // A cancel ends the resize without saving the size.
            case MotionEvent.ACTION_CANCEL:
                if (!resizing) break;
                if (SdkVersion.isAtLeast(26))
                    resizeHandle.releasePointerCapture();
                resizing = false;
                return true;
        }
        // Events that arrive while not resizing fall through to the base handler.
        return super.onTouch(v, event);
    }

    /**
     * Derives the expand icon tint from collapseColor, ignoring alpha. Pure black under inverted
     * colours becomes white, pure white without inversion becomes black, and any other colour is
     * used unchanged.
     */
    public final void updateExpandTint() {
        int col = collapseColor;
        int red = Color.red(col);
        int grn = Color.green(col);
        int blu = Color.blue(col);
        if (red == 0 && grn == 0 && blu == 0
                && invertedColors) {
            expandButton.setTintColor(Color.WHITE);
        } else if (red == 255 && grn == 255
                && blu == 255
                && !invertedColors) {
            expandButton.setTintColor(Color.BLACK);
        } else {
            expandButton.setTintColor(collapseColor);
        }
    }

    /**
     * Moves the alphabet index to the left or right edge and anchors the list beside
     * R.id.alphabetItems. Both start false, so with the flag off the first call keeps the layout's
     * own rules.
     */
    public final void updateAlignment() {
        if (alignedStart != AppFlags.leftHandAlphabetList) {
            if (AppFlags.leftHandAlphabetList) {
                RelativeLayout.LayoutParams hlp =
                        (RelativeLayout.LayoutParams)
                                headerView.container
                                        .getLayoutParams();
                hlp.removeRule(
                        RelativeLayout.ALIGN_PARENT_RIGHT);
                hlp.addRule(
                        RelativeLayout.ALIGN_PARENT_LEFT);
                headerView.container.setLayoutParams(hlp);

                RelativeLayout.LayoutParams llp =
                        (RelativeLayout.LayoutParams)
                                listView.getLayoutParams();
                llp.removeRule(RelativeLayout.LEFT_OF);
                llp.addRule(RelativeLayout.RIGHT_OF,
                        R.id.alphabetItems);
                listView.setLayoutParams(llp);
            } else {
                RelativeLayout.LayoutParams hlp =
                        (RelativeLayout.LayoutParams)
                                headerView.container
                                        .getLayoutParams();
                hlp.addRule(
                        RelativeLayout.ALIGN_PARENT_RIGHT);
                hlp.removeRule(
                        RelativeLayout.ALIGN_PARENT_LEFT);
                headerView.container.setLayoutParams(hlp);

                RelativeLayout.LayoutParams llp =
                        (RelativeLayout.LayoutParams)
                                listView.getLayoutParams();
                llp.addRule(RelativeLayout.LEFT_OF,
                        R.id.alphabetItems);
                llp.removeRule(RelativeLayout.RIGHT_OF);
                listView.setLayoutParams(llp);
            }
            alignedStart = AppFlags.leftHandAlphabetList;
        }
    }

    /**
     * Post-play behaviour from closeAction; any value other than 1 or 2 leaves the panel open.
     */
    public final void afterAction() {
        if (closeAction == 1)
            collapseToButton();
        else if (closeAction == 2)
            dismiss();
    }

    /**
     * Detaches the panel from its parent, or from the activity's overlayBottomLayout when the
     * parent is gone or not a ViewGroup. It then drops the overlay's reference and stops keyboard
     * notifications.
     */
    public final void dismiss() {
        if (parentRef.get() instanceof ViewGroup)
            ((ViewGroup) parentRef.get()).removeView(contentView);
        else
            ((RelativeLayout)
                    activityRef.get().findViewById(
                            R.id.overlayBottomLayout))
                    .removeView(contentView);
        controller.overlay.libraryWindow = null;
        KeyboardUtils.unregister(this);
    }

    /**
     * Shrinks the panel to just the expand button. The current size is read first, before any
     * layout change, so expanding can restore it. measure(0, 0) passes UNSPECIFIED for both
     * dimensions, so the button reports its natural size, and overlayPadding is added on each
     * axis.
     */
    public final void collapseToButton() {
        expandedWidth = contentView.getWidth();
        expandedHeight = contentView.getHeight();
        searchPanel.setVisibility(View.GONE);
        searchDivider.setVisibility(View.GONE);
        filterRow.setVisibility(View.GONE);
        sortRow.setVisibility(View.GONE);
        toolbarRow.setVisibility(View.GONE);
        headerRow.setVisibility(View.GONE);
        footerRow.setVisibility(View.GONE);
        collapseButton.setVisibility(View.GONE);
        expandButton.setVisibility(View.VISIBLE);
        expandButton.measure(0, 0);
        ViewGroup.LayoutParams lp =
                contentView.getLayoutParams();
        lp.width = expandButton.getMeasuredWidth()
                + AppSettings.overlayPadding;
        lp.height = expandButton.getMeasuredHeight()
                + AppSettings.overlayPadding;
        contentView.setLayoutParams(lp);
    }

    /**
     * The group shown right now. When a fragment is pinned, only a group fragment counts, and it
     * returns pendingTarget, which may be null. Otherwise it is the browser's open group, if any.
     */
    public final SortableSongList currentGroup() {
        BaseSongListFragment frag = currentNode;
        if (frag != null) {
            if (frag instanceof LibraryGroupFragment)
                return pendingTarget;
            return null;
        }
        BaseSongListFragment current = browserState.currentFragment;
        if (current instanceof LibraryGroupFragment)
            return ((LibraryGroupFragment) current).currentGroup;
        return null;
    }

    /**
     * Returns null when no group is open. Otherwise it lists the Song data of the active adapter's
     * rows in display order. With store set, the list becomes the browser's playlist with no
     * search group.
     */
    public final ArrayList<Song> collectSongs(boolean store) {
        SortableSongList grp = currentGroup();
        if (grp == null)
            return null;
        ArrayList<Song> songs = new ArrayList<>();
        for (Object o : activeAdapter.items) {
            LibraryListItem item = (LibraryListItem) o;
            if (item != null
                    && item.data instanceof Song)
                songs.add((Song) item.data);
        }
        if (store) {
            SongActivityController browser =
                    browserState;
            browser.playlistSongs = songs;
            browser.currentSearchGroup = null;
        }
        return songs;
    }

    /**
     * Maps a tapped row to an index in the setlist. The direct route is position - 1, or 0 with no
     * song, and it applies when the rows equal the song count plus one and sortMode is not 2. With
     * 6 rows and 5 songs, tapping row 3 gives 2. Otherwise it counts earlier rows (from 1) holding
     * the same song and finds that occurrence in the setlist.
     */
    public final int indexOfItem(Setlist lb, BaseItem selected,
                                 int position) {
        if (lb == null || lb.songs.size() <= 0)
            return -1;
        if (selected != null
                && (activeAdapter.getCount() - 1
                        != lb.songs.size()
                    || lb.sortMode == 2)) {
            Song ek = (Song) selected;
            int dupCount = 0;
            for (int i = 1; i < position; i++) {
                Adapter wrapping =
                        listView.getAdapter();
                LibraryListItem vt;
                if (wrapping instanceof SongAdapter) {
                    vt = ((SongAdapter) wrapping).getListItem(i);
                } else {
                    vt = (LibraryListItem)
                            wrapping.getItem(i);
                }
                BaseItem item =
                        (vt != null) ? vt.data : null;
                if (item == selected)
                    dupCount++;
            }
            // For descending order in sortMode 0 the index is mirrored: with 5 songs, index 1
            // becomes 3.
            int idx = lb.indexOfOccurrence(dupCount, ek);
            if (!lb.ascending
                    && lb.sortMode == 0)
                return lb.songs.size() - idx - 1;
            return idx;
        }
        return selected == null ? 0 : position - 1;
    }

    /**
     * Starts playback for a pick and then runs afterAction. In a group, a null pick plays every
     * row with data as a new setlist named after the group. A song plays with the visible songs as
     * its playlist. The song list and Recent build their playlists from the adapter as well.
     */
    public final void openSelected(Object selected) {
        SongActivityController browser = browserState;
        BaseSongListFragment target =
                currentNode != null ? currentNode
                                    : browser.currentFragment;
        SortableSongList grp = currentGroup();

        if (target instanceof LibraryGroupFragment) {
            if (selected == null) {
                Setlist lb = new Setlist(
                        currentGroup().toString());
                for (Object o : activeAdapter.items) {
                    BaseItem data = ((LibraryListItem) o).data;
                    if (data != null)
                        lb.addSong((Song) data);
                }
                if (lb.songs.size() > 0) {
                    browser.playItem(lb, 0, 0);
                    afterAction();
                } else {
                    AppUtils.showSnackbarMessage(
                            activityRef.get(),
                            activityRef.get().getWindow().getDecorView(),
                            activityRef.get().getString(R.string.group_empty),
                            1);
                }
            } else {
                Song ek = (Song) selected;
                ArrayList<Song> songs =
                        collectSongs(false);
                browser.playlistSongs = songs;
                if (songs != null)
                    browser.playlistPosition =
                            songs.indexOf(ek);
                else
                    browser.playlistPosition = -1;
                browser.currentSearchGroup = grp;

                if (AppFlags.autoReloadLastPage)
                    browser.playSong(ek.lastPage, ek);
                else
                    browser.playSong(0, ek);
                afterAction();
            }
        } else if (target instanceof SongListFragment
                && selected instanceof Song) {
            // collectSongs stores a playlist only when a group is open. Otherwise the position is
            // looked up in whatever playlist the browser already holds.
            collectSongs(true);
            if (browser.playlistSongs != null)
                browser.playlistPosition =
                        browser.playlistSongs.indexOf(selected);
            else
                browser.playlistPosition = -1;
            Song ek = (Song) selected;
            if (AppFlags.autoReloadLastPage)
                browser.playSong(ek.lastPage, ek);
            else
                browser.playSong(0, ek);
            afterAction();
        } else if (target
                instanceof LibraryRecentFragment
                && selected instanceof Song) {
            // Recent builds the playlist from every visible song, regardless of any group.
            if (browser != null
                    && host != null
                    && host.database != null) {
                ArrayList<Song> songs = new ArrayList<>();
                for (Object o : activeAdapter.items) {
                    LibraryListItem item = (LibraryListItem) o;
                    if (item != null
                            && item.data instanceof Song)
                        songs.add((Song) item.data);
                }
                browser.playlistSongs = songs;
                browser.currentSearchGroup = null;
                browser.playlistPosition =
                        songs.indexOf(selected);
            }
            Song ek = (Song) selected;
            if (browser != null) {
                if (AppFlags.autoReloadLastPage)
                    browser.playSong(ek.lastPage, ek);
                else
                    browser.playSong(0, ek);
            }
            afterAction();
        }
    }

    /**
     * Adapter change notices rebuild the whole list.
     */
    @Override
    public final void notifyChanged() {
        refreshContent();
    }

    // Set by the reader toolbar when it builds the window
    public LibraryListAdapter listAdapter;
    public View listLayout;
    public View dragHandle;
    public boolean collapsed;
    public boolean expanded;
    public boolean closed;
    /**
     * Colour of the collapsed panel that updateExpandTint adjusts to keep the expand icon
     * readable.
     */
    public int collapseColor;
    public int measuredWidth;
    public int measuredHeight;

    /** Colours follow the theme settings; refreshContent re-tints when they changed. */
    public final void applyTheme() {
        refreshContent();
    }

    /** The list takes listTextSize when it is rebuilt. */
    public final void applyTextSize() {
        // refreshContent applies listTextSize only when it is positive and differs from
        // AppFlags.libraryTextSize.
        refreshContent();
    }

    /** The filter panel's voice button: the song browser's voice search. */
    @Override
    public final void startVoiceInput() {
        // Does nothing when no song browser is attached.
        if (browserState != null) {
            browserState.showSearchDialog();
        }
    }
}
