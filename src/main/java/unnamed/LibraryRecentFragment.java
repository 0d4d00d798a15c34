/*
 * Shows the database's recent entries, both songs and setlists, as one filtered list and lets the
 * user open, check, export or clear them. refreshSelection drives each rebuild: it applies the
 * filter and calls populateList, which reads recentEntries under a lock and installs a fresh
 * GroupAdapter on the ListView. refreshSelection then takes that adapter back from the view and
 * registers this fragment as its listener for checked rows. Checking depends on inSetlistMode: in
 * that mode only song rows may be checked, and they are kept in the inherited items list;
 * otherwise only setlist rows may be checked, and they are kept in selectedGroups. selectedIndex
 * counts the checked rows and sets the action bar title and which actions are enabled, and
 * onItemSelected runs exports over the current selection.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

public class LibraryRecentFragment extends BaseSongListFragment implements GroupSelectionListener {

    // adapter and selection state
    public GroupAdapter adapter;
    /**
     * Setlists checked while not in setlist mode. onSelectionChanged rebuilds it from the rows'
     * checked flags, onItemChecked adds or removes one entry at a time, and each export receives a
     * copy of it.
     */
    public final ArrayList<Setlist> selectedGroups = new ArrayList<>();
    /**
     * True means only song rows may be checked and the selection is kept in the inherited items
     * list; false means only setlist rows may be checked and the selection is kept in
     * selectedGroups.
     */
    public boolean inSetlistMode = false;

    @Override
    public final int getLayoutId() {
        return R.layout.library_recent_layout;
    }

    /**
     * Rebuilds the list and returns the number of rows shown. It returns 0 when the list view is
     * missing or the screen state has no loader or database. With preserve_selection, the first
     * visible position is read before the adapter is replaced and restored afterwards, so the list
     * keeps its scroll position.
     */
    @Override
    public final int refreshSelection(boolean preserve_selection) {
        int ret = 0;

        if (actionMenu != null)
            activity.actionBarController.resetToDefaultMenu();

        if (listView == null)
            return ret;

        applyFilter();

        // The rebuild below delivers the pending refresh, so the flag is cleared here;
        // onBackPressed and selectPosition read it.
        pendingRefresh = false;
        int firstVisiblePos = -1;
        if (preserve_selection) {
            firstVisiblePos = listView.getFirstVisiblePosition();
        }

        int oldShownCount = shownCount;
        // populateList calls setAdapter itself, so the new adapter is read back from the view and
        // the listener is attached to it; rows of a new adapter would not report checks to
        // onItemChecked without this.
        if (screenState != null && screenState.loader != null && screenState.database != null) {
            shownCount = populateList(screenState.loader, listView);
            ListAdapter adapter = listView.getAdapter();
            if (adapter instanceof GroupAdapter) {
                this.adapter = (GroupAdapter) adapter;
                this.adapter.listener = this;
            }
        } else
            shownCount = 0;
        ret = shownCount;

        if (preserve_selection && firstVisiblePos >= 0) {
            listView.setSelectionFromTop(firstVisiblePos, 0);
        }

        // The tab title is redrawn only when the shown count changes, for example when a filter
        // narrows 12 rows to 5. getItemCount supplies the unfiltered total alongside it.
        if (oldShownCount != shownCount && navigator != null && navigator.pagerAdapter != null) {
            navigator.pagerAdapter.updateTabTitle(this, shownCount, getItemCount());
        }

        return ret;
    }

    @Override
    public final BaseSongAdapter getAdapter() {
        return adapter;
    }

    // need to override this because we don't assign the adapter until refreshSelection
    @Override
    public final void setupAdapter() {
    }

    /**
     * Returns a song other than the one at position, scanning forward to the end and then wrapping
     * from the start. For example, with rows [song A, setlist, song B] and position 2, the forward
     * scan finds nothing and the wrap returns A. It returns null when the row has no data or no
     * other song row exists.
     */
    @Override
    public final Song getSongAt(int position) {
        if (adapter == null) {
            return null;
        }
        LibraryListItem item = adapter.items.get(position);
        if (item != null && item.data != null) {
            BaseItem data = item.data;
            Song lastOpened = data instanceof Song ? (Song) data : null;
            int adapterSize = adapter.items.size();
            for (int i = position + 1; i < adapterSize; ++i) {
                data = adapter.items.get(i).data;
                // Songs are compared by reference, so every row holding the same Song object as
                // the row at position is skipped.
                if (data != lastOpened && data instanceof Song) {
                    return (Song) data;
                }
            }
            for (int i = 0; i < position; ++i) {
                data = adapter.items.get(i).data;
                if (data != lastOpened && data instanceof Song) {
                    return (Song) data;
                }
            }
        }
        return null;
    }

    /**
     * Linear search by reference identity. Returns -1 when there is no adapter or no row holds
     * that exact object.
     */
    @Override
    public final int getPositionOf(Song song) {
        if (adapter == null) {
            return -1;
        }
        int adapterSize = adapter.items.size();
        for (int i = 0; i < adapterSize; ++i) {
            if (adapter.items.get(i).data == song) return i;
        }
        return -1;
    }

    /**
     * Counts every recent entry, songs and setlists alike, including entries the filter hides from
     * the list.
     */
    @Override
    public final int getItemCount() {
        if (screenState != null && screenState.database != null) {
            return screenState.database.recentEntries.size();
        } else {
            return 0;
        }
    }

    @Override
    public final boolean canAcceptItem(SortableSongList item) {
        return true;
    }

    @Override
    public final boolean isSelected(SortableSongList list) {
        return false;
    }

    @Override
    public final boolean onPrepareMenu(ActionMenu actionMenu) {
        if (activity != null && quickImportItem == null) {
            bindMenu(activity.actionMenu);
        }
        actionMenu.inflate(R.menu.ab_library_recent_menu);
        return true;
    }

    /**
     * Recounts the selection from the checked flag of every row instead of trusting the running
     * count, and rebuilds the selection list for the current mode. In setlist mode each checked
     * row is cast to Song, which relies on onItemChecked refusing to check other kinds of row.
     */
    @Override
    public final void onSelectionChanged() {
        selectedIndex = 0;
        ArrayList<LibraryListItem> items = adapter.items;
        if (inSetlistMode) {
            ArrayList<Song> selectedSongs = this.items;
            selectedSongs.clear();
            for (LibraryListItem item : items) {
                if (item.data == null || !item.checked) continue;
                selectedSongs.add((Song) item.data);
                selectedIndex++;
            }

            ActionMenu actionMenu = this.actionMenu;
            if (selectedIndex == 1) {
                Song firstSong = selectedSongs.get(0);
            }
            updateMenu(actionMenu, selectedIndex);
        } else {
            ArrayList<Setlist> selectedGroups = this.selectedGroups;
            selectedGroups.clear();
            for (LibraryListItem item : items) {
                if (item.data == null || !item.checked) continue;
                selectedGroups.add((Setlist) item.data);
                selectedIndex++;
            }

            // Loading a setlist at its last position or from its start is enabled only when
            // exactly one setlist is checked.
            this.actionMenu.findItem(R.id.ab_load_setlist_last).enabled = (selectedIndex == 1);
            this.actionMenu.findItem(R.id.ab_load_setlist_start).enabled = (selectedIndex == 1);
            LibraryGroupFragment.setGroupActionVisibility(actionMenu, selectedIndex);
        }
        activity.actionBarController.setTitle(String.valueOf(selectedIndex));
    }

    /**
     * A check of the wrong kind for the current mode is undone. For example, checking a setlist
     * row in setlist mode clears its flag, redraws the adapter and shows a snackbar, and
     * selectedIndex stays the same. Any other check or uncheck moves selectedIndex by one and
     * shows the new value as the action bar title.
     */
    @Override
    public final void onItemChecked(LibraryListItem item, boolean checked) {
        if (checked && (!(item.data instanceof Song) && inSetlistMode || item.data instanceof Song && !inSetlistMode)) {
            AppUtils.showSnackbarMessage(activity, activity.getWindow().getDecorView().getRootView(), activity.getString(R.string.cant_select_song_setlist), 1);
            item.checked = false;
            adapter.notifyDataSetChanged();
            return;
        }
        selectedIndex = checked ? selectedIndex + 1 : selectedIndex - 1;
        activity.actionBarController.setTitle(String.valueOf(selectedIndex));

        // When the count drops to zero the default menu is restored.
        if (selectedIndex == 0) {
            activity.actionBarController.resetToDefaultMenu();
        } else if (inSetlistMode) {
            Song s = (Song) item.data;
            ArrayList<Song> selectedSongs = this.items;
            if (!checked) selectedSongs.remove(s);
            else selectedSongs.add(s);

            updateMenu(actionMenu, selectedIndex);
        } else {
            Setlist g = (Setlist) item.data;
            ArrayList<Setlist> selectedGroups = this.selectedGroups;
            if (!checked) selectedGroups.remove(g);
            else selectedGroups.add(g);

            // Load, share and export as a setlist file are enabled only when exactly one setlist
            // is checked.
            actionMenu.findItem(R.id.ab_load_setlist_last).enabled = (selectedIndex == 1);
            actionMenu.findItem(R.id.ab_load_setlist_start).enabled = (selectedIndex == 1);
            actionMenu.findItem(R.id.ab_share_mss).enabled = (selectedIndex == 1);
            actionMenu.findItem(R.id.ab_export_mss_menu).enabled = (selectedIndex == 1);
            LibraryGroupFragment.setGroupActionVisibility(actionMenu, selectedIndex);
        }
    }

    /**
     * When the navigator and database are present, the navigator's playlist is replaced with every
     * song row in the current list order. playlistPosition becomes the index of the given song in
     * that playlist, or -1 when the argument is not a Song or is not in the list. A null argument
     * still resets the playlist but skips the super call.
     */
    @Override
    public final void openSong(Object song) {
        // use the songs of this list as the playlist
        if (navigator != null && screenState != null && screenState.database != null) {
            ArrayList<Song> songs = new ArrayList<>();
            for (LibraryListItem g : adapter.items) {
                if (g != null && g.data instanceof Song)
                    songs.add((Song) g.data);
            }
            navigator.playlistSongs = songs;
            navigator.currentSearchGroup = null;
            navigator.playlistPosition = (song instanceof Song) ? songs.indexOf((Song) song) : -1;
        }

        if (song != null) {
            super.openSong(song);
        }
    }

    /**
     * While a refresh is pending, back flushes it and consumes the press; otherwise it returns
     * false so the caller handles back.
     */
    @Override
    public final boolean onBackPressed() {
        if (pendingRefresh) {
            flushPendingRefresh();
            return true;
        }

        return false;
    }

    /**
     * A tap while a refresh is pending flushes it and opens an editor for the row, the song editor
     * or the group editor for the setlist's id, instead of playing it. Otherwise songs open
     * through openSong. A non-empty setlist plays from its saved index and page when
     * AppFlags.resumeSetlistPosition is set, or from the first song when it is not, and an empty
     * setlist shows a snackbar.
     */
    @Override
    public final void selectPosition(int position) {
        LibraryListItem selectedItem = (LibraryListItem) listView.getAdapter().getItem(position);
        if (selectedItem.data == null) return;

        // open the song or group that was clicked
        if (selectedItem.data instanceof Song) {
            Song song = (Song) selectedItem.data;
            if (pendingRefresh) {
                flushPendingRefresh();
                editSong(song);
            } else {
                openSong(song);
            }
        } else {
            Setlist setlist = (Setlist) selectedItem.data;
            if (pendingRefresh) {
                flushPendingRefresh();
                GroupDialogs.openGroupEditor(activity, 0, setlist.id);
            } else {
                if (setlist.songs.size() > 0) {
                    if (AppFlags.resumeSetlistPosition) {
                        navigator.playItem(setlist, setlist.lastIndex, setlist.lastPage);
                    } else {
                        // always start at position 0
                        navigator.playItem(setlist, 0, 0);
                    }
                } else {
                    AppUtils.showSnackbarMessage(activity, activity.getWindow().getDecorView().getRootView(), activity.getString(R.string.group_empty), 1);
                }
            }
        }
    }

    /**
     * Rows without data are ignored; for any other row a DelayedAction is posted to the action bar
     * controller instead of running the action inline.
     */
    @Override
    public final void onItemLongClick(ListView listView, int position) {
        BaseItem item = ((LibraryListItem) adapter.getItem(position)).data;

        if (item == null)
            return;

        activity.actionBarController.post(new DelayedAction(this, item, position, 10));
    }

    /**
     * Only the clear-recent item is handled here, and it asks for confirmation first. On OK it
     * clears the database's recent entries and rebuilds the list, keeping the scroll position. Any
     * other id returns false.
     */
    @Override
    public final boolean onMenuItemClick(ActionMenuItem menuItem) {
        if (menuItem.id == R.id.clear_recent_item) {
            DialogBuilder builder = AppUtils.createAlertDialogBuilder(activity);
            DialogParams params = (DialogParams) builder.target;
            params.title = activity.getString(R.string.clear_recent_title);
            params.message = activity.getString(R.string.clear_recent_message);
            builder.setPositiveButtonText(activity.getString(R.string.okText), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    screenState.database.clearRecentItems();
                    LibraryRecentFragment.this.refreshSelection(true);
                }
            }).setNegativeButtonText(activity.getString(R.string.cancelText), null).show();
            return true;
        }
        return false;
    }

    /**
     * Runs the chosen export over the current selection. In setlist mode the msf action passes
     * true and the files action passes false to exportSongs, and the song-list actions produce
     * text or PDF. A single checked song goes through exportSong, and several go through
     * exportSongTitles. Each helper receives a copy of the selection list, not the field itself.
     */
    @Override
    public final void onItemSelected(ActionHost actionHost, int position, ExportTarget exportTarget) {
        if (inSetlistMode) {
            ArrayList<Song> items = this.items;
            if (actionHost.id == R.id.ab_export_msf_menu) { // export song files
                if (selectedIndex == 1) {
                    Song song = items.get(0);
                    ArrayList<Song> songs = new ArrayList<>();
                    songs.add(song);
                    exportSongs(null, songs, true, exportTarget);
                } else {
                    exportSongs(null, new ArrayList<>(items), true, exportTarget);
                }
            } else if (actionHost.id == R.id.ab_export_files_menu) { // export song files
                if (selectedIndex == 1) {
                    Song song = items.get(0);
                    ArrayList<Song> songs = new ArrayList<>();
                    songs.add(song);
                    exportSongs(null, songs, false, exportTarget);
                } else {
                    exportSongs(null, new ArrayList<>(items), false, exportTarget);
                }
            } else if (actionHost.id == R.id.ab_generate_song_list_file_menu) {
                if (selectedIndex == 1) {
                    exportSong(items.get(0), false, exportTarget);
                } else {
                    exportSongTitles(new ArrayList<>(items), false, exportTarget);
                }
            } else if (actionHost.id == R.id.ab_generate_song_list_file_menu_pdf) {
                if (selectedIndex == 1) {
                    exportSong(items.get(0), true, exportTarget);
                } else {
                    exportSongTitles(new ArrayList<>(items), true, exportTarget);
                }
            }
        } else {
            ArrayList<Setlist> groups = this.selectedGroups;
            if (actionHost.id == R.id.ab_export_msf_menu) {
                if (groups.size() > 0) {
                    ArrayList<Setlist> groups2 = new ArrayList<>(groups);
                    SetlistLibraryFragment.exportMsf(this.navigator, groups2, exportTarget);
                }
            } else if (actionHost.id == R.id.ab_export_mss_menu) { // export setlist
                if (groups.size() > 0) {
                    ArrayList<Setlist> groups2 = new ArrayList<>(groups);
                    SetlistLibraryFragment.exportMss(this.navigator, groups2, exportTarget);
                }
            } else if (actionHost.id == R.id.ab_export_files_menu) { // export song files
                if (groups.size() > 0) {
                    ArrayList<Song> songs = new ArrayList<>();
                    for (SortableSongList group : groups) {
                        songs.addAll(group.songs);
                    }
                    // The setlist is passed along only when exactly one is checked. For example,
                    // two checked setlists give null plus all of their songs, and a song that
                    // appears in both is added twice because addAll keeps duplicates.
                    exportSongs(groups.size() == 1 ? groups.get(0) : null, songs, false, exportTarget);
                }
            } else if (actionHost.id == R.id.ab_generate_song_list_file_menu) {
                ArrayList<Setlist> groups2 = new ArrayList<>(groups);
                LibraryGroupFragment.exportSongList(activity, navigator, screenState.database, groups2, false, exportTarget);
            } else if (actionHost.id == R.id.ab_generate_song_list_file_menu_pdf) {
                ArrayList<Setlist> groups2 = new ArrayList<>(groups);
                LibraryGroupFragment.exportSongList(activity, navigator, screenState.database, groups2, true, exportTarget);
            }
        }


        // The default menu is restored after any export action, whether or not an export ran.
        if (actionMenu != null)
            activity.actionBarController.resetToDefaultMenu();
    }

    // fills the list with the recent songs and setlists that pass the filter
    @Override
    public final int populateList(FilterPanel filter, ListView view) {
        applyListBackground(view);
        ArrayList<RecentItem> recentItems = this.screenState.database.recentEntries;
        ArrayList<LibraryListItem> listItems = new ArrayList<>();
        // The entire pass holds the monitor of recentEntries, so the size read here and the loop's
        // indices come from one view of the list, as far as other code that locks the same list is
        // concerned.
        synchronized (recentItems) {
            int size = recentItems.size();
            filter.updateWatcherDelay(size);
            try {
                // clearTempSets runs in the finally block, so the filter's temporary sets are
                // released even when loading or matching a song throws.
                filter.buildIdSets();
                for (int i = 0; i < size; i++) {
                    RecentItem recentItem = recentItems.get(i);
                    Song song = recentItem.song;
                    // An entry with type 0 and a song becomes a song row. Every other entry is
                    // read as a setlist and is skipped when it has none.
                    if (recentItem.type == 0 && song != null) {
                        // Song details are loaded before the filter and the title and subtitle
                        // renderers read the song.
                        this.screenState.database.loadSongDetails(song, false);
                        if (filter.matchesSong(song, true)) {
                            // The two flags come from the file count: the first is set when the
                            // song has any files, the second when it has more than one.
                            listItems.add(new LibraryListItem(filter.titleProvider.render(song), filter.subtitleProvider.render(song), song, song.files.size() > 0, song.files.size() > 1));
                        }
                    } else {
                        Setlist setlist = recentItem.setlist;
                        if (setlist != null) {
                            // An empty name is replaced with a single space on the Setlist object
                            // itself, so the change outlasts this list.
                            if (setlist.name.length() == 0) {
                                setlist.name = " ";
                            }
                            // The second argument is true only when filter.searchMode is 1.
                            if (filter.matchesGroup(setlist, filter.searchMode == 1, false)) {
                                listItems.add(new LibraryListItem(setlist.name, "", setlist, false, false));
                            }
                        }
                    }
                }
            } finally {
                filter.clearTempSets();
            }
        }
        // A new adapter is installed on every pass, and refreshSelection picks it up from the
        // view. The return value counts only the rows that passed the filter, not all recent
        // entries.
        view.setAdapter(new GroupAdapter(activity, listItems, AppFlags.libraryTextSize));
        return listItems.size();
    }
}
