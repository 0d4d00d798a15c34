package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.BatchEditActivity;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Abstract base for the fragments that show a song list.
 *
 * <p>It owns a {@link android.widget.ListView} and provides the common lifecycle,
 * launching, editing, exporting and group handling logic.
 *
 * <p>The {@code pendingRefresh} flag defers the refresh until the fragment
 * next becomes visible or a song is opened.
 */
public abstract class BaseSongListFragment
    extends Fragment
    implements MenuCallback {

    public SheetsApplication screenState = null;
    public HostActivity2 activity;
    public SongActivityController navigator = null;
    public View rootView = null;

    public int shownCount = 0;
    public boolean isShown = false;
    public int selectedIndex = 0;
    public boolean pendingRefresh = false;
    public boolean autoLoad = true;
    /** Keeps the action bar subtitle visible while a refresh is pending. */
    public boolean keepSubtitle = false;
    public boolean allowRestore = false;
    /** Size of the list the random selection pool was built from. */
    public int cachedSize = 0;

    public GestureDetector gestureDetector = null;
    public ActionMenu actionMenu;
    public ListView listView = null;

    /** Skips the next visibility update. */
    public boolean suppressUpdate = false;

    /** Flag set once the ListView has been initialized. */
    public boolean viewsInitialized = false;

    public final ArrayList items = new ArrayList<>();

    public ActionMenuItem quickImportItem;

    /**
     * Returns the layout resource for this fragment's root view.
     *
     * @return the layout ID
     */
    public abstract int getLayoutId();

    /**
     * Returns the ID of the list view inside this fragment's layout.
     *
     * @return the list view ID
     */
    public int getListViewId() {
        return R.id.libraryListView;
    }

    /**
     * Reloads the data shown by this fragment.
     */
    public abstract int refreshSelection(boolean refresh);

    /**
     * Attaches this Fragment instance to the hosting Activity.
     *
     * @param parent the hosting activity
     */
    @Override
    public void onAttach(Activity parent) {
        super.onAttach(parent);
        if (activity == null || parent != activity) {
            attachActivity(parent);
        }
    }

    /**
     * Context variant of onAttach.
     *
     * @param parent the hosting context
     */
    @Override
    public final void onAttach(Context parent) {
        super.onAttach(parent);
        // Only a HostActivity2 context is attached here, and only when it differs from the one
        // already held, so repeated attach callbacks do not rebind the menu.
        if ((activity == null || activity != parent) && parent instanceof HostActivity2) {
            HostActivity2 a = (HostActivity2) parent;
            attachActivity(a);
        }
    }

    public void onStartFragment() {
    }

    /**
     * Validates the activity type and wires up references and menu items.
     *
     * @param parent the activity that is attaching this fragment
     */
    public final void attachActivity(Activity parent) {
        try {
            activity = (HostActivity2) parent;
            navigator = activity.songController;
            if (navigator != null) {
                screenState = navigator.appState;
            }

            // The menu is bound once: quickImportItem stays non-null after a successful bind,
            // which also stops onPrepareMenu from binding again.
            if (quickImportItem == null && activity.actionMenu != null) {
                bindMenu(activity.actionMenu);
            }
        } catch (ClassCastException e) {
            // A host that is not a HostActivity2 is rejected with a ClassCastException that names
            // the host.
            throw new ClassCastException(parent.toString()
                + " must implement HostActivity2");
        }
    }

    public void onCleanup() {
    }

    /**
     * Inflates the fragment layout but does not configure the ListView yet.
     *
     * @return the fragment's root view
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    /** Unregisters this fragment from the pager when the fragment view is destroyed. */
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        try {
            if (navigator != null) {
                TabPagerController pa = navigator.pagerAdapter;
                if (pa != null) {
                    // The fragment is removed from the pager's tab list so the pager stops
                    // addressing a fragment without a view; errors during this cleanup are
                    // ignored.
                    pa.fragmentTabs.remove(this);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called after the view hierarchy is created; initializes the ListView.
     *
     * @param view               the fragment's root view (same as returned by onCreateView)
     * @param savedInstanceState saved state bundle (may be null on first creation)
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the controller was not available at attach time it is looked up again; if it is
        // still null, list setup is skipped entirely.
        if (navigator == null) {
            navigator = activity.songController;
            if (navigator == null) {
                return;
            }
            screenState = navigator.appState;
        }
        ensureListReady();
    }

    /**
     * Performs the ListView initialization once the root view is attached to the window.
     * Uses a delayed post if the view is not yet attached.
     */
    public final void ensureListReady() {
        try {
            // The list is only set up once the root view can be found in the window's decor view;
            // until then the check is retried on a 50 ms delay, posted on the root view or, when
            // that is null, on the decor view.
            if (rootView != null && requireActivity().getWindow().getDecorView().findViewById(rootView.getId()) != null) {
                initListView();
            } else {
                if (rootView != null) {
                    rootView.postDelayed(new DelayedRunnable(this, 11), 50L);
                } else {
                    requireActivity().getWindow().getDecorView().postDelayed(new DelayedRunnable(this, 11), 50L);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Completes ListView configuration: adapter, gesture detector and listeners.
     * Runs at most once.
     */
    public final void initListView() {
        // Guards against a second setup: listeners, the adapter and the gesture detector would
        // otherwise be replaced on every call.
        if (viewsInitialized) {
            return;
        }
        // isShown is cleared while the list is wired up so that visibility updates during setup
        // start from "not shown"; the saved value decides below whether the fragment is shown
        // again once the list exists.
        boolean saved = isShown;
        isShown = false;

        listView = (ListView) rootView.findViewById(getListViewId());
        setupAdapter();

        gestureDetector = new GestureDetector(activity, new GestureListener(this, 3));
        listView.setOnItemClickListener(new ItemClickListener(this, 10));
        listView.setOnItemLongClickListener(new ItemLongClickListener(this, 3));
        listView.setOnTouchListener(new TouchDispatcher(this, 11));

        // Converts 120 dp to pixels, rounded to the nearest pixel: at 320 dpi this is 320 * 120 /
        // 160 + 0.5 = 240.5, which truncates to 240 px; at 160 dpi it is exactly 120 px.
        listOffsetPx = (int) (getResources().getDisplayMetrics().densityDpi * 120.0F / 160.0F + 0.5);
        viewsInitialized = true;

        // A non-negative current tab index lets the controller scroll to it; otherwise, if a
        // visibility change arrived before the list existed and auto-loading is still due, the
        // first load runs here and the tab title and indicator are updated with the new item
        // count.
        if (navigator.currentTabIndex >= 0) {
            navigator.scrollToCurrentTab();
        } else if (isShown && autoLoad) {
            isShown = false;
            onVisibilityChanged(true);
            navigator.pagerAdapter.updateTabTitle(this, shownCount, getItemCount());
            navigator.pagerAdapter.tabIndicator.refreshTabs();
        }

        // The fragment was shown before initialization began, so it is marked visible again now
        // that listView is set and onVisibilityChanged can do the full update.
        if (saved) {
            onVisibilityChanged(true);
        }
    }

    /**
     * Binds the activity's menu if it was not bound yet.
     */
    @Override
    public boolean onPrepareMenu(ActionMenu menu) {
        if (activity != null && quickImportItem == null && activity.actionMenu != null) {
            bindMenu(activity.actionMenu);
        }
        return false;
    }

    /**
     * Binds menu items to this fragment. Subclasses may override for additional menu setup.
     */
    public void bindMenu(ActionMenu menu) {
        if (menu == null) {
            return;
        }
        quickImportItem = menu.findItem(R.id.ab_quick_import);
        editItem = menu.findItem(R.id.ab_edit);

        if (SdkVersion.isAtLeast(30) && !StoragePaths.legacyAccess) {
            ActionMenuItem item = menu.findItem(R.id.ab_external_cloud_file);
            if (item != null) {
                item.disable();
            }
        }
    }

    @Override
    public boolean onMenuItemClick(ActionMenuItem item) {
        return false;
    }

    public ListView getListView() {
        return listView;
    }

    public void onSelected(int index) {
    }

    /** Removes references and listeners. */
    public final void clearViews() {
        screenState = null;
        activity = null;
        navigator = null;
        rootView = null;
        if (listView != null) {
            listView.setOnItemClickListener(null);
            listView.setOnItemLongClickListener(null);
            listView.setOnTouchListener(null);
        }
        listView = null;
        gestureDetector = null;
    }

    /**
     * Creates and initializes the ListView adapter. Must be implemented by subclasses.
     */
    public abstract void setupAdapter();

    public void onScrollTo(int y) {
    }

    public abstract BaseSongAdapter getAdapter();

    public abstract int getPositionOf(Song song);

    public abstract Song getSongAt(int position);

    public abstract int getItemCount();

    public abstract boolean isSelected(SortableSongList songList);

    public abstract boolean onBackPressed();

    public abstract void selectPosition(int position);

    public abstract void onItemLongClick(ListView list, int position);

    public abstract int populateList(FilterPanel filter, ListView list);

    /**
     * Picks a random song from the given list items and asks the user to confirm opening it.
     * The picked songs are removed from the pool until it is rebuilt.
     */
    public final void pickRandomSong(ArrayList list) {
        // The random pool is rebuilt when it does not exist yet, is empty, or was built from a
        // list of a different size. Items without data are skipped, so the pool can be smaller
        // than the list.
        if (randomSongs == null || cachedSize != list.size() || randomSongs.size() == 0) {
            randomSongs = new ArrayList<>();
            for (Object item : list) {
                BaseItem data = ((LibraryListItem) item).data;
                if (data != null) {
                    randomSongs.add((Song) data);
                }
            }
            cachedSize = list.size();
        }
        Song song;
        // Picks uniformly among the remaining songs and removes the pick, so "try again" never
        // offers the same song twice until the pool is rebuilt. For example, with 4 songs a random
        // value of 0.6 gives index floor(2.4) = 2.
        if (randomSongs.size() > 1) {
            int index = (int) Math.floor(Math.random() * randomSongs.size());
            song = (Song) randomSongs.remove(index);
        } else if (randomSongs.size() == 1) {
            song = (Song) randomSongs.remove(0);
        } else {
            song = null;
        }
        HostActivity2 a = this.activity;
        // The pool can be empty when no list item carries data; the user then gets an error
        // snackbar instead of a dialog.
        if (song == null) {
            AppUtils.showSnackbar(a, listView.getRootView(), activity.getString(R.string.random_selection_error), 1);
            return;
        }
        DialogBuilder builder = AppUtils.createDialogBuilder(a);
        DialogParams params = (DialogParams) builder.target;
        Resources resources = activity.getResources();
        params.message = resources.getString(R.string.open_song_confirm, screenState.titleFormatter.render(song));
        params.title = resources.getString(R.string.confirm_selection);
        builder.setPositiveButtonText(resources.getString(R.string.okText), new DialogClickHandler(13, this, song));
        builder.setNeutralButton(resources.getString(R.string.tryAgain), new DialogClickHandler(14, this, list));
        builder.setNegativeButtonText(resources.getString(R.string.cancelText), null);
        builder.show();
    }

    /**
     * Shows a dialog listing the given groups so the songs can be added to one of them.
     */
    public static void showSongSelectionDialog(HostActivity2 activity, ArrayList songs, SongLibrary database,
                                               int titleId, ArrayList groups) {
        ArrayList list = new ArrayList<>();
        for (Object item : groups) {
            SortableSongList group = (SortableSongList) item;
            list.add(new LibraryListItem(group.toString(), "", group, false, false));
        }
        SelectionDialog dialog = new SelectionDialog(activity, list, activity.getString(titleId),
            new GroupCallback(29, activity, songs, database, false));
        activity.registerDialog(dialog);
        dialog.show();
    }

    /**
     * Updates the fragment for a change in visibility.
     */
    public void onVisibilityChanged(boolean shown) {
        Activity a = this.activity;
        if (a != null && !a.isFinishing()) {
            // A suppressed update is dropped; the suppression only carries on to the next call
            // when this call reported "hidden", so a "shown" call clears it.
            if (suppressUpdate) {
                suppressUpdate = !shown;
                return;
            }
            // Without a controller, or before the list exists, only the visible flag is recorded;
            // initListView later replays the visibility change once setup is done.
            if (shown && navigator == null) {
                screenState = (navigator = this.activity.songController).appState;
                isShown = true;
                return;
            }
            if (shown && listView == null) {
                isShown = true;
                return;
            }
            // The first time the fragment is shown with autoLoad set, the data is loaded once
            // without the refresh flag; later shows reload with the flag only when allowRestore is
            // set.
            if (shown && autoLoad) {
                autoLoad = false;
                refreshSelection(false);
            } else if (allowRestore) {
                refreshSelection(true);
            }
            dismissEditMenu();
            // The menu and subtitle work only runs on a real change of visibility. The quick
            // import item is enabled only for fragments that are not SecondaryListFragment.
            if (shown != isShown) {
                if (shown) {
                    ActionMenuItem item = quickImportItem;
                    if (item != null) {
                        if (!(this instanceof SecondaryListFragment)) {
                            item.enable();
                        } else {
                            item.disable();
                        }
                    }
                }
                isShown = shown;
                // A pending refresh takes the place of the plain filter update;
                // flushPendingRefresh calls applyFilter itself and clears the flag.
                if (pendingRefresh) {
                    flushPendingRefresh();
                    return;
                }
                applyFilter();
            }
            return;
        }
        // When the activity is missing or finishing, only the flag is updated and no UI is
        // touched.
        isShown = shown;
    }

    /**
     * Starts the song editor activity and pre-loads the song's details.
     */
    public final void editSong(Song songObj) {
        if (songObj == null) {
            return;
        }
        // Without an open database the editor cannot load the song, so the user is asked for a
        // database instead and the metadata is marked dirty.
        if (screenState.database == null) {
            LocaleSettings.markMetadataDirty();
            activity.restartApp();
            return;
        }
        ReaderController sheetView = screenState.sheetView;
        // The sheet view's resources are released before the editor activity starts.
        if (sheetView != null) {
            sheetView.releaseResources2();
        }
        Intent editIntent = new Intent(activity, SongEditorActivity.class);
        screenState.database.loadSongDetails(songObj, false);
        editIntent.putExtra("com.quabevel.mobilesheetspro.SongId", songObj.id);
        // The list position is stored so the list can return to this song after the editor result
        // (request code 101); new songs and copies store -1 instead.
        screenState.lastPosition = getPositionOf(songObj);
        activity.startActivityForResult(editIntent, 101);
    }

    /**
     * Enables or disables the song menu items based on the current selection count.
     *
     * @param m              the action menu to update
     * @param selectionCount the number of selected items
     */
    public final void updateMenu(ActionMenu m, int selectionCount) {
        if (m == null) {
            return;
        }
        boolean hasDatabase = screenState != null && screenState.database != null;

        // Single-song actions are enabled only when exactly one item is selected; batch edit is
        // enabled for any other count, including zero.
        boolean single = selectionCount == 1;
        m.findItem(R.id.ab_edit_song).enabled = single;
        m.findItem(R.id.ab_edit_songs).enabled = !single;
        m.findItem(R.id.ab_copy_song).enabled = single;
        m.findItem(R.id.ab_edit_notes).enabled = single;
        // Group add and remove actions need an open database with at least one setlist or
        // collection.
        m.findItem(R.id.ab_add_song_setlist).enabled = hasDatabase
            && screenState.database.setlists.size() > 0;
        m.findItem(R.id.ab_remove_song_setlist).enabled = hasDatabase
            && screenState.database.setlists.size() > 0;
        m.findItem(R.id.ab_add_song_collection).enabled = hasDatabase
            && screenState.database.collections.size() > 0;
        m.findItem(R.id.ab_remove_song_collection).enabled = hasDatabase
            && screenState.database.collections.size() > 0;
        m.findItem(R.id.ab_swap_file).enabled = single;
        m.findItem(R.id.ab_load_song_beginning).enabled = single;
        m.findItem(R.id.ab_load_song_last_page).enabled = single;
        activity.actionBarController.refreshMenu();
    }

    /**
     * Opens the batch-edit activity for the supplied list of songs.
     */
    public final void batchEdit(ArrayList songs) {
        // An empty selection starts no activity. The song IDs are passed as an int array in the
        // same order as the list.
        if (songs.size() == 0) {
            return;
        }
        if (screenState.sheetView != null) {
            screenState.sheetView.releaseResources2();
        }
        Intent batchIntent = new Intent(activity, BatchEditActivity.class);
        int count = songs.size();
        int[] idArray = new int[count];
        for (int i = 0; i < count; i++) {
            idArray[i] = ((Song) songs.get(i)).id;
        }
        batchIntent.putExtra("song_ids", idArray);
        activity.startActivityForResult(batchIntent, 124);
    }

    /**
     * True for the Library fragment.
     */
    public boolean isLibrary() {
        return this instanceof AlbumsFragment;
    }

    public ArrayList randomSongs;
    public ActionMenuItem editItem;
    public int listOffsetPx;

    /**
     * Exports the given songs to a file or storage target.
     *
     * @param group  the group being exported, or null
     * @param songs  the songs to export
     * @param isMsf  true to export as an .msf file, false to export the song files
     * @param dest   destination
     */
    public final void exportSongs(SortableSongList group, ArrayList songs, boolean isMsf, ExportTarget dest) {
        ArrayList selection = new ArrayList<>(songs);
        String ext = isMsf ? ".msf" : ".pdf";
        String filename;

        // File naming: a single song uses its sanitized title, with the extension of its first
        // file for non-.msf exports. A group uses the group name, and anything else uses a date
        // stamp, for example "ms_files-03_14_2024.msf".
        if (songs.size() == 1) {
            if (!isMsf) {
                filename = ((PdfDocumentState) ((Song) songs.get(0)).files.get(0)).path;
                ext = FileHelper.getFileExtension(filename);
                // An empty extension is kept as is, so a file without an extension yields a bare
                // title with no trailing dot.
                if (ext.length() > 0) {
                    ext = "." + ext;
                }
            }
            filename = FileHelper.sanitizeFileName(((Song) songs.get(0)).title, true, false) + ext;
        } else if (group != null) {
            filename = group.toString() + ext;
        } else {
            java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("MM_dd_yyyy", LocaleSettings.getLocale());
            java.util.Date d = new java.util.Date();
            filename = ListUtils.join("ms_files-", fmt.format(d), ext);
        }

        ExportController exporter = navigator.exportController;
        Activity host = (Activity) exporter.activityRef.get();
        // Nothing is exported once the activity held by the exporter has gone.
        if (host == null) {
            return;
        }

        exporter.selectedSongs = selection;
        exporter.mode = isMsf ? 2 : 0;

        // The app's own file chooser is used unless the target is SAF, or the target is Local on
        // API 30+ without scoped storage. In those two cases the system document picker is used:
        // CREATE_DOCUMENT for .msf files, or the picker with request code 141 for song files.
        if (dest != ExportTarget.SAF
            && (dest != ExportTarget.Local || !SdkVersion.isAtLeast(30)
            || StoragePaths.legacyAccess)) {
            if (isMsf) {
                FileHelper.launchFileChooser(host, 121, null,
                    host.getString(R.string.export_select_dialog_title),
                    "(?si).*\\.(msf)$", filename, dest);
            } else {
                exporter.baseName = filename;
                FileHelper.startFileChooser(host, 121, null,
                    host.getString(R.string.export_files_dialog_title),
                    FileChooserMode.DirectoriesAndViewFiles, false, null, true, dest, true, false, 1);
            }
        } else if (isMsf) {
            Intent fi = new Intent("android.intent.action.CREATE_DOCUMENT");
            fi.addCategory("android.intent.category.OPENABLE");
            fi.setType("*/*");
            AppUtils.addFileChooserExtras(fi);
            fi.putExtra("android.intent.extra.TITLE", filename);
            host.startActivityForResult(
                Intent.createChooser(fi, host.getString(R.string.export_select_dialog_title)), 140);
        } else {
            exporter.baseName = filename;
            FilePicker.openPicker(host, 141);
        }
    }

    public boolean hasItems() {
        return false;
    }

    /** Whether the previous button has somewhere to go back to; the group tabs answer while a group is open. */
    public boolean canGoBack() {
        return false;
    }

    /** Goes back one level; the group tabs leave the open group. */
    public void goBack() {
    }

    /** A swipe toward the previous item; true when the fragment used it. */
    public boolean onSwipeBack() {
        return false;
    }

    /** A swipe toward the next item; true when the fragment used it. */
    public boolean onSwipeForward() {
        return false;
    }

    public abstract boolean canAcceptItem(SortableSongList songList);

    public final void exportSong(Song song, boolean isPdf, ExportTarget dest) {
        // load all details in one database batch
        screenState.database.beginTransaction();
        if (!song.detailsLoaded) {
            screenState.database.loadSongDetails(song, true);
        }
        screenState.database.endTransactionSafely(true);

        ArrayList list = new ArrayList<>();
        list.add(song);

        if (isPdf) {
            String pdf = song.title + ".pdf";
            navigator.exportToStorage(CommandHistory.createPdfFromSongs(activity, list, pdf), pdf, dest);
        } else {
            navigator.exportToStorage(CommandHistory.buildSongsText(activity, list),
                song.title + ".txt", dest);
        }
    }

    public final void exportSongTitles(ArrayList songs,
                                       boolean isPdf, ExportTarget dest) {
        // load all details in one database batch
        screenState.database.beginTransaction();
        for (Object item : songs) {
            Song song = (Song) item;
            if (!song.detailsLoaded) {
                screenState.database.loadSongDetails(song, true);
            }
        }
        screenState.database.endTransactionSafely(true);

        // The date-stamped file name follows the same MM_dd_yyyy pattern as exportSongs, using the
        // app locale.
        java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat(
            "MM_dd_yyyy", LocaleSettings.getLocale());
        java.util.Date d = new java.util.Date();
        String date = fmt.format(d);

        if (isPdf) {
            String pdf = ListUtils.join("ms_titles-", date, ".pdf");
            navigator.exportToStorage(CommandHistory.createPdfFromSongs(activity, songs, pdf), pdf, dest);
        } else {
            navigator.exportToStorage(CommandHistory.buildSongsText(activity, songs),
                ListUtils.join("ms_titles-", date, ".txt"), dest);
        }
    }

    // ──────────────────────────────────────────────────
    //              SONG ACTIONS
    // ──────────────────────────────────────────────────

    public void onSongAction(SortableSongList group, int actionId, Song song) {
        if (actionId == R.id.ab_edit_song) {
            editSong(song);
        } else if (actionId == R.id.ab_copy_song) {
            if (screenState.database == null) {
                LocaleSettings.markMetadataDirty();
                activity.restartApp();
                return;
            }
            if (screenState.sheetView != null) {
                screenState.sheetView.releaseResources2();
            }
            Intent editIntent = new Intent(activity, SongEditorActivity.class);
            screenState.lastPosition = -1;
            screenState.database.loadSongDetails(song, false);
            editIntent.putExtra("com.quabevel.mobilesheetspro.CopySongId", song.id);
            activity.startActivityForResult(editIntent, 100);
        } else if (actionId == R.id.ab_delete_song) {
            String message = activity.getString(
                R.string.confirm_deletion_message, song.title);
            SongLibrary database = screenState.database;
            new DeleteConfirmDialog(activity, song, true, message,
                new DeleteSongsListener2(this, 23)).showDialog();
        } else if (actionId == R.id.ab_add_song_setlist) {
            ArrayList single = new ArrayList<>(); single.add(song);
            showSongSelectionDialog(activity, single, screenState.database,
                R.string.select_setlist_title, screenState.database.setlists);
        } else if (actionId == R.id.ab_remove_song_setlist) {
            ArrayList single = new ArrayList<>(); single.add(song);
            removeSongsFromGroup(single, screenState.database.setlists, 0);
        } else if (actionId == R.id.ab_add_song_collection) {
            ArrayList single = new ArrayList<>(); single.add(song);
            showSongSelectionDialog(activity, single, screenState.database,
                R.string.select_collection_title, screenState.database.collections);
        } else if (actionId == R.id.ab_remove_song_collection) {
            ArrayList single = new ArrayList<>(); single.add(song);
            removeSongsFromGroup(single, screenState.database.collections, 1);
        } else if (actionId == R.id.ab_swap_file) {
            SongActivityController controller = navigator;
            // The song's file list is read before its details are loaded; a song with more than
            // one file first asks which file to replace.
            boolean loaded = song.detailsLoaded;
            ArrayList files = song.files;
            if (!loaded) {
                SongLibrary database = controller.appState.database;
                if (database == null) {
                    return;
                }
                database.loadSongDetails(song, false);
            }
            controller.songList = song;
            HostActivity2 host = controller.getMainActivity();
            if (files.size() > 1) {
                // let the user choose which of the song's files to replace
                CharSequence[] names = new CharSequence[files.size()];
                int index = 0;
                for (Object file : files) {
                    names[index] = ((PdfDocumentState) file).getName();
                    index++;
                }
                DialogBuilder builder = AppUtils.createDialogBuilder(host);
                String title = host.getString(R.string.select_file_to_replace);
                ((DialogParams) builder.target).title = title;
                builder.setItems(names, new DialogClickHandler(10, host, song));
                builder.show();
                return;
            }
            // A song with no files falls through without starting a replacement.
            if (files.size() > 0) {
                host.fileToReplace = (PdfDocumentState) files.get(0);
                FilePicker.pickFile(host, host.getString(R.string.select_file), new ReplaceFileCallback(host));
                return;
            }
        } else if (actionId == R.id.ab_edit_notes) {
            new NotesEditorDialog(activity, null, song,
                screenState.database, screenState.sheetView).show();
        } else if (actionId == R.id.ab_load_song_beginning) {
            openSongAtPage(0, song);
        } else if (actionId == R.id.ab_load_song_last_page) {
            // "Last page" opens at the page the song was last left on.
            openSongAtPage(song.lastPage, song);
        } else if (actionId == R.id.ab_create_placeholder) {
            createPlaceholder();
        } else if (actionId == R.id.ab_create_setlist_from_songs) {
            ArrayList one = new ArrayList<>(); one.add(song);
            createFromSongs(activity.getString(R.string.setlist),
                Setlist.COLUMNS, 0, one, "");
        } else if (actionId == R.id.ab_create_collection_from_songs) {
            ArrayList one = new ArrayList<>(); one.add(song);
            createFromSongs(activity.getString(R.string.collection),
                CollectionItem.COLUMNS, 1, one, "");
        } else if (actionId == R.id.ab_print) {
            ArrayList one = new ArrayList<>(); one.add(song);
            new PrintJobBuilder(activity, screenState.database, one,
                song.title + ".pdf", true);
        }
    }

    public void onSongsAction(SortableSongList group, int actionId, ArrayList songs) {
        if (actionId == R.id.ab_edit_songs) {
            batchEdit(songs);
        } else if (actionId == R.id.ab_delete_song) {
            String names = songs.size() + " " + activity.getString(R.string.songs);
            String message = activity.getString(R.string.confirm_deletion_message, names);
            SongLibrary database = screenState.database;
            new DeleteConfirmDialog(activity, songs, true, message,
                new DeleteSongsListener2(this, 27)).showDialog();
        } else if (actionId == R.id.ab_add_song_setlist) {
            showSongSelectionDialog(activity, songs, screenState.database,
                R.string.select_setlist_title, screenState.database.setlists);
        } else if (actionId == R.id.ab_remove_song_setlist) {
            removeSongsFromGroup(songs, screenState.database.setlists, 0);
        } else if (actionId == R.id.ab_add_song_collection) {
            showSongSelectionDialog(activity, songs, screenState.database,
                R.string.select_collection_title, screenState.database.collections);
        } else if (actionId == R.id.ab_remove_song_collection) {
            removeSongsFromGroup(songs, screenState.database.collections, 1);
        } else if (actionId == R.id.ab_create_setlist_from_songs) {
            createFromSongs(activity.getString(R.string.setlist),
                Setlist.COLUMNS, 0, songs, "");
        } else if (actionId == R.id.ab_create_collection_from_songs) {
            createFromSongs(activity.getString(R.string.collection),
                CollectionItem.COLUMNS, 1, songs, "");
        } else if (actionId == R.id.ab_print) {
            new PrintJobBuilder(activity, screenState.database, songs,
                "ms_pro_files.pdf", false);
        }
    }

    // ──────────────────────────────────────────────────
    //                   OPENING SONGS
    // ──────────────────────────────────────────────────

    /**
     * Opens a song, at its last page when {@code AppFlags.autoReloadLastPage} is set.
     */
    public void openSong(Object songObj) {
        Song song = (Song) songObj;
        if (navigator != null) {
            if (AppFlags.autoReloadLastPage) {
                navigator.playSong(song.lastPage, song);
            } else {
                navigator.playSong(0, song);
            }
        }
    }

    public void openSongAtPage(int page, Object songObj) {
        Song song = (Song) songObj;
        navigator.playSong(page, song);
    }

    /**
     * Opens the song associated with the given list item, or edits it when a refresh is pending.
     */
    public void openItem(LibraryListItem item) {
        BaseItem data = item.data;
        if (!(data instanceof Song)) {
            return;
        }
        Song song = (Song) data;
        // While a refresh is pending, a tap runs the refresh and opens the editor instead of
        // playing the song.
        if (pendingRefresh) {
            flushPendingRefresh();
            editSong(song);
            return;
        }
        // Playback needs a sheet view; without one the tap does nothing.
        if (screenState.sheetView == null) {
            return;
        }
        screenState.sheetView.needsInitialLayout = true;
        openSong(song);
    }

    public void onSongItemClick(LibraryListItem item) {
        openItem(item);
    }

    /**
     * Asks for a name and creates a new setlist or collection from the given songs.
     */
    public final void createFromSongs(String title, ColumnSpec columns, int dbTable,
                                      ArrayList songs, String additionalData) {
        FragmentActivity a = getActivity();
        if (a == null) {
            return;
        }

        NameInputDialog dialog = new NameInputDialog(a, additionalData, title, false, false);
        IntervalNode listener = new IntervalNode();
        listener.startBound = columns;
        listener.cursor = dbTable;
        listener.endBound = a;
        listener.name = title;
        listener.items = songs;
        listener.next = this;
        dialog.listener = listener;
        dialog.show();
    }

    /**
     * Shows the groups that contain any of the songs so the songs can be removed from one of them.
     */
    public void removeSongsFromGroup(ArrayList songs,
                                     ArrayList groups, int dbTable) {
        ArrayList<LibraryListItem> list = new ArrayList<>();

        // A group is listed once if it contains any of the songs; the break stops further checks
        // for that group.
        for (Object groupItem : groups) {
            SortableSongList g = (SortableSongList) groupItem;
            for (Object songItem : songs) {
                Song s = (Song) songItem;
                if (g.songs.contains(s)) {
                    list.add(new LibraryListItem(g.toString(), "", g, false, false));
                    break;
                }
            }
        }

        if (list.size() == 0) {
            String msg;
            // dbTable 0 means setlists, any other value means collections, matching the values the
            // song action handlers pass.
            if (dbTable == 0) {
                // setlists
                msg = activity.getString(R.string.selected_songs_no_setlist);
            } else {
                msg = activity.getString(R.string.selected_songs_no_collection);
            }
            AppUtils.showMessageDialog(activity, msg, null);
            return;
        }

        String label;
        if (dbTable == 0) {
            label = activity.getString(R.string.setlist);
        } else {
            label = activity.getString(R.string.collection);
        }
        SelectionDialog dialog = new SelectionDialog(activity, list,
            activity.getString(R.string.group_remove_title, label),
            new CreateGroupListener(4, this, songs));
        activity.registerDialog(dialog);
        dialog.show();
    }

    // ──────────────────────────────────────────────────
    //                   REFRESH / PENDING
    // ──────────────────────────────────────────────────

    /**
     * Opens SongEditorActivity to create a new song.
     */
    public void createSong() {
        if (screenState.database == null) {
            LocaleSettings.markMetadataDirty();
            activity.restartApp();
            return;
        }
        // Creation stops silently when the controller reports the song limit has been reached.
        if (navigator.isSongLimitReached()) {
            return;
        }

        if (screenState.sheetView != null) {
            screenState.sheetView.releaseResources2();
        }
        Intent editIntent = new Intent(activity, SongEditorActivity.class);
        screenState.lastPosition = -1;
        activity.startActivityForResult(editIntent, 100);
    }

    /** Prompts for a placeholder song. */
    public void createPlaceholder() {
        PlaceholderDialog dialog = new PlaceholderDialog(activity,
            activity.getString(R.string.create_placeholder_title),
            new PlaceholderCreator(this));
        dialog.show();
    }

    public void onItemSelected(ActionHost ah, int count, ExportTarget dest) {
    }

    /** The filters or the songs changed: the list is built again (its filter applied). */
    public void refreshSearch() {
        refreshSelection(true);
    }

    /**
     * Makes this fragment the owner of the menu item with the given ID when it is an ActionHost.
     */
    public final void bindMenuItemHost(ActionMenu m, int menuId) {
        ActionMenuItem mi = m.findItem(menuId);
        if (mi instanceof ActionHost) {
            ((ActionHost) mi).owner = this;
        }
    }

    public boolean isSelectable() {
        return false;
    }

    /**
     * Updates the action bar subtitle with the database label while this fragment is shown.
     */
    public void applyFilter() {
        HostActivity2 a = activity;
        ActionBarController bar;
        if (a != null) {
            bar = a.actionBarController;
        } else {
            bar = null;
        }
        if (isShown && bar != null) {
            // The database label is shown as the subtitle only for a non-empty label on a database
            // other than "mobilesheets.db". Otherwise the subtitle is cleared and stays visible
            // only while a refresh is pending and keepSubtitle is set.
            if (LocaleSettings.exportPath.length() > 0
                && !LocaleSettings.databaseName.equals("mobilesheets.db")) {
                bar.setTitle(LocaleSettings.exportPath);
                if (!bar.isTitleVisible()) {
                    bar.setTitleVisible(true);
                    return;
                }
            } else {
                bar.setTitle("");
                if (bar.isTitleVisible()) {
                    bar.setTitleVisible(pendingRefresh && keepSubtitle);
                }
            }
        }
    }

    /**
     * Runs the refresh deferred by {@code pendingRefresh} and clears the flag.
     */
    public void flushPendingRefresh() {
        if (pendingRefresh) {
            applyFilter();
            pendingRefresh = false;
        }
    }

    public boolean tryReset() {
        ReaderController sheetView = screenState.sheetView;
        if (sheetView != null && sheetView.viewState.setlist != null) {
            navigator.startPlayback();
            return true;
        }
        return false;
    }

    public void resetState() {
        shownCount = 0;
        // The tab title is reset to position 0 only while the fragment is shown, before the flags
        // return to their initial values, with autoLoad set again.
        if (isShown) {
            navigator.pagerAdapter.updateTabTitle(this, 0, getItemCount());
        }
        isShown = false;
        selectedIndex = 0;
        pendingRefresh = false;
        autoLoad = true;
    }

    /** Disables the edit menu item if it is enabled. */
    public void dismissEditMenu() {
        if (editItem != null && editItem.isEnabled()) {
            editItem.disable();
        }
    }

    /** Sets a white or, in dark themes, black list background. */
    public final void applyListBackground(ListView view) {
        int color;
        if (!AppSettings.nightMode && !AppSettings.darkMode) {
            // -1 is opaque white (0xFFFFFFFF) and -16777216 opaque black (0xFF000000). The cache
            // color hint is given the same value so scrolling draws the matching color.
            color = -1;
        } else {
            color = -16777216;
        }
        Drawable background = view.getBackground();
        // A background that is already a ColorDrawable of the right color is left alone, which
        // avoids redundant invalidations.
        if (background instanceof ColorDrawable) {
            if (((ColorDrawable) background).getColor() != color) {
                view.setBackgroundColor(color);
                view.setCacheColorHint(color);
            }
            return;
        }
        view.setBackgroundColor(color);
        view.setCacheColorHint(color);
    }

    /** Whether the library window shows an alphabet index for this tab's list (group: the open group, or null). */
    public boolean showsAlphabetIndex(SortableSongList group) {
        return false;
    }

    /** The order the alphabet index follows: true when the list is ascending. */
    public boolean getAlphabetMode(SortableSongList group) {
        return true;
    }
}
