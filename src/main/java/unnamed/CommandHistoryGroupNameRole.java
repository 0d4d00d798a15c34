// A app role that no file constructs (new-group name dialog listener) moved out of CommandHistory, out of the build.
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Size;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity$special$$inlined$viewModels$default$1;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity$special$$inlined$viewModels$default$2;
import com.zalmerex.readablecodeflow.ReadableCodeScanActivity$special$$inlined$viewModels$default$3;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;
import com.radaee.comm.Matrix;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.pdf.PageContent;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.sync.SyncActivity;
import com.quabevel.mobilesheetspro.ui.common.AutoCompleteMultiInputBox;
import io.nrbtech.rxandroidble.RxBleClient;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Handles the name typed into a new-group dialog. The slots hold the context (first), the dialog's
 * second text argument (second), the selection source (third), the SelectionDialog to refresh
 * (fourth) and a GroupDialogState (fifth). The state carries the library, column, group type and
 * an optional onGroupsUpdated callback. Both branches share the same steps: check for a duplicate
 * with findGroup, create the group with the library, refresh the dialog, then run the callback. If
 * creation returns null, the user sees the database-update-failed message and the dialog is not
 * refreshed.
 */
final class CommandHistoryGroupNameRole
{
// The lines below stood in CommandHistory, whose slots (kind, first ... fifth) they use.
static final class CommandHistory
{
   /**
    * A name that already exists for this column and group type reopens the name dialog with an
    * error. This object is the dialog's listener, so the next attempt comes back here. Without a
    * library nothing happens. Kind 11 adds the group to the selection model and re-sorts it; every
    * other kind rebuilds the dialog arrays.
    */
   @Override
   public final void createGroup(final String groupName)
   {
      switch(this.kind)
      {
         case 11:
         {
            // The slots are read fresh on every call. Because the duplicate dialog hands this same
            // object back as its listener, a retry sees the same context and state.
            final Context context = (Context) this.first;
            final GroupDialogState state = (GroupDialogState) this.fifth;
            final SongLibrary library = (SongLibrary) state.library;
            final int groupType = state.groupType;
            // Both the duplicate check and createGroup use the column and group type stored in the
            // state. Names are therefore unique only within that column and type.
            if(library != null && library.findGroup((ColumnSpec) state.column, groupName, groupType) != null)
            {
               // The new dialog is prefilled with the rejected name. second and the two false
               // flags are passed through unchanged.
               final NameInputDialog nameInputDialog = new NameInputDialog(context, groupName, (String) this.second, false, false);
               nameInputDialog.listener = this;
               // The error text has the rejected name formatted into it.
               nameInputDialog.setError(context.getString(R.string.group_already_exists, groupName));
               nameInputDialog.show();
            }
            else
            {
               final SongLibrary songLibrary = (SongLibrary) state.library;
               if(songLibrary != null)
               {
                  // A null return means the library did not create the group. That case goes to
                  // the failure message below and leaves the selection unchanged.
                  final SortableSongList newGroup = songLibrary.createGroup(groupType, groupName);
                  if(newGroup != null)
                  {
                     final SelectionFilter e = (SelectionFilter) this.third;
                     final Comparable comparable = (Comparable) newGroup;
                     final SelectionDialog f = (SelectionDialog) this.fourth;
                     // The true flag adds the new group already selected.
                     e.model.add(new SelectableItem(comparable, true));
                     // The list is sorted before labels and selection are read. Both arrays are
                     // then built from the same sorted order, so setItems gets labels and flags
                     // that line up.
                     Collections.sort(e.model.items);
                     f.setItems(e.model.getLabels(), e.model.getSelection());
                     // The callback is optional and runs only after the dialog already shows the
                     // new group.
                     final Runnable onGroupsUpdated = (Runnable) state.onGroupsUpdated;
                     if(onGroupsUpdated != null)
                     {
                        onGroupsUpdated.run();
                     }
                  }
                  else
                  {
                     // The failure message has no extra detail (null), and the dialog stays as it
                     // was.
                     StringUtils2.showMessage(context, context.getString(R.string.db_update_failed), null);
                  }
               }
            }

            return;
         }
         default:
         {
            // The duplicate check and creation match kind 11. Only the way the dialog's arrays are
            // rebuilt differs.
            final Context context2 = (Context) this.first;
            final GroupDialogState state2 = (GroupDialogState) this.fifth;
            final SongLibrary library2 = (SongLibrary) state2.library;
            final int groupType2 = state2.groupType;
            if(library2 != null && library2.findGroup((ColumnSpec) state2.column, groupName, groupType2) != null)
            {
               final NameInputDialog nameInputDialog2 = new NameInputDialog(context2, groupName, (String) this.second, false, false);
               nameInputDialog2.listener = this;
               nameInputDialog2.setError(context2.getString(R.string.group_already_exists, groupName));
               nameInputDialog2.show();
            }
            else
            {
               final SongLibrary songLibrary2 = (SongLibrary) state2.library;
               if(songLibrary2 != null)
               {
                  // Only success matters here. The returned group is not used, because the dialog
                  // is rebuilt from the names plus groupName.
                  if(songLibrary2.createGroup(groupType2, groupName) != null)
                  {
                     final MultiSpinnerListener h = (MultiSpinnerListener) this.third;
                     final SelectionDialog i = (SelectionDialog) this.fourth;
                     final ArrayList items = h.names;
                     final int size = items.size();
                     // One extra slot holds the new group, which goes last and selected. Earlier
                     // names stay selected only if the input box already held them. For example,
                     // names [Rock, Pop] with Pop in the box and new group Jazz give [Rock, Pop,
                     // Jazz] and [false, true, true].
                     final String[] array = new String[size + 1];
                     final boolean[] selected = new boolean[size + 1];
                     // The input box's current values are loaded into a map, so each name's
                     // selection becomes one lookup.
                     final HashMap previousSongLists = new HashMap();
                     final AutoCompleteMultiInputBox group = h.inputBox;
                     final ArrayList values = group.values;
                     for(int k = 0; k < values.size(); k++)
                     {
                        previousSongLists.put((String) values.get(k), Boolean.TRUE);
                     }

                     for(int j = 0; j < size; ++j)
                     {
                        final String element = (String) items.get(j);
                        array[j] = element;
                        final Boolean value = (Boolean) previousSongLists.get(element);
                        // A name missing from the map gives null and counts as unselected.
                        // Duplicate values in the box just overwrite the same TRUE entry.
                        selected[j] = (value != null && value);
                     }

                     // The new name also goes into the input box, so the box's values include it
                     // along with the dialog.
                     group.addValue(groupName, true);
                     array[size] = groupName;
                     selected[size] = true;
                     i.setItems(array, selected);
                     final Runnable onGroupsUpdated2 = (Runnable) state2.onGroupsUpdated;
                     if(onGroupsUpdated2 != null)
                     {
                        onGroupsUpdated2.run();
                     }
                  }
                  else
                  {
                     // Same failure path as kind 11: a message, and no change to the box or the
                     // dialog.
                     StringUtils2.showMessage(context2, context2.getString(R.string.db_update_failed), null);
                  }
               }
            }

            return;
         }
      }
   }

}
}
