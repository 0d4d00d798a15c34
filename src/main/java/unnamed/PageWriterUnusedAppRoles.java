// Moved out of PageWriter (app roles no file constructs or calls: file chooser list refresh and history push, group chooser, list adapter factory, save-failure message, missing-files collection name (kind 19)); kept out of the build.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import com.radaee.pdf.Document;
import com.radaee.pdf.Ink;
import com.radaee.pdf.Page;
import com.radaee.pdf.Path;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each object serves one kind, and its first, second and third fields hold that kind's context.
 * Kind 16 keeps the file chooser in third and a LongPressRunnable in first. Kind 17 keeps the
 * target folder in second, the chooser in third and the folder shown at construction in first.
 * Only onNameEntered checks kind; every other method casts the fields directly, so it must be
 * called only on an object whose fields match its casts, or a ClassCastException follows.
 */
public final class PageWriterUnusedAppRoles implements AdapterFactory, GroupChosenListener, SaveErrorListener, ResultListener {
    public final int kind;
    public Object second;
    public Object first;
    public Object third;

    /**
     * Recomputes each item's accepted flag with the chooser's file filter, then asks the adapter
     * to redraw. It returns at once while the chooser has no adapter. The filtered flag is true
     * whenever a filter pattern is set. With no pattern, the visible list is reset to the full
     * item list before the flags are recomputed.
     */
    public void refreshList() {
        FileChooserActivity activity = (FileChooserActivity) this.third;
        FileListAdapter adapter = activity.listAdapter;
        if (adapter == null) {
            return;
        }
        ArrayList items = adapter.items;
        adapter.filtered = activity.filterPattern != null;
        if (!adapter.filtered) {
            adapter.visibleItems = items;
        }
        int size = items.size();
        for (int i = 0; i < size; i++) {
            ListItem listItem = (ListItem) activity.listAdapter.items.get(i);
            listItem.accepted = activity.fileFilter.accepts(listItem.name);
        }
        activity.listAdapter.notifyDataSetChanged();
    }

    @Override
    public ArrayAdapter createAdapter(ArrayList arrayList) {
        ArrayList mStrings = new ArrayList<>();
        for (Object item : arrayList) {
            mStrings.add(((LibraryListItem) item).name);
        }
        return new ArrayAdapter<>((ActivityComponent) first, android.R.layout.simple_list_item_1, mStrings);
    }

    @Override
    public void onGroupChosen(LibraryListItem ld) {
        SongStore d = (SongLibrary) this.third;
        ActivityComponent activityComponent = (ActivityComponent) this.first;
        GroupItem d2 = (GroupItem) ld.data;
        ArrayList songs = (ArrayList) this.second;
        int size = songs.size();
        // Counts the songs actually stored in the group. The final message reports this number.
        int fg = 0;
        int index = 0;
        while (index < size) {
            Object o = songs.get(index);
            index++;
            Song song = (Song) o;
            // Songs already in a non-setlist group are skipped. Setlists may hold the same song
            // more than once.
            if (!(d2 instanceof Setlist) && d2.songs.contains(song)) {
                continue;
            }
            // On a database failure, the song just appended in memory is removed and adding stops.
            // Songs added before it stay.
            if (!d.addToGroup(d2, song, true)) {
                ArrayList b = d2.songs;
                b.remove(b.size() - 1);
                Snack snack = SnackbarFactory.make(activityComponent, activityComponent.contentView.getRootView(),
                        activityComponent.getString(R.string.add_song_db_error, d2.typeName(activityComponent)), 1);
                snack.gravity = 17;
                snack.show(0, 0);
                return;
            }
            // Runs only after addToGroup has returned true, so only stored songs are passed on and
            // counted.
            d.onSongAdded(d2, song, true);
            fg++;
        }
        // The list refreshes even when every song was skipped. After a database failure it does
        // not refresh, because that path has already returned.
        activityComponent.adapter.refresh();
        // Example: three songs are chosen and one is already in the group. fg ends at 2 and count
        // is 3, so the plural message reports 2 songs.
        int count = songs.size();
        View rootView = activityComponent.contentView;
        // The message counts only songs actually added, but the singular or plural form is chosen
        // by the number requested.
        if (count == 1) {
            AppUtils.showMessage(activityComponent, rootView.getRootView(),
                    activityComponent.getString(R.string.added_song_to_group_successful, Integer.valueOf(fg), d2.typeName(activityComponent), d2.toString()));
            return;
        }
        AppUtils.showMessage(activityComponent, rootView.getRootView(),
                activityComponent.getString(R.string.added_songs_to_group_successful, Integer.valueOf(fg), d2.typeName(activityComponent), d2.toString()));
    }

    @Override
    public void onSaveFailed(SongFile xk) {
        Context context = (SongEditorActivity) this.second;
        AppUtils.showError(context, context.getString(R.string.error_saving_file, xk.getName()), null);
    }

    @Override
    public void onResult(Object o, boolean b) {
        CloudFile target = (CloudFile) this.second;
        FileChooserActivity activity = (FileChooserActivity) this.third;
        if (b) {
            PathStack history = activity.history;
            CloudFile current = (CloudFile) this.first;
            PathStackImpl stack = (PathStackImpl) history;
            ArrayList entries = stack.entries;
            if (current != null) {
                int indexOf = entries.indexOf(current);
                // Moving on from an entry that is not the last drops the forward history first, as
                // in a browser.
                if (indexOf >= 0 && indexOf < entries.size() - 1) {
                    indexOf++;
                    entries.subList(indexOf, entries.size()).clear();
                    stack.notifyChanged();
                }
            }
            activity.history.push(target);
            activity.backStack.push(target);
        }
    }

    public PageWriterUnusedAppRoles(FileChooserActivity fileChooserActivity) {
        kind = 16;
        this.third = fileChooserActivity;
        // first holds a LongPressRunnable built with this object and the value 12; no method shown
        // here reads it.
        this.first = new LongPressRunnable(this, 12);
    }

    public PageWriterUnusedAppRoles(FileChooserActivity c, CloudFile d) {
        kind = 17;
        this.second = d;
        this.third = c;
        String path = FileChooserActivity.EXTRA_PATH;
        // Captures the folder shown when the object is built, so onResult trims the history
        // relative to that folder and not to the folder shown when the result arrives.
        this.first = c.getCurrentFolder();
    }

    // Moved out of PageWriter.onNameEntered: kind 19 (new collection from the missing-files screen), which nothing creates.
    public void onNameEntered(String s) {
        // Every kind other than 19 returns without doing anything.
        switch (kind) {
            case 19:
                {
                    Context context = (FindMissingFilesActivity) this.first;
                    FindMissingFilesActivity activity = (FindMissingFilesActivity) this.third;
                    ArrayList songs = activity.songs;
                    // If the name is taken, the same dialog is shown again with this object as
                    // listener, so the user can keep retrying until the name is unique.
                    if (activity.core.database.findGroup(CollectionItem.COLUMNS, s, 1) != null) {
                        String groupType;
                        Context dialogContext;
                        NameInputDialog dialog = new NameInputDialog(dialogContext = context, s, groupType = (String) this.second, false, false);
                        dialog.listener = this;
                        dialog.setMessage(dialogContext.getString(R.string.group_already_exists, groupType));
                        dialog.show();
                    } else {
                        // Every song on the missing-files screen joins the new collection. Each
                        // song's collections array grows by one in memory before the database
                        // insert runs.
                        CollectionItem el = new CollectionItem(s);
                        int size = songs.size();
                        int i = 0;
                        while (i < size) {
                            Object o = songs.get(i);
                            i++;
                            Song ek = (Song) o;
                            el.songs.add(ek);
                            ek.collections = (CollectionItem[]) Song.appendToArray(CollectionItem.class, el, ek.collections);
                        }
                        // On success the library listener, if one is set, refreshes with false,
                        // and a snackbar reports the group type, the name and the song count. On
                        // failure a generic database error is shown.
                        if (activity.core.database.insertCollection(el)) {
                            LibraryListener listener = activity.core.libraryListener;
                            if (listener != null) {
                                listener.refresh(false);
                            }
                            AppUtils.showSnackbar(context, activity.contentView.getRootView(),
                                    context.getString(R.string.group_creation_successful, (String) this.second, s,
                                    Integer.valueOf(songs.size())), 0);
                        } else {
                            AppUtils.showError(context, context.getString(R.string.db_update_failed), null);
                        }
                    }
                    return;
                }
        }
    }
}
