/*
 * Backs a drag-sort list on the song editor that shows either the current song's links (mode 0) or
 * its smart buttons (any other mode). Moving or removing an item changes the song's in-memory list
 * and rewrites or deletes the matching database rows. It then rebuilds the list adapter and
 * redraws the page views. The list text comes from labelsOrFormat, and link rows also take a color
 * name cycled from a shared static table. For buttons it also opens the smart button dialog and a
 * file chooser from the application's pending edit.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import com.mobeta.android.dslv.DragSortListView;
import com.quabevel.mobilesheetsfree.R;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public final class LinkController implements DragSortListView.RemoveListener, DragSortListView.DropListener {
    /**
     * Shared by all instances and filled from twenty string resources when the first link list is
     * built.
     */
    public static String[] linkColorNames;
    public final int mode;
    /**
     * A String format in link mode and a String[] of action names indexed by button mode
     * otherwise; the casts in the two list builders rely on this.
     */
    public Serializable labelsOrFormat;
    public DragSortListView listView;
    public View emptyView;
    public ReaderController editor;

    public LinkController(int mode) {
        this.mode = mode;
    }

    @Override
    public final void drop(int from, int to) {
        Song song;
        switch (mode) {
            case 0: {
                song = editor.viewState.currentSong;
                // The list is reordered in memory first. The database is then brought in line by
                // deleting every link row of the song and inserting them all again in the new
                // order.
                HighlightBox item = (HighlightBox) song.links.remove(from);
                song.links.add(to, item);
                SongRepository database = editor.activityHost.database;
                try {
                    database.database.beginTransaction();
                    SQLiteDatabase sqlDb = database.database;
                    sqlDb.delete("Links", "SongId = ?", new String[]{String.valueOf(song.id)});
                    for (HighlightBox link : (ArrayList<HighlightBox>) song.links) {
                        database.insertLink(link);
                    }
                    database.touchSongModified(song);
                    database.database.setTransactionSuccessful();
                    database.database.endTransaction();
                } catch (Exception e) {
                    // On any exception the transaction ends without being marked successful, so
                    // the delete and inserts roll back while the in-memory list keeps the move.
                    // The inTransaction check avoids ending a transaction that is not open.
                    if (database.database.inTransaction()) {
                        database.database.endTransaction();
                    }
                }
                updateLinkList(song);
                editor.pagesView.invalidateChildViews(true);
                return;
            }
            default: {
                song = editor.viewState.currentSong;
                if (song != null) {
                    ArrayList<ElementData> buttons = song.smartButtons;
                    ElementData item = buttons.remove(from);
                    buttons.add(to, item);
                    SongRepository database = editor.activityHost.database;
                    database.database.beginTransaction();
                    try {
                        // The song's rows are cleared first: the buttons, the MIDI rows of any
                        // button with commands, and the sysex rows of commands whose type is 3.
                        database.database.delete("SmartButtons", "SongId = ?", new String[]{String.valueOf(song.id)});
                        for (ElementData sb : buttons) {
                            ArrayList<MidiCommand> commands = sb.children;
                            if (commands != null && commands.size() > 0) {
                                database.database.delete("SmartButtonMIDI", "ButtonId = ?", new String[]{String.valueOf(sb.id)});
                                for (MidiCommand command : (ArrayList<MidiCommand>) sb.children) {
                                    if (command.commandType == 3) {
                                        database.database.delete("SmartMidiSysex", "MidiId = ?",
                                                new String[]{String.valueOf(command.id)});
                                    }
                                }
                            }
                        }
                        int count = buttons.size();
                        int index = 0;
                        while (true) {
                            // The transaction is marked successful only when the loop reaches the
                            // end of the list. The finally block then commits, or rolls back after
                            // an early break.
                            if (index >= count) {
                                database.database.setTransactionSuccessful();
                                break;
                            }
                            ElementData sb = buttons.get(index);
                            index++;
                            String filePath = sb.text;
                            int action = sb.mode;
                            // Buttons with action 9 or 13 store their file through toRelativePath
                            // rather than as given.
                            if (action == 9 || action == 13) {
                                filePath = database.toRelativePath(filePath);
                            }
                            ContentValues values = new ContentValues();
                            values.put("SongId", Integer.valueOf(song.id));
                            values.put("Label", sb.label);
                            values.put("Page", Integer.valueOf(sb.index));
                            values.put("Action", Integer.valueOf(sb.mode));
                            values.put("Value", Integer.valueOf(sb.valueA));
                            values.put("Value2", Integer.valueOf(sb.valueB));
                            values.put("XPos", Float.valueOf(sb.width));
                            values.put("YPos", Float.valueOf(sb.height));
                            values.put("ZoomX", Float.valueOf(sb.marginX));
                            values.put("ZoomY", Float.valueOf(sb.marginY));
                            values.put("File", filePath);
                            values.put("Size", Integer.valueOf(sb.order));
                            values.put("Version", Integer.valueOf(sb.extra));
                            // Each button takes its new row id from insert, which is -1 if SQLite
                            // could not insert the row. MIDI commands are saved only for a row
                            // that was inserted and only for action 0.
                            sb.id = (int) database.database.insert("SmartButtons", null, values);
                            // a failed MIDI insert leaves the transaction unsuccessful
                            if (sb.id >= 0 && sb.mode == 0 && !database.saveSmartButtonMidi(sb)) {
                                break;
                            }
                        }
                    } finally {
                        database.database.endTransaction();
                    }
                    // The list and pages are refreshed even after a rollback, so they show the
                    // in-memory order.
                    updateButtonList(song);
                    editor.pagesView.invalidateChildViews(true);
                }
                return;
            }
        }
    }

    public final void refreshEmptyAdapter() {
        switch (mode) {
            case 0: {

                // An empty adapter is installed when there is none or the current one has items,
                // so repeated calls on an already empty list keep it.
                if (listView.getAdapter() == null || listView.getAdapter().getCount() > 0) {
                    listView.setAdapter(new CheckableAdapter(editor.getActivity(), R.layout.list_item_click_remove, new String[0]));
                }
                return;
            }
            default: {
                if (listView.getAdapter() == null || listView.getAdapter().getCount() > 0) {
                    listView.setAdapter(new CheckableAdapter(editor.getActivity(), R.layout.list_item_click_remove, new String[0]));
                }
                return;
            }
        }
    }

    public void updateButtonList(Song song) {
        try {
            if (song.smartButtons.size() > 0) {
                String[] string = new String[song.smartButtons.size()];
                int i = 0;
                for (ElementData sb : (ArrayList<ElementData>) song.smartButtons) {

                    // Example: label "Intro" with action 2 gives "Intro - " followed by the third
                    // action name; a null or empty label gives just the action name.
                    String label = sb.label != null && sb.label.length() > 0 ? sb.label + " - " : "";

                    // A mode outside the array, or labelsOrFormat not being a String[], throws,
                    // and the catch below leaves the previous adapter in place.
                    string[i] = label + ((String[]) labelsOrFormat)[sb.mode];
                    ++i;
                }
                CheckableAdapter adapter = new CheckableAdapter(editor.getActivity(), R.layout.list_item_click_remove, string);
                listView.setAdapter(adapter);
            } else {
                refreshEmptyAdapter();
            }
        } catch (Exception e) {
        }
    }

    public void updateLinkList(Song song) {
        PageLayoutManager object = editor;
        try {
            if (song.links.size() > 0) {
                String[] entries = new String[song.links.size()];
                int counter = 0;
                for (HighlightBox li : (ArrayList<HighlightBox>) song.links) {
                    HostActivity activity = object.getActivity();
                    // Names load on the first link that needs them, with the activity as the
                    // Context.
                    if (linkColorNames == null) {
                        loadLinkColorNames(activity);
                    }
                    String linkColorName = "";
                    if (counter >= 0) {
                        // Colors cycle through the twenty names by position: the 21st link
                        // (counter 20) reuses the first name.
                        linkColorName = linkColorNames[counter % linkColorNames.length];
                    }
                    // Pages are shown 1-based. Example: startPage 0 and endPage 2
                    // display as 1 and 3.
                    entries[counter] = String.format((String) labelsOrFormat, li.startPage + 1, li.endPage + 1, linkColorName);
                    ++counter;
                }
                CheckableAdapter adapter = new CheckableAdapter(object.getActivity(), R.layout.list_item_click_remove, entries);
                listView.setAdapter(adapter);
            } else {
                refreshEmptyAdapter();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Replaces the shared table on every call; this class calls it only while the table is null.
     */
    public static void loadLinkColorNames(Context context) {
        linkColorNames = new String[]{context.getString(R.string.link_color_1), context.getString(R.string.link_color_2), context.getString(R.string.link_color_3), context.getString(R.string.link_color_4), context.getString(R.string.link_color_5), context.getString(R.string.link_color_6), context.getString(R.string.link_color_7), context.getString(R.string.link_color_8), context.getString(R.string.link_color_9), context.getString(R.string.link_color_10), context.getString(R.string.link_color_11), context.getString(R.string.link_color_12), context.getString(R.string.link_color_13), context.getString(R.string.link_color_14), context.getString(R.string.link_color_15), context.getString(R.string.link_color_16), context.getString(R.string.link_color_17), context.getString(R.string.link_color_18), context.getString(R.string.link_color_19), context.getString(R.string.link_color_20)};
    }

    /**
     * A null path keeps the previous one. After the dialog takes both tasks, they are cleared from
     * the application so they are handed over only once. With an original button the edit is
     * saved over it; without one the new button is placed by the next tap on a page.
     */
    public void setFilePath(String filePath) {
        PageLayoutManager editor = this.editor;
        SheetsApplication app = editor.activityHost;
        // When a path is given, renderTask must already be set, since its text takes the path.
        if (filePath != null) {
            app.renderTask.text = filePath;
        }
        // A pending backgroundTask selects SmartButtonDialogListener as the callback; without one
        // the dialog reports through SongDialogCallback with code 0.
        new SmartButtonDialog(editor.getActivity(), editor.activityHost, app.backgroundTask, app.renderTask, app.backgroundTask != null ? new SmartButtonDialogListener(this) : new SongDialogCallback(this, 0)).showDialog();
        app.renderTask = null;
        app.backgroundTask = null;
    }

    public void chooseFolder() {
        try {
            ReaderController editor = this.editor;
            SheetsApplication app = editor.activityHost;
            editor.releaseResources2();

            String folderName = "";
            // The chooser opens in the folder of the current file: "scores/intro.pdf" gives
            // "scores". An empty path leaves the folder name empty, and a bare file name makes
            // getParent return null.
            if (app.renderTask.text.length() > 0) {
                File file = new File(app.renderTask.text);
                folderName = file.getParent();
            }

            FileHelper.startFileChooser(app.activity, 133, folderName, null, FileChooserMode.FilesOnly, false, null, false, ExportTarget.Local, false, false, 0);
        } catch (Exception ex) {
        }
    }

    @Override
    public final void remove(int position) {
        switch (mode) {
            case 0: {
                Song song = editor.viewState.currentSong;
                ArrayList<HighlightBox> links = song.links;
                // Positions past the end are ignored. Only a link with a non-negative id is
                // deleted from the Links table, but the in-memory entry is removed either way.
                if (position < links.size()) {
                    HighlightBox ls = links.get(position);
                    SongRepository database = editor.activityHost.database;
                    if (ls != null && ls.id >= 0) {
                        database.database.delete("Links", "Id = ?", new String[]{String.valueOf(ls.id)});
                    }
                    links.remove(position);
                    updateLinkList(song);
                    editor.pagesView.refreshPageViews();
                }
                return;
            }
            default: {
                Song song = editor.viewState.currentSong;
                ArrayList<ElementData> buttons = song.smartButtons;
                if (position < buttons.size()) {
                    ElementData sb = buttons.get(position);
                    editor.activityHost.database.deleteSmartButton(sb);
                    buttons.remove(position);
                    updateButtonList(song);
                    PedalKeyHandler sessionState = editor.activityHost.sessionState;
                    // tabIndex moves back when the removed button sat at or before it, so it
                    // shifts with the list: tabIndex 3 with position 1 removed becomes 2.
                    if (position >= 0 && position <= sessionState.tabIndex) {
                        -- sessionState.tabIndex;
                    }
                    // The view is found at currentPage - pageInSong + sb.index, for example 10 - 2
                    // + 4 = 12; if no view is found, nothing is redrawn.
                    View view = (View) editor.pagesView.pageViews.get(editor.viewState.currentPage - editor.viewState.pageInSong + sb.index);
                    if (view != null) {
                        view.invalidate();
                    }
                }
                return;
            }
        }
    }
}
