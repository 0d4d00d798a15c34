/*
 * Builds and drives the bookmark list: populateList reads the visible rows of the Bookmarks table,
 * filters them through the FilterPanel and installs an adapter chosen by the sort mode, and
 * refreshSelection runs it, restores the scroll position and updates the tab count. Tapping a row
 * opens the bookmark's song, a long press starts action mode whose checked bookmarks are mirrored
 * in bookmarkSongs, and a query starting with '?' draws a random bookmark. The fields adapter,
 * bookmarkTotal and randomCandidates are shared state that populateList, refreshSelection and the
 * search and selection callbacks read and reset.
 */
package unnamed;

import android.content.res.Resources;
import android.database.Cursor;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.common.PdfLibrary;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Bookmark list of the library screen; it reads the Bookmarks table and lists entries sorted by
 * name, number, creation date or modification date, with index 11 of AppFlags.sortingMethods and
 * AppFlags.groupAscending holding its sort settings.
 */
public class BookmarkSongFragment extends BaseSongListFragment implements SearchResultListener, GroupSelectionListener {
    /**
     * Created in setupAdapter and null before then; refreshSelection fills its items only when a
     * SongAdapter is installed.
     */
    public AlphabetList alphabetView = null;
    /**
     * Bookmarks behind the checked rows, kept in step with the adapter selection by
     * onSelectionChanged and onItemChecked.
     */
    public final ArrayList<Bookmark> bookmarkSongs = new ArrayList<>();
    /**
     * Pool for random picks; each pick removes its entry, so a bookmark is not drawn again until
     * the pool empties or is rebuilt. Null forces a rebuild.
     */
    public ArrayList<Bookmark> randomCandidates;
    public ActionMenuItem sortMenuItem = null;
    public BaseSongAdapter adapter;
    /**
     * Size of the choices list the pool was built from; a different size triggers a rebuild.
     */
    public int lastListSize = 0;
    /**
     * Rows read from the table before search filtering, used as the total in the tab title and by
     * getItemCount.
     */
    public int bookmarkTotal = 0;

    @Override
    public final int refreshSelection(boolean keepPosition) {
        // The action bar goes back to its default menu, since the checked rows are about to be
        // replaced.
        if (actionMenu != null) {
            activity.actionBarController.resetToDefaultMenu();
        }
        applyFilter();

        // The old random pool may hold bookmarks that are no longer listed, so it is dropped.
        randomCandidates = null;
        pendingRefresh = false;
        int index = -1;
        if (keepPosition && listView != null) {
            // Captured before repopulating, because installing a new adapter on a ListView resets
            // its scroll.
            index = listView.getFirstVisiblePosition();
        }
        // Previous count, compared at the end so the tab title is rewritten only when the count
        // changes.
        int lastSelection = shownCount;

        if (screenState != null && screenState.loader != null && listView != null) {
            shownCount = populateList(screenState.loader, listView);
            ListAdapter lAdapter = listView.getAdapter();
            if (lAdapter instanceof BaseSongAdapter) {
                adapter = (BaseSongAdapter) lAdapter;
            }
            // The alphabet index is filled only when the installed adapter is a SongAdapter.
            if (lAdapter instanceof SongAdapter) {
                alphabetView.setItems(adapter.items, true, AppFlags.groupAscending[11]);
            }
        } else {
            // Without a loader or list view nothing is shown, and the adapters are detached so
            // stale rows disappear.
            shownCount = 0;
            adapter = null;
            if (listView != null) {
                listView.setAdapter(null);
            }
            if (alphabetView != null)
                alphabetView.view.setAdapter(null);
        }

        if (keepPosition && index >= 0) {
            // Puts the row that was first visible back at the top.
            listView.setSelectionFromTop(index, 0);
        }

        if (lastSelection != shownCount)
            navigator.pagerAdapter.updateTabTitle(this, shownCount, bookmarkTotal);

        return shownCount;
    }

    @Override
    public final void onResultSelected(LibraryListItem result) {
        // The result is looked up in the SongAdapter's items and that row is scrolled to the top.
        SongAdapter sAdapter = (SongAdapter) adapter;

        int index = sAdapter.items.indexOf(result);
        listView.setSelectionFromTop(index, 0);
    }

    @Override
    public final boolean isSelected(SortableSongList list) {
        return AppFlags.sortingMethods[11] == 0;
    }

    public final void openBookmark(Bookmark a) {
        // Details are loaded before the check because the song's anchors are what count as pages
        // here.
        Song s = (Song) screenState.database.songsById.get(a.songId);
        if (s != null)
            screenState.database.loadSongDetails(s, false);
        // A missing song and a song without anchors both give the no-pages message; otherwise a
        // PageSnapshot dialog shows the bookmarked page.
        if (s == null || s.anchors.size() == 0)
            AppUtils.showSnackbarMessage(activity, activity.getWindow().getDecorView().getRootView(), activity.getString(R.string.song_has_no_pages), 1);
        else
            new PageSnapshot(activity, s, a, a.pageNum, this).show();
    }

    public final void openBookmarkDirect(Bookmark a) {
        Song s = (Song) screenState.database.songsById.get(a.songId);
        if (s != null) {
            // Playlist context is cleared, so the song plays on its own from the bookmark's page.
            navigator.playlistSongs = null;
            navigator.currentSearchGroup = null;
            navigator.playlistPosition = -1;
            navigator.playSong(a.pageNum, s);
        }
    }

    /**
     * Edits the checked bookmark's name, page and library listing in a small dialog; OK saves them
     * through SongRepository.saveBookmark and reloads the list. The page is shown from 1 and kept
     * within the song's pages.
     */
    public final void editBookmark(Bookmark b) {
        // A bookmark whose song is gone has no song to save against.
        if (b.song == null) return;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText name = new EditText(activity);
        name.setHint(R.string.name);
        name.setText(b.name);
        EditText page = new EditText(activity);
        page.setHint(R.string.bookmark_page);
        page.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Pages are stored from 0 but shown from 1, so stored page 0 appears as 1.
        page.setText(String.valueOf(b.pageNum + 1));
        CheckBox show = new CheckBox(activity);
        show.setText(R.string.bookmark_show_in_library);
        show.setChecked(b.showInLibrary);
        layout.addView(name);
        layout.addView(page);
        layout.addView(show);

        DialogBuilder d = AppUtils.createAlertDialogBuilder(activity);
        DialogParams params = (DialogParams) d.target;
        params.title = getString(R.string.edit_bookmark);
        params.customView = layout;
        d.setPositiveButton(R.string.okText, (dialog, which) -> {
            b.name = name.getText().toString();
            try {
                // The entry is capped at the page count, then made 0-based and floored at 0: with
                // 10 pages, 15 gives min(10,15)-1 = 9, 3 gives 2, and 0 gives -1, which becomes 0.
                b.pageNum = Math.max(0, Math.min(b.song.pageCount, Integer.parseInt(page.getText().toString())) - 1);
            } catch (NumberFormatException e) {
                // An empty page field keeps the bookmark's page.
            }
            b.showInLibrary = show.isChecked();
            // Saved against the bookmark's song, then the list is rebuilt keeping its scroll
            // position.
            screenState.database.saveBookmark(b.song, b);
            refreshSelection(true);
        });
        d.setNegativeButton(R.string.cancelText, null);
        d.show();
    }

    @Override
    public final BaseSongAdapter getAdapter() {
        return adapter;
    }

    public final void pickRandomBookmark(ArrayList<LibraryListItem> choices) {
        Bookmark selection = null;

        // Rebuilt when missing, emptied by earlier picks, or when the list size changed; after
        // three picks from three bookmarks the pool is empty and all three come back.
        if (randomCandidates == null || lastListSize != choices.size() || randomCandidates.size() == 0) {
            randomCandidates = new ArrayList<>();
            for (LibraryListItem li : choices) {
                BaseItem result = li.data;
                // Rows without data are skipped.
                if (result != null) {
                    randomCandidates.add((Bookmark) result);
                }
            }

            lastListSize = choices.size();
        }

        if (randomCandidates.size() > 1) {
            // random() is in [0,1), so with 4 candidates the index is the floor of a value below
            // 4, that is 0 to 3.
            int index = (int) Math.floor(Math.random() * randomCandidates.size());
            selection = randomCandidates.remove(index);
        } else if (randomCandidates.size() == 1)
            selection = randomCandidates.remove(0);

        // Reached only when no row carries a bookmark.
        if (selection == null) {
            AppUtils.showSnackbarMessage(activity, activity.getWindow().getDecorView().getRootView(), activity.getString(R.string.random_selection_error), 1);
            return;
        }

        DialogBuilder b = AppUtils.createAlertDialogBuilder(activity);
        DialogParams params = (DialogParams) b.target;
        Resources res = activity.getResources();
        params.message = res.getString(R.string.open_bookmark_confirm, selection.name);
        params.title = res.getString(R.string.confirm_selection);

        // OK gives the chosen bookmark to a ClickListener, Try again gets the same choices list,
        // and Cancel only closes the dialog.
        ClickListener l = new ClickListener(1, this, selection);
        b.setPositiveButtonText(res.getString(R.string.okText), l);
        l = new ClickListener(2, this, choices);
        b.setNeutralButton(res.getString(R.string.tryAgain), l);
        b.setNegativeButtonText(res.getString(R.string.cancelText), null);
        b.show();
    }

    @Override
    public final boolean canAcceptItem(SortableSongList list) {
        return AppFlags.groupAscending[11];
    }

    public final void updateSortMenu() {
        Resources res = getResources();
        // Modes 0 to 3 are A-Z, date created, date modified and numeric; any other value leaves
        // the title as it was.
        int sortMode = AppFlags.sortingMethods[11];
        switch (sortMode) {
            case 0:
                sortMenuItem.setTitle(res.getString(R.string.sort_az));
                sortMenuItem.setIcon(null);
                break;
            case 1:
                sortMenuItem.setTitle(res.getString(R.string.sort_date_created));
                sortMenuItem.setIcon(null);
                break;
            case 2:
                sortMenuItem.setTitle(res.getString(R.string.sort_date_modified));
                sortMenuItem.setIcon(null);
                break;
            case 3:
                sortMenuItem.setTitle(res.getString(R.string.sort_numerically));
                sortMenuItem.setIcon(null);
                break;
        }

        if (alphabetView != null) {
            View v = alphabetView.view;
            if (v != null) {
                // The alphabet index only applies to the A-Z order
                v.setVisibility(sortMode == 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.library_song_layout;
    }

    @Override
    public final Song getSongAt(int pos) {
        // Rows are bookmarks rather than songs, so there is no song at a position and no position
        // for a song.
        return null;
    }

    @Override
    public final int getPositionOf(Song song) {
        return -1;
    }

    @Override
    public final int getItemCount() {
        // Counts every table row read, not only the rows left after filtering.
        return bookmarkTotal;
    }

    @Override
    public final boolean onPrepareMenu(ActionMenu am) {
        am.inflate(R.menu.ab_library_bookmarks_menu);

        // bindMenu runs only while quickImportItem is null.
        if (activity != null && quickImportItem == null)
            bindMenu(activity.actionMenu);

        sortMenuItem = am.findItem(R.id.ab_sort);

        updateSortMenu();

        return true;
    }

    @Override
    public final void onSelectionChanged() {
        // The count comes from the adapter's selection, and bookmarkSongs is rebuilt from scratch
        // to match it.
        selectedIndex = adapter.selectedItems.size();

        activity.actionBarController.setTitle(String.valueOf(selectedIndex));
        ArrayList<LibraryListItem> selected = adapter.selectedItems;
        bookmarkSongs.clear();
        for (LibraryListItem i : selected) {
            BaseItem b = i.data;
            if (b != null)
                bookmarkSongs.add((Bookmark) b);
        }

        ActionMenuItem editMenu = actionMenu.findItem(R.id.ab_edit_bookmark);
        // Editing works on one bookmark, so the edit action is enabled only with exactly one row
        // checked.
        if (editMenu != null)
            editMenu.enabled = selectedIndex == 1;
        actionMenu.controller.refreshMenu();

    }

    @Override
    public final void onItemChecked(LibraryListItem li, boolean isChecked) {
        // The count changes by one per check; at zero the action bar returns to its default menu
        // and the method stops before touching bookmarkSongs.
        if (isChecked) {
            selectedIndex++;
        } else {
            selectedIndex--;
        }

        activity.actionBarController.setTitle(String.valueOf(selectedIndex));
        if (selectedIndex == 0) {
            activity.actionBarController.resetToDefaultMenu();
            return;
        }

        Bookmark bookmark = (Bookmark) li.data;
        if (!isChecked) {
            bookmarkSongs.remove(bookmark);
        } else {
            bookmarkSongs.add(bookmark);
        }

        ActionMenuItem editMenu = actionMenu.findItem(R.id.ab_edit_bookmark);
        if (editMenu != null)
            editMenu.enabled = selectedIndex == 1;
        actionMenu.controller.refreshMenu();
    }

    @Override
    public final void setupAdapter() {
        // The alphabet index wraps the ListView taken from the layout.
        alphabetView = new AlphabetList((ListView) rootView.findViewById(R.id.libraryAlphabetView), null, this, true);

        // With alphabetOnTop, the index view is moved to the first child of songListLayout.
        if (AppFlags.alphabetOnTop) {
            ViewGroup rl = (LinearLayout) rootView.findViewById(R.id.songListLayout);
            rl.removeView(alphabetView.view);
            rl.addView(alphabetView.view, 0);
        }
    }

    @Override
    public final void onQueryChanged(String query) {
        // Empty queries do nothing.
        if (query.length() == 0) return;

        // A query starting with '?' draws a random bookmark from the current rows instead of
        // searching.
        if (query.charAt(0) == '?') {
            pickRandomBookmark(adapter.items);
            return;
        }
        // Name lookup runs only with a SongAdapter installed; a negative position means no match
        // and the list stays put.
        if (!(adapter instanceof SongAdapter)) return;
        SongAdapter sAdapter = (SongAdapter) adapter;
        int pos = sAdapter.findPosition(query, AppFlags.groupAscending[11]);
        if (pos >= 0)
            listView.setSelectionFromTop(pos, 0);
    }

    @Override
    public final boolean onBackPressed() {
        // A pending refresh is applied and consumes the back press; otherwise back is left to the
        // caller.
        if (pendingRefresh) {
            flushPendingRefresh();
            return true;
        } else
            return false;
    }

    @Override
    public final void selectPosition(int position) {
        // SongAdapter rows are fetched with getListItem, other adapters through getItem.
        LibraryListItem li = adapter instanceof SongAdapter ? ((SongAdapter) adapter).getListItem(position) : (LibraryListItem) adapter.getItem(position);
        BaseItem result = li.data;
        if (result == null)
            return;

        Bookmark a = (Bookmark) result;
        // With a refresh pending it is applied first and the page snapshot dialog opens; otherwise
        // only bookmarks with a non-negative song id open the song directly.
        if (pendingRefresh) {
            flushPendingRefresh();
            openBookmark(a);
        } else if (a.songId >= 0) {
            openBookmarkDirect(a);
        }
    }

    @Override
    public final void onItemLongClick(ListView l, int position) {
        LibraryListItem li = adapter instanceof SongAdapter ? ((SongAdapter) adapter).getListItem(position) : (LibraryListItem) adapter.getItem(position);
        // Rows without data are ignored; a bookmark row starts action mode at its position.
        BaseItem result = li.data;
        if (result == null)
            return;
        activity.actionBarController.startActionMode(new DialogBuilder(position, 2, this));
    }

    @Override
    public final boolean onMenuItemClick(ActionMenuItem menuItem) {
        if (menuItem.id == R.id.ab_sort) {
            // The dialog starts from the current sort mode and direction, and BookmarkSortListener
            // receives the choice.
            new SortDialog(getActivity(), AppFlags.sortingMethods[11], AppFlags.groupAscending[11], new BookmarkSortListener(this), 1).show();
            return true;
        }
        return false;
    }

    @Override
    public final int populateList(FilterPanel fpan, ListView listView) {
        applyListBackground(listView);

        SongRepository db = screenState.database;
        ArrayList<Bookmark> results = new ArrayList<>();
        // Read once, before the loop that decides how many rows are read.
        boolean forceFree = PdfLibrary.lnisl();

        // Only bookmarks marked to show in the library are queried; columns are read by index, 1
        // being the song id, 2 the name, and 5 and 6 the creation and modification times.
        try (Cursor c = db.database.query("Bookmarks", null, "ShowInLibrary = 1", null, null, null, null)) {
            if (c.moveToFirst()) {
                int count = 0;
                do {
                    // A row that fails to convert is skipped, but it still counts toward the row
                    // limit.
                    try {
                        Bookmark a = new Bookmark(c.getInt(0), c.getString(2), c.getInt(3), c.getInt(4), null);
                        a.songId = c.getInt(1);
                        // The song can be absent from songsById, leaving a null song that the
                        // filter below and editBookmark handle separately.
                        a.song = (Song) db.songsById.get(a.songId);
                        a.dateCreated = c.getLong(5);
                        a.lastModified = c.getLong(6);
                        results.add(a);
                    } catch (Exception e) {
                        e.toString();
                    }
                    count++;
                    // When lnisl() is set, only the first two rows are read
                } while (c.moveToNext() && (!forceFree || count < 2));

            }
        }

        // Taken before filtering, so the tab can show the filtered count against this total.
        bookmarkTotal = results.size();

        int sortMode = AppFlags.sortingMethods[11];
        // The numeric mode always sorts ascending here, because its own comparator is given the
        // direction afterwards.
        boolean sortAscending = sortMode == 3 || AppFlags.groupAscending[11];

        TypedHolder dates = new TypedHolder(4);
        int size = results.size();
        fpan.updateWatcherDelay(size);
        try {
            // buildIdSets and clearTempSets bracket the matching, so the temporary sets are
            // cleared even if a match throws.
            fpan.buildIdSets();
            for (int i = 0; i < size; i++) {
                Bookmark a = results.get(i);
                // With no search patterns every name passes; bookmarks without a song skip the
                // song filter and get an empty subtitle.
                if (fpan.searchPatterns.size() == 0 || fpan.matchesSearch(a.name)) {
                    if (a.song == null || fpan.matchesSong(a.song, false)) {
                        dates.addItem(new LibraryListItem(a.name, a.song == null ? "" : fpan.subtitleProvider.render(a.song), a, false, false));
                    }
                }
            }
        } finally {
            fpan.clearTempSets();
        }

        try {
            // A failed sort leaves the items in their collected order.
            dates.flag = sortAscending;
            dates.sortItems();
        } catch (Exception e) {
        }

        if (sortMode == 3) {
            // Sort keys are refreshed before the natural order comparator, which is given
            // groupAscending, sorts by them.
            ArrayList<LibraryListItem> items = (ArrayList<LibraryListItem>) dates.value;
            for (LibraryListItem li : items) {
                if (li.data != null)
                    li.data.updateSortKey();
            }
            Collections.sort((ArrayList<LibraryListItem>) dates.value, new NaturalOrderComparator(0, true, AppFlags.groupAscending[11]));
        }

        if (sortMode == 1) {
            ArrayList<LibraryListItem> items = (ArrayList<LibraryListItem>) dates.value;
            // The list is detached from the holder and shown through a GroupAdapter; this branch
            // returns early, so refreshSelection fills the alphabet index only if that adapter is
            // a SongAdapter.
            dates.value = null;

            Date d = new Date();
            // Each title gets a bracketed date and time prefix, formatted in the app locale, in
            // front of the name.
            DateFormat f = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]  -  ", LocaleSettings.getLocale());
            for (LibraryListItem li : items) {
                if (li.data == null)
                    continue;
                d.setTime(((Bookmark) li.data).dateCreated);
                li.title = f.format(d).concat(li.title);
            }
            Collections.sort(items, new SortKeyComparator(3));
            GroupAdapter a = new GroupAdapter(activity, items, AppFlags.libraryTextSize);
            listView.setAdapter(a);
            return items.size();
        }


        // Same as the creation branch, except the prefix shows the modification time.
        if (sortMode == 2) {
            ArrayList<LibraryListItem> items = (ArrayList<LibraryListItem>) dates.value;
            dates.value = null;

            Date d = new Date();
            DateFormat f = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]  -  ", LocaleSettings.getLocale());
            for (LibraryListItem li : items) {
                if (li.data == null)
                    continue;
                d.setTime(((Bookmark) li.data).lastModified);
                li.title = f.format(d).concat(li.title);
            }
            Collections.sort(items, new SortKeyComparator(2));
            GroupAdapter a = new GroupAdapter(activity, items, AppFlags.libraryTextSize);
            listView.setAdapter(a);
            return items.size();
        }

        SongAdapter adapter = new SongAdapter(activity);
        // The row layout depends on compact lists and on whether a dark or night theme is on.
        boolean useDark = AppSettings.darkTheme || AppSettings.nightTheme;

        int layoutId;
        if (AppFlags.compactLists) {
            layoutId = useDark ? R.layout.list_complex_small_dark : R.layout.list_complex_small;
        } else {
            layoutId = useDark ? R.layout.list_complex_dark : R.layout.list_complex;
        }

        dates.buildAdapter(activity, adapter, layoutId, R.id.list_complex_caption, 0, 0, false, AppFlags.libraryTextSize, true, false);
        listView.setAdapter(adapter);
        // Returns the number of rows left after filtering.
        return ((ArrayList<LibraryListItem>) dates.value).size();
    }
}
