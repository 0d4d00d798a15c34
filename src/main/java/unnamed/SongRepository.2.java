package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;

// Reads and writes song data in the local database.
public abstract class SongRepository {
    public final WeakReference contextRef;
    public LoadListener listener;
    public SQLiteDatabase database;
    public String basePath = null, searchText = "";
    public boolean busy = false;
    public final SparseArray artistsById = new SparseArray(), booksById =
        new SparseArray(), collectionsById = new SparseArray(),
        customGroupsById = new SparseArray(), audioFileCache =
        new SparseArray(), audioFilesById = new SparseArray(),
        batchCache = new SparseArray(), diagramTextsById =
        new SparseArray();
    public float[] floatBuffer = new float[4096];

    public final void saveAutoScroll(final Song song) {
        final ContentValues values = new ContentValues();
        boolean isNew = song.autoScroll == null;
        if (isNew) {
            song.autoScroll = AutoScrollHolder.defaultConfig.clone();
        }
        song.autoScroll.songId = song.id;
        values.put("SongId", song.id);
        values.put("Behavior", song.autoScroll.behavior);
        values.put("PauseDuration", song.autoScroll.pauseDuration);
        values.put("Speed", song.autoScroll.speed);
        // Behavior 3 stores the song-length duration in the FixedDuration column instead of the
        // fixed duration, so both share one column.
        if (song.autoScroll.behavior == 3) {
            values.put("FixedDuration", song.autoScroll.songLengthDuration);
        } else {
            values.put("FixedDuration", song.autoScroll.fixedDuration);
        }
        values.put("ScrollPercent", song.autoScroll.scrollPercent);
        values.put("ScrollOnLoad", song.autoScroll.scrollOnLoad ? 1 : 0);
        values.put("TimeBeforeScroll", song.autoScroll.timeBeforeScroll);
        // insert new settings, otherwise try to update the existing row
        if (isNew || song.autoScroll.id < 0) {
            final long result = this.database
                .insert("AutoScroll", null, values);
            if (result >= 0L) {
                song.autoScroll.id = (int) result;
                return;
            }
        }
        // Reached when the row is not new but has an id, when a new row's insert fails, or when an
        // existing row had no id and its insert failed. With an id, the row is updated; if no row
        // changed, an existing config is inserted again, but a fresh default config whose first
        // insert failed is left without an id.
        if (song.autoScroll.id < 0
            || this.database.update("AutoScroll", values, "Id = ?", new String[]{
            String.valueOf(song.autoScroll.id)}) <= 0) {
            if (!isNew) {
                final long result = this.database
                    .insert("AutoScroll", null, values);
                if (result >= 0L) {
                    song.autoScroll.id = (int) result;
                    return;
                }
            }
            return;
        }
    }

    public final void saveAudioFileDuration(final AudioFile file) {
        try {
            final ContentValues values = new ContentValues();
            values.put("EndPos", file.endPos);
            values.put("FullDuration", file.fullDuration);
            this.database.update("AudioFiles", values, "Id = ?", new String[]{
                String.valueOf(file.id)});
        } catch (final Exception e) {
        }
    }

    public final void savePageHalfPagePosition(final Song song,
                                               final PageLayout page, final float pos) {
        final ContentValues values = new ContentValues();
        values.put("SongId", song.id);
        values.put("Page", page.pageNumber);
        if (page.halfPagePosition == null) {
            page.halfPagePosition = new PagePosition(pos);
        } else {
            page.halfPagePosition.position = pos;
        }
        values.put("Position", pos);
        final PagePosition position = page.halfPagePosition;
        if (position.id >= 0) {
            this.database.update("HalfPagePos", values, "Id = ?", new String[]{
                String.valueOf(position.id)});
        } else {
            final long result = this.database
                .insert("HalfPagePos", null, values);
            page.halfPagePosition.id = result;
        }
    }

    /**
     * Decodes the stored point blob for an annotation into floatBuffer and returns how many values
     * are valid there.
     */
    public final int loadAnnotationPoints(final int annotationId) {
        final Cursor cursor = this.database.query("AnnotationPoints",
            new String[]{"Points"}, "AnnotationId = ?",
            new Object[]{Long.valueOf(annotationId)}, null, null, "Id");
        try {
            int readIndex = 0;
            if (cursor.moveToFirst()) {
                final byte[] bytes = cursor.getBlob(0);
                // Each point is an 8-byte double, so a 64-byte blob yields 8 floats. The buffer
                // only grows, never shrinks, and is reused across calls.
                final int floatCount = bytes.length / 8;
                if (floatCount > this.floatBuffer.length) {
                    this.floatBuffer = new float[floatCount];
                }
                final int capacity = bytes.length;
                final ByteBuffer buffer = ByteBuffer.wrap(bytes);
                // points are stored as little-endian doubles
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                int i = 0;
                // Reads until every byte is used, one double per step; a blob length that is not a
                // multiple of 8 makes the last read run past the end and throw.
                while (i < capacity) {
                    this.floatBuffer[readIndex] = (float) buffer.getDouble();
                    i += (1 << 3);
                    readIndex += 1;
                }
            }
            // Returns the number of floats written to floatBuffer; only the first row is read, and
            // no row or an empty blob gives 0.
            return readIndex;
        } finally {
            cursor.close();
        }
    }

    public final void saveCrops(final Song song) {
        try {
            this.database.beginTransaction();
            // Existing crops are deleted first and rewritten from the pages inside one
            // transaction, so a failure part way leaves the old rows in place.
            this.database.delete("Crop", "SongId = ?", new String[]{
                String.valueOf(song.id)});
            final ContentValues values = new ContentValues();
            values.put("SongId", song.id);
            // The same ContentValues is reused; every column is overwritten on each page, so no
            // value carries over from the previous page.
            for (final Object o : song.pages) {
                final PageLayout page = (PageLayout) o;
                if (page.cropRect == null) {
                    continue;
                }
                values.put("Page", page.pageNumber);
                values.put("Left", page.cropRect.left);
                values.put("Top", page.cropRect.top);
                values.put("Right", page.cropRect.right);
                values.put("Bottom", page.cropRect.bottom);
                values.put("Rotation", page.rotation);
                this.database.insert("Crop", null, values);
            }
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        } catch (final Exception e) {
            this.database.endTransaction();
            e.toString();
        }
    }

    /**
     * Returns true when the notes were saved or removed, false when there are no notes or the
     * write failed.
     */
    public final boolean saveSongNotes(final Song song) {
        if (song.notes == null) {
            return false;
        }
        // Empty text deletes any stored row and drops the notes from the song instead of saving a
        // blank entry.
        if (song.notes.text.length() == 0) {
            if (song.notes.id >= 0) {
                this.database.delete("SongNotes", "Id = ?", new String[]{
                    String.valueOf(song.notes.id)});
            }
            song.notes = null;
            return true;
        }
        final ContentValues values = new ContentValues();
        values.put("ShowNotesOnLoad", song.notes.showNotesOnLoad ? 1 : 0);
        values.put("DisplayTime", song.notes.displayTime);
        values.put("Notes", song.notes.text);
        values.put("TextSize", song.notes.textSize);
        values.put("Alignment", song.notes.alignment);
        values.put("SongId", song.id);
        // try to update first
        try {
            if (song.notes.id >= 0) {
                final int result = this.database.update("SongNotes", values,
                    "Id = ?", new String[]{String.valueOf(song.notes.id)});
                if (result > 0) {
                    return true;
                }
            }
            // Reached with no id or when the update changed no row; the returned id is stored even
            // when it is -1, marking the insert as failed.
            final long result = this.database.insert("SongNotes", null, values);
            song.notes.id = (int) result;
            return result >= 0L;
        } catch (final Exception e) {
            e.toString();
        }
        return false;
    }

    /**
     * Appends a trailing separator matching the path's style: a leading '/' means '/', anything
     * else means '\'. An empty non-null path makes charAt throw.
     */
    public final void setBasePath(final String path) {
        basePath = path;
        if (basePath != null) {
            if (basePath.charAt(0) == '/') {
                // path starting with '/', so separator is '/'
                if (!basePath.endsWith("/")) {
                    basePath += "/";
                }
            } else {
                // otherwise the separator is '\\'
                if (!basePath.endsWith("\\")) {
                    basePath += "\\";
                }
            }
        }
    }

    public final ArrayList loadBatchMidi(final int songId) {
        final ArrayList result = new ArrayList();
        final Cursor cursor = this.database.query("BatchMIDI", new String[]{
                "Id", "CommandType", "Cable", "Channel", "MSB", "LSB", "Value",
                "CustomField", "SendMSB", "SendLSB", "SendValue", "Label"},
            "ParentId = ?", new Object[]{Long.valueOf(songId)}, null, null, "Id");

        MidiCommand cmd;
        try {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        final int commandType = cursor.getInt(1);
                        final String label = cursor.getString(11);
                        // Command type 3 is a sysex command whose bytes live in a separate table
                        // keyed by this row's id; a command with no sysex row is skipped.
                        if (commandType == 3) {
                            // load sysex
                            final byte[] bytes = this
                                .loadBatchSysex(cursor.getInt(0));
                            if (bytes == null) {
                                continue;
                            }
                            cmd = new MidiCommand(label, cursor.getInt(0),
                                cursor.getInt(2), cursor.getInt(3), bytes,
                                false, false, "", "");
                        } else {
                            cmd = new MidiCommand(label, cursor.getInt(0),
                                commandType, cursor.getInt(2), cursor.getInt(3),
                                cursor.getInt(4), cursor.getInt(5),
                                cursor.getInt(6), cursor.getInt(7), false,
                                false, cursor.getInt(8) > 0,
                                cursor.getInt(9) > 0, cursor.getInt(10) > 0,
                                "", "");
                        }
                        result.add(cmd);
                    } catch (Exception e) {
                        e.toString();
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

        } finally {
            cursor.close();
        }

        return result;
    }

    public final byte[] loadBatchSysex(final int batchMidiId) {
        final Cursor cursor = this.database.query("BatchMidiSysex",
            new String[]{"SysexBytes"}, "MidiId = ?",
            new Object[]{Long.valueOf(batchMidiId)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getBlob(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public final void saveAbcSettings(final int songId,
                                      final SongFile file, final boolean addIfNew) {
        if (file.pageBounds == null) {
            return;
        }
        // Negative ids mean the song or file has no database row yet, so nothing is linked or
        // written.
        if (songId < 0 || file.id < 0) {
            return;
        }
        try {
            final ContentValues values = new ContentValues();
            final ItemBounds bounds = file.pageBounds;
            values.put("SongId", songId);
            values.put("FileId", file.id);
            values.put("PageScale", bounds.pageScale);
            values.put("TransposeLetter", bounds.transpose.letter);
            values.put("TransposeAccidentals", bounds.transpose.accidentals);
            values.put("LeftMargin", (int) bounds.leftMargin);
            values.put("TopMargin", (int) bounds.topMargin);
            values.put("RightMargin", (int) bounds.rightMargin);
            values.put("BottomMargin", (int) bounds.bottomMargin);
            values.put("Letter", bounds.key.letter);
            values.put("Accidentals", bounds.key.accidentals);
            values.put("Version", bounds.version);
            values.put("NumberOfSteps", bounds.numberOfSteps);
            // try to update first
            if (bounds.id < 0
                || this.database.update("AbcSettings", values, "Id = ? ",
                new String[]{String.valueOf(bounds.id)}) < 0) {
                if (addIfNew) {
                    final long result = this.database.insert("AbcSettings",
                        null, values);
                    bounds.id = (int) result;
                }
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    public final byte[] loadMidiActionSysex(final int songId) {
        final Cursor cursor = this.database.query("MidiActionSysex",
            new String[]{"SysexBytes"}, "MidiId = ?",
            new Object[]{Long.valueOf(songId)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getBlob(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public final void updateAbcSettings(final SongFile file) {
        if (file.pageBounds == null || file.id < 0) {
            return;
        }
        try {
            final ContentValues values = new ContentValues();
            final ItemBounds bounds = file.pageBounds;
            values.put("Letter", bounds.key.letter);
            values.put("Accidentals", bounds.key.accidentals);
            values.put("NumberOfSteps", bounds.numberOfSteps);
            if (bounds.id >= 0) {
                this.database.update("AbcSettings", values, "Id = ? ",
                    new String[]{String.valueOf(bounds.id)});
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    public final byte[] loadMidiSysex(final int songId) {
        final Cursor cursor = this.database.query("MidiSysex",
            new String[]{"SysexBytes"}, "MidiId = ?",
            new Object[]{Long.valueOf(songId)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getBlob(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public final void updateAudioFileHash(final AudioFile file) {
        try {
            final ContentValues values = new ContentValues();
            values.put("AudioFileHash", file.audioFileHash);
            this.database.update("AudioFiles", values, "Id = ?", new String[]{
                String.valueOf(file.id)});
        } catch (final Exception e) {
        }
    }

    /**
     * Maps each id in songIdCol of the rows for this song to an object loaded earlier; ids with no
     * object are dropped, and the HashSet removes duplicates. A query failure gives an empty list.
     */
    public final ArrayList loadLinkedObjects(final Song song,
                                             final SparseArray objects, String table, String songIdCol) {
        final HashSet list = new HashSet();
        try {
            final Cursor cursor = this.database
                .query(table, new String[]{songIdCol}, "SongId = ?",
                    new Object[]{Long.valueOf(song.id)}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        final int obj_id = cursor.getInt(0);
                        final Object o = objects.get(obj_id);
                        if (o != null) {
                            list.add(o);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            e.toString();
        }
        return new ArrayList(list);
    }

    public final void updateAudioFileStats(final AudioFile file,
                                           final long len, final long mod) {
        try {
            file.fileSize = len;
            file.lastModified = mod;
            if (file.id >= 0) {
                final ContentValues values = new ContentValues();
                values.put("AudioFileHash", file.audioFileHash);
                values.put("FileSize", file.fileSize);
                values.put("LastModified", file.lastModified);
                this.database.update("AudioFiles", values, "Id = ?",
                    new String[]{String.valueOf(file.id)});
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Returns the song ids linked to the given id, ordered by row Id, or null when there are none
     * rather than an empty array.
     */
    public final int[] loadSongIds(final int id, final String table,
                                   final String idCol) {
        final Cursor c = this.database.query(table, new String[]{"SongId"},
            idCol.concat(" = ?"), new Object[]{Long.valueOf(id)}, null, null, "Id");
        try {
            if (c.moveToFirst()) {
                final int[] songIds = new int[c.getCount()];
                int index = 0;
                do {
                    songIds[index++] = c.getInt(0);
                } while (c.moveToNext());
                return songIds;
            }
        } finally {
            c.close();
        }
        return null;
    }

    public final void updateAudioFilePath(final AudioFile file) {
        final ContentValues values = new ContentValues();
        values.put("File", toRelativePath(file.path));
        this.database.update("AudioFiles", values, "Id = ?", new String[]{
            String.valueOf(file.id)});
    }

    public final byte[] loadSmartMidiSysex(final int songId) {
        final Cursor cursor = this.database.query("SmartMidiSysex",
            new String[]{"SysexBytes"}, "MidiId = ?",
            new Object[]{Long.valueOf(songId)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getBlob(0);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    /**
     * filesToUpd and fileIdsToUpd are parallel: the path at each index belongs to the file id at
     * the same index. The stored modified time is read from disk now, and is 0 when the file does
     * not exist.
     */
    public final void updateAudioFilePaths(final ArrayList filesToUpd,
                                           final IntList fileIdsToUpd) {
        final ContentValues values = new ContentValues();
        final int size = filesToUpd.size();
        for (int index = 0; index < size; index++) {
            final String path = (String) filesToUpd.get(index);
            final File file = new File(path);
            values.put("File", toRelativePath(path));
            values.put("LastModified", file.lastModified());
            this.database.update("AudioFiles", values, "Id = ?", new String[]{
                String.valueOf(fileIdsToUpd.get(index))});
        }
    }

    /**
     * Appends the search text as a subfolder only while busy with non-empty search text, using the
     * same separator style as the base.
     */
    public final String getFullBasePath() {
        if (basePath != null) {
            // basePath already ends with its separator after setBasePath, so its last character is
            // taken as the separator.
            final char separator = PathUtils.charFromEnd(1, basePath);
            return basePath
                + (this.busy && this.searchText.length() > 0 ? MapUtils
                .concat(new StringBuilder(), this.searchText,
                    separator) : "");
        } else if (StoragePaths.rootPath != null
            && StoragePaths.rootPath.length() != 0) {
            // use the separator style of the root path
            return StoragePaths.rootPath
                + (StoragePaths.rootPath.charAt(0) == '/' ? "/" : "\\")
                + (this.busy && this.searchText.length() > 0 ? PathUtils
                .concat(
                    new StringBuilder(), this.searchText,
                    (StoragePaths.rootPath.charAt(0) == '/' ? "/"
                        : "\\")) : "");
        }
        // Falls back to the default path with '/' when neither a base path nor a root path is set.
        return StoragePaths.defaultPath
            + "/"
            + (this.busy && this.searchText.length() > 0 ? PathUtils.concat(
            new StringBuilder(), this.searchText, "/")
            : "");
    }

    /**
     * Returns false only when the update throws; a missing row still counts as success.
     */
    public final boolean updateAudioFileVolume(final AudioFile file,
                                               final float val) {
        try {
            this.database.beginTransaction();
            final ContentValues values = new ContentValues();
            values.put("Volume", val);
            this.database.update("AudioFiles", values, "Id = ?", new String[]{
                String.valueOf(file.id)});
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        } catch (Exception e) {
            this.database.endTransaction();
            return false;
        }
        return true;
    }

    public final boolean isTransactionActive() {
        return isDatabaseOpen() && this.database.inTransaction();
    }

    /**
     * Updates only; true only when exactly one row changed, so an unsaved bookmark is not inserted
     * here. The in-memory modified time is set even if the update fails.
     */
    public final boolean saveBookmark(final Song song,
                                      final Annotation3 bookmark) {
        final ContentValues values = new ContentValues();
        bookmark.modifiedTime = System.currentTimeMillis();
        values.put("SongId", song.id);
        values.put("Name", bookmark.name);
        values.put("PageNum", bookmark.pageNum);
        values.put("ShowInLibrary", bookmark.showInLibrary ? 1 : 0);
        values.put("LastModified", bookmark.modifiedTime);
        final int result = this.database.update("Bookmarks", values, "Id = ?",
            new String[]{String.valueOf(bookmark.id)});
        return result == 1;
    }

    public final boolean isDatabaseOpen() {
        return this.database != null && this.database.isOpen();
    }

    public final void updateFileHash(final SongFile file) {
        try {
            final ContentValues values = new ContentValues();
            // The FileHash column is filled from the file's flags field.
            values.put("FileHash", file.flags);
            this.database.update("Files", values, "Id = ?", new String[]{
                String.valueOf(file.id)});
        } catch (final Exception e) {
        }
    }

    /**
     * Creates the schema, then fills defaults once per database, and sets the Initialized flag in
     * Defaults last. Defaults are skipped when the context has already been collected.
     */
    public final void initialize(final SQLiteDatabase database) {
        final Reference ref = this.contextRef;
        try {
            if (this.listener != null) {
                this.listener.onInitializeStarted();
            }
            SongDatabaseSchema.createSchema(database);
            final Context context = (Context) ref.get();
            if (context != null && !isInitialized(context, database)) {
                populateDefaults(context, database);
                applyDefaultSettings(context, database);
                fixSetlistAscending(database);
                // mark this database as initialized
                try {
                    final ContentValues cv = new ContentValues();
                    cv.put("Initialized", 1);
                    final int rows = database.update("Defaults", cv, null,
                        null);
                    // Updates every row in Defaults; inserts one only when the table is empty.
                    if (rows == 0) {
                        database.insert("Defaults", null, cv);
                    }
                } catch (Exception e) {
                }
            }
            if (this.listener != null) {
                this.listener.onInitialized(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.listener != null) {
                this.listener.onInitialized(false);
            }
            // An open transaction left by a failed step is ended so the database is not left
            // locked in it.
            if (isDatabaseOpen() && database.inTransaction()) {
                database.endTransaction();
            }

            final Context context = (Context) ref.get();
            // With a listener, the activity is notified on the UI thread; without one, the
            // activity is closed because setup failed.
            if (this.listener != null) {
                if (context instanceof Activity) {
                    final Activity activity = (Activity) context;
                    activity.runOnUiThread(new ActivityAction(activity, 1));
                }
            } else {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        }
    }

    public final void updateFileStats(final SongFile file,
                                      final long len, final long mod) {
        try {
            file.fileSize = len;
            file.lastModified = mod;
            if (file.id >= 0) {
                final ContentValues values = new ContentValues();
                values.put("FileHash", file.flags);
                values.put("FileSize", file.fileSize);
                values.put("LastModified", file.lastModified);
                this.database.update("Files", values, "Id = ?", new String[]{
                    String.valueOf(file.id)});
            }
        } catch (final Exception e) {
        }
    }

    /**
     * The listener is held back during initialize so it gets only upgrade events, not initialize
     * events, and is restored before the upgrade runs. An exception in the upgrade is reported as
     * failure.
     */
    public final void migrate(final SQLiteDatabase database,
                              final int oldVersion) {
        if (this.listener != null) {
            this.listener.onUpgradeStarted();
        }
        final LoadListener tmpListener = this.listener;
        this.listener = null;
        // run the base initialization routine
        initialize(database);
        this.listener = tmpListener;
        boolean success = false;
        try {
            success = DatabaseUpgrader.upgradeDatabase(database, oldVersion,
                this);
        } catch (Exception e) {
        }
        if (this.listener != null) {
            this.listener.onUpgraded(success);
        }
    }

    public final void updateFilePath(final SongFile file) {
        final ContentValues values = new ContentValues();
        values.put("Path", toRelativePath(file.path));
        this.database.update("Files", values, "Id = ?", new String[]{
            String.valueOf(file.id)});
    }

    /**
     * Same parallel-list rules as updateAudioFilePaths, applied to the Files table.
     */
    public final void updateFilePaths(final ArrayList filesToUpd,
                                      final IntList fileIdsToUpd) {
        final ContentValues values = new ContentValues();
        final int size = filesToUpd.size();
        for (int index = 0; index < size; index++) {
            final String path = (String) filesToUpd.get(index);
            final File file = new File(path);
            values.put("Path", toRelativePath(path));
            values.put("LastModified", file.lastModified());
            this.database.update("Files", values, "Id = ?", new String[]{
                String.valueOf(fileIdsToUpd.get(index))});
        }
    }
}
