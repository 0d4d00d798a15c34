/*
 * Drives the multi-select action mode of two library lists, a group list (kind 9) and a
 * recent-items list (every other kind). A long click posts this object; run() starts the action
 * mode with this object as its callback, onCreateActionMenu then fills the menu and clears the
 * fragment's selection lists, onActionItemClicked applies the chosen action to the selection, and
 * onClose undoes the selection state. The target fragment sits in extra and is cast on every call,
 * so kind and fragment type must agree.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class DelayedAction implements ActionMenuCallback, Runnable {
    /**
     * Picks the fragment type: 9 means LibraryGroupFragment, any other value means
     * LibraryRecentFragment.
     */
    public final int kind;
    /**
     * For kind 9 this is the list's BaseSongAdapter; otherwise it is the long-clicked item, and a
     * Song here switches the recent list into song mode.
     */
    public Object value;
    public Object extra;
    /**
     * List position of the long-clicked row, handed to beginSelection when the menu is created.
     */
    public int index;



    // Closing the mode ends the list's selection.
    @Override
    public void onClose() { reset(); }

    /**
     * Clears the selection state that onCreateActionMenu set up: ends adapter selection, drops the
     * stored menu and zeroes the selection count, so a later long click starts fresh.
     */
    public void reset() {
        if (kind == 9) {
            LibraryGroupFragment fragment = (LibraryGroupFragment) this.extra;
            ((BaseSongAdapter) fragment.groupList.getAdapter()).endSelection();
            fragment.actionMenu = null;
            fragment.selectedIndex = 0;
            fragment.selectedGroups.clear();
        } else {
            // The recent fragment keeps songs and groups in separate lists, so both are cleared
            // here.
            LibraryRecentFragment fragment = (LibraryRecentFragment) this.extra;
            fragment.adapter.endSelection();
            fragment.actionMenu = null;
            fragment.selectedIndex = 0;
            fragment.items.clear();
            fragment.selectedGroups.clear();
        }
    }

    @Override
    public void onActionItemClicked(ActionMenuItem item) {
        switch (this.kind) {
            case 9:
                ((LibraryGroupFragment) this.extra).handleGroupAction(item.id);
                return;
            default: {
                // Every branch below reads fragment.selectedIndex as the number of selected rows
                // and items or selectedGroups as the rows themselves.
                int id = item.id;
                LibraryRecentFragment fragment = (LibraryRecentFragment) this.extra;
                ArrayList<Song> items = fragment.items;

                if (fragment.inSetlistMode) {
                    // With a single selection the action is passed the selected song instead
                    // of the selected list.
                    if (fragment.selectedIndex == 1) {
                        // get the selected item
                        fragment.onSongAction(null, id, items.get(0));
                    } else {
                        // A copy is passed, so the action gets its own list even though items is
                        // cleared when the mode closes.
                        fragment.onSongsAction(null, id, new ArrayList<>(items));
                    }

                    // Runs after the song action above, so ab_remove reaches
                    // onSongAction/onSongsAction and also deletes the rows from the recent list.
                    if (id == R.id.ab_remove) {
                        SongLibrary database = fragment.screenState.database;
                        if (database == null) {
                            Context activity = fragment.activity;
                            // With nothing selected the message gets an empty string in place of
                            // the first song's title.
                            AppUtils.showMessageDialog(activity, activity.getString(R.string.remove_song_db_error, items.size() > 0 ? items.get(0).title : ""), null);
                        } else {
                            // All deletes share one transaction; type 0 marks song entries, while
                            // the setlist branch passes 1.
                            database.beginTransaction();
                            for (Song song : items) {
                                fragment.screenState.database.deleteRecent(song.id, 0);
                            }

                            fragment.screenState.database.endTransactionSafely(true);
                            // Reloads the list and selection after the rows are gone.
                            fragment.refreshSelection(true);
                        }
                    }

                } else {
                    ArrayList<Setlist> groups = fragment.selectedGroups;
                    HostActivity2 activity = fragment.activity;
                    if (id == R.id.ab_edit_group) {
                        // Edit, copy, rename and the load actions use only the first selected
                        // setlist, whatever the count.
                        GroupDialogs.openGroupEditor(activity, 0, groups.get(0).id);
                    } else if (id == R.id.ab_copy_group) {
                        SortableSongList group = groups.get(0);
                        String song = activity.getString(R.string.setlist);
                        NameInputDialog dialog = new NameInputDialog(activity, group.toString(), song, false, true);
                        // The copy listener gets the setlist, the localized "setlist" label and
                        // false; the dialog opens prefilled with the setlist's name.
                        dialog.listener = new CopyGroupListener(8, fragment, group, song, false);
                        dialog.showDialog();
                    } else if (id == R.id.ab_rename_group) {
                        SortableSongList group = groups.get(0);
                        // The dialog result goes to a RenameListener of kind 11 bound to this
                        // fragment.
                        GroupDialogs.confirmDeleteGroup(activity, fragment.screenState.database, group, activity.getString(R.string.setlist), new RenameListener(fragment, 11));
                    } else if (id == R.id.ab_delete_group) {
                        SortableSongList group = groups.get(0);
                        int selectionCount = fragment.selectedIndex;
                        // One selection uses the single-group confirm with action kind 16; more
                        // than one copies the list and uses kind 17; a count of 0 does nothing.
                        if (selectionCount == 1) {
                            String song = activity.getString(R.string.setlist);
                            GroupAction action = new GroupAction(16, fragment, group);
                            SongLibrary database = fragment.screenState.database;
                            GroupDialogs.showDeleteGroupConfirm(activity, group, song, action);
                        } else if (selectionCount > 1) {
                            ArrayList<Setlist> songGroupList = new ArrayList<>(groups);
                            GroupAction action = new GroupAction(17, fragment, songGroupList);
                            SongLibrary database = fragment.screenState.database;
                            GroupDialogs.confirmDeleteGroups(activity, songGroupList, action);
                        }
                    } else if (id == R.id.ab_remove) {
                        if (fragment.screenState.database == null) {
                            AppUtils.showMessageDialog(activity, activity.getString(R.string.remove_song_db_error, groups.size() > 0 ? groups.get(0).name : ""), null);
                        } else {
                            fragment.screenState.database.beginTransaction();
                            for (Setlist group : groups) {
                                // Type 1 deletes setlist entries from the recent list, mirroring
                                // type 0 for songs above.
                                fragment.screenState.database.deleteRecent(group.id, 1);
                            }

                            fragment.screenState.database.endTransactionSafely(true);
                            fragment.refreshSelection(true);
                        }
                    } else if (id == R.id.ab_print) {
                        // Merges the songs of every selected setlist: for setlists "Gig" with 3
                        // songs and "Rehearsal" with 2, five songs print into "Gig.pdf", named
                        // after the first setlist only.
                        ArrayList<Song> allSongs = new ArrayList<>();
                        for (Setlist group : groups) {
                            allSongs.addAll(group.songs);
                        }

                        // No print job is built when the selected setlists hold no songs.
                        if (allSongs.size() > 0) {
                            new PrintJobBuilder(activity, fragment.screenState.database, allSongs, groups.get(0).name + ".pdf", true);
                        }
                    } else if (id == R.id.ab_load_setlist_last) {
                        Setlist group = groups.get(0);
                        // Resumes the setlist at its stored song index and page;
                        // ab_load_setlist_start below opens it at song 0, page 0.
                        fragment.navigator.playItem(group, group.lastIndex, group.lastPage);
                    } else if (id == R.id.ab_load_setlist_start) {
                        fragment.navigator.playItem(groups.get(0), 0, 0);
                    } else {
                        // The remaining actions work on songs rather than setlists, so they share
                        // one merged list; a song present in two selected setlists appears twice.
                        ArrayList<Song> allSongs = new ArrayList<>();
                        for (Setlist group : groups) {
                            allSongs.addAll(group.songs);
                        }

                        if (id == R.id.ab_add_songs_to_setlist) {
                            BaseSongListFragment.showSongSelectionDialog(activity, allSongs, fragment.screenState.database, R.string.select_setlist_title, fragment.screenState.database.setlists);
                        } else if (id == R.id.ab_add_songs_to_collection) {
                            BaseSongListFragment.showSongSelectionDialog(activity, allSongs, fragment.screenState.database, R.string.select_collection_title, fragment.screenState.database.collections);
                        } else if (id == R.id.ab_remove_songs_from_setlist) {
                            // The last argument tells removeSongsFromGroup the group type: 0 for
                            // setlists, 1 for collections.
                            fragment.removeSongsFromGroup(allSongs, fragment.screenState.database.setlists, 0);
                        } else if (id == R.id.ab_remove_songs_from_collection) {
                            fragment.removeSongsFromGroup(allSongs, fragment.screenState.database.collections, 1);
                        } else if (id == R.id.ab_create_setlist_from_songs) {
                            String hint = activity.getString(R.string.setlist);
                            // A default name is offered only when exactly one setlist is selected;
                            // otherwise the name field starts empty.
                            final String text = groups.size() == 1 ? groups.get(0).name : "";
                            fragment.createFromSongs(hint, Setlist.COLUMNS, 0, allSongs, text);
                        } else if (id == R.id.ab_create_collection_from_songs) {
                            String hint = activity.getString(R.string.collection);
                            final String text = groups.size() == 1 ? groups.get(0).name : "";
                            fragment.createFromSongs(hint, CollectionItem.COLUMNS, 1, allSongs, text);
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onCreateActionMenu(ActionMenu am) {
        // The kind-9 path clears the group selection before beginSelection, then wires the export
        // submenus and share items to it.
        if (kind == 9) {
            LibraryGroupFragment fragment = (LibraryGroupFragment) this.extra;
            am.inflate(fragment.getMenuResId());
            ArrayList groups = fragment.selectedGroups;
            groups.clear();
            fragment.actionMenu = am;
            ((BaseSongAdapter) this.value).beginSelection(fragment.groupList, this.index, fragment);
            fragment.bindMenuItemHost(am, R.id.ab_export_mss_menu);
            fragment.bindMenuItemHost(am, R.id.ab_export_msf_menu);
            fragment.bindMenuItemHost(am, R.id.ab_export_files_menu);
            fragment.bindMenuItemHost(am, R.id.ab_generate_song_list_file_menu);
            fragment.bindMenuItemHost(am, R.id.ab_generate_song_list_file_menu_pdf);
            // The controller receives the fragment's selectedGroups list and no song list;
            // bindShareItems also gets the fragment's current group.
            BluetoothSessionController controller = new BluetoothSessionController(fragment.activity, fragment.screenState, null, groups);
            controller.bindShareItems(fragment.currentGroup, am.findItem(R.id.ab_share_mss), am.findItem(R.id.ab_share), am.findItem(R.id.ab_share_files), am.findItem(R.id.ab_generate_song_list_share));
        } else {
            LibraryRecentFragment fragment = (LibraryRecentFragment) this.extra;
            ArrayList groups = fragment.selectedGroups;
            ArrayList songs = fragment.items;
            // Decides both the menu resource and which list is shared: song mode shares items,
            // otherwise selectedGroups.
            fragment.inSetlistMode = this.value instanceof Song;
            am.inflate(fragment.inSetlistMode ? R.menu.ab_song_menu : R.menu.ab_library_setlist_menu);
            // insert the remove item among the first actions
            ActionMenuItem amRemove = new ActionMenuItem(fragment.activity.actionBarController, R.id.ab_remove, fragment.activity.getString(R.string.mi_remove), R.drawable.delete_x_small_button, 5, 0, true);
            ArrayList amItems = am.items;
            ActionMenuItem existingItem;
            // The remove item is spliced in only when the menu is large enough: in song mode with
            // six or more items, [a,b,c,d,e,f] becomes [a,b,c,Remove,d,e,f]; in setlist mode with
            // five or more it goes at position 2. Smaller menus get no remove item.
            if (fragment.inSetlistMode) {
                if (amItems.size() > 5) {
                    existingItem = (ActionMenuItem) amItems.get(3);
                    amItems.remove(3);
                    amItems.add(3, amRemove);
                    amItems.add(4, existingItem);
                }
            } else if (amItems.size() > 4) {
                existingItem = (ActionMenuItem) amItems.get(2);
                amItems.remove(2);
                amItems.add(2, amRemove);
                amItems.add(3, existingItem);
            }

            // The MSS export submenu is bound only for setlists; song mode also passes null for
            // the MSS share item below.
            if (!fragment.inSetlistMode) {
                fragment.bindMenuItemHost(am, R.id.ab_export_mss_menu);
            }

            fragment.bindMenuItemHost(am, R.id.ab_export_msf_menu);
            fragment.bindMenuItemHost(am, R.id.ab_export_files_menu);
            fragment.bindMenuItemHost(am, R.id.ab_generate_song_list_file_menu);
            fragment.bindMenuItemHost(am, R.id.ab_generate_song_list_file_menu_pdf);
            // Both lists are emptied before beginSelection so selection from an earlier mode does
            // not carry over.
            songs.clear();
            groups.clear();
            fragment.actionMenu = am;
            fragment.adapter.beginSelection(fragment.listView, this.index, fragment);
            BluetoothSessionController controller = new BluetoothSessionController(fragment.activity, fragment.screenState, fragment.inSetlistMode ? songs : null, fragment.inSetlistMode ? null : groups);
            controller.bindShareItems(null, fragment.inSetlistMode ? null : am.findItem(R.id.ab_share_mss), am.findItem(R.id.ab_share), am.findItem(R.id.ab_share_files), am.findItem(R.id.ab_generate_song_list_share));
        }
    }


    /**
     * Nothing to release when detached.
     */
    public void onDetach() {}

    /**
     * The fragment must be a LibraryGroupFragment when kind is 9 and a LibraryRecentFragment
     * otherwise, or the casts in the other methods throw ClassCastException.
     */
    public DelayedAction(androidx.fragment.app.Fragment fragment, Object value, int index, int kind) {
        this.kind = kind;
        this.value = value;
        this.index = index;
        this.extra = fragment;
    }



    /**
     * Kinds 9 and 10 are posted by a long click on a library list; running starts the action mode
     * this object serves as the callback of.
     */
    @Override
    public void run() {
        // Both fragment types expose the host activity, whose action bar controller owns the
        // action mode and calls back into this object.
        HostActivity2 activity = kind == 9 ? ((LibraryGroupFragment) extra).activity : ((LibraryRecentFragment) extra).activity;
        activity.actionBarController.startActionMode(this);
    }
}
