/*
 * Receives a name from a name input dialog and creates a setlist or a collection holding the given
 * songs. If a group with that name already exists, it reopens the dialog instead. Its state
 * travels in untyped fields that onNameEntered casts to concrete types, so they must hold those
 * types before the callback fires. hasMore reads next as a list, so the two methods expect
 * different contents in it.
 */
package unnamed;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class IntervalNode implements NameEnteredListener {
   /**
    * Cast to BaseSongListFragment in onNameEntered and to ArrayList in hasMore.
    */
   public Object next;
   public Object name;
   public Object items;
   /**
    * Group type in onNameEntered, where 0 makes a setlist and any other value a collection; in
    * hasMore it is a position in items.
    */
   public int cursor;
   /**
    * The column passed to findGroup for the duplicate-name check.
    */
   public Object startBound;
   public Object endBound;


   /**
    * True while cursor has not reached the end of items or next still holds elements.
    */
   public boolean hasMore() {
      return this.cursor < ((List)this.items).size() || !((ArrayList)this.next).isEmpty();
   }

   @Override
   public void onNameEntered(String groupName) {
      String sourceName = (String)this.name;
      ArrayList songs = (ArrayList)this.items;
      Context context = (FragmentActivity)this.endBound;
      BaseSongListFragment fragment = (BaseSongListFragment)this.next;
      SongLibrary database = fragment.screenState.database;
      ColumnSpec field = (ColumnSpec)this.startBound;
      int groupType = this.cursor;
      // A taken name opens a new dialog with this same listener, so the user can keep retrying
      // until a free name arrives.
      if(database.findGroup(field, groupName, groupType) != null) {
         String existingName = (String)this.name;
         NameInputDialog dialog = new NameInputDialog(context, groupName, existingName, false, false);
         dialog.listener = this;
         dialog.setMessage(context.getString(R.string.group_already_exists, existingName));
         dialog.show();
      } else {
         if(groupType == 0) {
            Setlist setlist = new Setlist(groupName);
            Iterator iterator = songs.iterator();

            while(iterator.hasNext()) {
               setlist.addSong((Song)iterator.next());
            }

            if(fragment.screenState.database.insertSetlist(setlist)) {
               AppUtils.showSnackbarMessage(context, fragment.listView.getRootView(), context.getString(R.string.group_creation_successful, sourceName, groupName, Integer.valueOf(songs.size())), 0);
            } else {
               AppUtils.showMessageDialog(context, context.getString(R.string.setlist_failed, groupName), null);
            }
         } else {
            CollectionItem collection = new CollectionItem(groupName);
            Iterator iterator = songs.iterator();

            while(iterator.hasNext()) {
               Song song = (Song)iterator.next();
               // Songs repeated in the input are added only once; each new member also gets the
               // collection appended to its own collections array.
               if(!collection.songs.contains(song)) {
                  collection.songs.add(song);
                  song.collections = (CollectionItem[]) Song.appendToArray(CollectionItem.class, collection, song.collections);
               }
            }

            if(fragment.screenState.database.insertCollection(collection)) {
               // The collection filter is refreshed only when a loader is attached.
               FilterPanel adapter = fragment.screenState.loader;
               if(adapter != null) {
                  adapter.refreshCollectionFilter(false);
               }

               AppUtils.showSnackbarMessage(context, fragment.listView.getRootView(), context.getString(R.string.group_creation_successful, sourceName, groupName, Integer.valueOf(songs.size())), 0);
            } else {
               AppUtils.showMessageDialog(context, context.getString(R.string.db_update_failed), null);
            }
         }

         // Runs after the insert whether it succeeded or not, but never in the duplicate-name
         // case.
         fragment.navigator.markPagesForReload();
      }

   }
}
