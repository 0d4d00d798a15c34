/*
 * Shared long-press handler for several lists; kind sets how target is cast and what the press
 * does. Kind 0 shows a dialog with an audio file's added database path and a copy-to-clipboard
 * button. Kinds 3 and 4 forward to a song list or library group fragment when no action menu is
 * open. Kind 5 opens the smart button dialog for the pressed button, and any other kind switches
 * to a recent library.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.FindMissingFilesActivity;
import com.quabevel.mobilesheetspro.ui.activities.SwitchLibraryActivity;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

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
         // activityRef may have been cleared, and then the press is left unhandled.
         SongEditorActivity activity = (SongEditorActivity) fragment.editorData.activityRef.get();
         if (activity != null) {
            AudioFile audioFile = (AudioFile) fragment.editorData.song.audioFiles.get(position);
            DialogBuilder builder = AppUtils.createAlertDialogBuilder(activity);
            boolean built = true;
            try {
               // The position indexes addedDbPaths in line with audioFiles; any failure while
               // getting the path or labels skips the dialog but still reports the press handled.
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
      case 3: {
         BaseSongListFragment fragment = (BaseSongListFragment) target;
         // While an action menu is open the method returns false, so the press is not consumed
         // here.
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
         LinkController saver = (LinkController) target;
         PageLayoutManager editor = saver.editor;
         // The position indexes the current song's smartButtons list directly.
         ElementData element = (ElementData) editor.viewState.currentSong.smartButtons.get(position);
         new SmartButtonDialog(editor.getActivity(), editor.activityHost, element, new SmartButtonDialogListener(saver)).showDialog();
         return true;
      }
      default: {
         // Any kind other than 0, 3, 4 and 5, including 1 and 2, lands here, and the position
         // indexes recentFiles.
         SwitchLibraryActivity activity = (SwitchLibraryActivity) target;
         int stateFlag = SwitchLibraryActivity.stateFlag;
         activity.switchToLibrary((LibraryEntry) LocaleSettings.recentFiles.get(position));
         return true;
      }
      }
   }
}
