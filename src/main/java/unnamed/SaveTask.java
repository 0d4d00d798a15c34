/*
 * Writes an edited song group back to the library inside one transaction while a non-cancelable
 * progress dialog is shown. onPreExecute captures the library, or cancels when the activity is
 * gone. doInBackground removes songs missing from the edited group, updates the sort settings,
 * copies and saves the group fields, then adds new songs. onPostExecute dismisses the dialog and
 * either finishes the activity or reports the failure and refreshes the editor. Every failure path
 * inside the transaction ends it with false and returns FALSE.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class SaveTask extends BackgroundTask {
   public final GroupEditorListener listener;
   public ProgressDialog progressDialog;
   public SongLibrary library;

   public SaveTask(GroupEditorListener listener) {
      this.listener = listener;
   }

   @Override
   public final void onPreExecute() {
      GroupEditorListener listener = this.listener;
      Activity activity = (Activity)listener.activityRef.get();
      // The activity reference can come back empty; the task is then cancelled, and no dialog or
      // library is set up.
      if(activity == null) {
         this.cancel(true);
      } else {
         // Indeterminate and not cancelable, so the user waits until onPostExecute dismisses it.
         this.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.saving_title), activity.getString(R.string.saving_msg), true, false);
         this.library = listener.dragHandler.database;
      }
   }

   @Override
   public final Object doInBackground(Object[] params) {
      GroupEditorListener listener = this.listener;

      try {
         this.library.beginTransaction();
         SortableSongList sortTarget = listener.pendingGroup;
         // The stored group is sorted with the handler's order only when it has no sorted cache,
         // before its list is read.
         if(sortTarget.sortedCache == null) {
            sortTarget.sortIfNeeded(listener.dragHandler.sortOrder);
         }

         // Snapshot of the stored membership taken before any removal; the add loop below compares
         // the edited list against it.
         ArrayList storedSongs = new ArrayList(listener.pendingGroup.getCurrentList());
         ArrayList editedSongs = listener.group.getCurrentList();
         Iterator iterator = storedSongs.iterator();

         // Remove songs that are no longer part of the edited group.
         while(iterator.hasNext()) {
            Song song = (Song)iterator.next();
            if(!editedSongs.contains(song)) {
               // A non-zero type code removes the song from a group; code 0 takes the setlist
               // path, where a Setlist loses the song only if it no longer occurs at all in the
               // edited group.
               if(listener.pendingGroup.getTypeCode() != 0) {
                  this.library.removeSongFromGroup(listener.pendingGroup, song);
               } else {
                  SortableSongList target = listener.pendingGroup;
                  if(!(target instanceof Setlist) || listener.group.countOccurrences(song) == 0) {
                     this.library.removeSongFromSetlist((Setlist)listener.pendingGroup, song);
                  }
               }
            }
         }

         SortableSongList pendingGroup = listener.pendingGroup;
         SortableSongList group = listener.group;
         int sortMode = pendingGroup.sortMode;
         int newSortMode = group.sortMode;
         // Sort mode and direction are written only when either differs; a failed write ends the
         // transaction with false and reports failure.
         if(sortMode != newSortMode || pendingGroup.ascending != group.ascending) {
            pendingGroup.sortMode = newSortMode;
            pendingGroup.ascending = group.ascending;
            SongLibrary library = this.library;
            if(library != null && !library.updateGroupSort(pendingGroup, pendingGroup.getSource())) {
               this.library.endTransactionSafely(false);
               return Boolean.FALSE;
            }
         }

         // copyFrom runs before saveGroup so the edited fields are what gets stored.
         listener.pendingGroup.copyFrom(listener.group);
         if(!this.library.saveGroup(listener.pendingGroup, true)) {
            this.library.endTransactionSafely(false);
            return Boolean.FALSE;
         }

         // Add songs that were newly put into the edited group.
         if(listener.pendingGroup.getTypeCode() != 0) {
            Iterator addIterator = editedSongs.iterator();

            while(addIterator.hasNext()) {
               Song song = (Song)addIterator.next();
               if(!storedSongs.contains(song)) {
                  this.library.addSongToGroup(listener.pendingGroup, song, true);
               }
            }
         }

         // Reached only after every step succeeded; this is the one place the transaction ends
         // with true.
         this.library.endTransactionSafely(true);
         return Boolean.TRUE;
      } catch (Exception e) {
         e.printStackTrace();
         SongLibrary library = this.library;
         if(library != null) {
            library.endTransactionSafely(false);
         }

         return Boolean.FALSE;
      }
   }

   @Override
   public final void onPostExecute(Object result) {
      Boolean success = (Boolean)result;
      AppUtils.dismissDialogSafely(this.progressDialog);
      this.progressDialog = null;

      GroupEditorListener listener = this.listener;
      Activity activity = (Activity)listener.activityRef.get();
      if(activity != null) {
         // On failure the editor reloads its list and checked states after the message; on success
         // dirty is cleared before the activity finishes. The dialog is dismissed even when the
         // activity is gone.
         if (!success) {
            AppUtils.showMessageDialog(activity, activity.getString(R.string.db_update_failed), null);
            listener.refreshList(true);
            listener.updateCheckedStates();
         } else {
            listener.dirty = false;
            activity.finish();
         }
      }
   }
}
