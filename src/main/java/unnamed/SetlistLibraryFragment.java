/*
 * Setlist screen of the library. At the top level it builds the filtered list of setlists, and can
 * tag each name with a total duration. Inside a setlist it draws the songs in one of several
 * orders and turns taps into playback positions. populateSongsList calls populateGroupView, which
 * fills the ListView with a SetlistAdapter and stores the final row order as the setlist's sorted
 * cache; onGroupChanged then recomputes the adapter's header flag. selectPosition uses
 * computeInsertPosition to map a tapped row back to an index in the setlist's song order. Export
 * actions store the setlists and a mode on the shared export controller before opening a document
 * picker or a file chooser.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class SetlistLibraryFragment extends LibraryGroupFragment {
    public SetlistAdapter setlistAdapter;

    @Override
    public final boolean isLibrary() {
        return true;
    }

    @Override
    public final SortableSongList getGroupByName(String name) {
        // Returns null when no database is loaded instead of failing.
        return screenState.database != null ? screenState.database.findSetlistByName(name) : null;
    }

    @Override
    public final boolean isGroupNameTaken(String name) {
        return screenState.database.findGroup(Setlist.COLUMNS, name, 0) != null;
    }

    @Override
    public final TypedHolder buildGroupQuery(FilterPanel filter, boolean forceLibrary) {
        if (screenState != null && filter != null && screenState.database != null) {
            ArrayList setlists = screenState.database.setlists;
            TypedHolder holder = new TypedHolder(4);
            holder.flag = forceLibrary;
            // The setlist count is passed to the filter before any matching starts.
            filter.updateWatcherDelay(setlists.size());
            for (int i = 0; i < setlists.size(); i++) {
                Setlist setlist = (Setlist) setlists.get(i);
                // An empty name is replaced by a single space on the stored setlist itself, so the
                // change outlasts this query.
                if (setlist.name.length() == 0) {
                    setlist.name = " ";
                }

                if (filter.matchesGroup(setlist, filter.searchMode == 1, true)) {
                    if (AppFlags.showSetlistDuration) {
                        // Total duration in seconds, from the audio files or the songs' own durations
                        int totalSeconds = 0;
                        for (Song song : setlist.songs) {
                            // With audio-based durations, each file's millisecond duration is
                            // truncated to whole seconds before it is added, and the song's own
                            // duration is ignored; e.g. files of 90500 ms and 60999 ms add 90 + 60
                            // = 150.
                            if (AppFlags.calcDurUsingAudio) {
                                for (Object audio : song.audioFiles) {
                                    totalSeconds += ((AudioFile) audio).getDuration() / 1000;
                                }
                                continue;
                            }

                            // Zero or negative song durations count as unknown and add nothing.
                            if (song.duration > 0) {
                                totalSeconds += song.duration;
                            }
                        }

                        String duration = Clock.formatDuration(totalSeconds);
                        // The display text is the name followed by the formatted total in square
                        // brackets.
                        filter.addCountedItem(setlist.name + " [" + duration + "]", setlist, holder);
                    } else {
                        filter.addCountedItem(setlist.name, setlist, holder);
                    }
                }
            }

            // Sorting runs once, after every matching setlist has been added.
            holder.sortItems();
            return holder;
        }

        // A missing screen state, filter or database yields an empty holder built with the same
        // argument.
        return new TypedHolder(4);
    }

    @Override
    public final int getSortIndex() {
        return 0;
    }

    @Override
    public final int getMenuResId() {
        return R.menu.ab_library_setlist_menu;
    }

    @Override
    public final String getDefaultGroupName() {
        return activity.getString(R.string.setlist);
    }

    @Override
    public final void handleGroupAction(int mode) {
        ArrayList<SortableSongList> groups = this.selectedGroups;
        if (mode == R.id.ab_print) {
            ArrayList<Song> allSongs = new ArrayList<>();

            for (SortableSongList group : groups) {
                // A group without a current list is sorted first, so that it has a current list to
                // copy from.
                if (group.getCurrentList() == null) {
                    group.sortIfNeeded(screenState.titleFormatter);
                }

                allSongs.addAll(group.getCurrentList());
            }

            // Songs from every selected group are joined in selection order, with duplicates kept.
            // The PDF is named after the first selected group, and nothing is printed when the
            // joined list is empty.
            if (allSongs.size() > 0) {
                new PrintJobBuilder(this.activity, this.screenState.database, allSongs, this.selectedGroups.get(0).toString() + ".pdf", true);
            }
            return;
        } else if (mode == R.id.ab_load_setlist_last) {
            // Only the first selected setlist is played, resuming at its stored song index and
            // page.
            if (groups.size() > 0) {
                Setlist setlist = (Setlist) groups.get(0);
                this.navigator.playItem(setlist, setlist.lastIndex, setlist.lastPage);
            }
            return;
        } else if (mode == R.id.ab_load_setlist_start) {
            if (groups.size() > 0) {
                // This path always starts at the first song and the first page.
                this.navigator.playItem((Setlist) groups.get(0), 0, 0);
            }

            return;
        }

        // Any other action id is handled by the base class.
        super.handleGroupAction(mode);
    }

    public static void exportMss(SongActivityController navigator, ArrayList<Setlist> groups, ExportTarget dest) {
        String filename;
        // One setlist names the file after its sanitized name; several setlists use a fixed prefix
        // followed by today's date in MM_dd_yyyy form for the current locale.
        if (groups.size() == 1) {
            filename = FileHelper.sanitizeFileName(groups.get(0).name, true, true) + ".mss";
        } else {
            filename = ListUtils.join("ms_setlists-", (new SimpleDateFormat("MM_dd_yyyy", LocaleSettings.getLocale())).format(new java.util.Date()), ".mss");
        }

        ExportController exportState = navigator.exportController;
        Activity activity = (Activity) exportState.activityRef.get();
        // If the referenced activity is gone, the export stops before the controller state is
        // changed.
        if (activity == null) {
            return;
        }

        // The controller keeps the groups together with mode 1; exportMsf stores mode 2.
        exportState.groups = groups;
        exportState.mode = 1;
        // SAF targets, and local targets on API 30 or later without legacy storage access, use the
        // system create-document picker; every other target uses the app's own chooser, filtered
        // to .mss names. Each path has a request code different from the ones exportMsf uses.
        if (dest == ExportTarget.SAF || (dest == ExportTarget.Local && SdkVersion.isAtLeast(30) && !StoragePaths.legacyAccess)) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            AppUtils.addFileChooserExtras(intent);
            intent.putExtra(Intent.EXTRA_TITLE, filename);
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.export_select_dialog_title)), 143);
        } else {
            FileHelper.launchFileChooser(activity, 127, null, activity.getString(R.string.export_select_dialog_title), "(?si).*\\.(mss)$", filename, dest);
        }
    }

    public static void exportMsf(SongActivityController navigator, ArrayList<Setlist> groups, ExportTarget dest) {
        // exportMsf stores a copy of the list, so later changes to the caller's list do not reach
        // the controller; exportMss stores the caller's list itself.
        ArrayList<Setlist> groupsCopy = new ArrayList<>(groups);
        String filename;
        if (groups.size() == 1) {
            filename = FileHelper.sanitizeFileName(groups.get(0).name, true, true) + ".msf";
        } else {
            filename = ListUtils.join("ms_files-", (new SimpleDateFormat("MM_dd_yyyy", LocaleSettings.getLocale())).format(new java.util.Date()), ".msf");
        }

        ExportController exportState = navigator.exportController;
        Activity activity = (Activity) exportState.activityRef.get();
        if (activity == null) {
            return;
        }

        exportState.groups = groupsCopy;
        exportState.mode = 2;
        // Picker selection follows the same rule as exportMss, with .msf filtering in place of
        // .mss.
        if (dest == ExportTarget.SAF || (dest == ExportTarget.Local && SdkVersion.isAtLeast(30) && !StoragePaths.legacyAccess)) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            AppUtils.addFileChooserExtras(intent);
            intent.putExtra(Intent.EXTRA_TITLE, filename);
            activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.export_select_dialog_title)), 142);
        } else {
            FileHelper.launchFileChooser(activity, 122, null, activity.getString(R.string.export_select_dialog_title), "(?si).*\\.(msf)$", filename, dest);
        }
    }

    @Override
    public final void onGroupSelected(SortableSongList group) {
        Setlist setlist = (Setlist) group;
        // A failed delete shows an error dialog. A successful delete refreshes the navigator's
        // adjacent and visible pages.
        if (!screenState.database.deleteSetlist(setlist)) {
            AppUtils.showMessageDialog(activity, activity.getString(R.string.delete_group_failed, setlist.getDisplayName(activity), setlist.name), null);
        } else if (navigator != null) {
            navigator.resumeAdjacentPages();
            navigator.resumeVisiblePages();
        }

        ReaderController sheetView = this.screenState.sheetView;
        // If the reader is showing the deleted setlist, its state is reset; this check runs
        // whether or not the delete succeeded.
        if (sheetView.viewState.setlist == setlist) {
            sheetView.resetAll();
        }
    }

    @Override
    public final void onSongsSelected(ArrayList songs) {
        // Deletion goes through the shared group dialog, with a callback that deletes each item as
        // a setlist.
        GroupDialogs.deleteItems(activity, screenState.database, songs, (library, item) -> library.deleteSetlist((Setlist) item));
        if (navigator != null) {
            navigator.resumeVisiblePages();
            navigator.resumeAdjacentPages();
        }
    }

    @Override
    public final int getItemCount() {
        // Inside a setlist this counts its songs. At the top level it counts all setlists, or
        // returns 0 without a database.
        if (currentGroup != null) {
            return currentGroup.songs.size();
        } else {
            return screenState != null && screenState.database != null ? screenState.database.setlists.size() : 0;
        }
    }

    @Override
    public final int populateSongsList() {
        // The return value is populateGroupView's last real row index, passed through unchanged.
        int index = populateGroupView(currentGroup, screenState.loader, libraryList);
        ListAdapter adapter = libraryList.getAdapter();
        if (adapter instanceof BaseSongAdapter) {
            // Only a SetlistAdapter receives the header flag, the setlist callback and the
            // alphabet items. Any other song adapter is kept without them, and setlistAdapter is
            // cleared.
            if (adapter instanceof SetlistAdapter) {
                libraryAdapter = this.setlistAdapter = (SetlistAdapter) adapter;
                onGroupChanged();

                setlistAdapter.callback = new SetlistCallback(this);

                if (libraryAlphabet != null && libraryAdapter != null) {
                    libraryAlphabet.setItems(libraryAdapter.items, false, currentGroup.ascending);
                }
            } else {
                libraryAdapter = (BaseSongAdapter) adapter;
                setlistAdapter = null;
            }

            libraryList.setAdapter(libraryAdapter);
        } else {
            libraryAdapter = null;
            setlistAdapter = null;
            libraryList.setAdapter(null);
        }

        return index;
    }

    @Override
    public final int populateGroupView(SortableSongList songsList, FilterPanel filter, ListView listView) {
        // Without a list or a filter nothing is drawn and 0 is returned.
        if (songsList != null && filter != null) {
            applyListBackground(listView);

            int backgroundColor;
            // Light and high-contrast themes get a black list background, and every other theme
            // gets white. The color is set only when the current background is not a ColorDrawable
            // of that exact color.
            if (AppSettings.lightTheme || AppSettings.highContrast) {
                backgroundColor = 0xFF000000;
            } else {
                backgroundColor = 0xFFFFFFFF;
            }

            Drawable background = listView.getBackground();
            if (background instanceof ColorDrawable) {
                if (((ColorDrawable) background).getColor() != backgroundColor) {
                    listView.setBackgroundColor(backgroundColor);
                    listView.setCacheColorHint(backgroundColor);
                }
            } else {
                listView.setBackgroundColor(backgroundColor);
                listView.setCacheColorHint(backgroundColor);
            }

            // Sort modes 3 and 4 go to the time-stamped listing: mode 3 uses creation dates and
            // mode 4 uses modification dates.
            if (songsList.sortMode == 3) {
                return populateSortedList(new DateSortComparator(songsList, false), songsList, true, filter, listView);
            } else if (songsList.sortMode == 4) {
                return populateSortedList(new DateSortComparator(songsList, true), songsList, false, filter, listView);
            } else {
                Setlist setlist = (Setlist) songsList;
                ArrayList<Song> songs = songsList.songs;

                // Mode 2 shows a cached shuffled order that is built only when the cache is empty,
                // so later redraws reuse the same order.
                if (setlist.sortMode == 2) {
                    if (setlist.shuffledCache == null) {
                        setlist.shuffleList();
                    }

                    songs = setlist.shuffledCache;
                }

                TypedHolder holder;
                int lastRealIndex;
                // Mode 0 passes a different flag set to buildItems and reports size - 1; e.g. 6
                // built items give 5 in mode 0 but 6 in any other mode.
                if (songsList.sortMode == 0) {
                    holder = filter.buildItems(songs, true, false, setlist.ascending, false);
                    lastRealIndex = ((ArrayList) holder.value).size() - 1;
                } else {
                    holder = filter.buildItems(songs, false, setlist.sortMode == 1, setlist.ascending, true);
                    lastRealIndex = ((ArrayList) holder.value).size();
                }

                ArrayList<LibraryListItem> items = (ArrayList<LibraryListItem>) holder.value;

                // The holder drops its reference once the item list has been taken out.
                holder.value = null;
                // Mode 5 resets each item's data, sorts the items in natural order by the
                // ascending flag, filters them, and then puts a row carrying the filter's load-all
                // label at the top.
                if (setlist.sortMode == 5) {
                    for (LibraryListItem item : items) {
                        if (item.data != null) {
                            item.data.reset();
                        }
                    }

                    Collections.sort(items, new NaturalOrderComparator(0, true, setlist.ascending));
                    filter.filterItems(items, false);
                    items.add(0, new LibraryListItem(" " + filter.loadAllLabel, "", null, false, false));
                } else {
                    // A descending list that is not in mode 1 and has at least two items is
                    // reversed. In mode 0 each index is also mirrored against the song count, e.g.
                    // with 5 songs index 0 becomes 4. The last item is then moved back to the
                    // front, so the row that led before the reversal leads again: [H, a, b, c]
                    // becomes [H, c, b, a].
                    if (!songsList.ascending && setlist.sortMode != 1 && items.size() > 1) {
                        Collections.reverse(items);
                        int size = songs.size();
                        if (songsList.sortMode == 0) {

                            for (LibraryListItem item : items) {
                                item.index = size - item.index - 1;
                            }
                        }

                        items.add(0, items.remove(items.size() - 1));
                    }

                    // Only the non-zero modes are filtered again after ordering.
                    if (songsList.sortMode != 0) {
                        filter.filterItems(items, true);
                    }
                }

                // The cache is taken after all reordering, so it follows the final row order.
                setlist.sortedCache = AppUtils.collectTypedItems(items);
                // Without an activity the list gets no adapter at all.
                if (activity != null) {
                    listView.setAdapter(new SetlistAdapter(activity, items, AppFlags.libraryTextSize, this));
                } else {
                    listView.setAdapter(null);
                }

                return lastRealIndex;
            }
        } else {
            return 0;
        }
    }

    @Override
    public final int populateSortedList(Comparator comparator, SortableSongList songsList, boolean forCreate, FilterPanel filter, ListView listView) {
        // Each song row's title gets its creation or modification time as a prefix in "[yyyy-MM-dd
        // HH:mm:ss]  -  " form before the comparator sorts the rows.
        TypedHolder holder = filter.buildItems(songsList.songs, false, false, false, true);
        ArrayList<LibraryListItem> items = (ArrayList<LibraryListItem>) holder.value;

        holder.value = null;
        // One Date and one formatter are reused for every row, and setTime changes only the
        // instant.
        Date date = new Date();

        SimpleDateFormat formatter = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]  -  ", LocaleSettings.getLocale());
        for (LibraryListItem item : items) {
            // Rows without data keep their title unchanged.
            if (item.data == null) {
                continue;
            }

            Song song = (Song) item.data;
            if (forCreate) {
                date.setTime(song.dateCreated);
            } else {
                date.setTime(song.lastModified);
            }

            item.title = formatter.format(date).concat(item.title);
        }

        Collections.sort(items, comparator);
        filter.filterItems(items, true);
        songsList.sortedCache = AppUtils.collectTypedItems(items);
        listView.setAdapter(new SetlistAdapter(activity, items, AppFlags.libraryTextSize, this));
        // The last row index is one less than the row count, e.g. 7 rows give 6, and an empty list
        // gives -1.
        return items.size() - 1;
    }

    @Override
    public final void onGroupChanged() {
        if (setlistAdapter != null) {
            // The header flag is set only in sort mode 0, when the adapter holds exactly one more
            // row than the setlist has songs, e.g. 6 rows for 5 songs.
            setlistAdapter.hasHeader = currentGroup != null && currentGroup.sortMode == 0 && setlistAdapter.items.size() == currentGroup.songs.size() + 1;
        }
    }

    @Override
    public final void onSongAction(SortableSongList songsList, int action, Song song) {
        if (action == R.id.ab_edit_notes) {
            Setlist setlist = (Setlist) currentGroup;
            // Notes are loaded only the first time the notes editor opens for a setlist whose
            // notes are still null.
            if (setlist != null && setlist.songNotes == null) {
                screenState.database.loadSetlistNotes(setlist);
            }

            new NotesEditorDialog(activity, setlist, song, screenState.database, screenState.sheetView).show();
        } else {
            super.onSongAction(songsList, action, song);
        }
    }

    @Override
    public final void applyMenuVisibility(ActionMenu menu) {
        menu.findItem(R.id.ab_load_setlist_last).enabled = selectedIndex == 1;
        menu.findItem(R.id.ab_load_setlist_start).enabled = selectedIndex == 1;
        setGroupActionVisibility(menu, selectedIndex);
    }

    @Override
    public final void openItem(LibraryListItem item) {
        if (this.screenState.sheetView != null) {
            // The reader is marked for a fresh layout before the row is selected; indexOf returns
            // -1 for an item that is not in the adapter, and that value is passed on.
            this.screenState.sheetView.needsInitialLayout = true;
        }

        selectPosition(getAdapter().items.indexOf(item));
    }

    @Override
    public final void setupAdapter() {
        super.setupAdapter();
        // The alphabet index is hidden after the base setup runs, which overrides any visibility
        // that setup set.
        libraryAlphabet.view.setVisibility(View.GONE);
    }

    public final int computeInsertPosition(Setlist setlist, BaseItem item, int index) {
        // Converts a list row into a position in setlist.songs, and returns -1 for a null or empty
        // setlist.
        if (setlist == null || setlist.songs.size() <= 0) {
            return -1;
        }

        // A null item maps to 0. When the adapter has exactly one row more than the song count and
        // the list is not shuffled, the row minus one is the position, e.g. row 3 of 6 rows for 5
        // songs gives 2.
        if (item == null || (libraryAdapter.getCount() - 1 == setlist.songs.size() && setlist.sortMode != 2)) {
            return item == null ? 0 : index - 1;
        }

        int countSeen = 0;

        Song song = (Song) item;
        // Row 0 is skipped. The count is how many earlier rows show this same object, so repeated
        // songs resolve to the right occurrence, e.g. a song at rows 2 and 5 tapped at row 5
        // counts 1.
        for (int i = 1; i < index; i++) {
            if (this.getItemAt(i) == item) {
                countSeen++;
            }
        }

        int resolvedIndex = setlist.indexOfOccurrence(countSeen, song);
        if (setlist.ascending || setlist.sortMode != 0) {
            return resolvedIndex;
        }

        // A descending mode 0 list is mirrored, e.g. with 10 songs resolved index 3 becomes 6.
        return setlist.songs.size() - resolvedIndex - 1;
    }

    @Override
    public final void selectPosition(int pos) {
        BaseItem item = getItemAt(pos);

        // A tap that resolves to no item at the top level is ignored.
        if (item == null && this.currentGroup == null) {
            return;
        }

        if (this.currentGroup == null) {
            SortableSongList group = (SortableSongList) item;
            // A setlist with a single song opens that song directly when the setting allows it;
            // otherwise the setlist itself is opened.
            if (AppFlags.openSingleSongGroups && group.songs.size() == 1) {
                openSong(group.songs.get(0));
                return;
            }

            openGroup(group);
        } else {
            Setlist setlist = (Setlist) currentGroup;
            // With song-tap loading off, a tapped song plays alone. The navigator is first given
            // the group's songs and the group, so it knows the playlist the song belongs to.
            if (item != null && !AppFlags.loadSetlistOnSongTap) {
                Song song = (Song) item;

                navigator.playlistSongs = this.getGroupSongs();
                navigator.currentSearchGroup = currentGroup;
                SongActivityController songActivityController;
                // With a null song list the position comes from computeInsertPosition. Otherwise
                // it is the row itself, or the row minus one when the list has rows and row 0
                // holds no item, e.g. row 4 then gives 3.
                if (libraryList.getAdapter().getCount() <= 0 || this.getItemAt(0) != null) {
                    songActivityController = navigator;
                    songActivityController.playlistPosition = (navigator.playlistSongs == null ? computeInsertPosition(setlist, item, pos) : pos);
                }
                else {
                    songActivityController = navigator;
                    songActivityController.playlistPosition = (navigator.playlistSongs == null ? computeInsertPosition(setlist, item, pos) : pos - 1);
                }

                // The song resumes on its last page only when auto-reload is on; otherwise it
                // starts at page 0.
                if (AppFlags.autoReloadLastPage) {
                    navigator.playSong(song.lastPage, song);
                }
                else {
                    navigator.playSong(0, song);
                }
            } else if (AppFlags.autoReloadLastPage && item == null) {
                // With auto-reload on, tapping a row with no item resumes the setlist at its
                // stored song and page.
                navigator.playItem(setlist, setlist.lastIndex, setlist.lastPage);
            } else if (currentGroup.songs.size() > 0) {
                // The tapped row is turned into a setlist position. With auto-reload on and the
                // position in range, playback starts on that song's last page; an out-of-range
                // position such as -1 is passed on with page 0.
                int index = computeInsertPosition(setlist, item, pos);
                int offset = 0;

                if (AppFlags.autoReloadLastPage && index >= 0 && index < setlist.songs.size()) {
                    offset = setlist.songs.get(index).lastPage;
                }

                navigator.playItem(setlist, index, offset);
            } else {
                // An empty setlist shows a snackbar instead of playing anything.
                AppUtils.showSnackbarMessage(activity, activity.getWindow().getDecorView().getRootView(), activity.getString(R.string.setlist_empty), 1);
            }
        }
    }

    @Override
    public final void createPlaceholder() {
        SortableSongList group = this.currentGroup;
        if (group == null) {
            // At the top level the base class creates the placeholder. Inside a setlist, the
            // dialog gets the song count and a listener bound to this fragment and the setlist.
            super.createPlaceholder();
        } else {
            Setlist setlist = (Setlist) group;
            new PlaceholderDialog(this.activity, this.activity.getString(R.string.create_placeholder_title), setlist.songs.size(), new MultiListener(28, this, setlist)).show();
        }
    }

    @Override
    public final void onItemSelected(ActionHost actionHelper, int idx, ExportTarget dest) {
        ArrayList<SortableSongList> groups = this.selectedGroups;
        if (actionHelper.id == R.id.ab_export_msf_menu) {
            // MSF export uses the selected setlists. With none selected it falls back to the base
            // handler, but only if the fragment has items.
            if (groups.size() > 0) {
                ArrayList<Setlist> setlists = new ArrayList<>();

                for (SortableSongList group : groups) {
                    setlists.add((Setlist) group);
                }

                exportMsf(this.navigator, setlists, dest);
            } else if (this.items.size() > 0) {
                super.onItemSelected(actionHelper, idx, dest);
            }
        } else if (actionHelper.id == R.id.ab_export_mss_menu) {
            // MSS export does nothing when no setlist is selected, and it has no fallback.
            if (groups.size() > 0) {
                ArrayList<Setlist> setlists = new ArrayList<>();

                for (SortableSongList group : groups) {
                    setlists.add((Setlist) group);
                }

                exportMss(this.navigator, setlists, dest);
            }
        } else {
            super.onItemSelected(actionHelper, idx, dest);
        }

        // After any action, the action bar returns to its default menu whenever an action menu
        // exists.
        if (actionMenu != null) {
            this.activity.actionBarController.resetToDefaultMenu();
        }
    }
}
