/*
 * Static helpers for deleting and editing song groups. deleteItems runs a deleter over each item
 * inside one library transaction and reports the items that failed. The confirm methods build a
 * message from group and song counts and show a dialog whose callback carries out the deletion.
 * openGroupEditor starts the group editor for one group and type.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.group.GroupEditorTabActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UnknownFormatConversionException;

public abstract class GroupDialogs {
    public static void deleteItems(final Context context, final SongLibrary sl, final List items, final ItemDeleter deleter) {
        sl.beginTransaction();
        // One failure turns the flag false but the loop goes on, so every item is still tried.
        // Example: items A, B and C with only B failing leave errors as "B" and the flag false.
        boolean deleteSuccess = true;
        StringBuilder errors = new StringBuilder();
        for (SortableSongList item : (List<SortableSongList>) items) {
            boolean itemDeleted = deleter.delete(sl, item);
            deleteSuccess &= itemDeleted;
            if (!itemDeleted) {
                if (errors.length() > 0) {
                    errors.append(", ");
                }
                errors.append(item.toString());
            }
        }
        // The transaction is closed with the combined flag before any error dialog shows.
        sl.endTransactionSafely(deleteSuccess);
        if (!deleteSuccess) {
            AppUtils.showFormattedDialog(context, R.string.delete_items_failed, errors.toString());
        }
    }

    public static void openGroupEditor(Activity a, int type, int groupID) {
        if (a == null) {
            return;
        }
        Intent intent = new Intent(a, GroupEditorTabActivity.class);
        intent.putExtra("com.quabevel.mobilesheetspro.ui.group.GroupEditorActivity.GroupId", groupID);
        intent.putExtra("com.quabevel.mobilesheetspro.ui.group.GroupEditorActivity.GroupTypeId", type);
        // Request code 104 identifies this launch when the result comes back to the activity.
        a.startActivityForResult(intent, 104);
    }

    public static void confirmDeleteGroup(Activity a, SongLibrary sl, SortableSongList group, String groupType, Runnable callback) {
        NameInputDialog dialog = new NameInputDialog(a, group.toString(), groupType, true, false);
        dialog.listener = new GroupDeleteAction(sl, group, a, callback);
        dialog.show();
    }

    public static void confirmDeleteGroups(Context a, ArrayList groups, Runnable afterDelete) {
        int songCount = 0;
        int size = groups.size();
        for (int i = 0; i < size; i++) {
            SortableSongList group = (SortableSongList) groups.get(i);
            songCount += group.songs.size();
        }
        // The plural form is chosen by the total songs across all groups, with group and song
        // counts as arguments; with no songs, a plain string with only the group count is used.
        // Example: two groups holding 3 and 0 songs use quantity 3.
        String message = songCount > 0 ? a.getResources().getQuantityString(R.plurals.confirm_groups_delete_plural, songCount, Integer.valueOf(groups.size()), Integer.valueOf(songCount)) : a.getResources().getString(R.string.confirm_groups_delete, Integer.valueOf(groups.size()));
        DeleteConfirmDialog confirmDlg = new DeleteConfirmDialog(a, groups, false, message, new DeleteConfirmRunner(afterDelete, 25));
        confirmDlg.showDialog();
    }

    public static void showDeleteGroupConfirm(Activity act, SortableSongList group, String typeTitle, Runnable afterDelete) {
        if (group == null) {
            return;
        }
        SortableSongList songs = group;
        String title = null;
        if (group.songs.size() > 0) {
            // If the plural text's placeholders do not fit these arguments, the plain message
            // without the song count is used.
            try {
                title = act.getResources().getQuantityString(R.plurals.confirm_group_delete_plural, songs.songs.size(), typeTitle, songs.toString(), Integer.valueOf(songs.songs.size()));
            } catch (UnknownFormatConversionException e) {
                title = act.getString(R.string.confirm_group_delete, typeTitle, group.toString());
            }
        } else {
            title = act.getString(R.string.confirm_group_delete, typeTitle, group.toString());
        }
        DeleteConfirmDialog confirmDlg = new DeleteConfirmDialog(act, group, false, title, new DeleteConfirmRunner(afterDelete, 1));
        confirmDlg.showDialog();
    }
}
