/*
 * Drives a group editor screen with two lists: a filtered library list (listView), where tapping
 * or submitting a song adds it to the group being edited, and a drag-sort list (dragListView) that
 * shows the group's songs in its chosen order. Edits go through addSongToGroup, insertSong,
 * removeSongAt and onItemMove. Each of these changes `group`, sets `dirty`, calls refreshList to
 * rebuild the drag list's adapter, and then calls updateCheckedStates or updateSummary to keep the
 * library's check marks and the setlist duration line in step. Drag-list positions are display
 * positions, so they are mapped back to indices in `group.songs` when the order is reversed,
 * shuffled or sorted. The activity is held weakly and most methods return early once it is gone.
 * onPrepareMenu must run before any method that touches the action items, because initActionItems
 * looks them up from the menu it supplies.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.common.ClearableEditText;
import com.quabevel.mobilesheetspro.ui.group.GroupEditorTabActivity;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.regex.Matcher;

public final class GroupEditorListener implements AdapterView.OnItemClickListener, View.OnClickListener, ItemDragListener, MenuCallback, TextView.OnEditorActionListener {
   /**
    * Held weakly so this listener does not keep a finished activity alive; every method that needs
    * the activity re-reads it and stops when it is null.
    */
   public final WeakReference activityRef;
   public GestureDetector gestureDetector = null;
   public ActionMenuItem saveOrderItem = null;
   public ActionMenuItem reshuffleItem = null;
   public ActionMenuItem sortItem = null;
   public ActionMenuItem saveItem = null;
   public TextView titleView;
   public ImageButton addAllButton;
   public SongAdapter listAdapter;
   public View emptyView;
   public int lastClickPosition = -1;
   public boolean pendingScroll = false;
   public int selectedIndex = -1;
   public float touchStartX = 0.0F;
   public float touchStartY = 0.0F;
   public SheetsApplication dragHandler = null;
   public ActionMenu actionMode;
   public FilterPanel editorBinding = null;
   public int itemCount = 0;
   public int lastFirstVisible = 0;
   public TitleAdapter titleAdapter = null;
   public SetlistAdapter setlistAdapter = null;
   public DragSortListView dragListView = null;
   public ListView listView = null;
   public TextView summaryView;
   public AlphabetList listController = null;
   public SortableSongList pendingGroup = null;
   /**
    * Working copy of the group shown in the drag list. Its sortMode, ascending flag, shuffledCache
    * and sortedCache decide how display positions map to indices in `songs`.
    */
   public SortableSongList group = null;
   public String groupName;
   public boolean filtersShown = false;
   public View filterPanel = null;
   /**
    * Set by every edit path (add, insert, move, remove, reshuffle) so the editor can tell that the
    * group has unsaved changes.
    */
   public boolean dirty;
   public final ArrayList items = new ArrayList<>();
   public ActionMenuItem createSetlistItem;
   public ActionMenuItem createPlaceholderItem;
   public ActionMenuItem clearAllItem;
   public ActionMenuItem renameItem;
   public ActionMenuItem toggleFiltersItem;
   public ActionMenu pendingActionMode = null;
   public ActionMenuItem saveOnBackItem = null;
   public ActionBarController subtitleHolder;
   public int pendingIndex;
   public int pendingPosition = -1;
   public final GestureListener gestureListener = new GestureListener(this, 2);
   /**
    * Kind of group being edited, as mapped in getTypeTitle. Code 0 is a setlist, which allows
    * repeated songs and gets a duration summary; every other code toggles a song out when it is
    * added twice.
    */
   public final int type;

   public GroupEditorListener(GroupEditorTabActivity activity, int groupType) {
      this.activityRef = new WeakReference<>(activity);
      this.type = groupType;
   }

   /**
    * Called by the drag list when a row is dropped. Reordering is allowed only in sort mode 0
    * (labelled manual in updateSortLabels); in any other mode the user gets a message and nothing
    * moves.
    */
   @Override
   public final void onItemMove(int fromPosition, int toPosition) {
      Activity activity;
      if ((activity = (Activity)this.activityRef.get()) == null) {
         return;
      }

      SortableSongList group;
      if ((group = this.group) == null) {
         return;
      }

      if (group.sortMode != 0) {
         String message = activity.getString(R.string.modify_alpha_sort);
         AppUtils.showMessageDialog(activity, message, null);
      } else {
         // A descending list is displayed mirrored, so both positions are flipped. With 5 songs, a
         // drag from display row 0 to row 3 becomes a move from index 4 to index 1.
         if (!group.ascending) {
            fromPosition = this.group.songs.size() - fromPosition - 1;
            toPosition = this.group.songs.size() - toPosition - 1;
         }

         // The list is rebuilt and marked dirty only when moveSong reports that something changed.
         if (this.group.moveSong(fromPosition, toPosition)) {
            this.refreshList(true);
            this.dirty = true;
         }

      }
   }

   /**
    * Inflates the editor menu and keeps it, so initActionItems and later label updates can find
    * their items.
    */
   @Override
   public final boolean onPrepareMenu(ActionMenu actionMode) {
      actionMode.inflate(R.menu.ab_library_group_editor_menu);
      this.actionMode = actionMode;
      this.initActionItems();
      return true;
   }

   /**
    * Returns false for section header rows, which carry no song. It can also return false when a
    * non-setlist group toggles the song out, because addSongToGroup reports removals as false.
    */
   public final boolean toggleItemAt(int index) {
      if (this.group == null) {
         return false;
      } else {
         SongAdapter adapter = (SongAdapter)this.listView.getAdapter();
         Song song = (Song)adapter.getListItem(index).data;
         return song != null && this.addSongToGroup(song);
      }
   }

   /**
    * For a non-setlist group, a song that is already present is removed instead of added. The
    * check marks are refreshed here, and the method returns false so the caller does not refresh
    * them again. A setlist skips this check, so the same song can be added more than once.
    */
   public final boolean addSongToGroup(Song song) {
      if (song != null && this.group != null) {
         boolean updated = true;
         if (this.type != 0) {
            int index = this.group.getCurrentList().indexOf(song);
            if (index >= 0) {
               if (this.removeSongAt(index)) {
                  this.updateCheckedStates();
               }

               return false;
            }
         }

         // The song is stamped with the current time before it is added, and sort mode 4 (date
         // modified) orders and labels rows by that stamp in refreshList.
         song.lastModified = System.currentTimeMillis();
         this.group.addSong(song);
         this.updateSummary();
         this.dirty = true;
         this.refreshList(true);
         int position;
         // In sorted modes the new song's row is found in the group's current list. In manual
         // order it is the last entry of `songs`.
         if (this.group != null && this.group.sortMode != 0) {
            position = this.group.getCurrentList().indexOf(song);
         } else {
            position = this.group.songs.size() - 1;
         }

         // The follow-up using the new row position is posted to the drag list's message queue, so
         // it runs after this call returns and after refreshList has set the new adapter.
         this.dragListView.post(new IndexedRunnable(position, 7, this));
         return updated;
      }

      return false;
   }

   /**
    * Sets an opaque black background under night mode or the dark theme and white otherwise. The
    * cache colour hint is set to match. Both are changed only when the list does not already have
    * that exact ColorDrawable colour.
    */
   public final void applyListBackground(ListView listView) {
      int backgroundColor = AppSettings.nightMode || AppSettings.darkTheme ? -16777216 : -1;
      Drawable background;
      if ((background = listView.getBackground()) instanceof ColorDrawable) {
         if (((ColorDrawable)background).getColor() != backgroundColor) {
            listView.setBackgroundColor(backgroundColor);
            listView.setCacheColorHint(backgroundColor);
         }
      } else {
         listView.setBackgroundColor(backgroundColor);
         listView.setCacheColorHint(backgroundColor);
      }

   }

   /**
    * Maps the type code to a localized label used in dialogs and messages. Code 7 uses the
    * user-set custom group name, and an unknown code yields null.
    */
   public final String getTypeTitle() {
      Activity activity;
      if ((activity = (Activity)this.activityRef.get()) == null) {
         return null;
      } else {
         String title;
         if (this.type == 3) {
            title = activity.getString(R.string.album);
         } else if (this.type == 2) {
            title = activity.getString(R.string.artist);
         } else if (this.type == 8) {
            title = activity.getString(R.string.composer);
         } else if (this.type == 7) {
            title = AppFlags.customGroupName;
         } else if (this.type == 4) {
            title = activity.getString(R.string.genre);
         } else if (this.type == 5) {
            title = activity.getString(R.string.key);
         } else if (this.type == 9) {
            title = activity.getString(R.string.sig);
         } else if (this.type == 6) {
            title = activity.getString(R.string.source);
         } else if (this.type == 10) {
            title = activity.getString(R.string.year);
         } else if (this.type == 1) {
            title = activity.getString(R.string.collection);
         } else {
            title = null;
            if (this.type == 0) {
               title = activity.getString(R.string.setlist);
            }
         }

         return title;
      }
   }

   /**
    * Does nothing when the activity is gone or no group is loaded. The callback reads the new name
    * back from `group.toString()`.
    */
   public final void renameGroup() {
      SortableSongList group = this.group;
      Activity activity;
      if ((activity = (Activity)this.activityRef.get()) != null && group != null) {
         // GroupDialogs' name dialog renames the group; then the editor shows the new name and the
         // caller is told the library changed.
         final Activity host = activity;
         GroupDialogs.confirmDeleteGroup(activity, this.dragHandler.database, group, this.getTypeTitle(), () -> {
            this.groupName = group.toString();
            // The rename is stored at once, so the library's own group takes the name too.
            this.pendingGroup.setDisplayName(this.groupName);
            this.updateSummary();
            this.refreshList(true);
            host.setResult(Activity.RESULT_OK);
         });
      }

   }

   /**
    * Inserts at a drag-list display position, for example where a library row is dropped. As in
    * addSongToGroup, a repeated song in a non-setlist group is toggled out instead.
    */
   public final void insertSong(int position, Song song) {
      if ((Activity)this.activityRef.get() != null && song != null && this.group != null) {
         if (this.type != 0) {
            int index = this.group.getCurrentList().indexOf(song);
            if (index >= 0) {
               if (this.removeSongAt(index)) {
                  this.updateCheckedStates();
               }

               return;
            }
         }

         SortableSongList group = this.group;
         // Insert positions lie between rows, so the descending flip is size − position with no
         // −1. With 4 songs, a drop at display row 0 (the top of a reversed list) inserts at index
         // 4, the end of `songs`.
         if (!group.ascending) {
            position = group.songs.size() - position;
         }

         this.group.insertSong(position, song);
         this.refreshList(true);
         this.updateCheckedStates();
         this.updateSummary();
         this.dirty = true;
      }
   }

   /**
    * Needs actionMode from onPrepareMenu. The save, sort, reshuffle and save-order items start
    * hidden; updateSortLabels shows reshuffle and save-order only in shuffle mode.
    */
   public final void initActionItems() {
      this.saveItem = this.actionMode.findItem(R.id.ab_save);
      this.sortItem = this.actionMode.findItem(R.id.ab_sort);
      this.reshuffleItem = this.actionMode.findItem(R.id.ab_reshuffle);
      this.saveOrderItem = this.actionMode.findItem(R.id.ab_save_order);
      this.saveOnBackItem = this.actionMode.findItem(R.id.ab_save_on_back);
      // The menu checkbox mirrors the global auto-save-on-back flag, which onMenuItemClick toggles
      // and persists.
      this.saveOnBackItem.checked = AppFlags.autoSaveOnBack;
      this.saveItem.hide();
      this.sortItem.hide();
      this.reshuffleItem.hide();
      this.saveOrderItem.hide();
   }

   /**
    * Only setlists (type 0) get a summary. It shows the group name and total playing time, and
    * appends "(timed/total)" when some songs have no duration.
    */
   public final void updateSummary() {
      if (this.group != null) {
         if (this.type == 0) {
            int total = 0;
            int count = 0;

            ArrayList songs = this.group.songs;
            int size = songs.size();
            for (int index = 0; index < size; index++) {
               Song song = (Song)songs.get(index);
               // Each audio file's duration is converted from milliseconds to whole seconds on its
               // own before being added, so a file of 1999 ms counts as 1 s. A song counts as
               // timed when it has at least one audio file.
               if (AppFlags.calcDurUsingAudio) {
                  ArrayList audioFiles = song.audioFiles;
                  int audioCount = audioFiles.size();
                  for (int j = 0; j < audioCount; j++) {
                     total += ((AudioFile)audioFiles.get(j)).getDuration() / 1000;
                  }

                  if (song.audioFiles.size() <= 0) {
                     continue;
                  }
               } else {
                  // Without audio timing, only a positive stored duration counts. For 5 songs
                  // where 3 have durations totalling 754, the text is the name, the formatted 754
                  // and " (3/5)".
                  int duration = song.duration;
                  if (duration <= 0) {
                     continue;
                  }

                  total += duration;
               }

               ++count;
            }

            int songCount = this.group.songs.size();
            String text = this.groupName + " " + Clock.formatDuration(total);
            if (count < songCount) {
               text = text + " (" + count + "/" + songCount + ")";
            }

            // The text is computed even when no view is bound, and is only shown if one is.
            if (this.summaryView != null) {
               this.summaryView.setText(text);
            }

         }
      }
   }

   /**
    * Rebuilds the library list from every library song that passes the filter panel. Each song in
    * the group starts checked. It does nothing until editorBinding is set.
    */
   public final void rebuildList() {
      Activity activity;
      if ((activity = (Activity)this.activityRef.get()) != null && this.editorBinding != null) {
         this.applyListBackground(this.listView);
         SparseBooleanArray selectedIds = null;
         if (this.group != null) {
            // Membership is keyed by song id, so a library song is checked when any group entry
            // shares its id.
            selectedIds = new SparseBooleanArray();
            ArrayList songs = this.group.songs;
            int size = songs.size();
            for (int i = 0; i < size; i++) {
               Song song = (Song)songs.get(i);
               selectedIds.put(song.id, true);
            }
         }

         FilterPanel filter = this.editorBinding;
         ArrayList sourceSongs = this.dragHandler.database.songs;
         TypedHolder holder = new TypedHolder(4);
         TemplateFormatter titleFormatter = filter.titleProvider;
         boolean formatterEnabled = titleFormatter.isTitleOnly();
         // The filter's watcher delay is tuned to the size of the library being scanned.
         filter.updateWatcherDelay(sourceSongs.size());
         // clearTempSets runs in finally, so the filter is always closed even if matching or
         // formatting throws.
         try {
            // buildIdSets must come before matchesSong; the finally block pairs it with
            // clearTempSets.
            filter.buildIdSets();
            int size = sourceSongs.size();
            for (int i = 0; i < size; i++) {
               Song song = (Song)sourceSongs.get(i);
               if (filter.matchesSong(song, true)) {
                  boolean selected = selectedIds != null && selectedIds.get(song.id);
                  LibraryListItem item = new LibraryListItem(titleFormatter.render(song), filter.subtitleProvider.render(song), song, song.audioFiles.size() > 0, song.audioFiles.size() > 1);
                  item.checked = selected;
                  boolean hasDetail = song.detail.length() > 0;
                  // The detail row is shown when the song has its own detail text, or when
                  // subtitles are turned on and the title formatter is not title-only.
                  if (!formatterEnabled && AppFlags.showSubtitles || hasDetail) {
                     if (hasDetail) {
                        item.detail = song.detail;
                     }

                     item.showDetail();
                  }

                  holder.addItem(item);
               }
            }
         } finally {
            filter.clearTempSets();
         }

         // Items are sorted before being placed into the adapter. The layout is chosen by
         // dark/light theme and by compact/normal list size.
         holder.sortItems();
         SongAdapter adapter = new SongAdapter(activity);
         boolean isDark = AppSettings.nightMode || AppSettings.darkTheme;
         int layout;
         if (isDark) {
            layout = AppFlags.compactLists ? R.layout.list_complex_small_dark : R.layout.list_complex_dark;
         } else {
            layout = AppFlags.compactLists ? R.layout.list_complex_small : R.layout.list_complex;
         }

         holder.buildAdapter(activity, adapter, layout, R.id.list_complex_caption, R.id.list_complex_icon, 0, true, AppFlags.libraryTextSize, true, false);
         this.listAdapter = adapter;
         this.listView.setAdapter(adapter);
         // The alphabet list controller is fed the same item list the adapter shows, so its index
         // matches the rows.
         this.listController.setItems(adapter.items, true, true);
      }
   }

   /**
    * Rebuilds the drag list for the group's current sort mode, updates the title count and returns
    * the number of rows. It returns 0 without doing anything when there is no drag list. It
    * expects `group` to be non-null whenever the activity is still alive.
    */
   public final int refreshList(boolean preservePosition) {
      if (this.pendingActionMode != null) {
         this.subtitleHolder.refreshMenu();
      }

      if (this.dragListView == null) {
         return 0;
      } else {
         // A value of −1 means the scroll position is not restored. When preserving, the first
         // visible row is captured before the adapter is replaced.
         int currentPosition = preservePosition ? this.dragListView.getFirstVisiblePosition() : -1;
         ArrayList items = null;
         this.itemCount = 0;
         Activity activity;
         if ((activity = (Activity)this.activityRef.get()) != null) {
            this.applyListBackground(this.dragListView);
            TypedHolder holder;
            boolean useDark;
            // Sort mode 3 (date created): each song row's title gets a bracketed creation
            // timestamp and " - " in front, and the rows are sorted by date.
            if (this.group.sortMode == 3) {
               activity = (Activity)this.activityRef.get();
               holder = this.dragHandler.loader.buildItems(this.group.songs, false, false, false, true);
               items = (ArrayList)holder.value;
               holder.value = null;
               Date date = new Date();
               DateFormat format = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]  -  ", LocaleSettings.getLocale());
               int size = items.size();
               for (int i = 0; i < size; i++) {
                  LibraryListItem item = (LibraryListItem)items.get(i);
                  if (item.data != null) {
                     date.setTime(((Song)item.data).dateCreated);
                     item.title = format.format(date).concat(item.title);
                  }
               }

               boolean ascending = this.group.ascending;
               Collections.sort(items, new DateSortComparator(this.group, false));
               useDark = AppSettings.nightMode || AppSettings.darkTheme;
               // The sorted song order is kept in sortedCache, so removeSongAt can turn a display
               // position into an index in `songs`.
               this.group.sortedCache = AppUtils.collectTypedItems(items);
               if (this.type == 0) {
                  this.setlistAdapter = new SetlistAdapter(activity, items, AppFlags.libraryTextSize, !AppFlags.compactLists, null);
                  this.dragListView.setAdapter(this.setlistAdapter);
               } else {
                  this.titleAdapter = new TitleAdapter(activity, items, AppFlags.libraryTextSize, !AppFlags.compactLists, useDark ? R.layout.title_adapter_remove_dark : R.layout.title_adapter_remove);
                  this.dragListView.setAdapter(this.titleAdapter);
                  this.setlistAdapter = null;
               }
            } else if (this.group.sortMode == 4) {
               activity = (Activity)this.activityRef.get();
               holder = this.dragHandler.loader.buildItems(this.group.songs, false, false, false, true);
               items = (ArrayList)holder.value;
               holder.value = null;
               Date date = new Date();
               DateFormat format = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]  -  ", LocaleSettings.getLocale());
               int size = items.size();
               for (int i = 0; i < size; i++) {
                  LibraryListItem item = (LibraryListItem)items.get(i);
                  if (item.data != null) {
                     date.setTime(((Song)item.data).lastModified);
                     item.title = format.format(date).concat(item.title);
                  }
               }

               boolean ascending = this.group.ascending;
               Collections.sort(items, new DateSortComparator(this.group, true));
               this.group.sortedCache = AppUtils.collectTypedItems(items);
               if (this.type == 0) {
                  this.setlistAdapter = new SetlistAdapter(activity, items, AppFlags.libraryTextSize, !AppFlags.compactLists, null);
                  this.dragListView.setAdapter(this.setlistAdapter);
               } else {
                  useDark = AppSettings.nightMode || AppSettings.darkTheme;
                  this.titleAdapter = new TitleAdapter(activity, items, AppFlags.libraryTextSize, !AppFlags.compactLists, useDark ? R.layout.title_adapter_remove_dark : R.layout.title_adapter_remove);
                  this.dragListView.setAdapter(this.titleAdapter);
                  this.setlistAdapter = null;
               }
            } else if (this.type == 0) {
               activity = (Activity)this.activityRef.get();
               SortableSongList current = this.group;
               Setlist setlist = (Setlist)current;
               ArrayList songs = current.songs;
               if (setlist.sortMode != 1 && setlist.sortMode != 5) {
                  if (setlist.sortMode == 2) {
                     // The shuffled order is made on first use and then reused, so a refresh keeps
                     // the same shuffle until reshuffle is chosen.
                     if (setlist.shuffledCache == null) {
                        setlist.shuffleList();
                     }

                     songs = setlist.shuffledCache;
                  }

                  holder = this.editorBinding.buildItems(songs, false, false, this.group.ascending, true);
                  items = (ArrayList)holder.value;
                  holder.value = null;
                  // A descending manual or shuffled setlist is shown reversed. removeSongAt and
                  // onItemMove undo this with size − position − 1.
                  if (!this.group.ascending && items.size() > 1) {
                     Collections.reverse(items);
                  }
               } else {
                  holder = this.editorBinding.buildItems(songs, false, true, current.ascending, true);
                  items = (ArrayList)holder.value;
                  holder.value = null;
                  // Mode 5 refreshes each item's sort key before the natural-order sort, which
                  // follows the group's ascending flag.
                  if (setlist.sortMode == 5) {
                     int size = items.size();
                     for (int i = 0; i < size; i++) {
                        BaseItem data = ((LibraryListItem)items.get(i)).data;
                        if (data != null) {
                           data.updateSortKey();
                        }
                     }

                     Collections.sort(items, new NaturalOrderComparator(0, true, this.group.ascending));
                  }

                  this.group.sortedCache = AppUtils.collectTypedItems(items);
               }

               // Setlists always use SetlistAdapter with this listener attached. updateSortMode
               // then enables dragging only in manual mode.
               this.setlistAdapter = new SetlistAdapter(activity, items, AppFlags.libraryTextSize, !AppFlags.compactLists, this);
               this.updateSortMode();
               this.dragListView.setAdapter(this.setlistAdapter);
            } else {
               // Non-setlist groups in manual or shuffle mode also get a SetlistAdapter, so they
               // can be dragged. Here the ascending flag is passed to buildItems and the list is
               // not reversed afterwards.
               if (this.group.sortMode != 5 && this.group.sortMode != 1) {
                  SortableSongList current = this.group;
                  ArrayList songs = current.songs;
                  if (current.sortMode == 2) {
                     if (current.shuffledCache == null) {
                        current.shuffleList();
                     }

                     current = this.group;
                     songs = current.shuffledCache;
                  }

                  holder = this.editorBinding.buildItems(songs, false, false, current.ascending, true);
                  items = (ArrayList)holder.value;
                  holder.value = null;
                  this.setlistAdapter = new SetlistAdapter(activity, items, AppFlags.libraryTextSize, !AppFlags.compactLists, this);
                  this.updateSortMode();
                  this.dragListView.setAdapter(this.setlistAdapter);
                  this.titleAdapter = null;
               } else {
                  holder = this.editorBinding.buildItems(this.group.songs, false, true, this.group.ascending, true);
                  items = (ArrayList)holder.value;
                  holder.value = null;
                  if (this.group.sortMode == 5) {
                     int size = items.size();
                     for (int i = 0; i < size; i++) {
                        BaseItem data = ((LibraryListItem)items.get(i)).data;
                        if (data != null) {
                           data.updateSortKey();
                        }
                     }

                     Collections.sort(items, new NaturalOrderComparator(0, true, this.group.ascending));
                  }

                  this.group.sortedCache = AppUtils.collectTypedItems(items);
                  useDark = AppSettings.nightMode || AppSettings.darkTheme;
                  this.titleAdapter = new TitleAdapter(activity, items, AppFlags.libraryTextSize, !AppFlags.compactLists, useDark ? R.layout.title_adapter_remove_dark : R.layout.title_adapter_remove);
                  this.dragListView.setAdapter(this.titleAdapter);
                  this.setlistAdapter = null;
               }
            }

            this.itemCount = items.size();
         }

         if (this.subtitleHolder != null) {
            // The action bar title shows the group name and its row count, for example "Name
            // (12)".
            this.subtitleHolder.setTitle(this.group.toString() + " (" + this.itemCount + ")");
            this.subtitleHolder.setTitleVisible(true);
         }

         if (preservePosition && currentPosition >= 0) {
            this.dragListView.setSelectionFromTop(currentPosition, 0);
         }

         return this.itemCount;
      }
   }

   /**
    * Maps a drag-list display position to an index in `songs` and removes that entry. It returns
    * false when the position does not map.
    */
   public final boolean removeSongAt(int position) {
      Activity activity;
      if (this.group != null && position >= 0 && (activity = (Activity)this.activityRef.get()) != null) {
         // Only manual (0) and shuffle (2) are handled here. Sort modes 1, 3, 4 and 5 look the
         // position up in sortedCache.
         if (this.group.sortMode != 1 && this.group.sortMode != 3 && this.group.sortMode != 4 && this.group.sortMode != 5) {
            if (this.group.sortMode == 2) {
               if (position < this.group.shuffledCache.size()) {
                  if (this.group.ascending) {
                     position = this.group.songs.indexOf(this.group.shuffledCache.get(position));
                  } else {
                     // When a shuffled list is descending, the display is mirrored. With 5 songs,
                     // display row 0 reads shuffledCache[4], which is then found in `songs`.
                     position = this.group.songs.indexOf(this.group.shuffledCache.get(this.group.songs.size() - position - 1));
                  }
               } else {
                  position = -1;
               }
            } else if (!this.group.ascending) {
               position = this.group.songs.size() - position - 1;
            }
         } else if (position < this.group.sortedCache.size()) {
            // indexOf returns the first equal entry, so if a setlist holds the same song twice,
            // the earliest copy is removed.
            position = this.group.songs.indexOf(this.group.sortedCache.get(position));
         } else {
            position = -1;
         }

         // A lookup miss gives −1 and falls through to false, as does a position past the cache
         // size.
         if (position >= 0 && position < this.group.songs.size()) {
            this.group.removeSongAt(position);
            this.refreshList(true);
            this.updateSummary();
            this.dirty = true;
            return true;
         }
      }

      return false;
   }

   /**
    * Dragging is turned on only in manual order. In other modes the visible order comes from
    * sorting or shuffling and cannot be edited by dragging.
    */
   public final void updateSortMode() {
      if (this.setlistAdapter != null) {
         this.setlistAdapter.dragEnabled = this.group != null && this.group.sortMode == 0;
      }

   }

   /**
    * Sets the sort action's title and icon to the group's mode. Modes 1, 3, 4 and 5 have no icon,
    * and an unknown mode leaves the item unchanged.
    */
   public final void updateSortLabels(SortableSongList group) {
      Activity activity;
      if ((activity = (Activity)this.activityRef.get()) != null) {
         Resources resources = activity.getResources();
         switch(group.sortMode) {
         case 0:
            this.sortItem.setTitle(resources.getString(R.string.sort_manual));
            this.sortItem.setIcon(activity.getDrawable(R.drawable.sort_manual));
            break;
         case 1:
            this.sortItem.setTitle(resources.getString(R.string.sort_az));
            this.sortItem.setIcon(null);
            break;
         case 2:
            this.sortItem.setTitle(resources.getString(R.string.sort_shuffle));
            this.sortItem.setIcon(activity.getDrawable(R.drawable.sort_shuffle));
            break;
         case 3:
            this.sortItem.setTitle(resources.getString(R.string.sort_date_created));
            this.sortItem.setIcon(null);
            break;
         case 4:
            this.sortItem.setTitle(resources.getString(R.string.sort_date_modified));
            this.sortItem.setIcon(null);
            break;
         case 5:
            this.sortItem.setTitle(resources.getString(R.string.sort_numerically));
            this.sortItem.setIcon(null);
         }

         this.updateSortMode();
         if (group.sortMode == 2) {
            this.reshuffleItem.show();
            this.saveOrderItem.show();
         } else {
            this.reshuffleItem.hide();
            this.saveOrderItem.hide();
         }

         // The menu is redrawn through the owning menu so the changes to show or hide items take
         // effect.
         this.reshuffleItem.owner.refreshMenu();
      }
   }

   /**
    * Voice search needs a loaded group and a speech-recognition activity on the device. The result
    * goes to ButtonClickListener2 with the library list's current items.
    */
   public final void startVoiceSearch() {
      Activity activity = (Activity)this.activityRef.get();
      if (activity == null) {
         return;
      }

      if (this.group == null) {
         AppUtils.showSnackbarMessage(activity, this.listView.getRootView(), activity.getString(R.string.sel_set_first), 0);
      } else {
         // When no recognizer is installed, the voice button is set to GONE so it is not offered
         // again.
         if (activity.getPackageManager().queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0).size() == 0) {
            AppUtils.showSnackbarMessage(activity, this.listView.getRootView(), activity.getString(R.string.no_voice_rec), 1);
            this.editorBinding.voiceButton.setVisibility(8);
         } else if ((activity = (Activity)this.activityRef.get()) != null) {
            // The launch can still fail even when the lookup found a recognizer, so
            // ActivityNotFoundException is caught and reported in a dialog.
            try {
               SongActivityController.startVoiceSearch(activity, activity.getPackageName(), this.editorBinding, ((BaseSongAdapter)this.listView.getAdapter()).items, new ButtonClickListener2(this, 5), false, this.listView.getRootView());
            } catch (ActivityNotFoundException e) {
               String dialogMessage = activity.getString(R.string.no_voice_rec_func);
               AppUtils.showMessageDialog(activity, dialogMessage, null);
            }
         }

      }
   }

   /**
    * Flips the filter panel between VISIBLE and GONE and relabels the menu item. When persist is
    * true, the state is stored under "show_filters" in the private "group_editor" preferences
    * file.
    */
   public final void toggleFilters(boolean persist) {
      Activity activity;
      if ((activity = (Activity)this.activityRef.get()) != null) {
         this.filtersShown = !this.filtersShown;
         if (this.filterPanel != null) {
            this.filterPanel.setVisibility(this.filtersShown ? 0 : 8);
         }

         if (this.toggleFiltersItem != null) {
            String title = this.filtersShown ? activity.getString(R.string.ab_hide_filters) : activity.getString(R.string.ab_show_filters);
            this.toggleFiltersItem.setTitle(title);
         }

         if (persist) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("group_editor", 0).edit();
            editor.putBoolean("show_filters", this.filtersShown);
            // touches AppUtils so that it is initialized
            Matcher matcher = AppUtils.punctuationMatcher;
            editor.apply();
         }
      }
   }

   /**
    * Only the add-all button is handled. The count shown in the confirmation is the sum of rows
    * across the adapter's sections, and the songs are added by the confirm listener.
    */
   @Override
   public final void onClick(View v) {
      Activity activity = (Activity)this.activityRef.get();
      if (v == this.addAllButton && activity != null && this.group != null) {
         if (this.listView != null) {
            if (this.listView.getAdapter() != null) {
               int count = 0;

               for (Adapter adapter : ((SongAdapter)this.listView.getAdapter()).sections.values()) {
                  count += adapter.getCount();
               }

               String msg = activity.getString(R.string.confirm_add_all, Integer.valueOf(count), this.group.toString());
               ButtonClickListener2 listener = new ButtonClickListener2(this, 0);
               AppUtils.showConfirmDialog(activity, msg, listener, null);
            }
         }
      }
   }

   /**
    * Submitting the search box adds the first song row of the filtered library list. IME actions
    * (null event) continue only for Done (6) or Next (5). Key events continue only for actionId 0:
    * key-down runs the add, and any other key action is consumed so it does not add a second time.
    */
   @Override
   public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      int index = 0;
      if (event == null) {
         if (actionId != 6 && actionId != 5) {
            return false;
         }
      } else if (actionId != 0) {
         return false;
      } else if (event.getAction() != 0) {
         return true;
      }

      if (this.listAdapter != null && this.listAdapter.items.size() > 0) {
         SongAdapter adapter = (SongAdapter)this.listView.getAdapter();

         LibraryListItem item;
         // Header rows have no data and are skipped until the first song row.
         for(item = adapter.getListItem(0); item != null && item.data == null; item = adapter.getListItem(index)) {
            ++index;
         }

         if (item != null) {
            this.addSongToGroup((Song)item.data);
            this.updateCheckedStates();

            try {
               // The query is fully selected so the next typing replaces it. Any error while
               // selecting is ignored, because the song has already been added.
               ClearableEditText searchText = this.editorBinding.searchEditText;
               searchText.setSelection(searchText.length());
               this.editorBinding.searchEditText.selectAll();
            } catch (Exception e) {
            }
         }
      }

      return true;
   }

   /**
    * A tap on the library list toggles that song into or out of the group. A tap on the drag list
    * scrolls the library list to the first row holding the same Song object, compared by identity.
    */
   @Override
   public final void onItemClick(AdapterView parent, View view, int position, long id) {
      if (parent == this.listView) {
         if (this.toggleItemAt(position)) {
            this.updateCheckedStates();
         }
      } else if (parent == this.dragListView) {
         SetlistAdapter setlistAdapter = this.setlistAdapter;
         if (setlistAdapter != null || this.titleAdapter != null) {
            LibraryListItem infoItem;
            if (setlistAdapter != null) {
               infoItem = (LibraryListItem)setlistAdapter.getItem(position);
            } else {
               infoItem = (LibraryListItem)this.titleAdapter.getItem(position);
            }

            if (infoItem.data instanceof Song) {
               Song song = (Song)infoItem.data;
               ArrayList adapterItems = this.listAdapter.items;

               for(int i = 0; i < adapterItems.size(); ++i) {
                  if (((LibraryListItem)adapterItems.get(i)).data == song) {
                     this.listView.smoothScrollToPositionFromTop(i, 0);
                     break;
                  }
               }
            }
         }
      }

   }

   /**
    * Recomputes every library row's check mark from the ids in the group, then redraws the list.
    */
   public final void updateCheckedStates() {
      SparseBooleanArray selectedIds = new SparseBooleanArray();
      SortableSongList group = this.group;
      if (group != null) {
         try {
            ArrayList songs = group.songs;
            int size = songs.size();
            for (int i = 0; i < size; i++) {
               Song song = (Song)songs.get(i);
               selectedIds.put(song.id, true);
            }
         } catch (ConcurrentModificationException e) {
            DeferredAction2 retry = new DeferredAction2(this, 1);
            this.listView.postDelayed(retry, 500L);
         }
      }

      SongAdapter adapter;
      if ((adapter = (SongAdapter)this.listView.getAdapter()) != null) {
         int len = adapter.items.size();

         for(int i = 0; i < len; ++i) {
            LibraryListItem item = adapter.items.get(i);
            // Section header rows hold no song and are skipped.
            if (item.data instanceof Song) {
               LibraryListItem entry = item;
               entry.checked = selectedIds.get(((Song)entry.data).id);
            }
         }

         adapter.notifyDataSetChanged();
      }

   }

   /**
    * Handles action bar clicks. Sort, rename, reshuffle and save-order return true; the other
    * items return false after acting.
    */
   @Override
   public final boolean onMenuItemClick(ActionMenuItem item) {
      int i = item.id;
      Activity activity;
      if (i == R.id.create_setlist_item) {
         if ((activity = (Activity)this.activityRef.get()) != null && this.group != null) {
            String type = activity.getString(R.string.setlist);
            NameInputDialog dialog;
            (dialog = new NameInputDialog(activity, "", type, false, false)).listener = new PageWriter(this, activity, type, 23);
            String message = activity.getString(R.string.create_setlist_message, this.getTypeTitle(), this.group.toString());
            dialog.setMessage(message);
            dialog.show();
         }
      } else {
         Activity activity1;
         ButtonClickListener2 listener;
         if (i == R.id.clear_all_songs_item) {
            if ((activity1 = (Activity)this.activityRef.get()) != null) {
               // An empty group gets a snackbar instead of a confirmation prompt, and the clearing
               // is done by the confirm listener.
               if (this.group.songs.size() == 0) {
                  View rootView = this.listView.getRootView();
                  Matcher matcher = AppUtils.punctuationMatcher;
                  AppUtils.showSnackbarMessage(activity1, rootView, activity1.getString(R.string.group_empty), 0);
               } else {
                  String message = activity1.getString(R.string.clear_all_prompt, this.group.toString());
                  listener = new ButtonClickListener2(this, 3);
                  android.content.DialogInterface.OnClickListener cancelAction = null; // "no" only closes the prompt
                  AppUtils.showConfirmDialog(activity1, message, listener, cancelAction);
               }
            }
         } else if (i == R.id.ab_toggle_filters) {
            this.toggleFilters(true);
         } else if (i != R.id.ab_cancel) {
            if (i == R.id.ab_save) {
               // Saving runs in SaveGroupTask rather than on this thread.
               new SaveGroupTask(this).execute(new Void[0]);
            } else if (i == R.id.ab_sort) {
               if ((activity = (Activity)this.activityRef.get()) != null) {
                  SortableSongList group = this.group;
                  // The dialog opens with the group's current mode and direction, and the sort
                  // listener is handed this group to apply the choice.
                  SortDialog dialog = new SortDialog(activity, group.sortMode, group.ascending, new GroupEditorSortListener(this, group), 0);
                  dialog.show();
               }

               return true;
            } else if (i == R.id.rename_item) {
               this.renameGroup();
               return true;
            } else if (i == R.id.ab_create_placeholder) {
               if ((activity1 = (Activity)this.activityRef.get()) == null) {
                  return false;
               }

               String dialogTitle = activity1.getString(R.string.create_placeholder_title);
               // As on the library tabs (PlaceholderCreator): a song with one empty file entry, stored
               // in the library, then added to the group being edited.
               (new PlaceholderDialog(activity1, dialogTitle, (position, name) -> {
                  SongLibrary database = this.dragHandler.database;
                  Song song = new Song();
                  song.title = name;
                  song.addFile(new PdfDocumentState("", -1, 5, "1-1", 0L, 0L, 1, 0, -1, -1), false);
                  song.isPlaceholder = true;
                  // The placeholder is added to the group only when the library returns the stored
                  // song.
                  song = database.insertSong(song);
                  if (song != null) {
                     this.addSongToGroup(song);
                  }
               })).show();
            } else if (i == R.id.ab_reshuffle) {
               // The group is marked dirty even when no group is loaded. refreshList(false) then
               // rebuilds from the new shuffle and skips restoring the scroll position.
               this.dirty = true;
               if (this.group != null) {
                  this.group.shuffleList();
               }

               this.refreshList(false);
               return true;
            } else if (i == R.id.ab_save_order) {
               if ((activity1 = (Activity)this.activityRef.get()) != null) {
                  String message = activity1.getString(R.string.group_confirm_order_save);
                  listener = new ButtonClickListener2(this, 2);
                  AppUtils.showConfirmDialog(activity1, message, listener, null);
               }

               return true;
            } else if (i == R.id.ab_save_on_back) {
               if ((activity = (Activity)this.activityRef.get()) != null) {
                  // Flips the global auto-save-on-back flag and stores it under
                  // "auto_save_on_back" in the app preferences.
                  AppFlags.autoSaveOnBack = !AppFlags.autoSaveOnBack;
                  SharedPreferences.Editor prefs = PreferencesProvider.getPreferences(activity).edit();
                  prefs.putBoolean("auto_save_on_back", AppFlags.autoSaveOnBack);
                  Matcher matcher = AppUtils.punctuationMatcher;
                  prefs.apply();
               }

               // The checkbox is synced from the global flag even when the activity is gone and
               // the flag did not change.
               this.saveOnBackItem.checked = AppFlags.autoSaveOnBack;
            }
         } else if ((activity1 = (Activity)this.activityRef.get()) != null) {
            // Cancel closes the editor by finishing the activity.
            activity1.finish();
         }
      }

      return false;
   }

}
