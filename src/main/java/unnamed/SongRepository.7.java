package unnamed;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import io.requery.android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;

// This file holds one section of SongRepository: the readers and writers that load and store
// songs, setlists, signatures, annotations, MIDI commands and smart buttons in the local database.
// Members used here but declared in other sections:
//   public final void removeEntries(String table, int id, String column, String itemType)
//   public final void finishTransaction(boolean success)
//   public final void saveAutoScroll(Song song)
//   public final ArrayList loadBatchMidi(int id)
//   public final byte[] loadMidiSysex(int id)
//   public final int[] loadSongIds(int id, String table, String column)
//   public final String getBasePath()
//   public final boolean isDatabaseOpen()
//   public final void loadButtonMidiCommands(ElementData button)
@SuppressWarnings({"unchecked"})
public abstract class SongRepository {
    // Base string for setlist names: a setlist whose stored name is empty or equal to this value
    // is shown as this value plus a running index, so "Set" becomes "Set1", "Set2" and so on.
    // Signatures with such a name are deleted on load.
    public final String dataPath;
    // One shared scratch buffer is handed to every annotation built by the loaders below, so
    // callers must not keep two such annotations relying on their own separate copy of this array.
    public float[] floatBuffer = new float[4096];
    public boolean dirty = false;
    public boolean enabled = true;
    public boolean busy = false;
    public SQLiteDatabase database;
    // Songs keyed by id. Setlists, signatures and recent entries resolve song ids through this
    // map, so it must be filled before any of those loaders run.
    public final SparseArray songsById = new SparseArray();
    public final SparseArray artistsById = new SparseArray();
    public final SparseArray booksById = new SparseArray();
    public final SparseArray audioFileCache = new SparseArray();
    public final SparseArray composersById = new SparseArray();
    public final SparseArray audioFilesById = new SparseArray();
    // Setlists keyed by id, filled by loadSetlists. loadRecentEntries looks setlists up here, so
    // it only finds setlists that were loaded first.
    public final SparseArray batchCache = new SparseArray();

    // Appends every MIDI row of one song to song.midiCommands in row order. A row that fails to
    // read is skipped and the rest are still loaded. A failing query leaves the list unchanged.
    public final void loadMidiCommands(Song song, Object[] argsObj)
    {
        try(final Cursor cursor = database.query("MIDI",
                new String[]{"Id", "CommandType", "Cable", "Channel", "MSB", "LSB", "Value", "CustomField",
                        "SendOnLoad", "LoadOnRecv", "SendMSB", "SendLSB", "SendValue", "InputPort", "OutputPort", "Label"},
                "SongId = ?", argsObj, null, null, null))
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    try
                    {
                        final int id = cursor.getInt(0);
                        final int cmdType = cursor.getInt(1);
                        final String name = cursor.getString(15);
                        // Type 3 rows take their payload from loadMidiSysex. When that returns
                        // null the row is dropped instead of adding an empty command.
                        if (cmdType == 3)
                        {
                            // command carries raw message bytes
                            byte[] sysex = loadMidiSysex(id);
                            if (sysex != null)
                            {
                                final MidiCommand sysexCmd = new MidiCommand(name, id, cursor.getInt(2), cursor.getInt(3),
                                        sysex, cursor.getInt(8) == 1, cursor.getInt(9) == 1,
                                        cursor.getString(13), cursor.getString(14));
                                song.midiCommands.add(sysexCmd);
                            }
                        }
                        else if (cmdType == 7)
                        {
                            // command carries a batch of other commands
                            final ArrayList batchCommands = loadBatchMidi(id);

                            // The batch list is passed through as returned. Unlike type 3 rows, a
                            // null result does not drop the command.
                            final MidiCommand batchCmd = new MidiCommand(name, id, cursor.getInt(2), cursor.getInt(3),
                                    batchCommands, cursor.getInt(8) == 1, cursor.getInt(9) == 1,
                                    cursor.getString(13), cursor.getString(14));
                            song.midiCommands.add(batchCmd);
                        }
                        else
                        {
                            // Every other type keeps all of its numeric fields. Columns 10 to 12
                            // count as set when greater than zero, while columns 8 and 9 must
                            // equal exactly 1.
                            final MidiCommand cmd = new MidiCommand(name, cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
                                    cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6),
                                    cursor.getInt(7), cursor.getInt(8) == 1, cursor.getInt(9) == 1,
                                    cursor.getInt(10) > 0, cursor.getInt(11) > 0, cursor.getInt(12) > 0,
                                    cursor.getString(13), cursor.getString(14));
                            song.midiCommands.add(cmd);
                        }
                    }
                    catch (final Exception ex)
                    {
                        ex.toString();
                        ex.printStackTrace();
                    }
                }
                while (cursor.moveToNext());
            }
        } catch (final Exception ex) {
        }
    }

    // Links every song in songs to the list inside one transaction. Either all rows are inserted
    // and the list is updated in memory, or nothing is committed and false is returned.
    public final boolean insertSongs(SortableSongList list, ArrayList songs)
    {
        if (songs == null || list == null)
        {
            return false;
        }
        try {
            database.beginTransaction();
            final ColumnSpec entry = list.getSource();
            final ContentValues values = new ContentValues();
            // The list key stays in values for every row; only SongId is replaced on each pass, so
            // one ContentValues serves the whole loop.
            values.put(entry.columnName, list.listType);
            boolean result = true;
            for (Object o : songs) {
                final Song song = (Song) o;
                values.put("SongId", song.id);
                // insert returns -1 on failure. result keeps false after the first failed row,
                // while the remaining rows are still attempted.
                result &= database.insert(entry.tableName, null, values) >= 0;
            }
            if (result)
            {
                // The in-memory list is only updated once every insert has succeeded, so memory
                // and database agree when the call returns true.
                list.addSongs(songs);
                database.setTransactionSuccessful();
                database.endTransaction();
                return true;
            }
            database.endTransaction();
        }
        catch (final Exception ex)
        {
            // endTransaction without setTransactionSuccessful rolls back every row inserted so
            // far.
            database.endTransaction();
            ex.toString();
            ex.printStackTrace();
        }
        return false;
    }

    // Builds an annotation from the newest DrawAnnotations row of one base id, because the cursor
    // is sorted by Id and read from its last row. Returns null when there is no row, when the
    // stored mode is out of range, or when zoomVersion is too old for the kind of annotation.
    public final AnnotationBase loadDrawAnnotationsAt(final int id, final int page, final int zoomVersion,
                                                      final int zoomMode, final int bg, final float x, final float y,
                                                      final Anchor anchor, final float width, final float height, final int version)
    {
        try (final Cursor cursor = database.query("DrawAnnotations", null, "BaseId = ?",
                new Object[]{(long)id}, null, null, "Id"))
        {
            if (!cursor.moveToLast())
            {
                return null;
            }
            // Only zoomMode 2 reads the draw type. Other modes keep type 0 and always end in the
            // ink branch below.
            final boolean pen = zoomMode == 2;
            int type = 0;
            if (pen)
            {
                type = cursor.getInt(5);
                if (type < 0 || type > 2)
                {
                    Log.d("mbs_pro", "Annotation encountered with invalid draw mode: " + id);
                    return null;
                }
            }
            final int penId = cursor.getInt(0);
            final int color = cursor.getInt(2);
            final float strokeWidth = cursor.getFloat(4);
            int penMode = cursor.getInt(6);
            if (penMode < 0 || penMode > 4)
            {
                Log.d("mbs_pro", "Annotation encountered with invalid pen mode : " + id);
                return null;
            }
            // Pen types 0 and 1 need zoomVersion 4 or higher. Type 2 falls through to the ink
            // path, which needs version 5.
            if (pen && type != 2)
            {
                if (zoomVersion < 4)
                {
                    return null;
                }
                if (type == 0)
                {
                    final float[] pixels = floatBuffer;
                    return new HighlightAnnotation(penId, id, page, pixels, zoomVersion, color,
                            strokeWidth, true, penMode, bg, x, y, anchor, width, height, version);
                }
                final int outlineColor = cursor.getInt(3);
                final float[] pixelsNote = floatBuffer;
                // penMode 3 is passed as the flag that tells the rectangle how to draw. Type 1
                // reads the outline color from column 3.
                return new RectAnnot(penId, id, page, pixelsNote, color, outlineColor, strokeWidth, true, penMode == 3,
                        bg, x, y, anchor, width, height, version);
            }

            if (zoomVersion < 5)
            {
                return null;
            }

            final float[] pixels = floatBuffer;
            return new InkAnnotation(penId, id, page, pixels, zoomVersion, color,
                    strokeWidth, pen, penMode == 3, bg, x, y, anchor, width, height, version);

        }
    }

    // Makes a relative path absolute against getBasePath. An empty path is returned unchanged, as
    // is any path when enabled is false.
    public final String resolvePath(String path)
    {
        if (path.length() == 0 || !enabled)
        {
            return path;
        }
        final String normalizedBasePath = getBasePath();
        // A base path that starts with '/' is treated as Unix style. Otherwise it is treated as
        // Windows style and the slashes in the appended path are turned into backslashes, so "a/b"
        // becomes "a\b".
        if ((normalizedBasePath.charAt(0) == '/'))
        {
            if (((path.charAt(0) != '/')) && (!AppUtils.isUncOrDrivePath(path)))
            {
                return normalizedBasePath.concat(path);
            }
        }
        else if ((!(AppUtils.isUncOrDrivePath(path))))
        {
            return new StringBuilder(normalizedBasePath).append(path.replace('/', '\\')).toString();
        }
        return path;

    }

    // Fills list with recent songs (type 0) and setlists (type 1), newest first. Entries whose
    // target is not in songsById or batchCache are skipped. The list is locked for the whole load.
    public final void loadRecentEntries(ArrayList list)
    {
        synchronized (list)
        {
            try (final Cursor cursor = database.query("Recent", null, null, null, null, null, "Id DESC"))
            {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            final int id = cursor.getInt(1);
                            final int type = cursor.getInt(2);
                            if (type == 0) {
                                final Song song = (Song) songsById.get(id);
                                if (song != null) {
                                    final RecentItem item = new RecentItem(cursor.getInt(0), song);
                                    list.add(item);
                                }
                            } else if (type == 1) {
                                final Setlist setlist = (Setlist) batchCache.get(id);
                                if (setlist != null) {
                                    final RecentItem item = new RecentItem(cursor.getInt(0), setlist);
                                    list.add(item);
                                }
                            }
                        } catch (final Exception ex) {
                            ex.toString();
                        }
                    }
                    while (cursor.moveToNext());
                }
            }
        }
    }

    public final boolean insertTempo(int index, int timeslice, Song song)
    {
        if (song == null)
        {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("SongId", song.id);
        values.put("Tempo", index);
        values.put("TempoIndex", timeslice);
        return database.insert("Tempos", null, values) >= 0;
    }

    // Reads the first AutoScroll row of the song. When the song has none, saveAutoScroll stores
    // the song's current settings instead. A row that fails to read leaves song.autoScroll
    // unchanged.
    public final void loadAutoScroll(Song song, Object[] argsObj)
    {
        try (final Cursor cursor = database.query("AutoScroll", null, "SongId = ?",
                argsObj, null, null, "Id"))
        {
            if (cursor.moveToFirst())
            {
                try
                {
                    song.autoScroll = new AutoScrollSettings(
                            cursor.getInt(0),
                            cursor.getInt(1),
                            cursor.getInt(2),
                            cursor.getInt(3),
                            cursor.getInt(4),
                            cursor.getInt(5),
                            cursor.getInt(6),
                            cursor.getInt(7) == 1,
                            cursor.getInt(8)
                    );
                }
                catch (Exception ex)
                {
                    ex.toString();
                }
            }
            else
            {
                saveAutoScroll(song);
            }
        }
    }

    // Loads the per-song notes of one setlist only once: it returns early when songNotes is
    // already set, the id is negative or the database is closed. songNotes is set before the
    // query, so a failed query still leaves an empty map and is not retried.
    public final void loadSetlistSongNotes(Setlist setlist)
    {

        if (setlist.id < 0 || !isDatabaseOpen() || setlist.songNotes != null) return;

        String[] setlistSongNotesCols = new String[] { "Id", "SongId", "ShowNotesOnLoad", "DisplayTime", "Notes", "TextSize", "Alignment" };
        if (Build.MANUFACTURER.equalsIgnoreCase("Lenovo")) {
            for (int i = 0; i < setlistSongNotesCols.length; i++) {
                Log.i("mbs_pro", "Accessing column: " + setlistSongNotesCols[i]);
            }
        }
        setlist.songNotes = new SparseArray();
        try(final Cursor cursor = this.database.query("SetlistSongNotes", setlistSongNotesCols, "SetlistId=?", new Object[] { (long) setlist.id }, null, null, null))
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    try
                    {
                        final int id = cursor.getInt(0);
                        final int songId = cursor.getInt(1);
                        final int setlistId = setlist.id;
                        final String notes = cursor.getString(4);
                        final boolean showOnLoad = cursor.getInt(2) > 0;
                        final int displaySeconds = cursor.getInt(3);
                        final int fontSize = cursor.getInt(5);
                        final int alignment = cursor.getInt(6);
                        final SongNotes note = new ImageEntry(id, songId, setlistId, displaySeconds, fontSize, alignment, notes, showOnLoad);
                        // Notes are keyed by the notes row id, not by the song id.
                        setlist.songNotes.put(note.id, note);
                    }
                    catch (final Exception ex)
                    {
                        ex.toString();
                    }
                }
                while (cursor.moveToNext());
            }
        }
    }

    public final void beginTransaction() {
        if (database != null) database.beginTransaction();
    }

    // Loads all setlists sorted by name, adds each one to list and registers it in batchCache. A
    // row that fails to read is skipped.
    public final void loadSetlists(ArrayList list)
    {
        try (final Cursor query = database.query("Setlists",
                new String[]{"Id", "Name", "SortBy", "LastPage", "LastIndex", "Ascending",
                        "DateCreated", "LastModified"}, null,
                null, null, null, "Name"))
        {
            if (query.moveToFirst())
            {
                // The running index only counts unnamed setlists, so the first nameless one gets
                // the suffix 1 and named setlists do not use up numbers.
                int setlistIndex = 1;
                int id;
                String name;
                do
                {
                    try
                    {
                        id = query.getInt(0);
                        name = query.getString(1);
                        if (name == null || name.length() == 0 || name.equals(this.dataPath))
                        {
                            name = this.dataPath + setlistIndex;
                            setlistIndex++;
                        }
                        final int[] songIds = loadSongIds(id, "SetlistSong", "SetlistId");
                        final Setlist setlist = new Setlist(id, name, songIds, songsById, query.getInt(2));
                        setlist.lastPage = query.getInt(3);
                        setlist.lastIndex = query.getInt(4);
                        setlist.ascending = query.getInt(5) > 0;
                        setlist.createdTime = query.getLong(6);
                        setlist.modifiedTime = query.getLong(7);
                        list.add(setlist);
                        batchCache.put(id, setlist);
                    }
                    catch (Exception ex)
                    {
                        ex.toString();
                    }
                }
                while (query.moveToNext());
            }
        }
    }

    // Like loadDrawAnnotationsAt without pen handling. Types 0 to 6 each map to one shape, and
    // anything else is rejected. Type 1 falls through to the rectangle at the end.
    public final Annotation2 loadAnnotations(int id, int page, int zoomVersion,
                                             int bg, float x, float y,
                                             Anchor anchor, float width, float height, int version)
    {
        try (final Cursor cursor = database.query("DrawAnnotations", null, "BaseId = ?",
                new Object[]{(long)id}, null, null, "Id"))
        {
            if (!cursor.moveToLast())
            {
                return null;
            }
            final int type = cursor.getInt(5);
            if (type < 0 || type > 6)
            {
                Log.d("mbs_pro", "Annotation encountered with invalid draw mode: " + id);
                return null;
            }
            final int penId = cursor.getInt(0);
            final int color = cursor.getInt(2);
            final float strokeWidth = cursor.getFloat(4);
            final int penMode = cursor.getInt(6);
            if (penMode < 0 || penMode > 4)
            {
                Log.d("mbs_pro", "Annotation encountered with invalid pen mode : " + id);
                return null;
            }
            if (type == 0)
            {
                final float[] pixels = floatBuffer;
                return new HighlightAnnotation(penId, id, page, pixels, zoomVersion, color,
                        strokeWidth, false, penMode, bg, x, y, anchor, width, height, version);
            }
            if (type == 3)
            {
                final float[] pixels = floatBuffer;
                return new ArrowShape(penId, id, page, pixels, color, strokeWidth,
                        bg, x, y, anchor, width, height, version);
            }
            if (type == 4)
            {
                final float[] pixels = floatBuffer;
                return new LineShape(penId, id, page, pixels, color, strokeWidth,
                        x, y, anchor, width, height, version, false);
            }
            if (type == 5)
            {
                final float[] pixels = floatBuffer;
                return new LineShape(penId, id, page, pixels, color, strokeWidth,
                        x, y, anchor, width, height, version, true);
            }
            if (type == 6)
            {
                final float[] pixels = floatBuffer;
                return new PianoStaff(penId, id, page, pixels, x, y, anchor, width, height, version);
            }
            // Only the ellipse (type 2) and rectangle (type 1) paths use the outline color.
            final int outlineColor = cursor.getInt(3);
            if (type == 2)
            {
                final float[] pixels = floatBuffer;
                return new EllipseAnnotation(penId, id, page, pixels, color, outlineColor, strokeWidth,
                        bg, x, y, anchor, width, height, version);
            }
            final float[] pixels = floatBuffer;
            return new RectAnnot(penId, id, page, pixels, color, outlineColor, strokeWidth, false, penMode == 3,
                    bg, x, y, anchor, width, height, version);

        }
    }

    // Calls close until isDatabaseOpen reports false. The loop stops on the first exception, so a
    // close that throws cannot make it spin forever.
    public final void closeDatabase()
    {
        while (this.isDatabaseOpen())
        {
            try
            {
                (this.database).close();
            }
            catch (Exception e)
            {
                break;
            }
        }
    }

    // Loads all named signatures into list and audioFilesById. A signature with an empty or
    // default name is collected and then deleted with its song links in one transaction. A null
    // name is skipped without being deleted.
    public final void loadSignatures(ArrayList list)
    {
        try(final Cursor cursor = database.query("Signature",
                new String[]{"Id", "Name", "SortBy", "Ascending", "DateCreated", "LastModified"},
                null, null, null, null, "Name"))
        {
            BeatCounter beatCounter = null;
            if (cursor.moveToFirst())
            {
                do
                {
                    try
                    {
                        int id = cursor.getInt(0);
                        String name = cursor.getString(1);

                        if (name != null)
                        {
                            if (name.length() != 0 && !name.equals(this.dataPath))
                            {
                                final int[] arr = loadSongIds(id, "SignatureSongs", "SignatureId");
                                final SignatureItem signature = new SignatureItem(id, name, arr, songsById);
                                signature.sortMode = cursor.getInt(2);
                                signature.ascending = cursor.getInt(3) > 0;
                                signature.createdTime = cursor.getLong(4);
                                signature.modifiedTime = cursor.getLong(5);
                                list.add(signature);
                                audioFilesById.put(id, signature);
                            }
                            else
                            {
                                // signatures with an empty or default name are removed below
                                if (beatCounter == null)
                                {
                                    beatCounter = new BeatCounter();
                                }
                                beatCounter.add(id);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                while (cursor.moveToNext());
            }
            // The cursor is closed before the deletes so that they do not run while this read is
            // still open; try-with-resources closing it a second time has no further effect.
            cursor.close();
            if (beatCounter != null && beatCounter.count > 0)
            {
                beginTransaction();
                for (int i = 0; i < beatCounter.count; i++)
                {
                    removeEntries("SignatureSongs", beatCounter.get(i), "SignatureId", "Signature");
                }
                finishTransaction(true);
            }
        }
    }

    // Appends the song's smart buttons in Id order. allowRecursion limits the schema upgrade below
    // to a single retry, so a second failure cannot recurse without end.
    public final void loadSmartButtons(Song song, Object[] argsObj, boolean allowRecursion)
    {
        try (final Cursor cursor = database.query("SmartButtons", new String[]{"Id", "Label", "XPos",
                        "YPos", "Page", "ZoomX", "ZoomY", "Action", "Value", "Value2", "File", "Size", "Version"},
                "SongId = ?", argsObj, null, null, "Id")) {
            ArrayList buttons = song.smartButtons;
            if (cursor.moveToFirst())
            {
                do
                {
                    try
                    {
                        final int cmdType = cursor.getInt(7);
                        String path = cursor.getString(10);
                        // Only action types 13 and 9 hold a file path that must be resolved
                        // against the base path; every other type keeps the File column as stored.
                        if (cmdType == 13 || cmdType == 9)
                        {
                            path = resolvePath(path);
                        }
                        final ElementData newButton = new ElementData(cursor.getInt(0), cursor.getString(1),
                                cursor.getFloat(2), cursor.getFloat(3), cursor.getInt(4), cursor.getFloat(5),
                                cursor.getFloat(6), cmdType, cursor.getInt(8), cursor.getInt(9), path, cursor.getInt(11),
                                song, cursor.getInt(12));
                        // Buttons with action 0 also get their MIDI commands loaded before they
                        // are added.
                        if (cmdType == 0)
                        {
                            loadButtonMidiCommands(newButton);
                        }
                        buttons.add(newButton);
                    }
                    catch (Exception ex)
                    {
                        ex.toString();
                    }
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            // older databases lack the Version column; add it and load again once
            if (allowRecursion && ex.toString().contains("Version"))
            {
                try
                {
                    database.execSQL("" +
                            "ALTER TABLE SmartButtons ADD COLUMN Version" + " INTEGER DEFAULT 0");
                    // Rows added before the failure stay in song.smartButtons, so the retry can
                    // append duplicates of those rows.
                    loadSmartButtons(song, argsObj, false);
                }
                catch (Exception ee) {}
            }
        }
    }
}
