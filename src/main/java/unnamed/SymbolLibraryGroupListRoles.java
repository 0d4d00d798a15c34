// App roles moved out of SymbolLibrary that no app file builds (group-list delete confirmation with its lost runnables, song-editor file operations): kept out of the build.
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.JsonWriter;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import androidx.core.content.ContextCompat;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves two roles through loosely typed fields. The constructor builds the group-list
 * role: groupsOrContext is a weak Context, mainData the SongLibrary and colorResId the group type.
 * The song-editor callbacks read the same fields as BeatCounter, HostActivity and
 * SongEditorFilesFragment, plus an int. So each method needs the fields set for its own role.
 */
public final class SymbolLibraryGroupListRoles implements GroupActionListener, FileOperationListener {
    public Object mainData;
    public int colorResId;
    public Object groupsOrContext;
    public Object menuItemOrTypefaces;

    /**
     * Returns at once if the Context has been collected, before the list is read. Otherwise the
     * item at position goes to confirmDelete. With it goes a g71 built from this call's arguments
     * and 0, which confirmDelete packs into its InitTask.
     */
    public void onItemAction(final SelectionFilter selectionFilter, final GroupListAdapter adapter, final int position) {
        if (((WeakReference)this.groupsOrContext).get() == null) {
            return;
        }
        final ArrayList currentList = this.getCurrentList();
        // Out-of-range positions are silently ignored.
        if (position >= 0 && position < currentList.size()) {
            final Comparable item = (Comparable)currentList.get(position);
            this.confirmDelete(item, new g71(this, item, selectionFilter, position, adapter, 0));
        }
    }

    /**
     * Group-list role. The cast happens before the instanceof check, so a non-SortableSongList
     * argument throws ClassCastException rather than reaching the return.
     */
    public void confirmDelete(final Comparable comparable, final Runnable runnable) {
        final ArrayList<SortableSongList> list = new ArrayList<SortableSongList>();
        final SortableSongList sortableSongList = (SortableSongList)comparable;
        list.add(sortableSongList);
        // The InitTask carries a one-element list, the runnable and 13. The runnable is not run
        // here. It only travels on inside this InitTask, which reaches the dialog wrapped in
        // ContextHolder with 13.
        final InitTask initTask = new InitTask(this, list, runnable, 13);
        if (!(comparable instanceof SortableSongList)) {
            return;
        }
        final SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
        int songCount = 0;
        // Counts distinct song ids, so a song that appears twice counts once in the plural
        // message.
        for (final Song song : sortableSongList.songs) {
            // Worked example: songs with ids 4, 7, 4. Ids 4 and 7 find false and are counted and
            // marked. The second 4 finds true and is skipped, so songCount is 2.
            if (!sparseBooleanArray.get(song.id)) {
                ++songCount;
                sparseBooleanArray.put(song.id, true);
            }
        }
        // The Context is read again from the weak reference, and this method does not test it for
        // null. So callers must check it first, as onItemAction and onItemClick do.
        final Context context = (Context)((WeakReference<Object>)this.groupsOrContext).get();
        // Uses the plural message only when the group has songs; an empty group gets the plain
        // confirmation text.
        final String message = (songCount > 0) ? context.getResources().getQuantityString(R.plurals.confirm_group_delete_plural, songCount, new Object[] { sortableSongList.getDisplayName(context), sortableSongList.toString(), songCount }) : context.getString(R.string.confirm_group_delete, new Object[] { sortableSongList.getDisplayName(context), sortableSongList.toString() });
        // This is a second one-element list, separate from the one held by the InitTask. The
        // dialog receives this one.
        final ArrayList<SortableSongList> list2 = new ArrayList<SortableSongList>();
        list2.add(sortableSongList);
        // The dialog is built and shown at once, with false and the message chosen above.
        new DeleteConfirmDialog(context, list2, false, message, new ContextHolder(initTask, 13)).show();
    }

    /**
     * This is the song-editor role. The chosen song is copied into the editor's current song after
     * getFileFragment runs. Then the file list is refreshed and the page controller's caches,
     * native resources and scheduled renders are cleared, all before resetPageAndView.
     */
    @Override
    public void onSymbolSelected(final ScanResult scanResult, final Song song) {
        final SongEditorFilesFragment fileFragment = (SongEditorFilesFragment)this.menuItemOrTypefaces;
        final BeatCounter beatCounter = (BeatCounter)this.mainData;
        fileFragment.getFileFragment(scanResult, beatCounter, song);
        // copyFrom runs before the comparison below, so the pageCount read there is already the
        // copied song's. For example, colorResId 12 and a copied count of 10 pass true.
        fileFragment.songState.song.copyFrom(song, false);
        fileFragment.refreshFileList(false);
        fileFragment.pageController.clearCaches();
        fileFragment.pageController.releaseNativeResources();
        fileFragment.pageController.renderScheduler.clear();
        // The view is reset differently when the page count changed.
        fileFragment.pageController.resetPageAndView(this.colorResId != fileFragment.songState.song.pageCount);
        fileFragment.fileAdapter.setSelectedPosition(-1);
        final PageLayoutManager pageController = fileFragment.pageController;
        final Song currentSong = fileFragment.songState.song;
        // Goes to the page of the file at beatCounter's index 0 in the current song.
        // updatePageDisplay runs only when goToPage returns true.
        if (pageController.goToPage(currentSong.getPageIndex((PdfDocumentState)currentSong.files.get(beatCounter.getIndex(0))), true)) {
            fileFragment.updatePageDisplay();
        }
    }

    /**
     * Uses the same early return as onItemAction. The selector's values are captured now, before
     * the dialog opens. They go to h71 together with the key, position, list and adapter.
     */
    @Override
    public void onItemClick(final GroupSelectorView selectorView, final GroupListAdapter adapter, final int position) {
        if (((WeakReference)this.groupsOrContext).get() == null) {
            return;
        }
        final ArrayList currentList = this.getCurrentList();
        // position is not range-checked here, unlike onItemAction.
        final Comparable key = (Comparable)currentList.get(position);
        final ArrayList<String> values = selectorView.valuesView.getValues();
        this.confirmDelete(key, new h71(this, key, selectorView, position, values, currentList, adapter));
    }

    @Override
    public void onSaveError(final PdfDocumentState pdfDocumentState) {
        // Here groupsOrContext is cast directly to HostActivity, not unwrapped from a
        // WeakReference, so this role needs the field to hold the activity itself. The message is
        // formatted with the file's name and shown with a null third argument.
        final HostActivity hostActivity = (HostActivity)this.groupsOrContext;
        AppUtils.showMessageDialog(hostActivity, hostActivity.getString(R.string.error_saving_file, new Object[] { pdfDocumentState.getFileName() }), null);
    }

    /**
     * colorResId holds the group type in this role. Types outside 0 to 10 return null.
     */
    public ArrayList getCurrentList() {
        // Each group type picks the library's matching list; for example, 7 returns groupsOfType7.
        // The library's own list is returned, not a copy, so callers read and index it directly.
        final SongLibrary songLibrary = (SongLibrary)this.mainData;
        final int colorResId = this.colorResId;
        if (colorResId == 3) {
            return songLibrary.groupsOfType3;
        }
        if (colorResId == 2) {
            return songLibrary.groupsOfType2;
        }
        if (colorResId == 8) {
            return songLibrary.groupsOfType8;
        }
        if (colorResId == 7) {
            return songLibrary.groupsOfType7;
        }
        if (colorResId == 4) {
            return songLibrary.groupsOfType4;
        }
        if (colorResId == 5) {
            return songLibrary.groupsOfType5;
        }
        if (colorResId == 9) {
            return songLibrary.groupsOfType9;
        }
        if (colorResId == 6) {
            return songLibrary.groupsOfType6;
        }
        if (colorResId == 10) {
            return songLibrary.groupsOfType10;
        }
        if (colorResId == 1) {
            return songLibrary.groupsOfType1;
        }
        if (colorResId == 0) {
            return songLibrary.groupsOfType0;
        }
        return null;
    }

    /**
     * Only a WeakReference to the Context is stored, so this object does not keep the Context
     * reachable. That is why the group-list methods test get() for null before doing anything.
     */
    public SymbolLibraryGroupListRoles(final Context context, final int groupType, final SongLibrary songLibrary, final GroupListCallback callback) {
        this.groupsOrContext = new WeakReference<>(context);
        this.colorResId = groupType;
        this.mainData = songLibrary;
        this.menuItemOrTypefaces = callback;
    }

}
