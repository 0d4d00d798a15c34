/*
 * Dialog that lists folder mappings and backup folder mappings and saves them. setupViews wires
 * the list, its item clicks and the new-mapping button, and builds an adapter over mappings and
 * backupMappings, so those lists must be assigned before it runs. saveMappings rebuilds
 * mappingItems and backupItems from those lists. When an activity holder is present, it also
 * writes the activity's folder mappings to shared preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.synclibrary.SyncToBackupActivity;
import com.quabevel.mobilesheetspro.ui.common.TintableImageButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;

public final class MappingsFragment extends BaseDialog {
   public ArrayList mappings;
   public ArrayList backupMappings;
   public ArrayList mappingItems;
   public ArrayList backupItems;
   public OptionsDialog pendingState;
   public ListView mappingList;
   public TintableImageButton newMappingButton;
   public MappingListAdapter adapter;
   public DispatchingListener activityHolder;

   public MappingsFragment(Context context, int theme) {
      super(context, theme);
   }

   @Override
   public final void setupViews(View view, DialogBuilder builder) {
      this.mappingList = (ListView)view.findViewById(R.id.lvMappings);
      this.newMappingButton = (TintableImageButton)view.findViewById(R.id.btnNewMapping);
      this.mappingList.setOnItemClickListener(new ItemClickListener(this, 3));
      this.newMappingButton.setOnClickListener(new ViewClickDispatcher(this, 3));
      ArrayList mappings = this.mappings;
      ArrayList backupMappings = this.backupMappings;
      pageTask listener = new pageTask(this, 11);
      // The adapter holds the same two list objects, not copies, so changes to either list are
      // seen by both the dialog and the adapter.
      MappingListAdapter adapter = new MappingListAdapter();
      adapter.mappings = mappings;
      adapter.backupMappings = backupMappings;
      adapter.inflater = LayoutInflater.from(this.context);
      adapter.listener = listener;
      this.adapter = adapter;
      this.mappingList.setAdapter(adapter);
   }

   @Override
   public final void saveMappings() {
      ArrayList backupItems = this.backupItems;
      ArrayList mappingItems = this.mappingItems;
      // Each pair is rebuilt with its position as the first element and its second element kept;
      // e.g. [(A, /x), (B, /y)] becomes [(0, /x), (1, /y)]. The target lists are cleared first so
      // repeated saves do not append duplicates.
      mappingItems.clear();
      int index = 0;

      for(Iterator iterator = this.mappings.iterator(); iterator.hasNext(); ++index) {
         StringPair mapping = (StringPair)iterator.next();
         mappingItems.add(new StringPair(String.valueOf(index), mapping.second));
      }

      backupItems.clear();
      index = 0;

      for(Iterator iterator = this.backupMappings.iterator(); iterator.hasNext(); ++index) {
         StringPair mapping = (StringPair)iterator.next();
         backupItems.add(new StringPair(String.valueOf(index), mapping.second));
      }

      if (this.activityHolder != null) {
         // The holder's target must be a SyncToBackupActivity, or the cast throws
         // ClassCastException.
         SyncToBackupActivity activity = (SyncToBackupActivity)this.activityHolder.target;
         int sharedState = SyncToBackupActivity.sharedState;
         ArrayList backupFolders = activity.backupFolderMappings;
         SharedPreferences.Editor editor = activity.getSharedPreferences("sync_backup_settings", 0).edit();
         SyncOptions options = activity.syncOptions;
         // What is persisted comes from the activity's syncOptions.folderMappings and
         // backupFolderMappings. Each list gets a count key and one indexed key per entry, so a
         // reader can loop up to the stored count.
         editor.putInt("number_folder_mappings", options.folderMappings.size());

         int position;
         for(position = 0; position < options.folderMappings.size(); ++position) {
            StringPair folder = (StringPair)options.folderMappings.get(position);
            editor.putString(ComponentBuilder.indexedKey(position, "folder_name_"), folder.first);
            editor.putString("folder_path_" + position, folder.second);
         }

         // Only the second element of each backup pair is stored.
         editor.putInt("number_backup_folder_mappings", backupFolders.size());

         for(position = 0; position < backupFolders.size(); ++position) {
            StringPair folder = (StringPair)backupFolders.get(position);
            editor.putString(ComponentBuilder.indexedKey(position, "backup_folder_path_"), folder.second);
         }

         // reading the field loads AppUtils' static state
         Matcher matcher = AppUtils.punctuationMatcher;
         // apply updates the in-memory preferences at once and writes to disk in the background,
         // so no result or error comes back here.
         editor.apply();
      }

   }

   @Override
   public final String getTitle() {
      return this.context.getString(R.string.folder_mappings);
   }
}
