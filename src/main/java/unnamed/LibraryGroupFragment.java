/*
 * Shows a tab's song groups in one list and, once a group is opened, that group's songs in a
 * second list, with a ViewSwitcher sliding between the two. currentGroup is the switch. While it
 * is null, refreshSelection rebuilds the group list through populateList; while it is set,
 * refreshSelection rebuilds the song list through populateSongsList, populateGroupView and
 * populateSortedList, each choosing adapter, layout, date prefixes and order from a sort mode.
 * openGroup moves into a group, and onBackPressed or exitGroupView move back, each also flipping
 * the views and showing or hiding the group-song menu items. Row checks fill selectedGroups on the
 * group list and the items list inside a group, and the export, add, remove and create handlers
 * read those lists.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import com.quabevel.mobilesheetsfree.R;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Abstract: a subclass supplies the sort index, the group query, the three naming methods and the
 * two selection callbacks declared abstract here.
 */
public abstract class LibraryGroupFragment extends BaseSongListFragment implements SearchResultListener, AdapterView.OnItemClickListener, GroupSelectionListener, SongListCallbacks {
   /**
    * Null while the group list is shown; otherwise the group whose songs fill libraryList. It is
    * assigned in openGroup, onBackPressed, exitGroupView, onAttach and refreshSelection, and most
    * methods branch on it.
    */
   public SortableSongList currentGroup;
   /**
    * Taken from groupList after each group-list rebuild in refreshSelection, when the new adapter
    * is a BaseSongAdapter; onSelectionChanged and the '?' query read its rows.
    */
   public BaseSongAdapter groupAdapter;
   /**
    * Taken from libraryList in populateSongsList; removal, playback and getSongAt read its rows as
    * the open group's displayed order.
    */
   public BaseSongAdapter libraryAdapter;
   public ListView groupList;
   /**
    * Letter index beside the group list, visible only while the tab's sort mode is 0.
    */
   public AlphabetList groupAlphabet;
   public ListView libraryList;
   /**
    * Letter index beside the song list; updateSortAndShuffleItems shows it only when the open
    * group's sort mode is 1.
    */
   public AlphabetList libraryAlphabet;
   /**
    * Child 0 holds the group list: onAttach and exitGroupView return to it, openGroup calls
    * showNext to reach the songs, and onBackPressed calls showPrevious.
    */
   public ViewSwitcher flipper;
   /**
    * The group opened most recently; it is kept after leaving the group, so onSwipeForward can
    * reopen it.
    */
   public SortableSongList lastGroup;
   public ActionMenuItem addSongsToSetlistItem;
   public ActionMenuItem addSongsToCollectionItem;
   /**
    * These three are found in onPrepareMenu and stay null until then, which is why
    * updateActionItems checks them before use.
    */
   public ActionMenuItem reshuffleItem = null;
   public ActionMenuItem saveOrderItem = null;
   public ActionMenuItem sortItem = null;
   /**
    * Loaded in setupAdapter: in-from-right with out-to-left slides forward into a group, and
    * in-from-left with out-to-right slides back.
    */
   public Animation inFromLeftAnim;
   public Animation inFromRightAnim;
   public Animation outToLeftAnim;
   public Animation outToRightAnim;
   /**
    * First visible group-list row at the moment a group was opened, restored by onBackPressed; -1
    * means there is nothing to restore.
    */
   public int groupListPosition = -1;
   /**
    * Group count from the last group-list build. exitGroupView puts it back into shownCount,
    * because it does not rebuild the list.
    */
   public int savedGroupCount = 0;
   public ActionMenuItem removeSongsFromSetlistItem;
   public ActionMenuItem removeSongsFromCollectionItem;
   public ActionMenuItem createSetlistItem;
   public ActionMenuItem createCollectionItem;
   public GestureDetector gestureDetector2;
   /**
    * Groups checked on the group list. onSelectionChanged refills it and onItemChecked changes it
    * one group at a time; handleGroupAction and the export handler read it.
    */
   public final ArrayList selectedGroups = new ArrayList();
   /**
    * Pool for showRandomSelection. Each pick is removed, so later picks skip it until the pool is
    * empty or rebuilt.
    */
   public ArrayList randomList;
   /**
    * Row count the pool was built from; a different count on the next call forces a rebuild.
    */
   public int randomListSize = 0;

   /**
    * Leaves any open group first, so the switcher, currentGroup and the menu items are back in
    * group-list state before the base class detaches.
    */
   @Override
   public final void onDetach() {
      this.exitGroupView();
      super.onDetach();
   }

   /**
    * Hook run after currentGroup changes and after the sort item is relabelled; it is empty here
    * so subclasses can override it.
    */
   public void onGroupChanged() {
   }

   /**
    * Inflates the group-song menu into this tab's menu and binds the activity's menu while
    * quickImportItem is null. It then sets the sort label and shuffle items from the open group,
    * or from the tab when no group is open.
    */
   @Override
   public final boolean onPrepareMenu(ActionMenu menu) {
      menu.inflate(R.menu.ab_library_group_song_menu);
      if(this.activity != null && this.quickImportItem == null) {
         this.bindMenu(this.activity.actionMenu);
      }

      // The group-song items stand in this tab's own menu, which the activity menu takes in only
      // after this returns, so they are bound from it.
      this.addSongsToSetlistItem = menu.findItem(R.id.ab_add_songs_to_setlist);
      this.addSongsToCollectionItem = menu.findItem(R.id.ab_add_songs_to_collection);
      this.removeSongsFromSetlistItem = menu.findItem(R.id.ab_remove_songs_from_setlist);
      this.removeSongsFromCollectionItem = menu.findItem(R.id.ab_remove_songs_from_collection);
      this.createSetlistItem = menu.findItem(R.id.ab_create_setlist_from_songs);
      this.createCollectionItem = menu.findItem(R.id.ab_create_collection_from_songs);
      this.sortItem = menu.findItem(R.id.ab_sort);
      this.reshuffleItem = menu.findItem(R.id.ab_reshuffle);
      this.saveOrderItem = menu.findItem(R.id.ab_save_order);
      // Shuffle-only items start hidden; updateSortAndShuffleItems shows them again when the open
      // group is in mode 2.
      this.reshuffleItem.hide();
      this.saveOrderItem.hide();
      if(this.currentGroup != null) {
         this.updateSortAndShuffleItems(this.currentGroup);
      } else {
         this.updateSortButton();
      }

      return true;
   }

   /**
    * Binds the six group-song items from the given menu before the base binding; onPrepareMenu
    * rebinds them from the tab's own menu afterwards.
    */
   @Override
   public final void bindMenu(ActionMenu menu) {
      this.addSongsToSetlistItem = menu.findItem(R.id.ab_add_songs_to_setlist);
      this.addSongsToCollectionItem = menu.findItem(R.id.ab_add_songs_to_collection);
      this.removeSongsFromSetlistItem = menu.findItem(R.id.ab_remove_songs_from_setlist);
      this.removeSongsFromCollectionItem = menu.findItem(R.id.ab_remove_songs_from_collection);
      this.createSetlistItem = menu.findItem(R.id.ab_create_setlist_from_songs);
      this.createCollectionItem = menu.findItem(R.id.ab_create_collection_from_songs);
      super.bindMenu(menu);
   }

   @Override
   public final int getLayoutId() {
      return R.layout.library_group_layout;
   }

   /**
    * Filtering only changes the title text here; neither list is rebuilt.
    */
   @Override
   public final void applyFilter() {
      this.updateTabTitles();
   }

   /**
    * Returns the menu to group-list state: shuffle items hidden, the sort label taken from the
    * tab's mode, and the six group-song items hidden. One null check covers each set, because
    * onPrepareMenu and bindMenu assign the members of a set together.
    */
   public final void updateActionItems() {
      if(this.reshuffleItem != null) {
         this.reshuffleItem.hide();
         this.saveOrderItem.hide();
      }

      if(this.sortItem != null) {
         this.updateSortButton();
      }

      if(this.addSongsToSetlistItem != null) {
         this.addSongsToSetlistItem.hide();
         this.addSongsToCollectionItem.hide();
         this.removeSongsFromSetlistItem.hide();
         this.removeSongsFromCollectionItem.hide();
         this.createSetlistItem.hide();
         this.createCollectionItem.hide();
      }

      if(this.activity != null) {
         ActionBarController ab = this.activity.actionBarController;
         if(ab != null) {
            ab.refreshMenu();
         }
      }

      // Out of the group, the bottom row's previous button has nothing to go back to.
      if(this.navigator != null) {
         this.navigator.updateTabTitles();
      }
   }

   /**
    * Labels the sort item from the group's own mode: 0 manual, 1 A-Z, 2 shuffle, 3 date created, 4
    * date modified, 5 numeric; any other code keeps the old label. These codes differ from the
    * tab's codes, which updateSortButton maps. activity, libraryAlphabet and the shuffle items are
    * used without checks, so setupAdapter and onPrepareMenu must have run first.
    */
   public final void updateSortAndShuffleItems(SortableSongList group) {
      if(this.sortItem != null && group != null) {
         Resources rs = this.activity.getResources();
         switch(group.sortMode) {
         case 0:
            this.sortItem.setTitle(rs.getString(R.string.sort_manual));
            this.sortItem.setIcon(rs.getDrawable(R.drawable.sort_manual));
            break;
         case 1:
            this.sortItem.setTitle(rs.getString(R.string.sort_az));
            this.sortItem.setIcon(null);
            break;
         case 2:
            this.sortItem.setTitle(rs.getString(R.string.sort_shuffle));
            this.sortItem.setIcon(rs.getDrawable(R.drawable.sort_shuffle));
            break;
         case 3:
            this.sortItem.setTitle(rs.getString(R.string.sort_date_created));
            this.sortItem.setIcon(null);
            break;
         case 4:
            this.sortItem.setTitle(rs.getString(R.string.sort_date_modified));
            this.sortItem.setIcon(null);
            break;
         case 5:
            this.sortItem.setTitle(rs.getString(R.string.sort_numerically));
            this.sortItem.setIcon(null);
         }

         this.onGroupChanged();
         this.libraryAlphabet.view.setVisibility(group.sortMode == 1?View.VISIBLE:View.GONE);
         // Reshuffle and save order apply only to a shuffled order.
         if(group.sortMode == 2) {
            this.reshuffleItem.show();
            this.saveOrderItem.show();
         } else {
            this.reshuffleItem.hide();
            this.saveOrderItem.hide();
         }
      }

   }

   /**
    * Export handler. The first branch exports the checked songs of the open group, and the other
    * branches prefer checked groups and fall back to checked songs. With exactly one song checked,
    * that song is read from the first selected row of libraryList's adapter instead of from items.
    */
   @Override
   public void onItemSelected(ActionHost mi, int selectedIndex, ExportTarget externalTarget) {
      int itemId = mi.id;
      ArrayList selectedSongs = this.items;
      if(itemId == R.id.ab_export_msf_menu) {
         if(selectedSongs.size() > 0) {
            if(this.selectedIndex == 1) {
               Song song = (Song)((BaseSongAdapter)this.libraryList.getAdapter()).selectedItems.get(0).data;
               SortableSongList group = this.currentGroup;
               ArrayList songList = new ArrayList();
               songList.add(song);
               this.exportSongs(group, songList, true, externalTarget);
            } else {
               this.exportSongs(this.currentGroup, new ArrayList(selectedSongs), true, externalTarget);
            }
         }
      } else {
         // From here on, checked groups take precedence over checked songs.
         ArrayList groups = this.selectedGroups;
         if(itemId == R.id.ab_export_files_menu) {
            if(groups.size() > 0) {
               ArrayList songs = new ArrayList();
               int count = groups.size();

               // Songs of all checked groups are joined in selection order, so a song in two
               // groups appears twice. The group itself is passed only when exactly one is
               // checked, and null otherwise.
               for(int i = 0; i < count; ++i) {
                  songs.addAll(((SortableSongList)groups.get(i)).songs);
               }

               this.exportSongs(groups.size() == 1?(SortableSongList)groups.get(0):null, songs, false, externalTarget);
            } else if(this.selectedIndex == 1) {
               Song song = (Song)((BaseSongAdapter)this.libraryList.getAdapter()).selectedItems.get(0).data;
               SortableSongList group = this.currentGroup;
               ArrayList songList = new ArrayList();
               songList.add(song);
               this.exportSongs(group, songList, false, externalTarget);
            } else {
               this.exportSongs(this.currentGroup, new ArrayList(selectedSongs), false, externalTarget);
            }
         } else if(itemId == R.id.ab_generate_song_list_file_menu) {
            // A song list file for checked groups goes through exportSongList, as text here and as
            // PDF in the next branch. With no group checked, exportSongTitles gets a copy of the
            // checked songs instead.
            if(groups.size() > 0) {
               exportSongList(this.activity, this.navigator, this.screenState.database, new ArrayList(groups), false, externalTarget);
            } else {
               this.exportSongTitles(new ArrayList(selectedSongs), false, externalTarget);
            }
         } else if(itemId == R.id.ab_generate_song_list_file_menu_pdf) {
            if(groups.size() > 0) {
               exportSongList(this.activity, this.navigator, this.screenState.database, new ArrayList(groups), true, externalTarget);
            } else {
               this.exportSongTitles(new ArrayList(selectedSongs), true, externalTarget);
            }
         }
      }

      // After any export request the action bar goes back to its default menu.
      if(this.actionMenu != null) {
         this.activity.actionBarController.resetToDefaultMenu();
      }

   }

   /**
    * Overridable. By default it enables edit, copy and rename only when exactly one group is
    * checked, using selectedIndex as the checked count.
    */
   public void applyMenuVisibility(ActionMenu menu) {
      setGroupActionVisibility(menu, this.selectedIndex);
   }

   @Override
   public final int getListViewId() {
      return R.id.groupListView;
   }

   public int getMenuResId() {
      return R.menu.ab_library_group_menu;
   }

   /**
    * Index of this tab in AppFlags.sortingMethods and AppFlags.groupAscending; it is also passed
    * to SongDateComparator, SortSelectionListener and the group editor.
    */
   public abstract int getSortIndex();

   /**
    * Sort opens a dialog for the open group's own mode and direction, or, on the group list, for
    * the tab's mode and direction under getSortIndex. Reshuffle builds a new order for the open
    * group and then rebuilds the list, even when no group is open. Save order asks for
    * confirmation and leaves the work to SaveOrderListener.
    */
   @Override
   public final boolean onMenuItemClick(ActionMenuItem item) {
      int id = item.id;
      if(id == R.id.ab_sort) {
         SortableSongList group = this.currentGroup;
         HostActivity2 host = this.activity;
         if(group != null) {
            new SortDialog(host, group.sortMode, group.ascending, new GroupSortListener(this, group), 0).show();
            return true;
         }

         int index = this.getSortIndex();
         new SortDialog(host, AppFlags.sortingMethods[index], AppFlags.groupAscending[index], new SortSelectionListener(index, 3, this), 1).show();
         return true;
      } else if(id == R.id.ab_reshuffle) {
         SortableSongList group = this.currentGroup;
         if(group != null) {
            group.shuffleList();
            if(group instanceof Setlist) {
               Setlist setlist = (Setlist)this.currentGroup;
               ReaderController sheetView = this.screenState.sheetView;
               // If the reader shows this same setlist object, its order has just changed under
               // it, so the reader is reset and its forward button shown disabled.
               if(((Setlist)sheetView.viewState.setlist) == setlist) {
                  sheetView.resetAll();
                  this.navigator.forwardButton.setIconState(R.drawable.forward_small_disabled, false);
               }
            }
         }

         // populateGroupView reads the new shuffledCache, so the rebuild shows the new order.
         this.refreshSelection(false);
         return true;
      } else if(id == R.id.ab_save_order) {
         Context context = this.activity;
         AppUtils.showConfirmDialog(context, context.getString(R.string.group_confirm_order_save), new SaveOrderListener(this), null);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Adapter of the list currently in view, chosen by currentGroup.
    */
   @Override
   public final BaseSongAdapter getAdapter() {
      return this.currentGroup == null?this.groupAdapter:this.libraryAdapter;
   }

   /**
    * Songs of the open group in the order the list shows them after filtering and sorting,
    * skipping rows without data. Returns null when no group is open. openSong uses the result as
    * its playlist.
    */
   public final ArrayList getGroupSongs() {
      if(this.currentGroup == null) {
         return null;
      }

      ArrayList songs = new ArrayList();
      ArrayList listItems = ((BaseSongAdapter)this.libraryList.getAdapter()).items;
      int count = listItems.size();

      for(int i = 0; i < count; ++i) {
         LibraryListItem listItem = (LibraryListItem)listItems.get(i);
         if(listItem != null) {
            BaseItem data = listItem.data;
            if(data instanceof Song) {
               songs.add((Song)data);
            }
         }
      }

      return songs;
   }

   /**
    * Scrolls the list in view so the chosen row sits at the top. The row's index comes from the
    * adapter's items list, read through GroupAdapter or SongAdapter depending on the adapter's
    * class.
    */
   @Override
   public final void onResultSelected(LibraryListItem item) {
      ListView listView = this.currentGroup == null?this.groupList:this.libraryList;
      ListAdapter adapter = listView.getAdapter();
      listView.setSelectionFromTop(adapter instanceof GroupAdapter?((GroupAdapter)adapter).items.indexOf(item):((SongAdapter)adapter).items.indexOf(item), 0);
   }

   /**
    * While suppressUpdate is set, a change is skipped: becoming active clears the flag, and
    * becoming inactive keeps it. Otherwise, hiding the tab leaves any open group before the base
    * class handles the change.
    */
   @Override
   public final void onVisibilityChanged(boolean active) {
      if(this.suppressUpdate) {
         this.suppressUpdate = !active;
         return;
      }

      if(!active) {
         this.exitGroupView();
      }

      super.onVisibilityChanged(active);
   }

   /**
    * Builds the group list for the tab's sort mode and returns its row count. Modes 1 (date
    * created) and 2 (date modified) get timestamp-prefixed titles in a GroupAdapter. Mode 3 is
    * sorted by NaturalOrderComparator and then shown through a SongAdapter, like mode 0 and any
    * other code.
    */
   @Override
   public final int populateList(FilterPanel filter, ListView listView) {
      this.applyListBackground(listView);
      int index = this.getSortIndex();
      int sortMode = AppFlags.sortingMethods[index];
      // Without a screen state or filter no query runs, and a new TypedHolder(4) is used as the
      // result. Numeric mode asks the query for ascending order, because the comparator then
      // applies the tab's direction itself.
      TypedHolder result = this.screenState != null && filter != null?this.buildGroupQuery(filter, sortMode == 3 || AppFlags.groupAscending[index]):new TypedHolder(4);
      if(sortMode == 3) {
         ArrayList listItems = (ArrayList)result.value;
         int count = listItems.size();

         // Sort keys are refreshed on every row with data before the natural-order sort reads
         // them.
         for(int i = 0; i < count; ++i) {
            BaseItem data = ((LibraryListItem)listItems.get(i)).data;
            if(data != null) {
               data.updateSortKey();
            }
         }

         Collections.sort((ArrayList)result.value, new NaturalOrderComparator(0, true, AppFlags.groupAscending[index]));
      }

      if(sortMode == 1) {
         ArrayList listItems = (ArrayList)result.value;
         // The holder drops its reference; the list now belongs to the adapter built below.
         result.value = null;
         Date date = new Date();
         int sortIndex = this.getSortIndex();
         // Each dated row's title gets the bracketed timestamp and a dash in front. The rows are
         // then sorted by SongDateComparator, whose second argument is 1 here and 0 in the
         // date-modified branch.
         DateFormat format = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]  -  ", LocaleSettings.getLocale());
         int count = listItems.size();

         for(int i = 0; i < count; ++i) {
            LibraryListItem listItem = (LibraryListItem)listItems.get(i);
            BaseItem data = listItem.data;
            if(data == null) {
               continue;
            }

            // The row's data must be a SortableSongList, since dateCreated is read from that type.
            date.setTime(((SortableSongList)data).dateCreated);
            listItem.title = format.format(date).concat(listItem.title);
         }

         Collections.sort(listItems, new SongDateComparator(sortIndex, 1));
         listView.setAdapter(new GroupAdapter(this.activity, listItems, AppFlags.libraryTextSize));
         return listItems.size();
      } else if(sortMode == 2) {
         ArrayList listItems = (ArrayList)result.value;
         result.value = null;
         Date date = new Date();
         int sortIndex = this.getSortIndex();
         DateFormat format = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]  -  ", LocaleSettings.getLocale());
         int count = listItems.size();

         for(int i = 0; i < count; ++i) {
            LibraryListItem listItem = (LibraryListItem)listItems.get(i);
            BaseItem data = listItem.data;
            if(data == null) {
               continue;
            }

            date.setTime(((SortableSongList)data).lastModified);
            listItem.title = format.format(date).concat(listItem.title);
         }

         Collections.sort(listItems, new SongDateComparator(sortIndex, 0));
         listView.setAdapter(new GroupAdapter(this.activity, listItems, AppFlags.libraryTextSize));
         return listItems.size();
      } else {
         SongAdapter adapter = new SongAdapter(this.activity);
         boolean dark = AppSettings.useTwoPane || AppSettings.useGridLayout;
         int darkLayout = AppFlags.useCompactCountLayout?R.layout.list_complex_count_no_icon_dark:R.layout.list_complex_no_icon_dark;
         int lightLayout = AppFlags.useCompactCountLayout?R.layout.list_complex_count_no_icon:R.layout.list_complex_no_icon;
         result.buildAdapter(this.activity, adapter, dark?darkLayout:lightLayout, 0, 0, R.id.list_count_text, false, AppFlags.libraryTextSize, this.isLibrary(), false);
         listView.setAdapter(adapter);
         return ((ArrayList)result.value).size();
      }
   }

   /**
    * Fills listView with one group's songs according to the group's sort mode. Modes 3 and 4 go to
    * populateSortedList with creation or modification dates. Modes 1 and 5 build a SongAdapter in
    * letter or natural-number order. Mode 0, mode 2 and any other code keep the stored or shuffled
    * order in a GroupAdapter. Returns 0 when the group or filter is null.
    */
   public int populateGroupView(SortableSongList group, FilterPanel filter, ListView listView) {
      int size = 0;
      if(group == null || filter == null) {
         return size;
      }

      this.applyListBackground(listView);
      int sortMode = group.sortMode;
      if(sortMode == 3) {
         Comparator comp = new DateSortComparator(group, false);
         return this.populateSortedList(comp, group, true, filter, listView);
      } else if(sortMode == 4) {
         Comparator comp = new DateSortComparator(group, true);
         return this.populateSortedList(comp, group, false, filter, listView);
      } else if(sortMode != 5 && sortMode != 1) {
         ArrayList songs = group.songs;
         if(sortMode == 2) {
            // The shuffled order is built on first use and reused by later rebuilds, so it stays
            // the same until a reshuffle replaces shuffledCache.
            if(group.shuffledCache == null) {
               group.shuffleList();
            }

            songs = group.shuffledCache;
         }

         TypedHolder holder = filter.buildItems(songs, true, false, false, false);
         ArrayList listItems = (ArrayList)holder.value;
         holder.value = null;
         // For a descending order the rows are reversed, and the row that reversal carried to the
         // end is moved back to the front. For rows [F, a, b, c], reversal gives [c, b, a, F] and
         // the move gives [F, c, b, a].
         if(!group.ascending && listItems.size() > 1) {
            Collections.reverse(listItems);
            listItems.add(0, (LibraryListItem)listItems.remove(listItems.size() - 1));
         }

         // Without an activity no adapter can be built, so the list is left without one.
         if(this.activity != null) {
            listView.setAdapter(new GroupAdapter(this.activity, listItems, AppFlags.libraryTextSize));
         } else {
            listView.setAdapter(null);
         }

         // The count leaves out the first row, the one kept in front above.
         return listItems.size() - 1;
      } else {
         // Numeric order (mode 5) builds the rows ascending, refreshes their sort keys and lets
         // NaturalOrderComparator apply the group's direction. A-Z instead passes the group's
         // direction to buildItems.
         boolean alphabetical = sortMode == 1;
         TypedHolder holder = filter.buildItems(group.songs, alphabetical, true, !alphabetical || group.ascending, false);
         if(!alphabetical) {
            ArrayList listItems = (ArrayList)holder.value;
            int count = listItems.size();

            for(int i = 0; i < count; ++i) {
               BaseItem data = ((LibraryListItem)listItems.get(i)).data;
               if(data != null) {
                  data.updateSortKey();
               }
            }

            // After the sort, a row built from the filter's loadAllLabel is put at index 0; the
            // count returned below subtracts one.
            Collections.sort((ArrayList)holder.value, new NaturalOrderComparator(0, true, group.ascending));
            ((ArrayList)holder.value).add(0, new LibraryListItem(" " + filter.loadAllLabel, "", null, false, false));
         }

         // sortedCache is set from the rows in their final order.
         group.sortedCache = AppUtils.collectTypedItems((ArrayList)holder.value);
         SongAdapter adapter = new SongAdapter(this.activity);
         boolean dark = AppSettings.useTwoPane || AppSettings.useGridLayout;
         // Compact lists pick the small layouts, and the dark ones are used under two-pane or grid
         // layout, as in populateList.
         int darkLayout = AppFlags.compactLists?R.layout.list_complex_small_dark:R.layout.list_complex_dark;
         int lightLayout = AppFlags.compactLists?R.layout.list_complex_small:R.layout.list_complex;
         holder.buildAdapter(this.activity, adapter, dark?darkLayout:lightLayout, R.id.list_complex_caption, R.id.list_complex_icon, 0, true, AppFlags.libraryTextSize, true, true);
         listView.setAdapter(adapter);
         return ((ArrayList)holder.value).size() - 1;
      }
   }

   /**
    * Rebuilds libraryList for the open group and records the new adapter. A GroupAdapter gets this
    * fragment as its listener and returns at once. A SongAdapter also feeds the letter index with
    * its rows and the group's direction. Returns 0 when there is no group or no loader.
    */
   public int populateSongsList() {
      SortableSongList group = this.currentGroup;
      if(group != null) {
         FilterPanel filter = this.screenState.loader;
         if(filter != null) {
            int size = this.populateGroupView(group, filter, this.libraryList);
            ListAdapter adapter = this.libraryList.getAdapter();
            if(adapter instanceof BaseSongAdapter) {
               this.libraryAdapter = (BaseSongAdapter)adapter;
            }

            if(adapter instanceof GroupAdapter) {
               ((GroupAdapter)adapter).listener = this;
               return size;
            }

            if(adapter instanceof SongAdapter) {
               ((SongAdapter)adapter).listener = this;
               this.libraryAlphabet.setItems(this.libraryAdapter.items, true, this.currentGroup.ascending);
            }

            return size;
         }
      }

      return 0;
   }

   /**
    * Wires the two lists. groupList is the base class's listView, libraryList gets its own click,
    * long-click and touch listeners, and each list gets a letter index.
    */
   @Override
   public void setupAdapter() {
      this.groupList = this.listView;
      this.groupAlphabet = new AlphabetList((ListView)this.rootView.findViewById(R.id.groupAlphabetView), null, this, true);
      this.libraryList = (ListView)this.rootView.findViewById(R.id.libraryListView);
      this.libraryAlphabet = new AlphabetList((ListView)this.rootView.findViewById(R.id.libraryAlphabetView), null, this, true);
      this.gestureDetector2 = new GestureDetector(this.activity, new GestureListener(this, 3));
      this.libraryList.setOnItemClickListener(new ItemClickListener(this, 14));
      this.libraryList.setOnItemLongClickListener(new ItemLongClickListener(this, 4));
      this.libraryList.setOnTouchListener(new TouchDispatcher(this, 12));
      // Left-handed index: the group index becomes the first child of its row. In the relative
      // layout the song index moves from ALIGN_PARENT_RIGHT (11) to ALIGN_PARENT_LEFT (9), and the
      // song list drops LEFT_OF (0) and is placed RIGHT_OF (1) the index.
      if(AppFlags.leftHandAlphabetList) {
         ViewGroup layout = (LinearLayout)this.rootView.findViewById(R.id.groupListLayout);
         layout.removeView(this.groupAlphabet.view);
         layout.addView(this.groupAlphabet.view, 0);
         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.libraryAlphabet.view.getLayoutParams();
         params.addRule(11, 0);
         params.addRule(9);
         params = (RelativeLayout.LayoutParams)this.libraryList.getLayoutParams();
         params.addRule(0, 0);
         params.addRule(1, R.id.libraryAlphabetView);
      }

      this.flipper = (ViewSwitcher)this.rootView.findViewById(R.id.flipper);
      this.inFromLeftAnim = AnimationUtils.loadAnimation(this.activity, R.anim.in_from_left);
      this.inFromRightAnim = AnimationUtils.loadAnimation(this.activity, R.anim.in_from_right);
      this.outToLeftAnim = AnimationUtils.loadAnimation(this.activity, R.anim.out_to_left);
      this.outToRightAnim = AnimationUtils.loadAnimation(this.activity, R.anim.out_to_right);
      // The switcher starts with the forward pair, the one used when opening a group.
      this.flipper.setInAnimation(this.inFromRightAnim);
      this.flipper.setOutAnimation(this.outToLeftAnim);
      int index = this.getSortIndex();
      int sortMode = AppFlags.sortingMethods[index];
      this.groupAlphabet.view.setVisibility(sortMode == 0?View.VISIBLE:View.GONE);
   }

   /**
    * count is the number of checked groups; the three single-group actions need exactly one.
    */
   public static void setGroupActionVisibility(ActionMenu menu, int count) {
      menu.findItem(R.id.ab_edit_group).enabled = count == 1;
      menu.findItem(R.id.ab_copy_group).enabled = count == 1;
      menu.findItem(R.id.ab_rename_group).enabled = count == 1;
      menu.controller.refreshMenu();
   }

   /**
    * Sets the checked count to shownCount and rebuilds the selection from every row with data:
    * songs go into items while a group is open, groups into selectedGroups otherwise. The song
    * branch refreshes the menu through updateMenu, the group branch through applyMenuVisibility.
    */
   @Override
   public final void onSelectionChanged() {
      int count = this.selectedIndex = this.shownCount;
      this.activity.actionBarController.setTitle(String.valueOf(count));
      if(this.currentGroup != null) {
         ArrayList allItems = this.libraryAdapter.items;
         ArrayList selected = this.items;
         selected.clear();
         int size = allItems.size();

         for(int i = 0; i < size; ++i) {
            BaseItem data = ((LibraryListItem)allItems.get(i)).data;
            if(data != null) {
               selected.add((Song)data);
            }
         }

         ActionMenu menu = this.actionMenu;
         if(this.selectedIndex <= 1) {
            Song song = (Song)selected.get(0);
         }

         updateMenu(menu, this.selectedIndex);
         return;
      }

      ArrayList allItems = this.groupAdapter.items;
      ArrayList groups = this.selectedGroups;
      groups.clear();
      int size = allItems.size();

      for(int i = 0; i < size; ++i) {
         BaseItem data = ((LibraryListItem)allItems.get(i)).data;
         if(data != null) {
            groups.add((SortableSongList)data);
         }
      }

      this.applyMenuVisibility(this.actionMenu);
   }

   /**
    * Sets the action-bar title while the tab is shown. In a group it reads "name (shown)", or
    * "name (shown/total)" when shownCount differs from getItemCount: a group named Jazz with 5 of
    * 12 songs shown gives "Jazz (5/12)". On the group list the title is empty.
    */
   public final void updateTabTitles() {
      ActionBarController ab = null;
      if(this.activity != null) {
         ab = this.activity.actionBarController;
      }

      if(this.isShown && ab != null) {
         String title;
         if(this.currentGroup != null) {
            int count = this.getItemCount();
            SortableSongList group = this.currentGroup;
            if(count == this.shownCount) {
               title = group.toString() + " (" + this.shownCount + ")";
            } else {
               title = group.toString() + " (" + this.shownCount + "/" + count + ")";
            }
         } else {
            title = "";
         }

         // With an export path set and a database name other than the one compared here, the path
         // is put in front of the title, or used alone when the title is empty.
         if(LocaleSettings.exportPath.length() > 0 && !LocaleSettings.databaseName.equals("mobilesheets.db")) {
            if(title.length() > 0) {
               ab.setTitle(LocaleSettings.exportPath + " - " + title);
            } else {
               ab.setTitle(LocaleSettings.exportPath);
            }

            if(!ab.isTitleVisible()) {
               ab.setTitleVisible(true);
            }
         } else if(title.length() > 0) {
            ab.setTitle(title);
            if(!ab.isTitleVisible()) {
               ab.setTitleVisible(true);
            }
         } else {
            // An empty title hides the bar's title unless both pendingRefresh and allowRestore are
            // set.
            ab.setTitle("");
            if(ab.isTitleVisible()) {
               ab.setTitleVisible(!this.pendingRefresh || !this.allowRestore?false:true);
            }
         }
      }

   }

   /**
    * Builds rows with all four flags false and prefixes each row with data with the song's
    * creation or modification time, as useCreated says; the comparator then orders them. Unlike
    * the other paths of populateGroupView, it returns the whole row count.
    */
   public int populateSortedList(Comparator comparator, SortableSongList group, boolean useCreated, FilterPanel filter, ListView listView) {
      TypedHolder result = filter.buildItems(group.songs, false, false, false, false);
      ArrayList listItems = (ArrayList)result.value;
      result.value = null;
      Date date = new Date();
      DateFormat format = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]  -  ", LocaleSettings.getLocale());
      int count = listItems.size();

      for(int i = 0; i < count; ++i) {
         LibraryListItem listItem = (LibraryListItem)listItems.get(i);
         BaseItem data = listItem.data;
         if(data == null) {
            continue;
         }

         Song song = (Song)data;
         if(useCreated) {
            date.setTime(song.dateCreated);
         } else {
            date.setTime(song.lastModified);
         }

         listItem.title = format.format(date).concat(listItem.title);
      }

      Collections.sort(listItems, comparator);
      // sortedCache follows the sorted order, so it is set after the sort.
      group.sortedCache = AppUtils.collectTypedItems(listItems);
      listView.setAdapter(new GroupAdapter(this.activity, listItems, AppFlags.libraryTextSize));
      return listItems.size();
   }

   /**
    * Labels the sort item from the tab's mode: 0 A-Z, 1 date created, 2 date modified, 3 numeric;
    * other codes keep the label. sortItem is used without a check, so onPrepareMenu must have set
    * it first.
    */
   public final void updateSortButton() {
      if(this.activity != null) {
         Resources rs = this.activity.getResources();
         int index = this.getSortIndex();
         int sortMode = AppFlags.sortingMethods[index];
         switch(sortMode) {
         case 0:
            this.sortItem.setTitle(rs.getString(R.string.sort_az));
            this.sortItem.setIcon(null);
            break;
         case 1:
            this.sortItem.setTitle(rs.getString(R.string.sort_date_created));
            this.sortItem.setIcon(null);
            break;
         case 2:
            this.sortItem.setTitle(rs.getString(R.string.sort_date_modified));
            this.sortItem.setIcon(null);
            break;
         case 3:
            this.sortItem.setTitle(rs.getString(R.string.sort_numerically));
            this.sortItem.setIcon(null);
         }

         if(this.groupAlphabet != null && this.groupAlphabet.view != null) {
            this.groupAlphabet.view.setVisibility(sortMode == 0?View.VISIBLE:View.GONE);
         }
      }

   }

   /**
    * Rebuilds whichever list is in view and returns its count. First it returns the bar to its
    * default menu and drops the random pools. When the open group is marked changed, it swaps in
    * the database's current object for that group, or leaves the group if none is found.
    */
   @Override
   public final int refreshSelection(boolean keepPosition) {
      if(this.actionMenu != null) {
         this.activity.actionBarController.resetToDefaultMenu();
      }

      SortableSongList cachedGroup = null;
      this.randomSongs = null;
      this.randomList = null;
      this.pendingRefresh = false;
      SortableSongList oldGroup = this.currentGroup;
      if(oldGroup != null && oldGroup.changed) {
         SongLibrary database = this.screenState.database;
         int type = oldGroup.getTypeCode();
         // The group's id is the key into these maps, as in SongLibrary.findGroup.
         int id = this.currentGroup.id;

         try {
            // The type code picks the map: 0 setlists, 1 collections, 2 artists, 3 books, 4
            // audioFileCache, 5 keys, 6 source types, 7 custom groups, 8 composers, 9
            // audioFilesById, 10 diagramTextsById. Any other code leaves cachedGroup null.
            if(type == 3) {
               cachedGroup = (SortableSongList)database.booksById.get(id);
            } else if(type == 2) {
               cachedGroup = (SortableSongList)database.artistsById.get(id);
            } else if(type == 8) {
               cachedGroup = (SortableSongList)database.composersById.get(id);
            } else if(type == 7) {
               cachedGroup = (SortableSongList)database.customGroupsById.get(id);
            } else if(type == 4) {
               cachedGroup = (SortableSongList)database.audioFileCache.get(id);
            } else if(type == 5) {
               cachedGroup = (SortableSongList)database.keysById.get(id);
            } else if(type == 9) {
               cachedGroup = (SortableSongList)database.audioFilesById.get(id);
            } else if(type == 6) {
               cachedGroup = (SortableSongList)database.sourceTypesById.get(id);
            } else if(type == 0) {
               cachedGroup = (SortableSongList)database.setlistsById.get(id);
            } else if(type == 1) {
               cachedGroup = (SortableSongList)database.collectionsById.get(id);
            } else if(type == 10) {
               cachedGroup = (SortableSongList)database.diagramTextsById.get(id);
            }
         } catch (Exception e) {
            // a failed lookup leaves the group unresolved
         }

         this.currentGroup = cachedGroup;
         // A group with no current object is closed, and the group list is rebuilt below in its
         // place.
         if(cachedGroup == null) {
            this.exitGroupView();
         }
      }

      // Read again after the lookup, since it may now be null.
      SortableSongList group = this.currentGroup;
      int firstVisible = -1;
      if(group == null) {
         this.groupListPosition = -1;
      }

      ListView listView = group == null?this.groupList:this.libraryList;
      // The first visible row is read from the list chosen before the rebuild and restored by
      // index afterwards.
      if(keepPosition && listView != null) {
         firstVisible = listView.getFirstVisiblePosition();
      }

      int oldCount = this.shownCount;
      this.shownCount = 0;
      if(this.currentGroup == null) {
         int count;
         if(this.groupList == null) {
            count = 0;
         } else {
            count = this.populateList(this.screenState.loader, this.groupList);
            ListAdapter adapter = this.groupList.getAdapter();
            if(adapter instanceof BaseSongAdapter) {
               this.groupAdapter = (BaseSongAdapter)adapter;
            }

            if(adapter instanceof SongAdapter) {
               int index = this.getSortIndex();
               this.groupAlphabet.setItems(this.groupAdapter.items, true, AppFlags.groupAscending[index]);
            }
         }

         // savedGroupCount keeps the group count for exitGroupView. The pager's tab label is
         // updated only when the count changed.
         this.shownCount = count;
         this.savedGroupCount = count;
         this.updateTabTitles();
         if(oldCount != this.shownCount) {
            this.navigator.pagerAdapter.updateTabTitle(this, this.shownCount, this.getItemCount());
         }
      } else {
         this.shownCount = this.populateSongsList();
         this.updateTabTitles();
      }

      if(keepPosition && firstVisible >= 0) {
         listView.setSelectionFromTop(firstVisible, 0);
      }

      return this.shownCount;
   }

   /**
    * Applies a group-list action to selectedGroups. Edit, copy and rename use the first checked
    * group, and delete confirms either one group or a copied list of several. The other actions
    * work on the songs of all checked groups joined together, where a song in two groups appears
    * twice.
    */
   public void handleGroupAction(int mid) {
      ArrayList groups = this.selectedGroups;
      if(mid == R.id.ab_edit_group) {
         SortableSongList group = (SortableSongList)groups.get(0);
         if(group != null) {
            int sortIndex = this.getSortIndex();
            GroupDialogs.openGroupEditor(this.activity, sortIndex, group.id);
            return;
         }
      } else if(mid == R.id.ab_copy_group) {
         SortableSongList group = (SortableSongList)groups.get(0);
         String newName = this.getDefaultGroupName();
         NameInputDialog nameDialog = new NameInputDialog(this.activity, group.toString(), newName, false, true);
         nameDialog.listener = new CopyGroupListener(2, this, group, newName, false);
         nameDialog.show();
         return;
      } else if(mid == R.id.ab_rename_group) {
         // Rename goes through GroupDialogs.confirmDeleteGroup with 0 as RenameListener's second
         // argument; renameCurrentGroup passes 1.
         SortableSongList group = (SortableSongList)groups.get(0);
         GroupDialogs.confirmDeleteGroup(this.activity, this.screenState.database, group, this.getDefaultGroupName(), new RenameListener(this, 0));
         return;
      } else if(mid == R.id.ab_delete_group) {
         SortableSongList group = (SortableSongList)groups.get(0);
         int count = this.selectedIndex;
         if(count == 1) {
            HostActivity2 host = this.activity;
            String newName = this.getDefaultGroupName();
            DeferredAction action = new DeferredAction(this, group, 0);
            SongLibrary database = this.screenState.database;
            GroupDialogs.showDeleteGroupConfirm(host, group, newName, action);
            return;
         }

         // Several groups are copied into a new list, so later checks do not change the list the
         // dialog holds.
         if(count > 1) {
            ArrayList groupsToDelete = new ArrayList(groups);
            HostActivity2 host = this.activity;
            DeleteSongsListener listener = new DeleteSongsListener(27, this, groupsToDelete);
            SongLibrary database = this.screenState.database;
            GroupDialogs.confirmDeleteGroups(host, groupsToDelete, listener);
            return;
         }
      } else {
         ArrayList songs = new ArrayList();
         int size = groups.size();

         for(int i = 0; i < size; ++i) {
            songs.addAll(((SortableSongList)groups.get(i)).songs);
         }

         if(mid == R.id.ab_add_songs_to_setlist) {
            SongLibrary database = this.screenState.database;
            BaseSongListFragment.showSongSelectionDialog(this.activity, songs, database, R.string.select_setlist_title, database.setlists);
            return;
         }

         if(mid == R.id.ab_add_songs_to_collection) {
            SongLibrary database = this.screenState.database;
            BaseSongListFragment.showSongSelectionDialog(this.activity, songs, database, R.string.select_collection_title, database.collections);
            return;
         }

         if(mid == R.id.ab_remove_songs_from_setlist) {
            this.removeSongsFromGroup(songs, this.screenState.database.setlists, 0);
            return;
         }

         if(mid == R.id.ab_remove_songs_from_collection) {
            this.removeSongsFromGroup(songs, this.screenState.database.collections, 1);
            return;
         }

         // A new setlist or collection starts with the checked group's name when exactly one group
         // is checked, and with an empty name otherwise.
         String emptyName = "";
         if(mid == R.id.ab_create_setlist_from_songs) {
            String type = this.activity.getString(R.string.setlist);
            String startName = groups.size() == 1?((SortableSongList)groups.get(0)).toString():emptyName;
            this.createFromSongs(type, Setlist.COLUMNS, 0, songs, startName);
            return;
         }

         if(mid == R.id.ab_create_collection_from_songs) {
            String type = this.activity.getString(R.string.collection);
            String startName = groups.size() == 1?((SortableSongList)groups.get(0)).toString():emptyName;
            this.createFromSongs(type, CollectionItem.COLUMNS, 1, songs, startName);
         }
      }

   }

   /**
    * Runs the same song actions as handleGroupAction, but on a copy of every song in the open
    * group, checked or not, with the group's name as the starting name. It does nothing without an
    * open group, screen state and database.
    */
   public final void handleGroupSongsAction(int id) {
      if(this.currentGroup != null && this.screenState != null && this.screenState.database != null) {
         if(id == R.id.ab_add_songs_to_setlist) {
            SongLibrary database = this.screenState.database;
            BaseSongListFragment.showSongSelectionDialog(this.activity, new ArrayList(this.currentGroup.songs), database, R.string.select_setlist_title, database.setlists);
            return;
         }

         if(id == R.id.ab_add_songs_to_collection) {
            SongLibrary database = this.screenState.database;
            BaseSongListFragment.showSongSelectionDialog(this.activity, new ArrayList(this.currentGroup.songs), database, R.string.select_collection_title, database.collections);
            return;
         }

         if(id == R.id.ab_remove_songs_from_setlist) {
            this.removeSongsFromGroup(new ArrayList(this.currentGroup.songs), this.screenState.database.setlists, 0);
            return;
         }

         if(id == R.id.ab_remove_songs_from_collection) {
            this.removeSongsFromGroup(new ArrayList(this.currentGroup.songs), this.screenState.database.collections, 1);
            return;
         }

         if(id == R.id.ab_create_setlist_from_songs) {
            String type = this.activity.getString(R.string.setlist);
            ArrayList songs = new ArrayList(this.currentGroup.songs);
            this.createFromSongs(type, Setlist.COLUMNS, 0, songs, this.currentGroup.toString());
            return;
         }

         if(id == R.id.ab_create_collection_from_songs) {
            String type = this.activity.getString(R.string.collection);
            ArrayList songs = new ArrayList(this.currentGroup.songs);
            this.createFromSongs(type, CollectionItem.COLUMNS, 1, songs, this.currentGroup.toString());
         }
      }

   }

   /**
    * On the group list, a row opens its group, or opens its only song directly when
    * openSingleSongGroups is on and the group holds one song. Inside a group, a row plays its
    * song, and a row without data reaches openSong as null.
    */
   @Override
   public void selectPosition(int position) {
      BaseItem item = this.getItemAt(position);
      // A group-list row without data does nothing.
      if(item == null && this.currentGroup == null) {
         return;
      }

      if(this.currentGroup == null) {
         SortableSongList group = (SortableSongList)item;
         if(AppFlags.openSingleSongGroups && group.songs.size() == 1) {
            this.openSong(group.songs.get(0));
            return;
         }

         this.openGroup(group);
         return;
      }

      this.openSong(item);
   }

   /**
    * With null, plays every shown song of the group as a temporary setlist named after the group,
    * or reports an empty group. With a song, the shown songs become the playlist and the position
    * is the song's first index in it. Playback starts at the song's last page when
    * autoReloadLastPage is on, and at page 0 otherwise.
    */
   @Override
   public final void openSong(Object item) {
      if(item == null) {
         Setlist setlist = new Setlist(this.currentGroup.toString());
         ArrayList listItems = this.libraryAdapter.items;
         int size = listItems.size();

         for(int i = 0; i < size; ++i) {
            BaseItem data = ((LibraryListItem)listItems.get(i)).data;
            if(data != null) {
               setlist.addSong((Song)data);
            }
         }

         if(setlist.songs.size() > 0) {
            this.navigator.playItem(setlist, 0, 0);
            return;
         }

         AppUtils.showSnackbarMessage(this.activity, this.flipper.getRootView(), this.activity.getString(R.string.group_empty), 1);
         return;
      }

      Song song = (Song)item;
      this.navigator.playlistSongs = this.getGroupSongs();
      SongActivityController navigator = this.navigator;
      ArrayList songList = navigator.playlistSongs;
      navigator.playlistPosition = songList == null?-1:songList.indexOf(song);
      SongActivityController controller = this.navigator;
      controller.currentSearchGroup = this.currentGroup;
      if(AppFlags.autoReloadLastPage) {
         controller.playSong(song.lastPage, song);
         return;
      }

      controller.playSong(0, song);
   }

   /**
    * Maps a row position of the list in view to its item's data, using getListItem for a
    * SongAdapter and getItem for other adapters. Returns null when the row has no item or no data.
    */
   public final BaseItem getItemAt(int position) {
      LibraryListItem item;
      if(this.currentGroup != null) {
         Adapter adapter = this.libraryList.getAdapter();
         if(adapter instanceof SongAdapter) {
            item = ((SongAdapter)adapter).getListItem(position);
         } else {
            item = (LibraryListItem)adapter.getItem(position);
         }
      } else {
         Adapter adapter = this.groupList.getAdapter();
         if(adapter instanceof SongAdapter) {
            item = ((SongAdapter)adapter).getListItem(position);
         } else {
            item = (LibraryListItem)adapter.getItem(position);
         }
      }

      return item != null?item.data:null;
   }

   /**
    * Finds the next row after position that holds a different song object, wrapping to the start.
    * With rows [none, A, B, A] and position 3, the forward scan finds nothing, the wrap skips the
    * empty row and A, and B is returned. Returns null with no group open, no data at position, or
    * no other song.
    */
   @Override
   public final Song getSongAt(int position) {
      if(this.currentGroup != null && this.libraryAdapter != null) {
         LibraryListItem listItem = this.libraryAdapter.items.get(position);
         if(listItem != null) {
            BaseItem data = listItem.data;
            if(data != null) {
               Song song = (Song)data;
               int count = this.libraryAdapter.items.size();

               for(int i = position + 1; i < count; ++i) {
                  BaseItem other = this.libraryAdapter.items.get(i).data;
                  if(other != null && other != song) {
                     return (Song)other;
                  }
               }

               for(int i = 0; i < position; ++i) {
                  BaseItem other = this.libraryAdapter.items.get(i).data;
                  if(other != null && other != song) {
                     return (Song)other;
                  }
               }
            }
         }
      }

      return null;
   }

   /**
    * Returns the first row whose data is this same song object, or -1; a song shown twice gives
    * its first row.
    */
   @Override
   public final int getPositionOf(Song song) {
      if(this.currentGroup != null && this.libraryAdapter != null) {
         int count = this.libraryAdapter.items.size();

         for(int i = 0; i < count; ++i) {
            if(this.libraryAdapter.items.get(i).data == song) {
               return i;
            }
         }
      }

      return -1;
   }

   public abstract String getDefaultGroupName();

   public abstract boolean isGroupNameTaken(String name);

   public abstract SortableSongList getGroupByName(String name);

   @Override
   public final ListView getListView() {
      return this.currentGroup == null?this.groupList:this.libraryList;
   }

   /**
    * Returns the direction in force: the group's ascending flag, or the tab's flag when group is
    * null.
    */
   @Override
   public final boolean canAcceptItem(SortableSongList group) {
      return group != null?group.ascending:AppFlags.groupAscending[this.getSortIndex()];
   }

   /**
    * True when letter order applies: group mode 1, or tab mode 0 when group is null. These are the
    * same modes that show the two letter indexes.
    */
   @Override
   public final boolean isSelected(SortableSongList group) {
      return group != null?group.sortMode == 1:AppFlags.sortingMethods[this.getSortIndex()] == 0;
   }

   /**
    * populateList reads the holder's value as an ArrayList of LibraryListItem rows.
    */
   public abstract TypedHolder buildGroupQuery(FilterPanel filter, boolean ascending);

   /**
    * Starts each attach on the group list, snapping the switcher back to child 0 with the backward
    * animations when another child is shown.
    */
   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      this.currentGroup = null;
      ViewAnimator animator = this.flipper;
      if(animator != null && animator.getDisplayedChild() != 0) {
         this.flipper.setInAnimation(this.inFromLeftAnim);
         this.flipper.setOutAnimation(this.outToRightAnim);
         this.flipper.setDisplayedChild(0);
      }

   }

   /**
    * Leaves the group view without rebuilding the group list. It hides the edit item, restores the
    * group count, clears currentGroup, shows child 0 when another child is shown, flushes a
    * pending refresh and resets the menu items. The scroll position in groupListPosition is not
    * applied here; onBackPressed does that.
    */
   public final void exitGroupView() {
      if(this.editItem != null && this.editItem.visible) {
         this.editItem.hide();
      }

      this.shownCount = this.savedGroupCount;
      this.currentGroup = null;
      this.onGroupChanged();
      ViewAnimator animator = this.flipper;
      if(animator != null && animator.getDisplayedChild() != 0) {
         this.flipper.setInAnimation(this.inFromLeftAnim);
         this.flipper.setOutAnimation(this.outToRightAnim);
         this.flipper.setDisplayedChild(0);
      }

      if(this.pendingRefresh) {
         this.flushPendingRefresh();
      }

      this.updateActionItems();
   }

   /**
    * Moves into a group. It clears any search, sets currentGroup and rebuilds the song list, saves
    * the group list's position, slides to the song view and shows the group-song menu items.
    */
   public final void openGroup(SortableSongList list) {
      FilterPanel filter = this.screenState.loader;
      if(filter != null) {
         TextView searchEditText = filter.searchEditText;
         if(searchEditText != null && searchEditText.length() > 0) {
            // The watcher is taken off while the text is cleared, so clearing does not reach it
            // and updateSearch runs once.
            filter.searchEditText.removeTextChangedListener(filter.searchTextWatcher);
            filter.searchEditText.setText("");
            filter.updateSearch("");
            filter.searchEditText.addTextChangedListener(filter.searchTextWatcher);
         }
      }

      // Compared before currentGroup is replaced: randomSongs is dropped unless lastGroup is the
      // group open at this point.
      if(this.lastGroup != this.currentGroup) {
         this.randomSongs = null;
      }

      if(this.editItem != null && !this.editItem.visible) {
         this.editItem.show();
      }

      this.currentGroup = list;
      this.onGroupChanged();
      // The group list's scroll position is captured before refreshSelection rebuilds the lists.
      // It is stored afterward because refreshSelection resets groupListPosition only when no group
      // is open.
      int position = this.groupList.getFirstVisiblePosition();
      this.refreshSelection(false);
      this.groupListPosition = position;
      this.navigator.markPagesForReload();
      this.flipper.setInAnimation(this.inFromRightAnim);
      this.flipper.setOutAnimation(this.outToLeftAnim);
      this.flipper.showNext();
      // lastGroup is set here, so onSwipeForward can reopen this group later.
      this.updateSortAndShuffleItems(this.lastGroup = this.currentGroup);
      this.addSongsToSetlistItem.show();
      this.addSongsToCollectionItem.show();
      this.removeSongsFromSetlistItem.show();
      this.removeSongsFromCollectionItem.show();
      this.createSetlistItem.show();
      this.createCollectionItem.show();
      this.activity.actionBarController.refreshMenu();
      // The bottom row's previous button now leads back to the group list.
      this.navigator.updateTabTitles();
   }

   /**
    * A pending refresh takes the first back press. Inside a group, the group list is rebuilt, its
    * saved position restored when still in range, and the switcher slides back. On the group list
    * it returns false so the caller handles back.
    */
   @Override
   public final boolean onBackPressed() {
      if(this.pendingRefresh) {
         this.flushPendingRefresh();
         return true;
      } else if(this.currentGroup != null) {
         if(this.editItem != null && this.editItem.visible) {
            this.editItem.hide();
         }

         this.currentGroup = null;
         this.onGroupChanged();
         // groupListPosition is read before refreshSelection, which resets it to -1 when no group is
         // open.
         int position = this.groupListPosition;
         this.refreshSelection(false);
         // The rebuilt list may be shorter than it was when the position was saved.
         if(position >= 0 && position < this.groupList.getCount()) {
            this.groupList.setSelectionFromTop(position, 0);
         }

         this.flipper.setInAnimation(this.inFromLeftAnim);
         this.flipper.setOutAnimation(this.outToRightAnim);
         this.flipper.showPrevious();
         this.navigator.markPagesForReload();
         this.updateActionItems();
         return true;
      } else {
         return false;
      }
   }

   /**
    * For an open group whose type code matches type, removes songs by index, saves the group,
    * keeps the reader in step and reports the count; otherwise the base class handles it. indices
    * collects ints in values[0..size).
    */
   @Override
   public final void removeSongsFromGroup(ArrayList songs, ArrayList groups, int type) {
      SortableSongList group = this.currentGroup;
      if(group != null && group.getTypeCode() == type) {
         SortableSongList target = this.currentGroup;
         // The capacity is songs.size(), and both branches add one index per passed song.
         BeatCounter indices = new BeatCounter(songs.size(), 0);
         // Outside manual order, each song maps to its first position in the group.
         if(this.currentGroup.sortMode != 0) {
            int size = songs.size();

            for(int i = 0; i < size; ++i) {
               Song song = (Song)songs.get(i);
               indices.add(target.songs.indexOf(song));
            }
         } else {
            // In manual order, the checked rows decide which copy of a repeated song goes.
            ArrayList selected = this.libraryAdapter.selectedItems;
            int size = songs.size();

            for(int i = 0; i < size; ++i) {
               Object song = songs.get(i);
               // Each passed song takes the position of a checked row showing it, else the first
               // matching position not already taken, so a song listed more than once maps to
               // separate entries.
               int index = -1;
               for(int j = 0; j < selected.size() && index < 0; ++j) {
                  int pos = ((LibraryListItem)selected.get(j)).index;
                  // Row indexes count in display order, so for a descending group they are
                  // flipped: with 5 songs, row index 1 maps to 5 - 1 - 1 = 3.
                  if(!this.currentGroup.ascending) {
                     pos = target.songs.size() - pos - 1;
                  }
                  if(((LibraryListItem)selected.get(j)).data == song && !containsIndex(indices, pos)) {
                     index = pos;
                  }
               }
               for(int j = 0; j < target.songs.size() && index < 0; ++j) {
                  if(target.songs.get(j) == song && !containsIndex(indices, j)) {
                     index = j;
                  }
               }

               indices.add(index);
            }
         }

         // Sorted ascending, then reversed in place by swapping the ends: [3, 0, 4] sorts to [0,
         // 3, 4] and becomes [4, 3, 0].
         Arrays.sort(indices.values, 0, indices.size);
         // remove from the highest index down so the remaining indices stay valid
         int count = indices.size;
         int last = count - 1;
         int half = count / 2;

         for(int i = 0; i < half; ++i) {
            int j = last - i;
            int[] values = indices.values;
            int swap = values[i];
            values[i] = values[j];
            values[j] = swap;
         }

         Setlist setlist;
         if(this.currentGroup.getTypeCode() == 0) {
            setlist = (Setlist)this.currentGroup;
         } else {
            setlist = null;
         }

         // Each removed setlist song also loses its notes for this setlist.
         for(int i = 0; i < indices.size; ++i) {
            Song song = this.currentGroup.removeSongAt(indices.values[i]);
            if(song != null && setlist != null) {
               this.screenState.database.deleteSetlistSongNotes(setlist, song);
            }
         }

         // On a failed save the error is shown centred (gravity 17 is Gravity.CENTER), and the
         // reader and pages are left alone.
         if(!this.screenState.database.saveGroupSongs(this.currentGroup, false)) {
            PopupMessage message = SnackbarFactory.makeSnackbar(this.activity, this.flipper.getRootView(), this.activity.getString(R.string.remove_song_db_error, new Object[]{target.getDisplayName(this.activity)}), 1);
            message.gravity = 17;
            message.show(0, 0);
            return;
         }

         if(setlist != null) {
            ReaderController sheetView = this.screenState.sheetView;
            if(sheetView != null) {
               // If the reader shows this setlist and its current song was removed, it loads at
               // the old song index held within the shorter list: index 4 with 3 songs left loads
               // index 2. Otherwise it loads at the current song's new index and page.
               if(this.currentGroup == (Setlist)sheetView.viewState.setlist) {
                  if(songs.contains(sheetView.viewState.currentSong)) {
                     ReaderController reader = this.screenState.sheetView;
                     reader.loadSong(setlist, Math.min(reader.viewState.songIndex, this.currentGroup.songs.size() - 1), 0);
                  } else {
                     int index = this.currentGroup.songs.indexOf(this.screenState.sheetView.viewState.currentSong);
                     ReaderController reader = this.screenState.sheetView;
                     reader.loadSong(setlist, index, reader.viewState.pageInSong);
                  }
               }
            }
         }

         this.navigator.markPagesForReload();
         // The message is chosen by the number of removed indices, one or more.
         if(indices.size == 1) {
            AppUtils.showCenteredToast(this.activity, this.libraryList.getRootView(), this.activity.getString(R.string.removed_song_from_group_successful, new Object[]{Integer.valueOf(indices.size), target.getDisplayName(this.activity), target.toString()}));
            return;
         }

         AppUtils.showCenteredToast(this.activity, this.libraryList.getRootView(), this.activity.getString(R.string.removed_songs_from_group_successful, new Object[]{Integer.valueOf(indices.size), target.getDisplayName(this.activity), target.toString()}));
         return;
      }

      super.removeSongsFromGroup(songs, groups, type);
   }

   /**
    * Linear search over the filled part of indices, so that no two passed songs map to the same
    * entry.
    */
   private static boolean containsIndex(BeatCounter indices, int index) {
      for(int i = 0; i < indices.size; ++i) {
         if(indices.values[i] == index) {
            return true;
         }
      }

      return false;
   }

   /**
    * Setlists go to the indexed removal with the setlists list. Other groups remove each song at
    * its first position through the database, one at a time, and stop with an error message at the
    * first failure; removals made before it are kept.
    */
   public final void removeSongsFromGroup(ArrayList remList) {
      SortableSongList group = this.currentGroup;
      if(group != null && group.songs != null) {
         if(group.getTypeCode() == 0) {
            this.removeSongsFromGroup(remList, this.screenState.database.setlists, 0);
            return;
         }

         int removed = 0;
         int size = remList.size();

         for(int i = 0; i < size; ++i) {
            Song song = (Song)remList.get(i);
            int position = group.songs.indexOf(song);
            ++removed;
            SongLibrary database = this.screenState.database;
            if(database != null && database.removeSongFromGroup(group, song, position, false)) {
               continue;
            }

            AppUtils.showCenteredToast(this.activity, this.flipper.getRootView(), this.activity.getString(R.string.remove_song_db_error, new Object[]{group.getDisplayName(this.activity)}));
            return;
         }

         this.navigator.markPagesForReload();
         if(removed == 1) {
            AppUtils.showCenteredToast(this.activity, this.flipper.getRootView(), this.activity.getString(R.string.removed_song_from_group_successful, new Object[]{Integer.valueOf(removed), group.getDisplayName(this.activity), group.toString()}));
            return;
         }

         AppUtils.showCenteredToast(this.activity, this.flipper.getRootView(), this.activity.getString(R.string.removed_songs_from_group_successful, new Object[]{Integer.valueOf(removed), group.getDisplayName(this.activity), group.toString()}));
      }
   }

   /**
    * An open group is left through onVisibilityChanged(false), which does so unless suppressUpdate
    * is set. The saved position and group count are cleared after the base reset.
    */
   @Override
   public final void resetState() {
      if(this.currentGroup != null) {
         this.onVisibilityChanged(false);
      }

      super.resetState();
      this.groupListPosition = -1;
      this.savedGroupCount = 0;
   }

   /**
    * Moves the checked count up or down by one and shows it as the title. At zero the bar goes
    * back to its default menu and the selection lists are left as they are. Otherwise a song
    * inside a group updates items and the song menu, and a group updates selectedGroups and the
    * group menu.
    */
   @Override
   public final void onItemChecked(LibraryListItem item, boolean checked) {
      int count = this.selectedIndex;
      if(checked) {
         ++count;
         this.selectedIndex = count;
      } else {
         --count;
         this.selectedIndex = count;
      }

      BaseItem data = item.data;
      if(data != null) {
         this.activity.actionBarController.setTitle(String.valueOf(count));
         if(this.selectedIndex == 0) {
            this.activity.actionBarController.resetToDefaultMenu();
            return;
         }

         if(this.currentGroup != null && data instanceof Song) {
            Song song = (Song)data;
            ArrayList selected = this.items;
            if(!checked) {
               selected.remove(song);
            } else {
               selected.add(song);
            }

            updateMenu(this.actionMenu, this.selectedIndex);
            return;
         }

         if(data instanceof SortableSongList) {
            SortableSongList group = (SortableSongList)data;
            ArrayList groups = this.selectedGroups;
            if(!checked) {
               groups.remove(group);
            } else {
               groups.add(group);
            }

            this.applyMenuVisibility(this.actionMenu);
         }
      }

   }

   /**
    * Remove goes through the list overload for a single song; other actions pass currentGroup to
    * the base class in place of the given group.
    */
   @Override
   public void onSongAction(SortableSongList group, int actionId, Song song) {
      if(actionId == R.id.ab_remove) {
         ArrayList items = new ArrayList();
         items.add(song);
         this.removeSongsFromGroup(items);
         return;
      }

      super.onSongAction(this.currentGroup, actionId, song);
   }

   /**
    * Remove goes through the list overload; other actions keep the given group.
    */
   @Override
   public final void onSongsAction(SortableSongList group, int actionId, ArrayList items) {
      if(actionId == R.id.ab_remove) {
         this.removeSongsFromGroup(items);
         return;
      }

      super.onSongsAction(group, actionId, items);
   }

   public abstract void onSongsSelected(ArrayList songs);

   public abstract void onGroupSelected(SortableSongList group);

   /**
    * Clears the pending flag after refreshing the title; the lists themselves are not rebuilt
    * here.
    */
   @Override
   public final void flushPendingRefresh() {
      if(this.pendingRefresh) {
         this.updateTabTitles();
         this.pendingRefresh = false;
      }

   }

   @Override
   public final boolean canGoBack() {
      return this.currentGroup != null;
   }

   /**
    * Uses the same confirmation as the rename action, with 1 as RenameListener's second argument,
    * for the open group.
    */
   public final void renameCurrentGroup() {
      SortableSongList group = this.currentGroup;
      if(group != null) {
         GroupDialogs.confirmDeleteGroup(this.activity, this.screenState.database, group, this.getDefaultGroupName(), new RenameListener(this, 1));
      }

   }

   /**
    * Forwards the index jump to the letter index of the list in view.
    */
   @Override
   public final void onCountChanged(int count) {
      if(this.currentGroup != null) {
         this.libraryAlphabet.jumpToIndex(count);
         return;
      }

      this.groupAlphabet.jumpToIndex(count);
   }

   /**
    * Creates a new group, not a song. The database is reloaded once if it is missing, and a name
    * dialog with an empty name and the default name hands the result to CreateGroupListener.
    */
   @Override
   public final void createSong() {
      if(this.screenState.database == null) {
         this.screenState.reload(true);
      }

      if(this.screenState.database == null) {
         AppUtils.showSnackbarMessage(this.activity, this.flipper.getRootView(), this.activity.getString(R.string.db_update_failed), 1);
      } else {
         String newName = this.getDefaultGroupName();
         NameInputDialog nameDialog = new NameInputDialog(this.activity, "", newName, false, false);
         nameDialog.listener = new CreateGroupListener(14, this, newName);
         nameDialog.show();
      }
   }

   /**
    * Inside a group, a placeholder dialog is shown with PlaceholderCreator; on the group list the
    * base class handles it.
    */
   @Override
   public void createPlaceholder() {
      if(this.currentGroup == null) {
         super.createPlaceholder();
      } else {
         Context context = this.activity;
         new PlaceholderDialog(this.activity, context.getString(R.string.create_placeholder_title), new PlaceholderCreator(this)).show();
      }

   }

   @Override
   public final void goBack() {
      if(this.currentGroup != null) {
         this.onBackPressed();
      }

   }

   /**
    * Keeps the edit item visible exactly while a group is open; editItem is used without a null
    * check.
    */
   public final void updateEditItemVisibility() {
      if(this.currentGroup != null && !this.editItem.visible) {
         this.editItem.show();
         return;
      }

      if(this.currentGroup == null && this.editItem.visible) {
         this.editItem.hide();
      }

   }

   /**
    * Going back by swipe needs library swipes enabled and an open group.
    */
   @Override
   public final boolean onSwipeBack() {
      if(AppFlags.enableLibrarySwipes && this.canGoBack()) {
         this.onBackPressed();
         return true;
      }

      return false;
   }

   /**
    * On the group list, a forward swipe reopens lastGroup, and inside a group the base class
    * decides. Returns false when swipes are off or there is nothing to open.
    */
   @Override
   public final boolean onSwipeForward() {
      if(!AppFlags.enableLibrarySwipes) {
         return false;
      }

      SortableSongList group = this.currentGroup;
      if(group == null) {
         SortableSongList previous = this.lastGroup;
         if(previous != null) {
            this.openGroup(previous);
            return true;
         }
      }

      return group != null && super.onSwipeForward();
   }

   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      this.selectPosition(position);
   }

   /**
    * On the group list, a long press on a SongAdapter row needs data before DelayedAction is
    * posted, while other adapters post it for any row. On the song list, action mode starts only
    * for rows with data. Both go through the action bar controller's post.
    */
   @Override
   public final void onItemLongClick(ListView parent, int position) {
      ListView groups = this.groupList;
      if(parent == groups) {
         BaseSongAdapter adapter = (BaseSongAdapter)groups.getAdapter();
         if(!(adapter instanceof SongAdapter) || this.getItemAt(position) != null) {
            this.activity.actionBarController.post(new DelayedAction(this, adapter, position, 9));
         }
      } else {
         ListView songs = this.libraryList;
         if(parent == songs) {
            ListAdapter adapter = songs.getAdapter();
            if(adapter instanceof SongAdapter?((SongAdapter)adapter).getListItem(position).data != null:((LibraryListItem)((GroupAdapter)adapter).getItem(position)).data != null) {
               this.activity.actionBarController.post(() -> this.activity.actionBarController.startActionMode(new DialogBuilder(position, 9, this)));
            }
         }
      }

   }

   /**
    * Picks a random group from the shown rows and asks for confirmation. OK passes the pick to
    * ClickListener 15, and Try again passes the same rows to ClickListener 16.
    */
   public final void showRandomSelection(ArrayList listItems) {
      // The pool is rebuilt from rows with data when it is missing, empty, or was built from a
      // different row count.
      if(this.randomList == null || this.randomListSize != listItems.size() || this.randomList.size() == 0) {
         this.randomList = new ArrayList();
         int size = listItems.size();

         for(int i = 0; i < size; ++i) {
            BaseItem data = ((LibraryListItem)listItems.get(i)).data;
            if(data != null) {
               this.randomList.add((SortableSongList)data);
            }
         }

         this.randomListSize = listItems.size();
      }

      SortableSongList pick = null;
      if(this.randomList.size() > 1) {
         // floor(random * size) gives an index from 0 to size - 1: with 4 groups and 0.6,
         // floor(2.4) = 2. The pick is removed, so later draws skip it until the pool is rebuilt.
         pick = (SortableSongList)this.randomList.remove((int)Math.floor(Math.random() * this.randomList.size()));
      } else if(this.randomList.size() == 1) {
         // With one element left it is taken directly. An empty pool can occur when no row has
         // data, and pick then stays null.
         pick = (SortableSongList)this.randomList.remove(0);
      }

      HostActivity2 host = this.activity;
      if(pick == null) {
         AppUtils.showSnackbarMessage(host, this.flipper.getRootView(), this.activity.getString(R.string.random_selection_error), 1);
         return;
      }

      DialogBuilder builder = AppUtils.createAlertDialogBuilder(host);
      DialogParams params = (DialogParams)builder.target;
      Resources rs = this.activity.getResources();
      params.message = this.activity.getString(R.string.select_confirm, new Object[]{pick.toString()});
      params.title = rs.getString(R.string.confirm_selection);
      builder.setPositiveButtonText(rs.getString(R.string.okText), new ClickListener(15, this, pick));
      builder.setNeutralButton(rs.getString(R.string.tryAgain), new ClickListener(16, this, listItems));
      builder.setNegativeButtonText(rs.getString(R.string.cancelText), null);
      builder.show();
   }

   /**
    * An empty query does nothing. A query starting with '?' picks a random group on the group
    * list, or a random song of a non-empty open group. Any other query scrolls to a match and
    * leaves the list where it is when none is found.
    */
   @Override
   public final void onQueryChanged(String query) {
      if(query.length() != 0) {
         char first = query.charAt(0);
         SortableSongList group = this.currentGroup;
         // a leading '?' picks a random entry
         if(first != '?') {
            ListView listView = group == null?this.groupList:this.libraryList;
            ListAdapter adapter = listView.getAdapter();
            boolean ascending = true;
            int position;
            if(adapter instanceof GroupAdapter) {
               GroupAdapter listAdapter = (GroupAdapter)adapter;
               int count = listView.getCount();
               position = -1;
               // In a GroupAdapter, one character matches the first character of a row's title
               // key, while a longer query must equal a whole title ignoring case. Date-prefixed
               // titles therefore match only when the query includes their prefix.
               if(query.length() == 1) {
                  for(int i = 0; i < count; ++i) {
                     if(((LibraryListItem)listAdapter.getItem(i)).getTitleKey().charAt(0) == first) {
                        position = i;
                        break;
                     }
                  }
               } else {
                  for(int i = 0; i < count; ++i) {
                     if(query.equalsIgnoreCase(((LibraryListItem)listAdapter.getItem(i)).title)) {
                        position = i;
                        break;
                     }
                  }
               }

               if(position < 0) {
                  return;
               }
            } else {
               // findPosition gets false for a descending open group, or on the group list when
               // the tab is descending, and true otherwise.
               if(this.currentGroup != null || !AppFlags.groupAscending[this.getSortIndex()]) {
                  SortableSongList current = this.currentGroup;
                  if(current == null || !current.ascending) {
                     ascending = false;
                  }
               }

               position = ((SongAdapter)adapter).findPosition(query, ascending);
               if(position < 0) {
                  return;
               }
            }

            listView.setSelectionFromTop(position, 0);
            return;
         }

         if(group == null) {
            this.showRandomSelection(this.groupAdapter.items);
            return;
         }

         if(group.songs.size() > 0) {
            this.pickRandomSong(this.libraryAdapter.items);
         }
      }
   }

   /**
    * Loads details of every unloaded song in the groups inside one database transaction. It then
    * exports the groups either as text named after the first group with .txt, or as a PDF named
    * with .pdf. groups must not be empty, since the first group names the file.
    */
   public static void exportSongList(HostActivity2 hostActivity, SongActivityController navigator, SongLibrary db, ArrayList groups, boolean asPdf, ExportTarget externalTarget) {
      ArrayList workingGroups = new ArrayList(groups);
      db.beginTransaction();
      int groupCount = workingGroups.size();

      for(int i = 0; i < groupCount; ++i) {
         ArrayList songs = ((SortableSongList)workingGroups.get(i)).songs;
         int songCount = songs.size();

         for(int j = 0; j < songCount; ++j) {
            Song song = (Song)songs.get(j);
            if(!song.loaded) {
               db.loadSongDetails(song, true);
            }
         }
      }

      db.endTransactionSafely(true);
      // PDF text: each group optionally starts with its name and a blank line, its songs follow
      // one rendered line each, and a blank line separates groups. Two groups A with s1, s2 and B
      // with s3, titles on, give "A\n\ns1\ns2\n\nB\n\ns3", where each s stands for a song's
      // rendered line.
      if(asPdf) {
         String fileName = ((SortableSongList)workingGroups.get(0)).toString() + ".pdf";
         TemplateFormatter formatter = new TemplateFormatter();
         formatter.initExtendedKeys();
         if(hostActivity != null) {
            // The formatter holds the activity through a weak reference, so it does not keep the
            // activity reachable.
            formatter.contextRef = new WeakReference(hostActivity);
         }

         formatter.parse(AppFlags.setlistShareSongFormat);
         StringBuilder builder = new StringBuilder();
         int count = workingGroups.size();

         for(int i = 0; i < count; ++i) {
            SortableSongList group = (SortableSongList)workingGroups.get(i);
            // Only a Setlist is given to the formatter as song source; other groups clear it with
            // null.
            if(group instanceof Setlist) {
               formatter.setSongSource((Setlist)group);
            } else {
               formatter.setSongSource(null);
            }

            if(AppFlags.setlistShareShowTitle) {
               builder.append(group.toString());
               builder.append("\n\n");
            }

            // getSortedSongs receives the formatter, and the order it returns is the order
            // written.
            ArrayList sortedSongs = group.getSortedSongs(formatter);
            int songCount = sortedSongs.size();

            for(int j = 0; j < songCount; ++j) {
               builder.append(formatter.render((Song)sortedSongs.get(j)));
               if(j != songCount - 1) {
                  builder.append("\n");
               }
            }

            if(i != count - 1) {
               builder.append("\n\n");
            }
         }

         navigator.exportToStorage(CommandHistory.createPdfFromText(hostActivity, builder.toString(), fileName), fileName, externalTarget);
         return;
      }

      navigator.exportToStorage(CommandHistory.buildSongsText(hostActivity, workingGroups), ((SortableSongList)workingGroups.get(0)).toString() + ".txt", externalTarget);
   }

   // As the tab itself: an open group's songs follow its own order, the group list the tab's.
   @Override
   public boolean showsAlphabetIndex(SortableSongList group) {
      return true;
   }

   /**
    * Returns the same value as canAcceptItem.
    */
   @Override
   public boolean getAlphabetMode(SortableSongList group) {
      return group != null ? group.ascending : AppFlags.groupAscending[this.getSortIndex()];
   }
}
