package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;
import com.quabevel.mobilesheetspro.ui.activities.SwitchLibraryActivity;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

/**
 * One listener shared by several lists. kind selects the branch, and target must be of the type
 * that branch casts to, or a ClassCastException follows.
 */
public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
   public final int kind;
   public final Object target;

   public ItemLongClickListener(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
      int kind = this.kind;
      boolean handled = false;
      Object target = this.target;
      switch (kind) {
      case 0: {
         BaseFragment fragment = (AudioTabFragment) target;
         // The activity reference may already be cleared; then nothing is shown and false leaves
         // the long click unconsumed.
         SongEditorActivity activity = (SongEditorActivity) fragment.editorData.activityRef.get();
         if (activity != null) {
            AudioFile audioFile = (AudioFile) fragment.editorData.song.audioFiles.get(position);
            DialogBuilder builder = AppUtils.createAlertDialogBuilder(activity);
            // If building the dialog throws, it is not shown, but the long click is still reported
            // as handled.
            boolean built = true;
            try {
               // position indexes both audioFiles and addedDbPaths, so the two lists must stay in
               // the same order.
               String path = (String) fragment.editorData.addedDbPaths.get(position);
               ((DialogParams) builder.target).message = path;
               builder.setPositiveButtonText(activity.getString(R.string.okText), null);
               builder.setNeutralButton(activity.getString(R.string.copy_to_clip), new CopyToClipboardListener(activity, path, 0));
            } catch (Exception e) {
               built = false;
            }
            if (built) {
               builder.show();
            }
            handled = true;
         }
         return handled;
      }
      case 1: {
         FilesTabFragment fragment = (FilesTabFragment) target;
         SongEditorActivity activity = (SongEditorActivity) fragment.editorData.activityRef.get();
         if (activity != null) {
            PdfDocumentState file = (PdfDocumentState) fragment.editorData.song.files.get(position);
            // Blank entries open a count dialog limited to 1 through 99999, starting at the
            // current count; other files show their path.
            if (file.isBlank()) {
               new NumberInputDialog(activity, activity.getString(R.string.select_blank_count), file.getBlankPageCount(), 1, 99999,
                     new EditorCallback(fragment, file, position, 4), fragment.numberDialogOption,
                     R.layout.input_number_dialog_no_slider).showDialog();
            } else {
               String path = (String) fragment.editorData.filePaths.get(position);
               DialogBuilder builder = AppUtils.createAlertDialogBuilder(activity);
               boolean built = true;
               try {
                  ((DialogParams) builder.target).message = path;
                  builder.setPositiveButtonText(activity.getString(R.string.okText), null);
                  builder.setNeutralButton(activity.getString(R.string.copy_to_clip), new CopyToClipboardListener(activity, path, 1));
               } catch (Exception e) {
                  built = false;
               }
               if (built) {
                  builder.show();
               }
            }
            handled = true;
         }
         return handled;
      }
      case 2: {
         FindMissingFilesActivity activity = (FindMissingFilesActivity) target;
         int stateFlag = FindMissingFilesActivity.stateFlag;
         long packedPosition = activity.expandableList.getExpandableListPosition(position);
         // Packed position type 0 is a group row; long clicks on child rows do nothing.
         if (ExpandableListView.getPackedPositionType(packedPosition) == 0) {
            int group = ExpandableListView.getPackedPositionGroup(packedPosition);
            Intent intent = new Intent(activity, SongEditorActivity.class);
            // The selection is cleared before the song is opened and the editor started.
            activity.state.selectedIndex = -1;
            Song song = (Song) activity.missingSongs.get(group);
            activity.state.library.openSong(song, false);
            intent.putExtra("com.quabevel.mobilesheetspro.SongId", song.id);
            // The editor's result returns to this activity with request code 101.
            activity.startActivityForResult(intent, 101);
         }
         // Returns false even after the editor starts, so the event is never reported as consumed.
         return false;
      }
      case 3: {
         BaseSongListFragment fragment = (BaseSongListFragment) target;
         // Handled only when no action menu is open; otherwise false leaves the event to other
         // handlers.
         if (fragment.actionMenu == null) {
            fragment.onItemLongClick(fragment.listView, position);
            handled = true;
         }
         return handled;
      }
      case 4: {
         LibraryGroupFragment fragment = (LibraryGroupFragment) target;
         if (fragment.actionMenu == null) {
            fragment.onItemLongClick(fragment.libraryList, position);
            handled = true;
         }
         return handled;
      }
      case 5: {
         PageSaver saver = (PageSaver) target;
         PageLayoutManager editor = saver.editor;
         // position indexes the items of the current song shown by the editor.
         ElementData element = (ElementData) ((Song) editor.viewState.currentSong).items.get(position);
         new SmartButtonDialog(editor.getActivity(), editor.activityHost, element, new ButtonEditCallback(saver)).showDialog();
         return true;
      }
      default: {
         // Every kind from 6 upward lands here; position indexes the recent library list.
         SwitchLibraryActivity activity = (SwitchLibraryActivity) target;
         int stateFlag = SwitchLibraryActivity.stateFlag;
         activity.switchToLibrary((LibraryEntry) LocaleSettings.recentFiles.get(position));
         return true;
      }
      }
   }
}
