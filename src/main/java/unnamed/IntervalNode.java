package unnamed;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.quabevel.mobilesheetsfree.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Fields are shared between two uses: as a list node with start/end bounds, and as the state of a
 * name entry callback where they hold the source name, songs, activity, fragment, field and group
 * type.
 */
public final class IntervalNode implements NameEnteredListener {
   public Object next;
   public Object name;
   public Object items;
   public int cursor;
   public Object startBound;
   public Object endBound;

   // Cuts the range [rangeStart, rangeEnd) out of the node list, trimming or splitting nodes that overlap it.
   public static IntervalNode insertSegment(IntervalNode node, TimeBound rangeStart, TimeBound rangeEnd) {
      if(node == null) {
         return null;
      } else {
         // The rest of the list is cut first, so each node is relinked to its already trimmed
         // successor.
         IntervalNode rest = insertSegment((IntervalNode)node.next, rangeStart, rangeEnd);
         node.next = rest;
         int start = ((TimeBound)node.startBound).value;
         TimeBound oldEnd = (TimeBound)node.endBound;
         int end = oldEnd.value;
         int from = rangeStart.value;
         int to;
         if(rangeEnd == null) {
            // A null rangeEnd means the cut runs to the end, so any later part of a node is
            // removed.
            to = Integer.MAX_VALUE;
         } else {
            to = rangeEnd.value;
         }

         // Non-overlapping nodes are kept; a node fully covered is dropped by returning its
         // successor.
         if(from >= end || to <= start) {
            return node;
         } else if(from <= start) {
            if(to >= end) {
               return rest;
            }
            node.startBound = rangeEnd;
            return node;
         } else if(to >= end) {
            node.endBound = rangeStart;
            return node;
         } else {
            // A cut inside the node splits it: the node keeps [start, rangeStart) and a copy
            // covers [rangeEnd, oldEnd). Example: [0,10) cut by [3,5) leaves [0,3) and [5,10).
            IntervalNode tail = new IntervalNode();
            tail.startBound = rangeEnd;
            tail.endBound = oldEnd;
            tail.items = (TimeBound)node.items;
            tail.name = (String)node.name;
            tail.cursor = node.cursor;
            tail.next = rest;
            node.endBound = rangeStart;
            node.next = tail;
            return node;
         }
      }
   }

   // Same as insertSegment, for nodes bounded by UnitBound values.
   public static IntervalNode insertSegmentUnit(IntervalNode node, UnitBound rangeStart, UnitBound rangeEnd) {
      if(node == null) {
         return null;
      } else {
         IntervalNode rest = insertSegmentUnit((IntervalNode)node.next, rangeStart, rangeEnd);
         node.next = rest;
         int start = ((UnitBound)node.startBound).value;
         UnitBound oldEnd = (UnitBound)node.endBound;
         int end = oldEnd.value;
         int from = rangeStart.value;
         int to;
         if(rangeEnd == null) {
            to = Integer.MAX_VALUE;
         } else {
            to = rangeEnd.value;
         }

         if(from >= end || to <= start) {
            return node;
         } else if(from <= start) {
            if(to >= end) {
               return rest;
            }
            node.startBound = rangeEnd;
            return node;
         } else if(to >= end) {
            node.endBound = rangeStart;
            return node;
         } else {
            IntervalNode tail = new IntervalNode();
            tail.startBound = rangeEnd;
            tail.endBound = oldEnd;
            tail.items = (UnitBound)node.items;
            tail.name = (String)node.name;
            tail.cursor = node.cursor;
            tail.next = rest;
            node.endBound = rangeStart;
            node.next = tail;
            return node;
         }
      }
   }

   public boolean hasMore() {
      // next must be an ArrayList here, as in the name-entry use, not an IntervalNode.
      return this.cursor < ((List)this.items).size() || !((ArrayList)this.next).isEmpty();
   }

   @Override
   public void onNameEntered(String groupName) {
      String sourceName = (String)this.name;
      ArrayList songs = (ArrayList)this.items;
      Context context = (FragmentActivity)this.endBound;
      BaseSongListFragment fragment = (BaseSongListFragment)this.next;
      SongLibrary database = fragment.screenState.database;
      FieldAccessor field = (FieldAccessor)this.startBound;
      int groupType = this.cursor;
      // An existing group with that name reopens the dialog with this object as its listener, so
      // the user is asked again until a free name is entered.
      if(database.findGroup(field, groupName, groupType) != null) {
         String existingName = (String)this.name;
         NameInputDialog dialog = new NameInputDialog(context, groupName, existingName, false, false);
         dialog.listener = this;
         dialog.setMessage(context.getString(R.string.group_already_exists, existingName));
         dialog.show();
      } else {
         // Group type 0 builds a setlist; any other type builds a collection.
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
               // Duplicate songs are added only once, and each added song gets the collection
               // appended to its collections.
               if(!collection.songs.contains(song)) {
                  collection.songs.add(song);
                  song.collections = (CollectionItem[]) Song.appendToArray(CollectionItem.class, collection, song.collections);
               }
            }

            if(fragment.screenState.database.insertCollection(collection)) {
               FilterPanel adapter = fragment.screenState.loader;
               if(adapter != null) {
                  adapter.refreshCollectionFilter(false);
               }

               AppUtils.showSnackbarMessage(context, fragment.listView.getRootView(), context.getString(R.string.group_creation_successful, sourceName, groupName, Integer.valueOf(songs.size())), 0);
            } else {
               AppUtils.showMessageDialog(context, context.getString(R.string.db_update_failed), null);
            }
         }

         // The navigator is refreshed after either save attempt, successful or not.
         fragment.navigator.markPagesForReload();
      }

   }
}
