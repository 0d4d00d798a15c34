/*
 * Carries out group edits chosen in a library tab's dialogs, and in a separate mode removes a
 * probe file from storage. The three-argument constructor stores a kind, the fragment and a value,
 * which the dialog callbacks read later. onNameEntered creates a group through the screen's
 * database, while onGroupChosen removes the held songs from the chosen group and then refreshes
 * the fragment's selection. A failed database change goes through failed, which shows a message
 * dialog. The File constructor sets kind -1 with no fragment, and finish deletes either the
 * matched document or the plain file.
 */
package unnamed;

import android.widget.ArrayAdapter;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;

/**
 * Group actions of a library tab, by kind: 14 creates a group of the tab's type under the name
 * entered in the name dialog (value is the type's label); 4 serves the selection dialog that lists
 * the groups holding some of the songs (value), and removes those songs from the group chosen.
 * The tab's list is rebuilt afterwards; a failed database change is reported.
 */
public final class CreateGroupListener implements NameEnteredListener, ListAdapterFactory {
    public final int kind;
    public final BaseSongListFragment fragment;
    public final Object value;

    public CreateGroupListener(int kind, BaseSongListFragment fragment, Object value) {
        this.kind = kind;
        this.fragment = fragment;
        this.value = value;
    }

    /** Kind -1: a probe file in the storage folder (BackupArchiveRestorer), with its document when it lies in granted storage. */
    public DriveConfig key;
    public Object file;

    public CreateGroupListener(java.io.File file) {
        // There is no fragment here, so the dialog callbacks cannot be used on this instance.
        this(-1, null, null);
        this.file = file;
        // When neither condition holds, key stays null and finish deletes the file through File.
        if (FileOpener.isUnderDocumentRoot(file) || StoragePaths.useSdCardUri && FileHelper.getCanonicalPathSafe(file).startsWith(StoragePaths.sdCardRoot)) {
            this.key = FileOpener.findDocument(file, false, true, true, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
        }
    }

    /** Removes the probe file. */
    public void finish() {
        // A non-null key means the file was matched to a document, so deletion goes through that
        // document.
        if (this.key != null) {
            this.key.delete();
        } else {
            ((java.io.File) this.file).delete();
        }
    }

    @Override
    public void onNameEntered(String name) {
        SongLibrary database = this.fragment.screenState.database;
        // An empty name or a missing database does nothing and shows no message.
        if (name.length() == 0 || database == null) {
            return;
        }
        // A null result from createGroup counts as failure, and the list is not refreshed in that
        // case.
        if (database.createGroup(((LibraryGroupFragment) this.fragment).getSortIndex(), name) == null) {
            failed();
            return;
        }
        this.fragment.refreshSelection(true);
    }

    @Override
    public ArrayAdapter createAdapter(ArrayList items) {
        return new ColoredArrayAdapter(this.fragment.activity, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public void onGroupChosen(LibraryListItem item) {
        SongLibrary database = this.fragment.screenState.database;
        SortableSongList group = (SortableSongList) item.data;
        if (database == null || group == null) {
            return;
        }
        // This starts true and is ANDed with each removal, so one failed removal reports failure
        // while the other songs are still processed.
        boolean removed = true;
        for (Object song : (ArrayList) this.value) {
            // Songs that are not in the group are skipped and do not affect the result; the found
            // index is passed to the removal.
            int index = group.songs.indexOf(song);
            if (index >= 0) {
                removed &= database.removeSongFromGroup(group, (Song) song, index, false);
            }
        }
        if (!removed) {
            failed();
        }
        // The refresh runs even after a failure, so the list shows whichever removals succeeded.
        this.fragment.refreshSelection(true);
    }

    public final void failed() {
        HostActivity2 activity = this.fragment.activity;
        AppUtils.showMessageDialog(activity, activity.getString(R.string.db_update_failed), null);
    }
}
