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

/**
 * One holder for several unrelated jobs chosen by kind; value, extra and index mean different
 * things per kind, so each method only works on an instance built by the matching constructor.
 */
public final class DelayedAction implements NumberSetListener, FileSaveListener, ActionMenuCallback {
    public final int kind;
    public Object value;
    public Object extra;
    public int index;

    /**
     * Logger for a tag: value holds the tag, extra the message prefix and index the lowest
     * loggable level.
     */
    public DelayedAction(String tag, String[] prefixes) {
        kind = 8;
        int length = prefixes.length;
        String prefix;
        if (length == 0) {
            prefix = "";
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append('[');
            for (int i = 0; i < length; i++) {
                String item = prefixes[i];
                // Only the opening bracket is present before the first item, so the comma goes
                // between items only. With prefixes {"a","b"} the prefix is "[a,b] ".
                if (builder.length() > 1) {
                    builder.append(",");
                }
                builder.append(item);
            }
            prefix = builder.append("] ").toString();
        }
        extra = prefix;
        this.value = tag;
        // Log tags longer than 23 characters are rejected by the Android logging API on older
        // platforms, so the check fails fast here.
        if (tag.length() > 23) {
            throw new IllegalArgumentException(String.format("tag \"%s\" is longer than the %d character maximum", tag, 23));
        }
        // the lowest level that is loggable for this tag, 8 if none is
        int level;
        // Levels run from 2 (verbose) to 7 (assert); if none is loggable the loop leaves 8, which
        // is above every level.
        for (level = 2; level <= 7 && !Log.isLoggable((String) this.value, level); level++) {}
        index = level;
    }

    /**
     * Reads a complex color resource: a gradient becomes a shader result, a selector a color state
     * list with its default color.
     */
    public static DelayedAction createFromXml(Resources resources, int resId, Resources.Theme theme) throws IOException, XmlPullParserException {
        XmlPullParser parser = resources.getXml(resId);
        AttributeSet attrs = Xml.asAttributeSet(parser);

        int type;
        // Skips everything before the root element; type 2 is a start tag and type 1 the end of
        // the document.
        do {
            type = parser.next();
        } while (type != 2 && type != 1);

        if (type != 2) {
            ParseErrors.fail("No start tag found");
            return null;
        } else {
            String name = parser.getName();
            switch (name) {
                case "gradient":
                    String gradientName = parser.getName();
                    if (!gradientName.equals("gradient")) {
                        throw new XmlPullParserException(parser.getPositionDescription() + ": invalid gradient color tag " + gradientName);
                    } else {
                        TypedArray array = ThemeAttrs.obtain(resources, theme, attrs, GradientStyleables.GRADIENT_COLOR);
                        float startX;
                        // Each attribute is read from the typed array only when it is present in
                        // the XML, so missing ones default to zero rather than to a theme value.
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startX") != null) {
                            startX = array.getFloat(8, 0.0F);
                        } else {
                            startX = 0.0F;
                        }

                        float startY;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startY") != null) {
                            startY = array.getFloat(9, 0.0F);
                        } else {
                            startY = 0.0F;
                        }

                        float endX;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endX") != null) {
                            endX = array.getFloat(10, 0.0F);
                        } else {
                            endX = 0.0F;
                        }

                        float endY;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endY") != null) {
                            endY = array.getFloat(11, 0.0F);
                        } else {
                            endY = 0.0F;
                        }

                        float centerX;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerX") != null) {
                            centerX = array.getFloat(3, 0.0F);
                        } else {
                            centerX = 0.0F;
                        }

                        float centerY;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerY") != null) {
                            centerY = array.getFloat(4, 0.0F);
                        } else {
                            centerY = 0.0F;
                        }

                        int gradientType;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "type") != null) {
                            gradientType = array.getInt(2, 0);
                        } else {
                            gradientType = 0;
                        }

                        int startColor;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "startColor") != null) {
                            startColor = array.getColor(0, 0);
                        } else {
                            startColor = 0;
                        }

                        boolean hasCenterColor;
                        // Whether a center color was given decides between a two-stop and a
                        // three-stop gradient below, independent of the color value itself.
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerColor") != null) {
                            hasCenterColor = true;
                        } else {
                            hasCenterColor = false;
                        }

                        int centerColor;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "centerColor") != null) {
                            centerColor = array.getColor(7, 0);
                        } else {
                            centerColor = 0;
                        }

                        int endColor;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "endColor") != null) {
                            endColor = array.getColor(1, 0);
                        } else {
                            endColor = 0;
                        }

                        int tileMode;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "tileMode") != null) {
                            tileMode = array.getInt(6, 0);
                        } else {
                            tileMode = 0;
                        }

                        float gradientRadius;
                        if (parser.getAttributeValue("http://schemas.android.com/apk/res/android", "gradientRadius") != null) {
                            gradientRadius = array.getFloat(5, 0.0F);
                        } else {
                            gradientRadius = 0.0F;
                        }

                        array.recycle();
                        // Only direct children of the gradient element count as stops; deeper
                        // elements are skipped.
                        int innerDepth = parser.getDepth() + 1;
                        ArrayList offsets = new ArrayList<>(20);
                        ArrayList colors = new ArrayList<>(20);

                        while (true) {
                            type = parser.next();
                            if (type == 1) {
                                break;
                            }

                            int depth = parser.getDepth();
                            // An end tag above the child depth closes the gradient element and
                            // ends the stop list.
                            if (depth < innerDepth && type == 3) {
                                break;
                            }

                            if (type == 2 && depth <= innerDepth && parser.getName().equals("item")) {
                                TypedArray itemArray = ThemeAttrs.obtain(resources, theme, attrs, GradientStyleables.GRADIENT_COLOR_ITEM);
                                boolean hasColor = itemArray.hasValue(0);
                                boolean hasOffset = itemArray.hasValue(1);
                                // A stop without both color and offset is rejected, so the colors
                                // and offsets lists always stay the same length.
                                if (!hasColor || !hasOffset) {
                                    throw new XmlPullParserException(parser.getPositionDescription() + ": <item> tag requires a 'color' attribute and a 'offset' attribute!");
                                }

                                int color = itemArray.getColor(0, 0);
                                float offset = itemArray.getFloat(1, 0.0F);
                                itemArray.recycle();
                                colors.add(Integer.valueOf(color));
                                offsets.add(Float.valueOf(offset));
                            }
                        }

                        GradientStops stops = null;
                        // Explicit item stops win over the start, center and end color attributes.
                        if (colors.size() > 0) {
                            stops = new GradientStops(colors, offsets);
                        }

                        if (stops == null) {
                            if (hasCenterColor) {
                                stops = new GradientStops(startColor, centerColor, endColor);
                            } else {
                                stops = new GradientStops(startColor, endColor);
                            }
                        }

                        Shader shader;
                        // Type 1 is radial, type 2 sweep, anything else linear. Tile mode 1
                        // repeats, 2 mirrors and any other value clamps.
                        if (gradientType != 1) {
                            if (gradientType != 2) {
                                shader = new LinearGradient(startX, startY, endX, endY, (int[]) stops.colors, (float[]) stops.offsets,
                                        tileMode != 1 ? tileMode != 2 ? Shader.TileMode.CLAMP : Shader.TileMode.MIRROR : Shader.TileMode.REPEAT);
                            } else {
                                shader = new SweepGradient(centerX, centerY, (int[]) stops.colors, (float[]) stops.offsets);
                            }
                        } else {
                            // A radial gradient needs a positive radius; zero or a negative value
                            // fails the parse.
                            if (gradientRadius <= 0.0F) {
                                ParseErrors.fail("<gradient> tag requires 'gradientRadius' attribute with radial type");
                                return null;
                            }

                            shader = new RadialGradient(centerX, centerY, gradientRadius, (int[]) stops.colors, (float[]) stops.offsets,
                                    tileMode != 1 ? tileMode != 2 ? Shader.TileMode.CLAMP : Shader.TileMode.MIRROR : Shader.TileMode.REPEAT);
                        }

                        // A gradient result has no state list and a default color of 0.
                        return new DelayedAction(shader, null, 0);
                    }
                case "selector":
                    ColorStateList stateList = ColorListInflater.inflate(resources, parser, attrs, theme);
                    // A selector result has no shader; its default color is kept in index.
                    return new DelayedAction(null, stateList, stateList.getDefaultColor());
                default:
                    throw new XmlPullParserException(parser.getPositionDescription() + ": unsupported complex color tag " + name);
            }
        }
    }

    @Override
    public void onClose() {}

    @Override
    public void onPageSelected(View view, int pageIndex) {
        // Page selection for editor kind 5: value holds the document state, extra the files
        // fragment and index the file position.
        PdfDocumentState pState = (PdfDocumentState) value;
        int textLength = pState.getTextLength();
        SongEditorFilesFragment fragment = (SongEditorFilesFragment) extra;
        // Selecting the last page keeps the document as is and only refreshes; any other choice
        // replaces it with the range "1-" joined to the chosen page.
        if (pageIndex != textLength) {
            fragment.replacePage(index, pageIndex, pState, Texts.join(pageIndex, "1-"));
        } else {
            fragment.pageController.refreshPages(false);
        }
    }

    @Override
    public void reset() {
        // Kind 9 works on a group fragment, every other kind on the recent-items fragment.
        if (kind == 9) {
            LibraryGroupFragment fragment = (LibraryGroupFragment) this.extra;
            ((BaseSongAdapter) fragment.groupList.getAdapter()).endSelection();
            fragment.actionMenu = null;
            fragment.selectedIndex = 0;
            fragment.selectedGroups.clear();
        } else {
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
                int id = item.id;
                LibraryRecentFragment fragment = (LibraryRecentFragment) this.extra;
                ArrayList<Song> items = fragment.items;

                // In song mode the selection is songs; otherwise it is setlists.
                if (fragment.inSetlistMode) {
                    // With a single selection the action is passed the first adapter item instead
                    // of the selected list.
                    if (fragment.selectedIndex == 1) {
                        // get the selected item
                        ListItem2 listItem = (ListItem2) fragment.adapter.items.get(0);
                        fragment.onSongAction(null, id, (Song) listItem.data);
                    } else {
                        // A copy is passed so the action works on a snapshot of the selection.
                        fragment.onSongsAction(null, id, new ArrayList<>(items));
                    }

                    if (id == R.id.ab_remove) {
                        SongLibrary database = fragment.screenState.database;
                        // Without a database nothing is removed; the message names the first
                        // selected song, or is empty when nothing is selected.
                        if (database == null) {
                            Context activity = fragment.activity;
                            AppUtils.showMessageDialog(activity, activity.getString(R.string.remove_song_db_error, items.size() > 0 ? items.get(0).title : ""), null);
                        } else {
                            // All removals run in one transaction, ended as successful, before the
                            // selection is refreshed.
                            database.beginTransaction();
                            for (Song song : items) {
                                // The second argument 0 marks a song entry; setlists below use 1.
                                fragment.screenState.database.deleteRecent(song.id, 0);
                            }

                            fragment.screenState.database.endTransactionSafely(true);
                            fragment.refreshSelection(true);
                        }
                    }

                } else {
                    ArrayList<Setlist> groups = fragment.selectedGroups;
                    LibraryActivity activity = fragment.activity;
                    if (id == R.id.ab_edit_group) {
                        // Edit, copy, rename and the load actions act on the first selected
                        // setlist only and assume the selection is not empty.
                        GroupDialogs.showEditDialog(activity, 0, groups.get(0).id);
                    } else if (id == R.id.ab_copy_group) {
                        SortableSongList group = groups.get(0);
                        String song = activity.getString(R.string.setlist);
                        NameInputDialog dialog = new NameInputDialog(activity, group.toString(), song, false, true);
                        dialog.listener = new DialogAction(8, fragment, group, song, false);
                        dialog.showDialog();
                    } else if (id == R.id.ab_rename_group) {
                        SortableSongList group = groups.get(0);
                        GroupDialogs.showRenameDialog(activity, fragment.screenState.database, group, activity.getString(R.string.setlist), new FragmentCallback(fragment, 11));
                    } else if (id == R.id.ab_delete_group) {
                        SortableSongList group = groups.get(0);
                        int selectionCount = fragment.selectedIndex;
                        // A selection count of 0 shows no delete dialog.
                        if (selectionCount == 1) {
                            String song = activity.getString(R.string.setlist);
                            GroupAction action = new GroupAction(16, fragment, group);
                            SongLibrary database = fragment.screenState.database;
                            GroupDialogs.showDeleteDialog(activity, group, song, action);
                        } else if (selectionCount > 1) {
                            // The multi-delete gets its own copy of the selection.
                            ArrayList<Setlist> songGroupList = new ArrayList<>(groups);
                            GroupAction action = new GroupAction(17, fragment, songGroupList);
                            SongLibrary database = fragment.screenState.database;
                            GroupDialogs.showDeleteGroupsDialog(activity, songGroupList, action);
                        }
                    } else if (id == R.id.ab_remove) {
                        fragment.screenState.database.beginTransaction();
                        for (Setlist group : groups) {
                            fragment.screenState.database.deleteRecent(group.id, 1);
                        }

                        fragment.screenState.database.endTransactionSafely(true);
                        fragment.refreshSelection(true);
                    } else if (id == R.id.ab_print) {
                        ArrayList<Song> allSongs = new ArrayList<>();
                        for (Setlist group : groups) {
                            allSongs.addAll(group.songs);
                        }

                        // Printing is skipped when the selected setlists contain no songs. The
                        // file name comes from the first setlist.
                        if (allSongs.size() > 0) {
                            new PrintJobBuilder(activity, fragment.screenState.database, allSongs, groups.get(0).name + ".pdf", true);
                        }
                    } else if (id == R.id.ab_load_setlist_last) {
                        Setlist group = groups.get(0);
                        fragment.navigator.playItem(group, group.lastIndex, group.lastPage);
                    } else if (id == R.id.ab_load_setlist_start) {
                        fragment.navigator.playItem(groups.get(0), 0, 0);
                    } else {
                        // Songs of every selected setlist are merged; a song in several setlists
                        // appears more than once.
                        ArrayList<Song> allSongs = new ArrayList<>();
                        for (Setlist group : groups) {
                            allSongs.addAll(group.songs);
                        }

                        if (id == R.id.ab_add_songs_to_setlist) {
                            BaseSongListFragment.showSongSelectionDialog(activity, allSongs, fragment.screenState.database, R.string.select_setlist_title, fragment.screenState.database.setlists);
                        } else if (id == R.id.ab_add_songs_to_collection) {
                            BaseSongListFragment.showSongSelectionDialog(activity, allSongs, fragment.screenState.database, R.string.select_collection_title, fragment.screenState.database.collections);
                        } else if (id == R.id.ab_remove_songs_from_setlist) {
                            fragment.removeSongsFromGroup(allSongs, fragment.screenState.database.setlists, 0);
                        } else if (id == R.id.ab_remove_songs_from_collection) {
                            fragment.removeSongsFromGroup(allSongs, fragment.screenState.database.collections, 1);
                        } else if (id == R.id.ab_create_setlist_from_songs) {
                            String hint = activity.getString(R.string.setlist);
                            // The name is offered only when exactly one setlist is selected, else
                            // the field starts empty.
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
        if (kind == 9) {
            LibraryGroupFragment fragment = (LibraryGroupFragment) this.extra;
            // Selections are cleared before the menu is stored and selection starts, so the new
            // menu begins with nothing selected.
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
            BluetoothSessionController controller = new BluetoothSessionController(fragment.activity, fragment.screenState, null, groups);
            controller.bindShareItems(fragment.currentGroup, am.findItem(R.id.ab_share_mss), am.findItem(R.id.ab_share), am.findItem(R.id.ab_share_files), am.findItem(R.id.ab_generate_song_list_share));
        } else {
            LibraryRecentFragment fragment = (LibraryRecentFragment) this.extra;
            ArrayList groups = fragment.selectedGroups;
            ArrayList songs = fragment.items;
            // The mode is set from the long-pressed item: a song selects song mode, anything else
            // setlist mode.
            fragment.inSetlistMode = this.value instanceof Song;
            am.inflate(fragment.inSetlistMode ? R.menu.ab_song_menu : R.menu.ab_library_setlist_menu);
            // insert the remove item among the first actions
            ActionMenuItem amRemove = new ActionMenuItem(fragment.activity.actionBarController, R.id.ab_remove, fragment.activity.getString(R.string.mi_remove), R.drawable.delete_x_small_button, 5, 0, true);
            ArrayList amItems = am.items;
            ActionMenuItem existingItem;
            if (fragment.inSetlistMode) {
                // The remove item goes into slot 3 in song mode and slot 2 otherwise, pushing the
                // item that was there one place later. Short menus are left without it.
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

            // Exporting as an mss file is offered for setlists only.
            if (!fragment.inSetlistMode) {
                fragment.bindMenuItemHost(am, R.id.ab_export_mss_menu);
            }

            fragment.bindMenuItemHost(am, R.id.ab_export_msf_menu);
            fragment.bindMenuItemHost(am, R.id.ab_export_files_menu);
            fragment.bindMenuItemHost(am, R.id.ab_generate_song_list_file_menu);
            fragment.bindMenuItemHost(am, R.id.ab_generate_song_list_file_menu_pdf);
            songs.clear();
            groups.clear();
            fragment.actionMenu = am;
            fragment.adapter.beginSelection(fragment.listView, this.index, fragment);
            // Sharing gets either the song list or the setlist list, never both, matching the
            // mode.
            BluetoothSessionController controller = new BluetoothSessionController(fragment.activity, fragment.screenState, fragment.inSetlistMode ? songs : null, fragment.inSetlistMode ? null : groups);
            controller.bindShareItems(null, fragment.inSetlistMode ? null : am.findItem(R.id.ab_share_mss), am.findItem(R.id.ab_share), am.findItem(R.id.ab_share_files), am.findItem(R.id.ab_generate_song_list_share));
        }
    }

    public String format(String message, Object... args) {
        // Formatting uses Locale.US so numbers read the same on every device; without arguments
        // the message is used as is, so a literal percent sign is safe.
        String text = args.length > 0 ? String.format(Locale.US, message, args) : message;
        return ((String) this.extra).concat(text);
    }

    /**
     * Builds a path starting at "$" over the first index + 1 entries of value, with extra holding
     * the position chosen in each entry.
     */
    public String buildPath() {
        StringBuilder path = new StringBuilder("$");
        int max = this.index + 1;
        for (int i = 0; i < max; ++i) {
            Object obj = ((Object[]) this.value)[i];

            if (obj instanceof SerialElement) {
                SerialElement el = (SerialElement) obj;
                // Lists print their index, other structures the element name
                if (IntCompare.areEqual(el.getKind(), ClassKind.LIST)) {
                    // A list position of -1 means no index is chosen yet and nothing is appended.
                    // For index 2 the text is "[2]".
                    if (((int[]) this.extra)[i] != -1) {
                        path.append("[");
                        path.append(((int[]) this.extra)[i]);
                        path.append("]");
                    }
                } else {
                    int tmpIndex = ((int[]) this.extra)[i];
                    // A negative element index adds nothing for other structures.
                    if (tmpIndex >= 0) {
                        path.append(".");
                        path.append(el.getElementName(tmpIndex));
                    }
                }
            } else if (obj != PathMarker.REMOVED) {
                path.append("['");
                path.append(obj);
                path.append("']");
            }
        }

        // Return the path
        return path.toString();
    }

    /**
     * Copies the next symbol's parse state onto the virtual stack, walking the real stack from its
     * top down; index counts the symbols already copied.
     */
    public void pushNext() {
        if (index >= ((Stack<ParseSymbol>) value).size())
            return;

        ParseSymbol top = ((Stack<ParseSymbol>) value).elementAt(((Stack<ParseSymbol>) value).size() - 1 - index);
        ++index;

        ((Stack<Integer>) extra).push(new Integer(top.parseState));
    }

    public boolean isStateful() {
        // Only a state list result can change with state; a gradient result never does.
        return (Shader) this.value == null && (ColorStateList) this.extra != null && ((ColorStateList) this.extra).isStateful();
    }

    /**
     * Adds an item unless the same object, compared by identity, is already present. The lock is
     * the object held in value.
     */
    public boolean addUnique(Object item) {
        synchronized (this.value) {
            Object[] items = (Object[]) this.extra;

            int j;
            for (j = 0; j < this.index; ++j) {
                if (items[j] == item) {
                    return false;
                }
            }

            // When full the array doubles, so 10 slots grow to 20.
            if (this.index >= items.length) {
                Object[] grown = new Object[items.length * 2];
                System.arraycopy(items, 0, grown, 0, items.length);
                this.extra = items = grown;
            }

            items[this.index] = item;
            ++this.index;
            return true;
        }
    }

    /**
     * Returns the top of the virtual stack, failing on an empty stack instead of throwing the
     * stack's own exception.
     */
    public int top2() throws Exception {
        Stack<Integer> stack = (Stack<Integer>) extra;
        if (stack.empty()) {
            throw new Exception("Internal parser error: top() called on empty virtual stack");
        }

        return stack.peek();
    }

    public void warn(String message, Object... args) {
        Log.w((String) this.value, format(message, args));
    }

    /**
     * Stores name and value pairs side by side, the pair for entry n at slots 2n and 2n+1; index
     * is the count of stored pairs.
     */
    public void put(String name, PropertyValue entry) {
        int count = this.index + 1;
        Object[] entries = (Object[]) this.value;
        int length = entries.length;
        // A negative sum means the int overflowed, so the request is rejected.
        int needed = count + count;
        if (needed > length) {
            if (needed < 0) {
                Checks.fail("cannot store more than MAX_VALUE elements");
                return;
            }
            // Growth is by half plus one; if that is still short the capacity becomes the next
            // power of two at or above the need. With length 8 and need 16 the first step gives
            // 13, so the capacity becomes 16.
            int capacity = length + (length >> 1) + 1;
            if (capacity < needed) {
                needed--;
                int highestOneBit = Integer.highestOneBit(needed);
                capacity = highestOneBit + highestOneBit;
            }

            // A capacity that overflowed to negative is capped at Integer.MAX_VALUE.
            entries = Arrays.copyOf(entries, capacity < 0 ? Integer.MAX_VALUE : capacity);
            this.value = entries;
        }

        int current = this.index;
        int slot = current + current;
        entries[slot] = name;
        entries[slot + 1] = entry;
        this.index = current + 1;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 7:
                return buildPath();
            case 12: {
                StringBuilder builder = new StringBuilder();
                if ((HttpProtocol) value == HttpProtocol.HTTP_1_0) {
                    builder.append("HTTP/1.0");
                } else {
                    builder.append("HTTP/1.1");
                }
                // Status line form: for HTTP/1.1 with code 200 and message OK the text is
                // "HTTP/1.1 200 OK".
                return builder.append(' ').append(index).append(' ').append((String) extra).toString();
            }
            default:
                return super.toString();
        }
    }

    @Override
    public void onSaveFile(File file) {
        SongEditorActivity context = (SongEditorActivity) value;
        SongEditorFilesFragment afragment = (SongEditorFilesFragment) extra;
        ArrayList pages = afragment.editData.song.files;
        final int pageIndex = index;
        final PdfDocumentState pState = (PdfDocumentState) pages.get(pageIndex);
        final String toDelete;
        String file_dir;

        try {
            toDelete = pState.path;

            String cacheDir = FileHelper.getCacheDirectoryPath(context, false);
            String fName = file.getName();
            String newFile = cacheDir + "/" + fName;

            // ensure we don't replace anything
            long time = Clock.now();
            int counter = 0;
            // A clashing name gets the time plus a counter in front, which rises until the name is
            // free, so no existing cache file is overwritten.
            while ((new File(newFile)).exists()) {
                newFile = cacheDir + "/" + (counter + time) + fName;
                counter++;
            }

            FileHelper.moveFile(toDelete, newFile);
            afragment.editData.filePaths.set(pageIndex, newFile);

            // The original path keeps its folder but takes the new file name.
            file_dir = FileHelper.getParentPath((String) afragment.editData.originalPaths.get(pageIndex));
            file_dir += "/" + file.getName();
            afragment.editData.originalPaths.set(pageIndex, file_dir);
            pState.path = newFile;
            afragment.refreshFileList(true);

            afragment.pageController.reloadPages();

            // Cached renders of the old file are dropped after the reload.
            afragment.pageController.clearCache();

            // if we were the last file with path in use, need to delete the old file
            if (afragment.appState.database.countFileReferences(context, toDelete, true) == 1) {
                afragment.editData.filesToDelete.add(toDelete);
            }

            afragment.pageController.renderer.reset();
            afragment.pageController.refreshPages(false);
        } catch (Exception ex) {
            AppUtils.showSnackbarMessage(context, afragment.filesList.getRootView(), context.getString(R.string.error_saving_file, file), 1);
        }
    }

    @Override
    public void onDetach() {}

    public DelayedAction(androidx.fragment.app.o fragment, Object value, int index, int kind) {
        this.kind = kind;
        this.value = value;
        this.index = index;
        this.extra = fragment;
    }

    public DelayedAction(LogEvent event, int index) {
        kind = 16;
        extra = new LogOptions(0);
        this.value = event;
        ByteLogEncoding.ensureInitialized();
        this.index = index;
    }

    public DelayedAction(LogEvent event, int index, byte marker) {
        kind = 17;
        extra = new LogOptions(0);
        this.value = event;
        TextLogEncoding.ensureInitialized();
        this.index = index;
    }

    public DelayedAction(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Kind 15 starts an empty pair table with room for 4 pairs; other kinds start a lock object
     * and a 10-slot list for addUnique.
     */
    public DelayedAction(int kind) {
        this.kind = kind;
        switch (kind) {
            case 15:
                value = new Object[8];
                index = 0;
                return;
            default:
                value = new Object();
                extra = new Object[10];
                return;
        }
    }

    public DelayedAction(HttpProtocol protocol, int code, String message) {
        kind = 12;
        this.value = protocol;
        this.index = code;
        this.extra = message;
    }

    public DelayedAction(Shader shader, ColorStateList colors, int defaultColor) {
        kind = 0;
        this.value = shader;
        this.extra = colors;
        this.index = defaultColor;
    }

    public DelayedAction(int statusCode, InputStream body, Map headers) {
        kind = 6;
        this.index = statusCode;
        this.value = body;
        // Header names are compared ignoring case; null or blank names are dropped and every value
        // list is read-only.
        TreeMap sortedHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
            if (entry.getKey() != null && ((String) entry.getKey()).trim().length() != 0) {
                sortedHeaders.put((String) entry.getKey(), Collections.unmodifiableList((List) entry.getValue()));
            }
        }
        extra = Collections.unmodifiableMap(sortedHeaders);
    }

    public DelayedAction(SongEditorFilesFragment fragment, int pageIndex, SongEditorActivity activity) {
        kind = 5;
        this.index = pageIndex;
        this.value = activity;
        this.extra = fragment;
    }
}
