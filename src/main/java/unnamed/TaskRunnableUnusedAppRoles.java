// App roles moved out of TaskRunnable (the type-chosen jobs: list entry removal, history entry, group merge, song file duration; and taskType kinds 0, 3, 8, 13, 14, 16, 18 and the default) that no code in the tree creates; they need classes the tree lacks. Out of the build.
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.AutoCompleteMultiInputBox;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import android.content.Context;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.util.concurrent.ListenableFuture;
import java.io.IOException;
import java.util.concurrent.Delayed;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Holds six untyped argument slots plus two independent selectors, so one object can be built for
 * several unrelated jobs. The final int type picks the job that run() performs; its branch casts
 * each slot to the type it needs. The mutable pair target and taskType drive runTask() instead,
 * which ignores the six slots. Both constructors set taskType to -1, so runTask() reaches its
 * default branch unless the caller changes taskType first. Target has no constructor slot and must
 * be assigned before runTask(), because every branch casts it.
 */
final class TaskRunnableUnusedAppRoles implements Runnable {
    /**
     * Selects the run() branch: 0, 1 and 2 have their own cases, and any other value falls to the
     * song file duration branch.
     */
    public final int type;
    public final Object lookup;
    public final Object item;
    public final Object host;
    public final Object names;
    public final Object items;
    public final Object callback;
    public Object target;
    public int taskType;

    // from constructors:
    public TaskRunnableUnusedAppRoles(SymbolLibrary lookup, Comparable item, ListHost host, int i, ArrayList names, ArrayList items,
            ListCallback callback) {
        // -1 matches no case in runTask(), so a task left at this value runs the default branch.
        this.taskType = -1;
        this.type = 0;
        this.lookup = lookup;
        this.item = item;
        this.host = host;
        this.names = names;
        this.items = items;
        this.callback = callback;
    }

    /**
     * The caller must pass objects whose types match the casts of the branch chosen by i; a
     * mismatch only shows as a ClassCastException when run() executes.
     */
    public TaskRunnableUnusedAppRoles(
            Object lookup, Object item, Object host, Object names, Object items, Object callback, int i) {
        this.taskType = -1;
        this.type = i;
        this.lookup = lookup;
        this.item = item;
        this.host = host;
        this.names = names;
        this.items = items;
        this.callback = callback;
    }

    // from run:
    @Override
    public final void run() {
        int i = this.type;
        Object callbackArg = this.callback;
        Object itemsArg = this.items;
        // Stays 0 unless a stored duration is found, so a missing entry is treated the same as a
        // zero duration.
        int duration = 0;
        Object namesArg = this.names;
        Object hostArg = this.host;
        Object itemArg = this.item;
        Object lookupArg = this.lookup;
        switch (i) {
            case 0:
                SymbolLibrary symbolLibrary = (SymbolLibrary) lookupArg;
                Comparable comparable = (Comparable) itemArg;
                ListHost listHost = (ListHost) hostArg;
                ArrayList nameList = (ArrayList) namesArg;
                ArrayList itemList = (ArrayList) itemsArg;
                ListCallback listCallback = (ListCallback) callbackArg;
                // The declared Comparable must in fact be a SortableSongList, or this cast fails.
                SortableSongList songList = (SortableSongList) comparable;
                AutoCompleteMultiInputBox inputBox = listHost.box;
                inputBox.deleteItem(inputBox.getItemToDelete(), true);
                ((ListRefresher) symbolLibrary.menuItemOrTypefaces).refresh();
                // Removes by display string, and ArrayList.remove(Object) drops only the first
                // equal entry, so a duplicate name leaves its other copies in the list.
                nameList.remove(songList.toString());
                // Reset comes before setItems and setCallback, so the host is refilled from the
                // trimmed name list and the rebuilt item strings.
                listHost.reset();
                listHost.setItems(SymbolLibrary.toStringList(itemList), nameList);
                listHost.setCallback(listCallback);
                return;
            case 1:
                ((CommandHistory) lookupArg).applyEntry((HistoryState) itemArg, (HistoryState) hostArg,
                        (HistoryStep) namesArg, (HistoryStep) itemsArg, (Map.Entry) callbackArg);
                return;
            case 2:
                SortableSongList target = (SortableSongList) lookupArg;
                SongLibrary library = (SongLibrary) itemArg;
                SortableSongList source = (SortableSongList) hostArg;
                Activity activity = (Activity) namesArg;
                ProgressDialog progressDialog = (ProgressDialog) itemsArg;
                Runnable runnable = (Runnable) callbackArg;
                String targetName = target.toString();
                // Has no effect except throwing NullPointerException here if library is null,
                // before the transaction starts.
                library.getClass();
                // Moves the songs of source into target and deletes source; any failure shows an error.
                merge:
                {
                    // A null source skips the whole merge and goes straight to the error dialog.
                    if (source != null) {
                        try {
                            library.database.beginTransaction();
                            ContentValues contentValues = new ContentValues();
                            Iterator iterator = source.songs.iterator();
                            while (iterator.hasNext()) {
                                Song song = (Song) iterator.next();
                                // A song already in target is neither inserted again nor has its
                                // note moved.
                                if (!target.songs.contains(song)) {
                                    library.insertGroupSong(target, song, false);
                                    // Notes are moved only when both groups report type code 0,
                                    // the case in which both can be cast to Setlist.
                                    if (source.getTypeCode() == 0 && target.getTypeCode() == 0) {
                                        Setlist sourceSetlist = (Setlist) source;
                                        Setlist targetSetlist = (Setlist) target;
                                        // Notes are loaded lazily, so a null map means not yet
                                        // loaded, not empty.
                                        if (sourceSetlist.songNotes == null) {
                                            library.loadSetlistNotes(sourceSetlist);
                                        }
                                        if (targetSetlist.songNotes == null) {
                                            library.loadSetlistNotes(targetSetlist);
                                        }
                                        ImageEntry noteEntry = (ImageEntry) sourceSetlist.songNotes.get(song.songKey);
                                        if (noteEntry != null) {
                                            targetSetlist.songNotes.put(song.songKey, noteEntry);
                                            // The same ContentValues is reused for every song;
                                            // each put overwrites the single SetlistId key with
                                            // the target's listType, and the entry is updated in
                                            // memory as well.
                                            contentValues.put("SetlistId",
                                                    Integer.valueOf(noteEntry.setlistId = targetSetlist.listType));
                                            try {
                                                int noteId = noteEntry.id;
                                                // A negative id has no database row to update, so
                                                // the note is moved only in memory.
                                                if (noteId >= 0) {
                                                    library.database.update("SetlistSongNotes", contentValues, "Id = ?", new String[]{String.valueOf(noteId)});
                                                }
                                            } catch (Exception ex) {
                                                // A failed note update is swallowed, and the merge
                                                // continues with the note already moved in memory.
                                                ex.toString();
                                            }
                                        }
                                    }
                                }
                            }
                            // The moved notes now belong to target, so the source's map is
                            // emptied.
                            if (source.getTypeCode() == 0 && ((Setlist) source).songNotes != null) {
                                ((Setlist) source).songNotes.clear();
                            }
                            ColumnSpec spec = source.getSource();
                            // One argument serves both deletes: first the link rows whose link
                            // column equals the source id, then the source's own row.
                            String[] whereArgs = {String.valueOf(source.listType)};
                            library.database.delete(spec.linkTableName, spec.linkColumn + " = ?", whereArgs);
                            library.database.delete(spec.tableName, "Id = ?", whereArgs);
                            // Commits before the in-memory changes below, which therefore run
                            // outside the transaction.
                            library.database.setTransactionSuccessful();
                            library.database.endTransaction();
                            library.removeGroup(source);
                            Iterator songIterator = source.songs.iterator();
                            while (songIterator.hasNext()) {
                                library.addSongToGroup(target, (Song) songIterator.next(), true);
                            }
                            library.updateGroup(target, true);
                            // Success leaves the block and skips the error dialog.
                            break merge;
                        } catch (Exception e) {
                            // Ending the transaction without setTransactionSuccessful rolls back
                            // the inserts, updates and deletes; control then reaches the error
                            // dialog.
                            e.toString();
                            library.database.endTransaction();
                        }
                    }
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.group_unable_error, source.toString(), targetName), null);
                }
                // Reached on both success and failure, so the progress dialog and runnable are
                // always handed to the UI thread.
                activity.runOnUiThread(new DeleteSongsListener(9, progressDialog, runnable));
                return;
            default:
                SongFileImporter songFileImporter = (SongFileImporter) lookupArg;
                SongEditorActivity songEditorActivity = (SongEditorActivity) itemArg;
                String durationKey = (String) hostArg;
                String label = (String) namesArg;
                String detail = (String) itemsArg;
                File file = (File) callbackArg;
                // Entries are keyed by durationKey.
                HashMap durations = songEditorActivity.pendingDurations;
                Integer storedDuration = (Integer) durations.get(durationKey);
                if (storedDuration != null) {
                    duration = storedDuration.intValue();
                }
                // For example, a stored 185 calls addSongFile with 185 in both duration arguments,
                // while a missing or 0 entry shows the error with durationKey instead.
                if (duration > 0) {
                    songFileImporter.addSongFile(label, detail, durationKey, file, duration, duration);
                } else {
                    AppUtils.showMessageDialog(songEditorActivity, songEditorActivity.getString(R.string.unable_get_duration_err, durationKey), null);
                }
                // The entry is removed on both paths, so each stored duration is used at most
                // once.
                durations.remove(durationKey);
                return;
        }
    }

    // from runTask:
    public void runTask() {
        // Each branch casts target to a different type, so taskType and target must be set as a
        // matched pair.
        switch (this.taskType) {
            case 3: {
                PdfLinker linker = (PdfLinker) this.target;
                Context context = linker.context;
                ProgressDialog dialog = linker.progressDialog;
                // A null dialog is skipped, but the field below is cleared either way.
                if (dialog != null) {
                    AppUtils.dismissDialogSafely(dialog);
                }
                linker.progressDialog = null;
                AppUtils.showSnackbarMessage(context, linker.commandFormatter.getWindow().getDecorView(), context.getString(R.string.link_pdf_failed), 1);
                // After the failure snackbar, both awaiting flags and the host's busy flag are
                // reset.
                linker.awaitingSysex = false;
                linker.awaitingSysexTail = false;
                linker.dialogHost.dialogBusy = false;
                return;
            }

    // from runTask:
            case 0: {
                ((Refreshable) this.target).refresh();
                return;
            }

    // from runTask:
            case 16: {
                ((ItemLoader) this.target).reload();
                return;
            }

    // from runTask:
            case 18: {
                ((EventHub) this.target).events.publish(new EventMessage(4));
                return;
            }

    // from runTask:
            case 8: {
                ListSyncer syncer = (ListSyncer) this.target;
                syncer.refreshing = false;
                Clock.tick();
                // Pending items must be appended before pending is cleared; reversing these two
                // lines would drop them. The adapter is notified only once both lists are settled.
                syncer.items.addAll(syncer.pending);
                syncer.pending.clear();
                syncer.adapter.notifyDataSetChanged();
                return;
            }

    // from runTask:
            case 13: {
                Footer footer = (Footer) this.target;
                Window.Callback callback = footer.callback;
                Menu menu = footer.getMenu();
                // Only a PanelMenu gets the begin/end update pair; any other Menu is rebuilt
                // without it.
                PanelMenu panelMenu = menu instanceof PanelMenu ? (PanelMenu) menu : null;
                if (panelMenu != null) {
                    panelMenu.beginUpdate();
                }
                try {
                    menu.clear();
                    // Short-circuit: onPreparePanel runs only if onCreatePanelMenu returned true,
                    // and either returning false leaves the menu cleared rather than half-filled.
                    if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                }
                finally {
                    // Runs in finally so endUpdate still pairs with beginUpdate when a callback
                    // throws.
                    if (panelMenu != null) {
                        panelMenu.endUpdate();
                    }
                }
                return;
            }

    // from runTask:
            case 14: {
                ((FimsUrl) this.target).setMode(0);
                return;
            }

    // from runTask:
            default: {
                // The flush runs under the layout's lock, so it cannot interleave with other code
                // synchronized on the same object.
                synchronized (((ColorLayout) this.target).lock) {
                    ((QueueWorker) ((ColorLayout) this.target).worker).flush();
                }
                return;
            }
        }
    }
}
