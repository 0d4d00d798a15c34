// App roles moved out of ItemLongClickListener that no code creates: kind 1 (song editor files tab: blank
// count or file path) and kind 2 (missing-files screen: open the song in the editor). Out of the build.
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

/**
 * A long-click handler for list rows: kind picks both the branch and the type that target is cast
 * to, so each instance serves one list.
 */
final class ItemLongClickListenerUnusedAppRoles {
   public final int kind;
   public final Object target;

   ItemLongClickListenerUnusedAppRoles(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * Returns true only for kind 1 with a live activity; every other case leaves the long click
    * unconsumed.
    */
   public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
      int kind = this.kind;
      boolean handled = false;
      Object target = this.target;
      switch (kind) {
      case 1: {
         FilesTabFragment fragment = (FilesTabFragment) target;
         // If the editor activity is gone, nothing is shown and the click stays unconsumed.
         SongEditorActivity activity = (SongEditorActivity) fragment.editorData.activityRef.get();
         if (activity != null) {
            // position indexes both song.files and filePaths, so the two lists must stay in the
            // same order.
            SongFile file = (SongFile) fragment.editorData.song.files.get(position);
            // Blank entries open a count dialog limited to 1 through 99999, starting at the
            // current count; other files show their path.
            if (file.isBlank()) {
               new NumberInputDialog(activity, activity.getString(R.string.select_blank_count), file.getBlankCount(), 1, 99999,
                     new EditorCallback(fragment, file, position, 4), fragment.numberDialogOption,
                     R.layout.input_number_dialog_no_slider).showDialog();
            } else {
               String path = (String) fragment.editorData.filePaths.get(position);
               DialogBuilder builder = AppUtils.createAlertDialogBuilder(activity);
               boolean built = true;
               // If setting up the builder throws, no dialog is shown, but the click still counts
               // as handled.
               try {
                  ((DialogParams) builder.target).message = path;
                  builder.setPositiveButtonText(activity.getString(R.string.okText), null);
                  // The neutral button copies the same path string to the clipboard.
                  builder.setNeutralButton(activity.getString(R.string.copy_to_clip), new CopyToClipboardListener(activity, path, 1));
               } catch (Exception e) {
                  built = false;
               }
               if (built) {
                  builder.show2();
               }
            }
            handled = true;
         }
         return handled;
      }
      case 2: {
         FindMissingFilesActivity activity = (FindMissingFilesActivity) target;
         int stateFlag = FindMissingFilesActivity.stateFlag;
         // The flat list position is converted to a packed position that encodes the row type and
         // the group.
         long packedPosition = activity.expandableList.getExpandableListPosition(position);
         // Packed position type 0 is a group row; long clicks on child rows do nothing.
         if (ExpandableListView.getPackedPositionType(packedPosition) == 0) {
            int group = ExpandableListView.getPackedPositionGroup(packedPosition);
            Intent intent = new Intent(activity, SongEditorActivity.class);
            // The selection is cleared before the song is opened and the editor started.
            activity.state.selectedIndex = -1;
            // The group index doubles as an index into songs, so the groups must follow its order.
            Song song = (Song) activity.songs.get(group);
            activity.state.library.openSong(song, false);
            // Only the song id goes into the intent.
            intent.putExtra("com.quabevel.mobilesheetspro.SongId", song.id);
            // The editor's result returns to this activity with request code 101.
            activity.startActivityForResult(intent, 101);
         }
         // Returns false even after the editor starts, so the event is never reported as consumed.
         return false;
      }
      }
      return false;
   }
}
