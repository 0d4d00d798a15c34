/*
 * Keeps the music library's in-memory model (songs, setlists, collections and ten other kinds of
 * song groups) in step with its SQLite database, using the database handle and the by-id maps it
 * inherits from SongRepository. Each create method inserts a row first, then adds the object to
 * its by-id map and to its list, and re-sorts that list. Each delete method removes the join rows,
 * then the group's own row, then the map and list entries, and removes the group from the
 * song-side arrays. Larger song edits and deletes run many table writes in one transaction, which
 * they open only when the caller has not already done so. Commands flagged load-on-receive are
 * cached by command type in midiByType, with midiOwners pointing back to their song, and every
 * insert or removal updates both maps together.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.ClearLibraryActivity;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Most writes go straight to the inherited database field and assume it is open. Group type codes
 * run from 0 to 10 in the same order everywhere: setlist, collection, artist, book, genre, key,
 * source type, custom group, composer, signature, year.
 */
public final class SongLibrary extends SongRepository {
    /**
     * One static lock shared by every instance. saveSetlistPosition and saveLastPage wait at most
     * 100 ms for it and skip their write if it is still held, so saving a position never blocks
     * for long.
     */
    public static final ReentrantLock LOCK = new ReentrantLock();
    /**
     * Filled by loadLibrary. insertSong adds to it and deleteSong removes from it, both while
     * holding this object's monitor.
     */
    public final ArrayList<Song> songs = new ArrayList<>();
    public final ArrayList<Setlist> setlists = new ArrayList<>();
    public final ArrayList<GenreItem> genres = new ArrayList<>();
    public final ArrayList<Artist> artists = new ArrayList<>();
    public final ArrayList<AlbumListItem> books = new ArrayList<>();
    public final ArrayList<CustomGroupItem> customGroups = new ArrayList<>();
    public final ArrayList<ComposerItem> composers = new ArrayList<>();
    public final ArrayList<Key> keys = new ArrayList<>();
    public final ArrayList<Year> years = new ArrayList<>();
    public final ArrayList<SignatureItem> signatures = new ArrayList<>();
    public final ArrayList<SourceType> sourceTypes = new ArrayList<>();
    /**
     * Guarded by synchronizing on the list itself. addRecent puts new entries at index 0, so the
     * list runs from newest to oldest.
     */
    public final ArrayList<RecentItem> recentEntries = new ArrayList<>();
    public final ArrayList<CollectionItem> collections = new ArrayList<>();
    /**
     * Holds one list of cached commands per command type, keyed 0 to 7. loadMidiListenCommands
     * only caches types below 8, so its get calls always find a list. findMidiListenCommands reads
     * only key 0.
     */
    public final SparseArray<ArrayList<MidiCommand>> midiByType = new SparseArray<>();
    public final ArrayList<MidiAction> midiActions = new ArrayList<>();
    /**
     * Maps each cached command to the song that owns it. Entries are always added and removed
     * together with the matching entry in midiByType.
     */
    public final HashMap<MidiCommand, Song> midiOwners = new HashMap<>();

    /**
     * Every list from 0 to 7 is created here, before any load, so later code can add to
     * midiByType.get(type) without a null check.
     */
    public SongLibrary(Context context, LoadListener listener) {
        super(context, listener);
        this.midiByType.put(0, new ArrayList<>());
        this.midiByType.put(1, new ArrayList<>());
        this.midiByType.put(2, new ArrayList<>());
        this.midiByType.put(3, new ArrayList<>());
        this.midiByType.put(4, new ArrayList<>());
        this.midiByType.put(5, new ArrayList<>());
        this.midiByType.put(6, new ArrayList<>());
        this.midiByType.put(7, new ArrayList<>());
    }

    /**
     * Closes the open library first so its file can be replaced. Returns true only when a backup
     * exists and the copy finishes. It returns false with nothing touched when backupFile is null
     * or missing.
     */
    public static boolean restoreDatabase(SongLibrary library, Context context, String name, File backupFile) {
        if (library != null && library.isDatabaseOpen()) {
            library.closeDatabase();
        }
        File databaseFile = AppUtils.getDatabaseFile(context, name);
        if (backupFile != null && backupFile.exists()) {
            // The current database file is removed before the copy starts, so when the copy
            // throws, the method returns false after the old file is already gone.
            FileHelper.deleteFile(databaseFile);
            try {
                // SQLiteDatabase.deleteDatabase also removes the journal, WAL and shared-memory
                // files that sit beside the main file. Its exceptions are swallowed because the
                // files may already have been removed by the line above.
                SQLiteDatabase.deleteDatabase(databaseFile);
            } catch (Exception e) {
                // the file may already be gone
            }
            try {
                // A target under the storage-access document root cannot be written with plain
                // file streams, so it is copied through FileOpener using the SD card document tree
                // and root. Any other path is copied directly.
                if (FileOpener.isUnderDocumentRoot(databaseFile)) {
                    FileOpener.copyToDocument(context, backupFile, databaseFile, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
                } else {
                    FileHelper.copyFile(backupFile.getAbsolutePath(), databaseFile.getAbsolutePath());
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Deletes the library database and its SQLite companion files, and also the internal copy when
     * one is kept. Returns false if either main file still exists afterwards. Failures on the
     * extra files returned by listDatabaseFiles are ignored.
     */
    public static boolean deleteLibraryDatabase(Context context, String name) {
        File file = AppUtils.getDatabaseFile(context, name);
        try {
            SQLiteDatabase.deleteDatabase(file);
        } catch (Exception e) {
            // the file may already be gone
        }
        boolean success;
        // file.delete is tried only when the file still exists after deleteDatabase, so a file
        // that is already gone counts as success.
        if (file != null && file.exists() && !file.delete()) {
            Log.d("mbs_pro", "Unable to delete primary database: " + file.getAbsolutePath());
            success = false;
        } else {
            success = true;
        }
        // The internal copy in the app's own database folder exists only when
        // StoragePaths.copiedDbInternally is set. Failing to delete it also makes the result
        // false.
        if (StoragePaths.copiedDbInternally) {
            File databasePath = context.getDatabasePath(name);
            try {
                SQLiteDatabase.deleteDatabase(databasePath);
            } catch (Exception e) {
                // the file may already be gone
            }
            if (databasePath != null && databasePath.exists() && !databasePath.delete()) {
                Log.d("mbs_pro", "Unable to delete primary database backup: " + databasePath.getAbsolutePath());
                success = false;
            }
        }
        // The remaining files are deleted on a best-effort basis. Their delete results are ignored
        // and do not affect the returned flag.
        File[] files = SongRepository.listDatabaseFiles(context, name);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
        return success;
    }

    /**
     * Runs each element as a PendingTask, in list order, on the calling thread. Any element of
     * another type throws ClassCastException and stops the remaining tasks.
     */
    public static void executeAll(ArrayList tasks) {
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            ((PendingTask) tasks.get(i)).run();
        }
    }

    /**
     * Shortcut insert that passes only the song's own files, audio files and anchors. Every group
     * list is null, so the new song starts outside all groups.
     */
    public final Song insertSong(Song song) {
        return insertSong(null, null, null, null, null, null, song.files, song.audioFiles, song.anchors, null, null, null, null, song);
    }

    /**
     * An existing group is appended only if the list does not already contain it. A newly created
     * group is appended without that check, because it cannot be in the list yet.
     */
    public final void addGroupByName(ColumnSpec spec, String name, int type, ArrayList list) {
        SortableSongList group = findGroup(spec, name, type);
        if (group == null) {
            list.add(createGroup(type, name));
            return;
        }
        if (!list.contains(group)) {
            list.add(group);
        }
    }

    /**
     * Saves one song's note in a setlist. Empty text means delete: the row goes by id and the
     * cached entry for the song is dropped. Otherwise it updates the row with notes.id. When that
     * id is negative, or no row was updated, it inserts a new row and stores the new row id in
     * notes.id. Example: id 5 with its row already deleted gives 0 updated rows, so a new row is
     * inserted and notes.id becomes that row's id.
     */
    public final boolean insertSetlistSongNotes(Setlist setlist, ImageEntry notes) {
        // A setlist with a negative id has no row to attach notes to, so nothing is written and
        // false is returned.
        if (setlist != null && notes != null && setlist.id >= 0) {
            if (notes.text.length() == 0) {
                int id = notes.id;
                if (id >= 0) {
                    this.database.delete("SetlistSongNotes", "Id = ?", new String[]{String.valueOf(id)});
                }
                SparseArray songNotes = setlist.songNotes;
                if (songNotes != null) {
                    songNotes.remove(notes.songId);
                }
                return true;
            }
            ContentValues values = new ContentValues();
            values.put("ShowNotesOnLoad", Integer.valueOf(notes.showNotesOnLoad ? 1 : 0));
            values.put("DisplayTime", Integer.valueOf(notes.displayTime));
            values.put("Notes", notes.text);
            values.put("TextSize", Integer.valueOf(notes.textSize));
            values.put("SongId", Integer.valueOf(notes.songId));
            values.put("Alignment", Integer.valueOf(notes.alignment));
            values.put("SetlistId", Integer.valueOf(setlist.id));
            long result;
            try {
                int id = notes.id;
                if (id >= 0 && this.database.update("SetlistSongNotes", values, "Id = ?", new String[]{String.valueOf(id)}) > 0) {
                    return true;
                }
                result = this.database.insert("SetlistSongNotes", null, values);
                // insert returns -1 on failure, so notes.id becomes -1 and the check below returns
                // false.
                notes.id = (int) result;
            } catch (Exception e) {
                e.toString();
                e.printStackTrace();
                return false;
            }
            return result >= 0L;
        }
        return false;
    }

    public final void saveAnnotationSourceSize(Annotation2 annotation) {
        ContentValues values = new ContentValues();
        values.put("SourcePageWidth", Float.valueOf(annotation.sourcePageWidth));
        values.put("SourcePageHeight", Float.valueOf(annotation.sourcePageHeight));
        // The update result is not checked. A missing AnnotationsBase row just changes nothing.
        this.database.update("AnnotationsBase", values, "Id = ?", new String[]{String.valueOf(annotation.id)});
    }

    /**
     * Removes every note row of the setlist. With clearCache false the in-memory songNotes map is
     * left as it is.
     */
    public final void deleteSetlistNotes(Setlist setlist, boolean clearCache) {
        this.database.delete("SetlistSongNotes", "SetlistId = ?", new String[]{String.valueOf(setlist.id)});
        if (clearCache) {
            setlist.songNotes.clear();
        }
    }

    /**
     * Rewrites the group's join rows: it deletes every row for group.id, then inserts one row per
     * entry of group.songs, in list order. The transaction is committed even when some insert
     * returned -1. That failure only turns the return value false. An exception skips
     * setTransactionSuccessful, so a transaction opened here rolls back.
     */
    public final boolean saveGroupSongs(SortableSongList group, boolean inTransaction) {
        if (!inTransaction) {
            this.database.beginTransaction();
        }
        boolean success = false;
        try {
            ColumnSpec spec = group.getSource();
            int id = group.id;
            // A group with a negative id has never been stored, so there are no old rows to
            // delete.
            if (id >= 0) {
                String[] whereArgs = {String.valueOf(id)};
                this.database.delete(spec.joinTable, spec.joinColumn.concat(" = ?"), whereArgs);
            }
            ArrayList groupSongs = group.songs;
            int size = groupSongs.size();
            boolean inserted = true;
            for (int i = 0; i < size; i++) {
                Song song = (Song) groupSongs.get(i);
                ContentValues values = new ContentValues();
                values.put(spec.joinColumn, Integer.valueOf(group.id));
                values.put("SongId", Integer.valueOf(song.id));
                inserted &= this.database.insert(spec.joinTable, null, values) >= 0L;
            }
            // The non-short-circuit & makes updateLastModified run even after a failed insert, and
            // its result is combined with the insert results.
            boolean result = updateLastModified(group, true) & inserted;
            if (!inTransaction) {
                this.database.setTransactionSuccessful();
            }
            success = result;
        } catch (Exception e) {
            e.toString();
        }
        if (!inTransaction) {
            this.database.endTransaction();
        }
        return success;
    }

    public final boolean saveSortOptions(SortableSongList item, ColumnSpec spec) {
        ContentValues values = new ContentValues();
        values.put("SortBy", Integer.valueOf(item.sortMode));
        values.put("Ascending", Integer.valueOf(item.ascending ? 1 : 0));
        String[] whereArgs = {String.valueOf(item.id)};
        // update returns the number of rows changed, so 0 (no row with that id) still gives true.
        // Only an exception from update ends this method.
        return this.database.update(spec.tableName, values, "Id = ?", whereArgs) >= 0;
    }

    /**
     * Stores count float values as one blob of count * 8 bytes, each value widened to a double.
     * Example: count 6 gives a 48-byte Points blob, with value i at bytes i*8 to i*8+7. The values
     * argument is cleared and reused, so callers may pass the same ContentValues they use for
     * other inserts.
     */
    public final boolean insertAnnotationPoints(int annotationId, float[] points, int count, ContentValues values) {
        boolean success;
        synchronized (this) {
            values.clear();
            values.put("AnnotationId", Integer.valueOf(annotationId));
            // An 8-byte buffer with a backing array. putDouble at absolute index 0 rewrites the
            // backing array in place, and arraycopy then moves those 8 bytes into the blob.
            ByteBuffer buffer = ByteBuffer.allocate(8);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            byte[] bytes = new byte[count * 8];
            byte[] scratch = buffer.array();
            success = false;
            // each point is stored as a little-endian double
            for (int i = 0; i < count; i++) {
                buffer.putDouble(0, points[i]);
                System.arraycopy(scratch, 0, bytes, i * 8, 8);
            }
            values.put("Points", bytes);
            values.put("Count", Integer.valueOf(count));
            if (this.database.insert("AnnotationPoints", null, values) >= 0L) {
                success = true;
            }
        }
        return success;
    }

    /**
     * The in-memory size and date are always updated. The AudioFiles row is written only when the
     * file already has a row id of 0 or more. Database errors are printed, not thrown.
     */
    public final void updateAudioFileInfo(AudioFile audioFile, long fileSize, long lastModified) {
        audioFile.fileSize = fileSize;
        audioFile.lastModified = lastModified;
        if (audioFile.id < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("FileSize", Long.valueOf(fileSize));
        values.put("LastModified", Long.valueOf(lastModified));
        try {
            this.database.update("AudioFiles", values, "Id = ?", new String[]{String.valueOf(audioFile.id)});
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
    }

    /**
     * Inserts the AnnotationsBase row for one annotation and stores the new row id in
     * annotation.id. The points and detail rows refer to that id, so this must run before
     * insertAnnotationDetails. Returns false without changing the id when the insert fails.
     */
    public final boolean insertAnnotationBase(Song song, Annotation2 annotation, int page, ContentValues values) {
        synchronized (this) {
            // The caller reuses this ContentValues for layer, points and detail inserts, so it is
            // cleared to drop keys that belong to other tables.
            values.clear();
            values.put("SongId", Integer.valueOf(song.id));
            values.put("Page", Integer.valueOf(page));
            values.put("Type", Integer.valueOf(annotation.type));
            values.put("Opacity", Integer.valueOf(annotation.opacity));
            values.put("Zoom", Float.valueOf(annotation.zoom));
            values.put("ZoomY", Float.valueOf(annotation.zoomY));
            values.put("Version", Integer.valueOf(annotation.getVersion()));
            values.put("Layer", Integer.valueOf(annotation.layer));
            values.put("SourcePageWidth", Float.valueOf(annotation.sourcePageWidth));
            values.put("SourcePageHeight", Float.valueOf(annotation.sourcePageHeight));
            long result = this.database.insert("AnnotationsBase", null, values);
            if (result < 0L) {
                return false;
            }
            annotation.id = (int) result;
        }
        return true;
    }

    /**
     * Same pattern as updateAudioFileInfo, writing to the Files table. The fields are always set,
     * and the row is written only for an id of 0 or more.
     */
    public final void updateSongFileInfo(PdfDocumentState songFile, long fileSize, long lastModified) {
        songFile.fileSize = fileSize;
        songFile.lastModified = lastModified;
        if (songFile.id < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("FileSize", Long.valueOf(fileSize));
        values.put("LastModified", Long.valueOf(lastModified));
        try {
            this.database.update("Files", values, "Id = ?", new String[]{String.valueOf(songFile.id)});
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
        }
    }

    /**
     * Writes the points blob for a freehand-style annotation, then its DrawAnnotations row, with
     * penMode supplied by insertAnnotationDetails. floatBuffer is shared with the other insert
     * methods, which is safe only while callers hold this object's monitor. Example: 200 points
     * need 232 floats, so a 128-float buffer is replaced by a 232-float one.
     */
    public final boolean insertDrawAnnotation(Annotation2 annotation, ContentValues values, int penMode) {
        synchronized (this) {
            // The buffer is grown to the point count plus 32 slack values. It is kept in
            // floatBuffer and reused by the next insert, so it only ever grows.
            int required = annotation.getPointCount() + 32;
            float[] buffer = this.floatBuffer;
            if (required > buffer.length) {
                buffer = new float[required];
                this.floatBuffer = buffer;
            }
            // The first 128 values are cleared. If the buffer has fewer than 128 values,
            // Arrays.fill throws ArrayIndexOutOfBoundsException, so this step relies on
            // floatBuffer starting with at least 128 values.
            Arrays.fill(buffer, 0, 128, 0.0F);
            float[] points = this.floatBuffer;
            // getPoints fills the shared buffer and returns how many floats it wrote. Only that
            // many are stored, so any slack at the end is not saved.
            int count = annotation.getPoints(points);
            // The points row is keyed by annotation.id, which insertAnnotationBase has just set.
            // If this insert fails, false is returned and no detail row is written.
            if (insertAnnotationPoints(annotation.id, points, count, values)) {
                values.clear();
                values.put("BaseId", Integer.valueOf(annotation.id));
                values.put("LineColor", Integer.valueOf(annotation.getStrokeColor()));
                values.put("FillColor", Integer.valueOf(annotation.getFillColor()));
                values.put("LineWidth", Float.valueOf(annotation.getStrokeWidth()));
                values.put("DrawMode", Integer.valueOf(annotation.drawMode));
                values.put("PenMode", Integer.valueOf(penMode));
                values.put("SmoothMode", Integer.valueOf(0));
                long result = this.database.insert("DrawAnnotations", null, values);
                if (result >= 0L) {
                    // The detail row id is kept separately from the base id in
                    // annotation.detailId.
                    annotation.detailId = (int) result;
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Saves the setlist's current song index and page. A setlist id below 0 commits an empty
     * transaction. Any exception inside the write skips setTransactionSuccessful, so
     * endTransaction rolls it back. An index equal to or above the song count, or a lock not free
     * within 100 ms, means nothing is saved.
     */
    public final void saveSetlistPosition(Setlist setlist, int index, int page) {
        ReentrantLock lock = LOCK;
        if (setlist != null && index < setlist.songs.size()) {
            try {
                // tryLock with a timeout can throw InterruptedException, which the outer catch
                // handles by skipping the save.
                if (lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                    try {
                        this.database.beginTransaction();
                        try {
                            if (setlist.id >= 0) {
                                ContentValues values = new ContentValues();
                                values.put("LastPage", Integer.valueOf(page));
                                values.put("LastIndex", Integer.valueOf(index));
                                this.database.update("Setlists", values, "Id = ?", new String[]{String.valueOf(setlist.id)});
                            }
                            this.database.setTransactionSuccessful();
                        } catch (Exception e) {
                            // the position is not critical
                        }
                        this.database.endTransaction();
                    } finally {
                        lock.unlock();
                    }
                }
            } catch (InterruptedException e) {
                // skip saving when interrupted
            }
        }
    }

    /**
     * Chooses the detail table from annotation.type. Types 1 and 2 become draw rows using the
     * annotation's penMode. Type 0 becomes a text box and type 3 a stamp. Type 6 becomes a draw
     * row whose penMode is kept only when drawMode is 0, 1 or 2, and is otherwise 0: for example,
     * drawMode 4 stores penMode 0. Any other type returns false.
     */
    public final boolean insertAnnotationDetails(Annotation2 annotation, ContentValues values) {
        boolean success;
        synchronized (this) {
            int type = annotation.type;
            if (type == 1 || type == 2) {
                return insertDrawAnnotation(annotation, values, ((AnnotationBase) annotation).penMode);
            }
            if (type != 3) {
                if (type == 0) {
                    return insertTextboxAnnotation((TextLabel) annotation, values);
                }
                int penMode = 0;
                if (type == 6) {
                    int drawMode = annotation.drawMode;
                    return insertDrawAnnotation(annotation, values, drawMode == 2 || drawMode == 1 || drawMode == 0 ? ((AnnotationBase) annotation).penMode : penMode);
                }
                return false;
            }
            success = insertStampAnnotation((FreeTextAnnotation) annotation, values);
        }
        return success;
    }

    /**
     * Stores song.id's LastPage with the same 100 ms lock and rollback-on-error pattern as
     * saveSetlistPosition. A song with no row just updates nothing.
     */
    public final void saveLastPage(int page, Song song) {
        ReentrantLock lock = LOCK;
        try {
            if (lock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                try {
                    this.database.beginTransaction();
                    try {
                        String[] whereArgs = {String.valueOf(song.id)};
                        ContentValues values = new ContentValues();
                        values.put("LastPage", Integer.valueOf(page));
                        this.database.update("Songs", values, "Id = ?", whereArgs);
                        this.database.setTransactionSuccessful();
                    } catch (Exception e) {
                        // the last page is not critical
                    }
                    this.database.endTransaction();
                } finally {
                    lock.unlock();
                }
            }
        } catch (InterruptedException e) {
            // skip saving when interrupted
        }
    }

    /**
     * Stores a stamp's two position values, then its StampAnnotations row. The shared buffer is
     * replaced only when it holds fewer than 2 floats, so the larger buffer left by a draw insert
     * is reused as it is.
     */
    public final boolean insertStampAnnotation(FreeTextAnnotation annotation, ContentValues values) {
        float[] buffer = this.floatBuffer;
        if (2 > buffer.length) {
            buffer = new float[2];
            this.floatBuffer = buffer;
        }
        annotation.getPoints(buffer);
        if (insertAnnotationPoints(annotation.id, this.floatBuffer, 2, values)) {
            values.clear();
            AnnotationData stamp = annotation.content;
            values.put("BaseId", Integer.valueOf(annotation.id));
            values.put("Type", Integer.valueOf(stamp.sourceType));
            values.put("Size", Float.valueOf(stamp.textSize));
            if (stamp.sourceType != 2) {
                // Only the file name of the stamp's path is stored. Source type 2 stores an empty
                // FilePath.
                values.put("FilePath", FileHelper.getFileNameFromPath(stamp.path));
            } else {
                values.put("FilePath", "");
            }
            values.put("Color", Integer.valueOf(annotation.color));
            values.put("Font", Integer.valueOf(stamp.flags));
            values.put("Symbol", stamp.text);
            long result = this.database.insert("StampAnnotations", null, values);
            if (result >= 0L) {
                annotation.detailId = (int) result;
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the song's MetronomeSettings row and the beats-per-page row for anchor.page. Both
     * are updates, so rows that do not exist are not created. The >= 0 checks are true for any
     * update that does not throw, including 0 rows. False is returned only for a null song, a null
     * metronome or an exception.
     */
    public final boolean saveMetronomeBeats(Song song, Anchor anchor) {
        try {
            if (song != null && song.metronome != null) {
                ContentValues values = new ContentValues();
                values.put("AutoStart", Integer.valueOf(song.metronome.autoStart ? 1 : 0));
                values.put("CountIn", Integer.valueOf(song.metronome.countIn ? 1 : 0));
                values.put("NumberCount", Integer.valueOf(song.metronome.numberCount));
                values.put("AutoTurn", Integer.valueOf(song.metronome.autoTurn ? 1 : 0));
                boolean success = this.database.update("MetronomeSettings", values, "SongId = ?", new String[]{String.valueOf(song.id)}) >= 0;
                if (!success) {
                    return success;
                }
                // The song is marked modified after the settings write and before the beats write.
                // If the beats update throws, the song stays marked and false is returned.
                touchSongModified(song);
                values.clear();
                values.put("BeatsPerPage", Integer.valueOf(anchor.beatsPerPage));
                if (this.database.update("MetronomeBeatsPerPage", values, "SongId = ? AND Page = ?",
                        new String[]{String.valueOf(song.id), String.valueOf(anchor.page)}) >= 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            // reported as failure
        }
        return false;
    }

    /**
     * Stores the text box's 6 position values, then its TextboxAnnotations row. As in the stamp
     * path, a buffer that is already large enough is reused.
     */
    public final boolean insertTextboxAnnotation(TextLabel annotation, ContentValues values) {
        float[] buffer = this.floatBuffer;
        if (6 > buffer.length) {
            buffer = new float[6];
            this.floatBuffer = buffer;
        }
        annotation.getPoints(buffer);
        if (insertAnnotationPoints(annotation.id, this.floatBuffer, 6, values)) {
            values.clear();
            values.put("BaseId", Integer.valueOf(annotation.id));
            values.put("TextColor", Integer.valueOf(annotation.textColor));
            values.put("Text", annotation.text);
            values.put("FontFamily", Integer.valueOf(annotation.fontWeight));
            values.put("FontSize", Float.valueOf(annotation.textSize));
            values.put("FontStyle", Integer.valueOf(annotation.fontStyle));
            values.put("FillColor", Integer.valueOf(annotation.fillColor));
            values.put("BorderColor", Integer.valueOf(annotation.strokeColor));
            values.put("TextAlign", Integer.valueOf(annotation.alignment));
            values.put("HasBorder", Integer.valueOf(annotation.hasStroke ? 1 : 0));
            values.put("BorderWidth", Float.valueOf(annotation.strokeWidth));
            values.put("AutoSize", Integer.valueOf(annotation.autoSize ? 1 : 0));
            values.put("LineSpacing", Float.valueOf(annotation.getLineSpacing()));
            long result = this.database.insert("TextboxAnnotations", null, values);
            if (result >= 0L) {
                annotation.detailId = (int) result;
                return true;
            }
        }
        return false;
    }

    /**
     * Rewrites a MIDI action in one transaction. It deletes the old BatchMidiAction rows, updates
     * the action type, then inserts the current commands. The transaction is committed only when
     * every command row was inserted. Otherwise, the delete and update are rolled back too. Any
     * throwable ends the transaction and is rethrown to the caller.
     */
    public final boolean saveMidiAction(MidiAction action) {
        this.database.beginTransaction();
        boolean inserted;
        try {
            ContentValues values = new ContentValues();
            values.put("Action", Integer.valueOf(action.actionType));
            String[] whereArgs = {String.valueOf(action.id)};
            // The old command rows are deleted only when the action now has at least one command.
            // With an empty list, the existing rows are left in place.
            if (action.commands.size() > 0) {
                this.database.delete("BatchMidiAction", "ParentId = ?", whereArgs);
            }
            this.database.update("MidiAction", values, "Id = ?", whereArgs);
            inserted = insertMidiActionCommands(action);
        } catch (Throwable e) {
            this.database.endTransaction();
            throw e;
        }
        if (!inserted) {
            this.database.endTransaction();
            return false;
        }
        try {
            this.database.setTransactionSuccessful();
        } catch (Throwable e) {
            this.database.endTransaction();
            throw e;
        }
        this.database.endTransaction();
        return true;
    }

    /**
     * Removes the book's BookSongs and Books rows through deleteItemRows. Only after that succeeds
     * does it remove the book from the books array of each song in book.songs. book.songs itself
     * is not emptied. deleteGroup uses this for type 3.
     */
    public final boolean saveAlbumSongs(AlbumListItem book) {
        if (book == null || !deleteItemRows(book, this.books, this.booksById, "BookSongs", "BookId", "Books")) {
            return false;
        }
        ArrayList bookSongs = book.songs;
        int size = bookSongs.size();
        for (int i = 0; i < size; i++) {
            Song song = (Song) bookSongs.get(i);
            AlbumListItem[] songBooks = song.books;
            if (songBooks != null) {
                song.books = (AlbumListItem[]) Song.removeFromArray(AlbumListItem.class, book, songBooks);
            }
        }
        return true;
    }

    /**
     * The password is set in memory before the write. The update is not inside a try, so a
     * database error reaches the caller after the field has already changed.
     */
    public final void saveFilePassword(PdfDocumentState songFile, String password) {
        songFile.password = password;
        ContentValues values = new ContentValues();
        values.put("Password", password);
        this.database.update("Files", values, "Id = ?", new String[]{String.valueOf(songFile.id)});
    }

    /**
     * Unlike deleteComposer and the other deletes, this updates the songs' artist arrays first.
     * They change even if deleteItemRows then fails and returns false.
     */
    public final boolean deleteArtist(Artist artist) {
        if (artist == null) {
            return false;
        }
        ArrayList artistSongs = artist.songs;
        int size = artistSongs.size();
        for (int i = 0; i < size; i++) {
            Song song = (Song) artistSongs.get(i);
            Artist[] songArtists = song.artists;
            if (songArtists != null) {
                song.artists = (Artist[]) Song.removeFromArray(Artist.class, artist, songArtists);
            }
        }
        return deleteItemRows(artist, this.artists, this.artistsById, "ArtistsSongs", "ArtistId", "Artists");
    }

    /**
     * Writes both landscape and portrait zoom and pan values for each page in the set, inside one
     * transaction. It updates existing ZoomPerPage rows only. The song is marked modified only
     * after a successful commit.
     */
    public final void updatePageZooms(Song song, HashSet pages) {
        this.database.beginTransaction();
        String songId = String.valueOf(song.id);
        try {
            ContentValues values = new ContentValues();
            Iterator iterator = pages.iterator();
            while (iterator.hasNext()) {
                Anchor page = (Anchor) iterator.next();
                values.put("LandZoom", Float.valueOf(page.landZoom));
                values.put("LandPanX", Float.valueOf(page.landPanX));
                values.put("LandPanY", Float.valueOf(page.landPanY));
                values.put("Zoom", Float.valueOf(page.zoom));
                values.put("PortPanX", Float.valueOf(page.portPanX));
                values.put("PortPanY", Float.valueOf(page.portPanY));
                this.database.update("ZoomPerPage", values, "SongId = ? AND Page = ?", new String[]{songId, String.valueOf(page.page)});
            }
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
            touchSongModified(song);
        } catch (Exception e) {
            e.printStackTrace();
            this.database.endTransaction();
        }
    }

    /**
     * Same order as deleteArtist: each song's collections array is updated before the rows are
     * deleted.
     */
    public final boolean deleteCollection(CollectionItem collection) {
        if (collection == null) {
            return false;
        }
        ArrayList collectionSongs = collection.songs;
        int size = collectionSongs.size();
        for (int i = 0; i < size; i++) {
            Song song = (Song) collectionSongs.get(i);
            CollectionItem[] songCollections = song.collections;
            if (songCollections != null) {
                song.collections = (CollectionItem[]) Song.removeFromArray(CollectionItem.class, collection, songCollections);
            }
        }
        return deleteItemRows(collection, this.collections, this.collectionsById, "CollectionSong", "CollectionId", "Collections");
    }

    /**
     * Like updatePageZooms, but writes only the three columns for one orientation. Because
     * landscape is fixed for the whole call, every page puts the same three keys, so the reused
     * ContentValues never carries a key over from the other orientation.
     */
    public final void updateOrientationZooms(Song song, HashSet pages, boolean landscape) {
        this.database.beginTransaction();
        String songId = String.valueOf(song.id);
        try {
            ContentValues values = new ContentValues();
            for (Anchor page : (HashSet<Anchor>) pages) {
                if (landscape) {
                    values.put("LandZoom", Float.valueOf(page.landZoom));
                    values.put("LandPanX", Float.valueOf(page.landPanX));
                    values.put("LandPanY", Float.valueOf(page.landPanY));
                } else {
                    values.put("Zoom", Float.valueOf(page.zoom));
                    values.put("PortPanX", Float.valueOf(page.portPanX));
                    values.put("PortPanY", Float.valueOf(page.portPanY));
                }
                this.database.update("ZoomPerPage", values, "SongId = ? AND Page = ?", new String[]{songId, String.valueOf(page.page)});
            }
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
            touchSongModified(song);
        } catch (Exception e) {
            e.printStackTrace();
            // endTransaction may already have run when touchSongModified throws. The inTransaction
            // check keeps the transaction from being ended a second time.
            if (this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * Rows are deleted first. The songs' composer arrays are updated only when deleteItemRows
     * succeeds.
     */
    public final boolean deleteComposer(ComposerItem composer) {
        if (composer == null || !deleteItemRows(composer, this.composers, this.composersById, "ComposerSongs", "ComposerId", "Composer")) {
            return false;
        }
        ArrayList composerSongs = composer.songs;
        int size = composerSongs.size();
        for (int i = 0; i < size; i++) {
            Song song = (Song) composerSongs.get(i);
            ComposerItem[] songComposers = song.composers;
            if (songComposers != null) {
                song.composers = (ComposerItem[]) Song.removeFromArray(ComposerItem.class, composer, songComposers);
            }
        }
        return true;
    }

    /**
     * Copies song's editable fields into the Songs row of originalSong.id and gives song that id.
     * Then it updates every group membership, rewrites the tempos and calls saveSongRelations for
     * the per-page and MIDI tables. With inTransaction false, all of this is one transaction,
     * committed only when both the row update and saveSongRelations succeed. With inTransaction
     * true, the caller decides whether to commit or roll back.
     */
    public final boolean updateSong(Song song, Song originalSong, ArrayList albums, ArrayList artists, ArrayList genres,
            ArrayList composers, ArrayList customGroups, ArrayList keys, ArrayList signatures, ArrayList sourceTypes,
            ArrayList years, ArrayList collections, boolean inTransaction) {
        if (!inTransaction) {
            this.database.beginTransaction();
        }
        long updateTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("Title", song.title);
        values.put("SortTitle", song.sortTitle);
        values.put("Difficulty", Integer.valueOf(song.difficulty));
        values.put("Keywords", song.keywords);
        values.put("Custom", song.custom);
        values.put("Custom2", song.custom2);
        values.put("VerticalZoom", Float.valueOf(song.verticalZoom));
        values.put("OrientationLock", Integer.valueOf(song.orientationLock));
        values.put("Sharpen", Boolean.valueOf(song.sharpen));
        values.put("SharpenLevel", Integer.valueOf(song.sharpenLevel));
        values.put("Duration", Integer.valueOf(song.duration));
        values.put("Stars", Integer.valueOf(song.rating));
        values.put("AutoStartAudio", Integer.valueOf(song.autoStartAudio ? 1 : 0));
        values.put("SongId", Integer.valueOf(song.externalSongId));
        // lastModified is stamped on the object before the write and keeps that value even when
        // the update fails.
        song.lastModified = updateTime;
        values.put("LastModified", Long.valueOf(updateTime));
        try {
            song.id = originalSong.id;
            // A result of 0 or less means no Songs row with that id exists, so nothing more is
            // written.
            if (this.database.update("Songs", values, "Id = ?", new String[]{String.valueOf(song.id)}) <= 0) {
                // The transaction is ended here only when this call began it.
                if (!inTransaction) {
                    this.database.endTransaction();
                }
                return false;
            }
            String[] whereArgs = {String.valueOf(originalSong.id)};
            // The membership changes are computed against originalSong's arrays before the set
            // calls below. When song and originalSong are the same object, the setters replace
            // those arrays, so running the diff afterwards would find no changes.
            updateSongGroups(albums, originalSong.books, song, originalSong, true);
            updateSongGroups(artists, originalSong.artists, song, originalSong, true);
            updateSongGroups(genres, originalSong.genres, song, originalSong, true);
            updateSongGroups(composers, originalSong.composers, song, originalSong, true);
            updateSongGroups(customGroups, originalSong.customGroups, song, originalSong, true);
            updateSongGroups(keys, originalSong.keys, song, originalSong, true);
            updateSongGroups(signatures, originalSong.signatures, song, originalSong, true);
            updateSongGroups(sourceTypes, originalSong.sourceTypes, song, originalSong, true);
            updateSongGroups(years, originalSong.years, song, originalSong, true);
            updateSongGroups(collections, originalSong.collections, song, originalSong, true);
            song.setBooks(albums);
            song.setArtists(artists);
            song.setGenres(genres);
            song.setComposers(composers);
            song.setSourceTypes(sourceTypes);
            song.setCustomGroups(customGroups);
            song.setKeys(keys);
            song.setSignatures(signatures);
            song.setYears(years);
            song.setCollections(collections);
            // Tempo rows carry their position as TempoIndex, so the old rows are deleted and
            // rewritten as 0, 1, 2 and so on, matching song.tempos.
            this.database.delete("Tempos", "SongId = ?", whereArgs);
            for (int i = 0; i < song.tempos.size; i++) {
                insertTempo(song.tempos.get(i), i, song);
            }
            // A song without metronome settings gets a default one, and it is saved so later
            // updates such as saveMetronomeBeats find a row.
            if (song.metronome == null) {
                song.metronome = new MetronomeSettings();
                saveMetronomeSettings(song);
            }
            song.metronome.tempos = song.tempos;
            if (saveSongRelations(song, originalSong, true)) {
                if (!song.sortTitle.equals(originalSong.sortTitle)) {
                    // The cached sort key is cleared only when the sort title changed, so it is
                    // rebuilt from the new title.
                    originalSong.cachedSortKey = "";
                }
                if (!inTransaction) {
                    this.database.setTransactionSuccessful();
                    this.database.endTransaction();
                }
                return true;
            }
            if (!inTransaction) {
                this.database.endTransaction();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            if (!inTransaction && isDatabaseOpen() && this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
        return false;
    }

    /**
     * Rows first, then the songs' customGroups arrays, only after deleteItemRows succeeds.
     */
    public final boolean deleteCustomGroup(CustomGroupItem group) {
        if (group == null || !deleteItemRows(group, this.customGroups, this.customGroupsById, "CustomGroupSongs", "GroupId", "CustomGroup")) {
            return false;
        }
        ArrayList groupSongs = group.songs;
        int size = groupSongs.size();
        for (int i = 0; i < size; i++) {
            Song song = (Song) groupSongs.get(i);
            CustomGroupItem[] songGroups = song.customGroups;
            if (songGroups != null) {
                song.customGroups = (CustomGroupItem[]) Song.removeFromArray(CustomGroupItem.class, group, songGroups);
            }
        }
        return true;
    }

    /**
     * Deletes and rewrites the song's auto-scroll, zoom, crop, bookmark, beats, half-page, audio,
     * link, smart button and MIDI rows from the current song object. When song and originalSong
     * differ, the annotations of the original's pages are removed first, and saveZoomPerPage is
     * told about the copy. With inTransaction false, the whole rewrite commits or rolls back as
     * one.
     */
    public final boolean saveSongRelations(Song song, Song originalSong, boolean inTransaction) {
        try {
            if (!inTransaction) {
                this.database.beginTransaction();
            }
            String[] whereArgs = {String.valueOf(song.id)};
            // false because a transaction is already open here, either this method's own or the
            // caller's.
            deleteAutoScroll(song, false);
            this.database.delete("ZoomPerPage", "SongId = ?", whereArgs);
            this.database.delete("Crop", "SongId = ?", whereArgs);
            this.database.delete("Bookmarks", "SongId = ?", whereArgs);
            this.database.delete("MetronomeBeatsPerPage", "SongId = ?", whereArgs);
            this.database.delete("HalfPagePos", "SongId = ?", whereArgs);
            saveAutoScroll(song);
            if (originalSong != song) {
                ArrayList originalPages = originalSong.anchors;
                int size = originalPages.size();
                for (int i = 0; i < size; i++) {
                    Anchor page = (Anchor) originalPages.get(i);
                    AnnotationList annotations = page.annotations;
                    if (annotations != null && annotations.layers.size() > 0) {
                        removeAnnotations(page.annotations, true);
                    }
                }
            }
            ArrayList pages = song.anchors;
            int pageCount = pages.size();
            for (int i = 0; i < pageCount; i++) {
                saveZoomPerPage(song, (Anchor) pages.get(i), originalSong != song);
            }
            saveAudioFiles(song, false, true);
            this.database.delete("Links", "SongId = ?", whereArgs);
            ArrayList links = song.links;
            int linkCount = links.size();
            for (int i = 0; i < linkCount; i++) {
                insertLink((HighlightBox) links.get(i));
            }
            this.database.delete("MIDI", "SongId = ?", whereArgs);
            this.database.delete("MidiSysex", "SongId = ?", whereArgs);
            this.database.delete("BatchMIDI", "SongId = ?", whereArgs);
            this.database.delete("BatchMidiSysex", "SongId = ?", whereArgs);
            this.database.delete("SmartButtons", "SongId = ?", whereArgs);
            this.database.delete("SmartButtonMIDI", "SongId = ?", whereArgs);
            this.database.delete("SmartMidiSysex", "SongId = ?", whereArgs);
            ArrayList smartButtons = song.smartButtons;
            int buttonCount = smartButtons.size();
            for (int i = 0; i < buttonCount; i++) {
                saveSmartButton(song, (ElementData) smartButtons.get(i));
            }
            // The monitor is re-entrant, so taking it again inside removeMidiFromCache is
            // harmless. The old commands leave the cache before the new ones are inserted and
            // cached.
            synchronized (this) {
                removeMidiFromCache(originalSong);
            }
            ArrayList midiCommands = song.midiCommands;
            int commandCount = midiCommands.size();
            for (int i = 0; i < commandCount; i++) {
                // Commands are stored against originalSong, so the load-on-receive cache in
                // midiOwners points at that object.
                insertMidiCommand((MidiCommand) midiCommands.get(i), originalSong);
            }
            if (!inTransaction) {
                this.database.setTransactionSuccessful();
                this.database.endTransaction();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            if (!inTransaction && isDatabaseOpen() && this.database.inTransaction()) {
                this.database.endTransaction();
            }
            return false;
        }
    }

    /**
     * Genres use the audioFileCache map, the same one createGenre fills and findGroup reads for
     * type 4.
     */
    public final boolean deleteGenre(GenreItem genre) {
        if (genre == null || !deleteItemRows(genre, this.genres, this.audioFileCache, "GenresSongs", "GenreId", "Genres")) {
            return false;
        }
        ArrayList genreSongs = genre.songs;
        int size = genreSongs.size();
        for (int i = 0; i < size; i++) {
            Song song = (Song) genreSongs.get(i);
            GenreItem[] songGenres = song.genres;
            if (songGenres != null) {
                song.genres = (GenreItem[]) Song.removeFromArray(GenreItem.class, genre, songGenres);
            }
        }
        return true;
    }

    /**
     * Writes the tempo value at index from song.metronome.tempos into its existing Tempos row.
     * Only the upper bound is checked. Any update that does not throw, even one that changes 0
     * rows, counts as success and marks the song modified.
     */
    public final boolean updateTempo(int index, Song song) {
        int count = song.metronome.tempos.size;
        boolean success = false;
        if (index < count) {
            ContentValues values = new ContentValues();
            values.put("Tempo", Integer.valueOf(song.metronome.tempos.get(index)));
            if (this.database.update("Tempos", values, "SongId = ? AND TempoIndex = ?",
                    new String[]{String.valueOf(song.id), String.valueOf(index)}) >= 0) {
                success = true;
            }
            if (success) {
                touchSongModified(song);
            }
        }
        return success;
    }

    /**
     * Rows first, then the songs' keys arrays, only after the delete succeeds.
     */
    public final boolean deleteKey(Key key) {
        if (key == null || !deleteItemRows(key, this.keys, this.keysById, "KeySongs", "KeyId", "Key")) {
            return false;
        }
        ArrayList keySongs = key.songs;
        int size = keySongs.size();
        for (int i = 0; i < size; i++) {
            Song song = (Song) keySongs.get(i);
            Key[] songKeys = song.keys;
            if (songKeys != null) {
                song.keys = (Key[]) Song.removeFromArray(Key.class, key, songKeys);
            }
        }
        return true;
    }

    /**
     * Clears the song's auto-scroll, zoom, crop, bookmark, beats-per-page and half-page rows, then
     * rebuilds ZoomPerPage from song.anchors, all in its own transaction. Unlike saveSongRelations
     * it does not write AutoScroll back, so that row stays deleted. Errors roll back silently.
     */
    public final void resetPageSettings(Song song) {
        try {
            this.database.beginTransaction();
            String[] whereArgs = {String.valueOf(song.id)};
            deleteAutoScroll(song, false);
            this.database.delete("ZoomPerPage", "SongId = ?", whereArgs);
            this.database.delete("Crop", "SongId = ?", whereArgs);
            this.database.delete("Bookmarks", "SongId = ?", whereArgs);
            this.database.delete("MetronomeBeatsPerPage", "SongId = ?", whereArgs);
            this.database.delete("HalfPagePos", "SongId = ?", whereArgs);
            ArrayList pages = song.anchors;
            int size = pages.size();
            for (int i = 0; i < size; i++) {
                saveZoomPerPage(song, (Anchor) pages.get(i), false);
            }
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        } catch (Exception e) {
            if (isDatabaseOpen() && this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * Deletes the setlist rows, its type-1 recent entries and every note row for it. The recent
     * and note rows go even when deleteItemRows fails. Only the return value and the deleted flag
     * follow that result.
     */
    public final boolean deleteSetlist(Setlist setlist) {
        if (setlist == null) {
            return false;
        }
        boolean deleted = deleteItemRows(setlist, this.setlists, this.setlistsById, "SetlistSong", "SetlistId", "Setlists");
        synchronized (this.recentEntries) {
            // The list is walked backwards, so removing index i does not shift the entries still
            // to be checked.
            for (int i = this.recentEntries.size() - 1; i >= 0; i--) {
                RecentItem recent = this.recentEntries.get(i);
                if (recent.type == 1 && recent.setlist == setlist) {
                    this.recentEntries.remove(i);
                    // A recent setlist entry stores the setlist id in the Song column, with
                    // RecentType 1.
                    this.database.delete("Recent", "Song = ? AND RecentType = ?",
                            new String[]{String.valueOf(setlist.id), String.valueOf(recent.type)});
                }
            }
        }
        this.database.delete("SetlistSongNotes", "SetlistId = ?", new String[]{String.valueOf(setlist.id)});
        if (deleted) {
            setlist.deleted = true;
        }
        return deleted;
    }

    /**
     * Success requires at least one changed AudioFiles row, so an audio file that has never been
     * stored returns false and the song is not marked modified.
     */
    public final boolean updateAudioFileSettings(Song song, AudioFile audioFile) {
        ContentValues values = new ContentValues();
        values.put("APosition", Integer.valueOf(audioFile.aPosition));
        values.put("ABEnabled", Integer.valueOf(audioFile.abEnabled ? 1 : 0));
        values.put("BPosition", Integer.valueOf(audioFile.bPosition));
        values.put("EndPos", Integer.valueOf(audioFile.endPos));
        values.put("StartPos", Integer.valueOf(audioFile.startPos));
        values.put("PitchShift", Integer.valueOf(audioFile.pitchShift));
        values.put("TempoSpeed", Float.valueOf(audioFile.tempoSpeed));
        try {
            boolean success = this.database.update("AudioFiles", values, "Id = ?", new String[]{String.valueOf(audioFile.id)}) > 0;
            if (success) {
                touchSongModified(song);
            }
            return success;
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Signatures use the audioFilesById map, the same one createSignature fills and findGroup
     * reads for type 9.
     */
    public final boolean deleteSignature(SignatureItem signature) {
        if (signature == null || !deleteItemRows(signature, this.signatures, this.audioFilesById, "SignatureSongs", "SignatureId", "Signature")) {
            return false;
        }
        ArrayList signatureSongs = signature.songs;
        int size = signatureSongs.size();
        for (int i = 0; i < size; i++) {
            Song song = (Song) signatureSongs.get(i);
            SignatureItem[] songSignatures = song.signatures;
            if (songSignatures != null) {
                song.signatures = (SignatureItem[]) Song.removeFromArray(SignatureItem.class, signature, songSignatures);
            }
        }
        return true;
    }

    /**
     * Only the database row changes. song.verticalZoom is not set here, so callers update the
     * object themselves. The song is marked modified only when a row was actually changed.
     */
    public final void updateVerticalZoom(Song song, float zoom) {
        ContentValues values = new ContentValues();
        values.put("VerticalZoom", Float.valueOf(zoom));
        if (this.database.update("Songs", values, "Id = ?", new String[]{String.valueOf(song.id)}) >= 1) {
            touchSongModified(song);
        }
    }

    /**
     * Sends the group to the delete method for its type code. Their boolean results are dropped,
     * so true is returned for a failed delete and for an unknown code. False is returned only when
     * an exception escapes, such as a ClassCastException from a type code that does not match the
     * object.
     */
    public final boolean deleteGroup(SortableSongList group) {
        try {
            int type = group.getTypeCode();
            if (type == 0) {
                deleteSetlist((Setlist) group);
                return true;
            }
            if (type == 1) {
                deleteCollection((CollectionItem) group);
                return true;
            }
            if (type == 2) {
                deleteArtist((Artist) group);
                return true;
            }
            if (type == 3) {
                saveAlbumSongs((AlbumListItem) group);
                return true;
            }
            if (type == 4) {
                deleteGenre((GenreItem) group);
                return true;
            }
            if (type == 5) {
                deleteKey((Key) group);
                return true;
            }
            if (type == 6) {
                deleteSourceType((SourceType) group);
                return true;
            }
            if (type == 7) {
                deleteCustomGroup((CustomGroupItem) group);
                return true;
            }
            if (type == 8) {
                deleteComposer((ComposerItem) group);
                return true;
            }
            if (type == 9) {
                deleteSignature((SignatureItem) group);
                return true;
            }
            if (type == 10) {
                deleteYear((Year) group);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Replaces every stored annotation of one page. It deletes the detail rows listed in oldIds,
     * then those of the annotations now on the anchor (ids of 0 or more), then the page's
     * AnnotationsBase and Layers rows. Finally it re-inserts layers and annotations through
     * applyAnnotations. No transaction is opened here, so a failure part way through leaves the
     * page partly written.
     */
    public final boolean saveDrawAnnotations(Song song, int page, BeatCounter oldIds, AnnotationList annotations) {
        synchronized (this) {
            if (song != null && page >= 0) {
                try {
                    deleteAnnotationRows(oldIds);
                    BeatCounter ids = new BeatCounter(128, 0);
                    Anchor anchor = song.getAnchor(page);
                    if (anchor != null) {
                        ArrayList layers = (ArrayList) anchor.annotations.layers;
                        int size = layers.size();
                        for (int i = 0; i < size; i++) {
                            ArrayList layerAnnotations = ((AnnotationGroup) layers.get(i)).annotations;
                            int count = layerAnnotations.size();
                            for (int j = 0; j < count; j++) {
                                int annotationId = ((Annotation2) layerAnnotations.get(j)).id;
                                if (annotationId >= 0) {
                                    ids.add(annotationId);
                                }
                            }
                        }
                        deleteAnnotationRows(ids);
                    }
                    // The song id and page go in as Object bind arguments, matching both
                    // AnnotationsBase and Layers by SongId and Page.
                    Object[] whereArgs = {song.id, page};
                    this.database.delete("AnnotationsBase", "SongId = ? AND Page = ?", whereArgs);
                    this.database.delete("Layers", "SongId = ? AND Page = ?", whereArgs);
                    if (!applyAnnotations(song, annotations, page)) {
                        return false;
                    }
                    return true;
                } catch (Exception e) {
                    e.toString();
                    return false;
                }
            }
            return false;
        }
    }

    /**
     * Rows first, then the songs' sourceTypes arrays, only after the delete succeeds.
     */
    public final boolean deleteSourceType(SourceType sourceType) {
        if (sourceType == null || !deleteItemRows(sourceType, this.sourceTypes, this.sourceTypesById, "SourceTypeSongs", "SourceTypeId", "SourceType")) {
            return false;
        }
        ArrayList sourceTypeSongs = sourceType.songs;
        int size = sourceTypeSongs.size();
        for (int i = 0; i < size; i++) {
            Song song = (Song) sourceTypeSongs.get(i);
            SourceType[] songSourceTypes = song.sourceTypes;
            if (songSourceTypes != null) {
                song.sourceTypes = (SourceType[]) Song.removeFromArray(SourceType.class, sourceType, songSourceTypes);
            }
        }
        return true;
    }

    /**
     * Years use the diagramTextsById map, the same one createYear fills and findGroup reads for
     * type 10.
     */
    public final boolean deleteYear(Year year) {
        if (year == null || !deleteItemRows(year, this.years, this.diagramTextsById, "YearsSongs", "YearId", "Years")) {
            return false;
        }
        ArrayList yearSongs = year.songs;
        int size = yearSongs.size();
        for (int i = 0; i < size; i++) {
            Song song = (Song) yearSongs.get(i);
            Year[] songYears = song.years;
            if (songYears != null) {
                song.years = (Year[]) Song.removeFromArray(Year.class, year, songYears);
            }
        }
        return true;
    }

    /**
     * Fills list with the cached type-0 listen commands that match an incoming message; portName
     * must not be null. A command is skipped when it sends MSB and either matchBank is false or
     * its msb differs. The same rule applies to LSB. It is also skipped when it sends a value that
     * differs, or when both port names are non-empty and not equal. Example: with matchBank false,
     * every command that sends MSB is skipped. A command with no send flags and an empty port
     * always matches.
     */
    public final void findMidiListenCommands(int msb, int lsb, int value, ArrayList list, boolean matchBank, String portName) {
        synchronized (this) {
            list.clear();
            ArrayList<MidiCommand> commands = this.midiByType.get(0);
            int size = commands.size();
            for (int i = 0; i < size; i++) {
                MidiCommand command = commands.get(i);
                if (command.sendMsb && (!matchBank || command.msb != msb) || (command.sendLsb && (!matchBank || command.lsb != lsb)
                        || (command.sendValue && command.value != value || portName.length() > 0 && command.inputPort.length() > 0 && !portName.equals(command.inputPort)))) {
                    continue;
                }
                list.add(command);
            }
        }
    }

    /**
     * Returns the groups for names in the same order. Each name is looked up with findGroupByType.
     * With create set, a non-empty missing name gets a new group, and a failed create is left out.
     * A name repeated in the list yields the same group twice, because the second lookup finds the
     * group just created.
     */
    public final ArrayList findGroupsByName(int type, ArrayList names, boolean create) {
        ArrayList result = new ArrayList<>();
        if (names != null) {
            int size = names.size();
            for (int i = 0; i < size; i++) {
                String name = (String) names.get(i);
                SortableSongList group = findGroupByType(type, name);
                if (group != null) {
                    result.add(group);
                    continue;
                }
                if (create && name.length() > 0) {
                    SortableSongList created;
                    switch (type) {
                        case 0:
                            created = createSetlist(name);
                            break;
                        case 1:
                            created = createCollection(name);
                            break;
                        case 2:
                            created = createArtist(name);
                            break;
                        case 3:
                            created = createBook(name);
                            break;
                        case 4:
                            created = createGenre(name);
                            break;
                        case 5:
                            created = createKey(name);
                            break;
                        case 6:
                            created = createSourceType(name);
                            break;
                        case 7:
                            created = createCustomGroup(name);
                            break;
                        case 8:
                            created = createComposer(name);
                            break;
                        case 9:
                            created = createSignature(name);
                            break;
                        case 10:
                            created = createYear(name);
                            break;
                        default:
                            created = null;
                            break;
                    }
                    if (created != null) {
                        result.add(created);
                    }
                }
            }
        }
        return result;
    }

    /**
     * LIKE in SQLite ignores ASCII case and treats % and _ in name as wildcards. The first row
     * whose id is among the loaded setlists is returned.
     */
    public final Setlist findSetlistByName(String name) {
        String[] whereArgs = {name};
        Setlist setlist = null;
        try (Cursor cursor = this.database.query("Setlists", new String[]{"Id"}, "Name LIKE ?", whereArgs, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        setlist = (Setlist) this.setlistsById.get(cursor.getInt(0));
                    } catch (Exception e) {
                        e.toString();
                        e.printStackTrace();
                    }
                } while (setlist == null && cursor.moveToNext());
            }
        }
        return setlist;
    }

    public final Song findSongByTitle(String title) {
        String[] whereArgs = {title};
        Song song = null;
        // The title is matched with LIKE, so ASCII case is ignored and % and _ in it act as
        // wildcards. Row ids not in songsById give null.
        try (Cursor cursor = this.database.query("Songs", new String[]{"Id"}, "Title LIKE ?", whereArgs, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        song = (Song) this.songsById.get(cursor.getInt(0));
                    } catch (Exception e) {
                        e.toString();
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        }
        return song;
    }

    /**
     * Picks the ColumnSpec for the type code, using the same 0 to 10 order as createGroup and
     * deleteGroup. Any other code returns null without a query.
     */
    public final SortableSongList findGroupByType(int type, String name) {
        switch (type) {
            case 0:
                return findGroup(Setlist.COLUMNS, name, type);
            case 1:
                return findGroup(CollectionItem.COLUMNS, name, type);
            case 2:
                return findGroup(Artist.COLUMNS, name, type);
            case 3:
                return findGroup(AlbumListItem.COLUMNS, name, type);
            case 4:
                return findGroup(GenreItem.COLUMNS, name, type);
            case 5:
                return findGroup(Key.COLUMNS, name, type);
            case 6:
                return findGroup(SourceType.COLUMNS, name, type);
            case 7:
                return findGroup(CustomGroupItem.COLUMNS, name, type);
            case 8:
                return findGroup(ComposerItem.COLUMNS, name, type);
            case 9:
                return findGroup(SignatureItem.COLUMNS, name, type);
            case 10:
                return findGroup(Year.COLUMNS, name, type);
            default:
                return null;
        }
    }

    /**
     * Looks up a loaded group by exact name in spec.tableName. For types 4, 9 and 10 the id maps used
     * are audioFileCache, audioFilesById and diagramTextsById, the same maps the matching create
     * and delete methods use. Rows whose id is not in the map are skipped until one is found.
     * Returns null for an unknown type or a closed database.
     */
    public final SortableSongList findGroup(ColumnSpec spec, String name, int type) {
        SQLiteDatabase database = this.database;
        SortableSongList group = null;
        if (database != null && spec != null) {
            // Exact = match, unlike the LIKE used by findSetlistByName, so case must match for
            // names made of ASCII letters.
            try (Cursor cursor = database.query(spec.tableName, new String[]{"Id"}, spec.columnName.concat(" = ?"), new String[]{name}, null,
                    null, null)) {
                if (cursor.moveToFirst()) {
                    SortableSongList found = null;
                    do {
                        try {
                            SparseArray groupsById;
                            switch (type) {
                                case 0:
                                    groupsById = this.setlistsById;
                                    break;
                                case 1:
                                    groupsById = this.collectionsById;
                                    break;
                                case 2:
                                    groupsById = this.artistsById;
                                    break;
                                case 3:
                                    groupsById = this.booksById;
                                    break;
                                case 4:
                                    groupsById = this.audioFileCache;
                                    break;
                                case 5:
                                    groupsById = this.keysById;
                                    break;
                                case 6:
                                    groupsById = this.sourceTypesById;
                                    break;
                                case 7:
                                    groupsById = this.customGroupsById;
                                    break;
                                case 8:
                                    groupsById = this.composersById;
                                    break;
                                case 9:
                                    groupsById = this.audioFilesById;
                                    break;
                                case 10:
                                    groupsById = this.diagramTextsById;
                                    break;
                                default:
                                    // Returning from inside the try-with-resources block still
                                    // closes the cursor.
                                    return null;
                            }
                            found = (SortableSongList) groupsById.get(cursor.getInt(0));
                        } catch (Exception e) {
                            e.toString();
                        }
                    } while (found == null && cursor.moveToNext());
                    group = found;
                }
            } catch (Exception e) {
                e.toString();
            }
        }
        return group;
    }

    /**
     * column is pasted into the SQL text, so it must be a real Songs column name. Only value is
     * bound. Every matching row whose id is loaded adds its Song, in cursor order.
     */
    public final ArrayList findSongs(String value, String column, boolean like) {
        String[] whereArgs = {value};
        String selection = column.concat(like ? " LIKE ?" : " = ?");
        ArrayList list = new ArrayList<>();
        try (Cursor cursor = this.database.query("Songs", new String[]{"Id"}, selection, whereArgs, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        Song song = (Song) this.songsById.get(cursor.getInt(0));
                        if (song != null) {
                            list.add(song);
                        }
                    } catch (Exception e) {
                        e.toString();
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        }
        return list;
    }

    /**
     * After the base class stores the command, a command flagged load-on-receive is also added to
     * the listen cache, the same set loadMidiListenCommands reads from rows with LoadOnRecv = 1.
     * commandType must be 0 to 7 for midiByType to hold a list for it.
     */
    @Override
    public final boolean insertMidiCommand(MidiCommand command, Song song) {
        synchronized (this) {
            if (!super.insertMidiCommand(command, song)) {
                return false;
            }
            if (command.loadOnReceive) {
                this.midiByType.get(command.commandType).add(command);
                this.midiOwners.put(command, song);
            }
        }
        return true;
    }

    /**
     * Finds songs whose stored audio path refers to path. The LIKE query only narrows the
     * candidates.
     */
    public final ArrayList findSongsByAudioFile(String path) {
        ArrayList list = new ArrayList<>();
        // path separators become single-character wildcards so both separator styles match
        String[] whereArgs = {ListUtils.concat("%", toRelativePath(path).replace('\\', '_').replace('/', '_'))};
        try (Cursor cursor = this.database.query("AudioFiles", new String[]{"SongId", "File"}, "File LIKE ?", whereArgs, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        Song song = (Song) this.songsById.get(cursor.getInt(0));
                        String storedPath = resolvePath(cursor.getString(1));
                        // A relative path such as "a.mp3" matches any stored path whose file name
                        // is exactly "a.mp3". Other paths must equal the resolved stored path, or
                        // equal it ignoring case while the file exists on disk.
                        if (song != null && !path.startsWith("/") && path.equals(FileHelper.getFileNameFromPath(storedPath))) {
                            list.add(song);
                        } else if (song != null && (path.equals(storedPath) || path.equalsIgnoreCase(storedPath) && new File(path).exists())) {
                            list.add(song);
                        }
                    } catch (Exception e) {
                        e.toString();
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        }
        return list;
    }

    /**
     * The same matching as findSongsByAudioFile, run on the Files table's Path column. Without a
     * database it returns an empty list.
     */
    public final ArrayList findSongsByFile(String path) {
        ArrayList list = new ArrayList<>();
        if (this.database == null) {
            return list;
        }
        // path separators become single-character wildcards so both separator styles match
        String[] whereArgs = {ListUtils.concat("%", toRelativePath(path).replace('\\', '_').replace('/', '_'))};
        try (Cursor cursor = this.database.query("Files", new String[]{"SongId", "Path"}, "Path LIKE ?", whereArgs, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        Song song = (Song) this.songsById.get(cursor.getInt(0));
                        String storedPath = resolvePath(cursor.getString(1));
                        if (song != null && !path.startsWith("/") && path.equals(FileHelper.getFileNameFromPath(storedPath))) {
                            list.add(song);
                        } else if (song != null && (path.equals(storedPath) || path.equalsIgnoreCase(storedPath) && new File(path).exists())) {
                            list.add(song);
                        }
                    } catch (Exception e) {
                        e.toString();
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        }
        return list;
    }

    /**
     * Counts distinct setlists that hold the song. Example: join rows with SetlistId 4, 4 and 9
     * give 2, because the repeated 4 is recorded in seen.
     */
    public final int countSetlistsForSong(Song song) {
        int count = 0;
        try (Cursor cursor = this.database.query("SetlistSong", new String[]{"SetlistId"}, "SongId = ?",
                new Object[]{Long.valueOf(song.id)}, null, null, null)) {
            SparseBooleanArray seen = new SparseBooleanArray();
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int setlistId = cursor.getInt(0);
                        if (!seen.get(setlistId)) {
                            count++;
                            seen.put(setlistId, true);
                        }
                    } catch (Exception e) {
                        e.toString();
                    }
                } while (cursor.moveToNext());
            }
        }
        return count;
    }

    /**
     * Returns null for an id that is not loaded.
     */
    public final Song getSong(int id) {
        return (Song) this.songsById.get(id);
    }

    /**
     * Counts AudioFiles rows whose stored path equals path's relative form. deleteSong treats a
     * count of 1 or less as "only this song uses the file". Other local libraries listed in
     * LocaleSettings.recentFiles are added in too, except the one named like
     * LocaleSettings.exportPath and remote ones. A library that cannot be opened or queried is
     * skipped.
     */
    public final int countAudioFileReferences(Context context, String path) {
        String[] whereArgs = new String[1];
        String storedPath = toRelativePath(path);
        whereArgs[0] = storedPath;
        int count;
        try (Cursor cursor = this.database.query("AudioFiles", new String[]{"Id"}, "File = ?", whereArgs, null, null, null)) {
            count = cursor.getCount();
        }
        // By Java precedence, the local count alone is returned when enabled is set and the stored
        // path is relative, or when at most one library is listed, or when there is no context.
        if (this.enabled && !storedPath.startsWith("/") || LocaleSettings.recentFiles.size() <= 1 || context == null) {
            return count;
        }
        ArrayList libraries = LocaleSettings.recentFiles;
        int size = libraries.size();
        for (int i = 0; i < size; i++) {
            LibraryEntry entry = (LibraryEntry) libraries.get(i);
            if (!entry.name.equals(LocaleSettings.exportPath) && !entry.remote) {
                try {
                    DbErrorHandler errorHandler = new DbErrorHandler(1);
                    String libraryName = entry.name;
                    String location = entry.getLocation();
                    // openOrCreateDatabase creates an empty file if none exists. Its query then
                    // throws because the table is missing, and the catch skips that library.
                    try (SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(
                            (entry.inLibraryDir ? new File(StoragePaths.storageDir, location) : context.getDatabasePath(location)).getAbsolutePath(), null, errorHandler)) {
                        try (Cursor cursor = other.query("AudioFiles", new String[]{"Id"}, "File = ?", new String[]{storedPath},
                                null, null, null)) {
                            count += cursor.getCount();
                        }
                    }
                } catch (Exception e) {
                    // libraries that cannot be opened are skipped
                }
            }
        }
        return count;
    }

    /**
     * After the base class stores the song, it is appended to the songs list while holding this
     * object's monitor. Any exception is swallowed and reported as null, the same result as a
     * failed insert.
     */
    @Override
    public final Song insertSong(ArrayList books, ArrayList artists, ArrayList genres, ArrayList composers, ArrayList customGroups,
            ArrayList keys, ArrayList files, ArrayList audioFiles, ArrayList pages, ArrayList signatures, ArrayList sourceTypes,
            ArrayList years, ArrayList collections, Song song) {
        try {
            Song added = super.insertSong(books, artists, genres, composers, customGroups, keys, files, audioFiles, pages, signatures,
                    sourceTypes, years, collections, song);
            if (added == null) {
                return added;
            }
            synchronized (this) {
                this.songs.add(added);
            }
            return added;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same counting as countAudioFileReferences, on the Files table's Path column. With
     * checkOtherLibraries false, only the current library is counted.
     */
    public final int countFileReferences(Context context, String path, boolean checkOtherLibraries) {
        String[] whereArgs = new String[1];
        String storedPath = toRelativePath(path);
        whereArgs[0] = storedPath;
        int count;
        try (Cursor cursor = this.database.query("Files", new String[]{"Id"}, "Path = ?", whereArgs, null, null, null)) {
            count = cursor.getCount();
        }
        if (this.enabled && !storedPath.startsWith("/") || LocaleSettings.recentFiles.size() <= 1 || context == null
                || !checkOtherLibraries) {
            return count;
        }
        ArrayList libraries = LocaleSettings.recentFiles;
        int size = libraries.size();
        for (int i = 0; i < size; i++) {
            LibraryEntry entry = (LibraryEntry) libraries.get(i);
            if (!entry.name.equals(LocaleSettings.exportPath) && !entry.remote) {
                try {
                    DbErrorHandler errorHandler = new DbErrorHandler(1);
                    String libraryName = entry.name;
                    String location = entry.getLocation();
                    try (SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(
                            (entry.inLibraryDir ? new File(StoragePaths.storageDir, location) : context.getDatabasePath(location)).getAbsolutePath(), null, errorHandler)) {
                        try (Cursor cursor = other.query("Files", new String[]{"Id"}, "Path = ?", new String[]{storedPath}, null,
                                null, null)) {
                            count += cursor.getCount();
                        }
                    }
                } catch (Exception e) {
                    // libraries that cannot be opened are skipped
                }
            }
        }
        return count;
    }

    /**
     * Inserts the Layers rows of the song's anchor at page, then the base and detail rows for each
     * annotation not marked removed. The layers come from the anchor, not from the annotations
     * argument. A negative page is stored as page 0. The first failed insert returns false and
     * leaves the rows written so far.
     */
    @Override
    public final boolean applyAnnotations(Song song, AnnotationList annotations, int page) {
        synchronized (this) {
            ContentValues values = new ContentValues();
            if (page < 0) {
                page = 0;
            }
            ArrayList layers = (ArrayList) song.getAnchor(page).annotations.layers;
            int size = layers.size();
            for (int i = 0; i < size; i++) {
                AnnotationGroup layer = (AnnotationGroup) layers.get(i);
                values.put("SongId", Integer.valueOf(song.id));
                values.put("Page", Integer.valueOf(page));
                values.put("LayerIndex", Integer.valueOf(layer.layerIndex));
                values.put("Name", layer.name);
                values.put("Visible", Integer.valueOf(layer.visible ? 1 : 0));
                // Each layer keeps its new row id. A failed insert sets it to -1.
                layer.id = (int) this.database.insert("Layers", null, values);
            }
            AnnotationIterator iterator = annotations.annotationIterator();
            while (iterator.hasNext()) {
                Annotation2 annotation = iterator.next();
                // insertAnnotationBase clears the reused values first, so the layer keys left over
                // from the loop above do not reach AnnotationsBase.
                if (!annotation.removed && (!insertAnnotationBase(song, annotation, page, values) || !insertAnnotationDetails(annotation, values))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Returns null when the database is missing or closed. Unlike the create methods built on
     * insertNamedEntity, an empty name is accepted. The collection is registered in the list and
     * map only after its row insert returns an id.
     */
    public final CollectionItem createCollection(String name) {
        SQLiteDatabase database = this.database;
        if (database != null && database.isOpen()) {
            CollectionItem collection = new CollectionItem(name);
            collection.lastModified = collection.dateCreated = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("Name", name);
            values.put("DateCreated", Long.valueOf(collection.dateCreated));
            values.put("LastModified", Long.valueOf(collection.lastModified));
            values.put("Ascending", Integer.valueOf(collection.ascending ? 1 : 0));
            int id = (int) this.database.insert("Collections", null, values);
            if (id >= 0) {
                collection.id = id;
                collection.sortIfNeeded(SheetsApplication.instance.titleFormatter);
                ArrayList list = this.collections;
                list.add(collection);
                this.collectionsById.put(collection.id, collection);
                Collections.sort(list);
                return collection;
            }
        }
        return null;
    }

    /**
     * Reads the song's SongNotes row into song.notes. It keeps the first row that builds without
     * an exception and sets null when there is none. Errors leave song.notes as it was, because
     * the assignment is skipped.
     */
    public final void loadSongNotes(Song song) {
        if (song != null) {
            try {
                Object[] whereArgs = {(long) song.id};
                String[] columns = {"Id", "ShowNotesOnLoad", "DisplayTime", "Notes", "TextSize", "Alignment"};
                try (Cursor cursor = this.database.query("SongNotes", columns, "SongId = ?", whereArgs, null, null, null)) {
                    SongNotes notes = null;
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                notes = new SongNotes(cursor.getInt(0), song.id, cursor.getString(3), cursor.getInt(1) > 0,
                                        cursor.getInt(2), cursor.getInt(4), cursor.getInt(5));
                            } catch (Exception e) {
                                e.toString();
                                e.printStackTrace();
                            }
                        } while (notes == null && cursor.moveToNext());
                    }
                    song.notes = notes;
                }
            } catch (Exception e) {
                // notes are optional
            }
        }
    }

    /**
     * Inserts the collection and one CollectionSong row per song in one transaction. The
     * transaction is committed even when some join inserts fail, which only makes the result
     * false. A failed collection insert or an exception ends the transaction without commit.
     */
    public final boolean insertCollection(CollectionItem collection) {
        ArrayList list = this.collections;
        this.database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            collection.lastModified = collection.dateCreated = System.currentTimeMillis();
            values.put("Name", collection.title);
            values.put("DateCreated", Long.valueOf(collection.dateCreated));
            values.put("LastModified", Long.valueOf(collection.lastModified));
            values.put("Ascending", Integer.valueOf(collection.ascending ? 1 : 0));
            int id = (int) this.database.insert("Collections", null, values);
            if (id >= 0) {
                collection.id = id;
                collection.sortIfNeeded(SheetsApplication.instance.titleFormatter);
                list.add(collection);
                this.collectionsById.put(collection.id, collection);
                Collections.sort(list);
                ArrayList collectionSongs = collection.songs;
                int size = collectionSongs.size();
                boolean success = true;
                for (int i = 0; i < size; i++) {
                    Song song = (Song) collectionSongs.get(i);
                    ContentValues joinValues = new ContentValues();
                    joinValues.put("CollectionId", Integer.valueOf(collection.id));
                    joinValues.put("SongId", Integer.valueOf(song.id));
                    success &= this.database.insert("CollectionSong", null, joinValues) >= 0L;
                }
                this.database.setTransactionSuccessful();
                this.database.endTransaction();
                return success;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.database.endTransaction();
        return false;
    }

    /**
     * Loads a song's files, pages, settings, MIDI and notes once, guarded by detailsLoaded. The
     * loaders run in this order inside one read transaction unless the caller already holds one.
     * An IllegalStateException, such as from a closed database, leaves detailsLoaded false, so the
     * next call tries again. Notes are read only if none are cached.
     */
    public final void loadSongDetails(Song song, boolean inTransaction) {
        if (song != null && !song.detailsLoaded && this.database != null) {
            int id = song.id;
            if (id >= 0) {
                Object[] whereArgs = {(long) id};
                if (!inTransaction) {
                    this.database.beginTransaction();
                }
                try {
                    loadSongDisplayOptions(song, whereArgs);
                    loadFiles(song, whereArgs);
                    loadAudioFiles(song, whereArgs);
                    loadDisplaySettings(song);
                    loadAbcSettings(song);
                    loadTempos(song, whereArgs);
                    loadPages(song, whereArgs, true);
                    loadAutoScroll(song, whereArgs);
                    loadMetronome(song, whereArgs);
                    loadLinks(song, whereArgs);
                    loadBookmarks(song, whereArgs);
                    loadMidiCommands(song, whereArgs);
                    loadSmartButtons(song, whereArgs, true);
                    loadSongDisplaySettings(song);
                    if (song.notes == null) {
                        loadSongNotes(song);
                    }
                    song.detailsLoaded = true;
                } catch (IllegalStateException e) {
                    // the database was closed while loading
                }
                if (!inTransaction) {
                    this.database.setTransactionSuccessful();
                    this.database.endTransaction();
                }
            }
        }
    }

    /**
     * Writes one BatchMidiAction row per command of the action and stores each new row id on its
     * command. A type-3 command also gets a MidiActionSysex row. A null sysex array becomes, and
     * is saved on the command as, an empty one. The result is false if any command row failed.
     * Sysex insert results are not checked.
     */
    public final boolean insertMidiActionCommands(MidiAction action) {
        try {
            ArrayList commands = action.commands;
            int size = commands.size();
            boolean success = true;
            for (int i = 0; i < size; i++) {
                MidiCommand command = (MidiCommand) commands.get(i);
                ContentValues values = new ContentValues();
                values.put("ParentId", Integer.valueOf(action.id));
                values.put("CommandType", Integer.valueOf(command.commandType));
                values.put("Cable", Integer.valueOf(command.cable));
                values.put("Channel", Integer.valueOf(command.channel));
                values.put("MSB", Integer.valueOf(command.msb));
                values.put("LSB", Integer.valueOf(command.lsb));
                values.put("Value", Integer.valueOf(command.value));
                values.put("CustomField", Integer.valueOf(command.customField));
                values.put("SendMSB", Boolean.valueOf(command.sendMsb));
                values.put("SendLSB", Boolean.valueOf(command.sendLsb));
                values.put("SendValue", Boolean.valueOf(command.sendValue));
                values.put("InputPort", command.inputPort);
                values.put("Label", command.label);
                int id = (int) this.database.insert("BatchMidiAction", null, values);
                command.id = id;
                success &= id >= 0;
                if (id >= 0 && command.commandType == 3) {
                    values.clear();
                    values.put("MidiId", Integer.valueOf(command.id));
                    byte[] sysexBytes = command.sysexBytes;
                    if (sysexBytes == null) {
                        sysexBytes = new byte[0];
                        command.setSysexBytes(sysexBytes);
                    }
                    values.put("SysexBytes", sysexBytes);
                    this.database.insert("MidiActionSysex", null, values);
                }
            }
            return success;
        } catch (Exception e) {
            e.toString();
            return false;
        }
    }

    /**
     * Fills every list from the database while holding this object's monitor, inside the caller's
     * transaction or a new one. Songs load first, because the later loaders, such as
     * loadMidiListenCommands, look songs up in songsById. A failure loading songs ends the
     * transaction and returns false. A failure in any later loader stops the loaders after it, but
     * still returns true.
     */
    public final boolean loadLibrary() {
        synchronized (this) {
            if (this.database != null) {
                LoadListener listener = this.listener;
                if (listener != null) {
                    listener.onLibraryLoading();
                }
                try {
                    if (!this.database.inTransaction()) {
                        this.database.beginTransaction();
                    }
                    try {
                        loadSongs(this.songs);
                    } catch (Exception e) {
                        this.database.endTransaction();
                        e.printStackTrace();
                        return false;
                    }
                    try {
                        loadBooks(this.books);
                        loadArtists(this.artists);
                        loadGenres(this.genres);
                        loadCustomGroups(this.customGroups);
                        loadComposers(this.composers);
                        loadSourceTypes(this.sourceTypes);
                        loadKeys(this.keys);
                        loadYears(this.years);
                        loadSignatures(this.signatures);
                        loadSetlists(this.setlists);
                        loadRecentEntries(this.recentEntries);
                        loadCollections(this.collections);
                        loadMidiListenCommands();
                        loadMidiActions();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    // If the transaction is still open it is committed here. This covers both the
                    // normal path and the case where a later loader threw.
                    if (this.database.isOpen() && this.database.inTransaction()) {
                        this.database.setTransactionSuccessful();
                        this.database.endTransaction();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * An empty title returns null without any write. Otherwise, insertNamedEntity stores the row
     * with now as its dates. The book joins booksById, and the books list is re-sorted, only when
     * the returned id is 0 or more.
     */
    public final AlbumListItem createBook(String title) {
        AlbumListItem book = null;
        if (title.length() != 0) {
            long now = System.currentTimeMillis();
            int id = insertNamedEntity("Books", "Title", title, now);
            if (id >= 0) {
                book = new AlbumListItem(id, title);
                book.dateCreated = now;
                book.lastModified = now;
                this.booksById.put(id, book);
            }
        }
        if (book != null) {
            ArrayList list = this.books;
            list.add(book);
            Collections.sort(list);
        }
        return book;
    }

    /**
     * Builds the commands stored for one MIDI action. Type-3 rows take their bytes from
     * loadBatchSysex and are dropped when none are found. Other rows are rebuilt from their
     * columns, with the stored flags read as true when greater than 0. Errors on a row skip only
     * that row.
     */
    public final ArrayList loadBatchMidiCommands(int parentId) {
        ArrayList list = new ArrayList<>();
        try {
            try (Cursor cursor = this.database.query("BatchMidiAction",
                    new String[]{"Id", "CommandType", "Cable", "Channel", "MSB", "LSB", "Value", "CustomField",
                    "SendMSB", "SendLSB", "SendValue", "InputPort", "Label"}, "ParentId = ?",
                    new Object[]{Long.valueOf(parentId)}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            int id = cursor.getInt(0);
                            int commandType = cursor.getInt(1);
                            String label = cursor.getString(12);
                            if (commandType == 3) {
                                byte[] sysexBytes = loadBatchSysex(id);
                                if (sysexBytes != null) {
                                    list.add(new MidiCommand(label, id, cursor.getInt(2), cursor.getInt(3), sysexBytes, false, false,
                                            cursor.getString(11), ""));
                                }
                            } else {
                                list.add(new MidiCommand(label, cursor.getInt(0), cursor.getInt(1), cursor.getInt(2),
                                        cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6),
                                        cursor.getInt(7), false, false, cursor.getInt(8) > 0, cursor.getInt(9) > 0,
                                        cursor.getInt(10) > 0, cursor.getString(11), ""));
                            }
                        } catch (Exception e) {
                            e.toString();
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // an unreadable action yields no commands
        }
        return list;
    }

    /**
     * Same pattern as createBook, writing the Artists table's Name column and filling artistsById.
     */
    public final Artist createArtist(String name) {
        Artist artist = null;
        if (name.length() != 0) {
            long now = System.currentTimeMillis();
            int id = insertNamedEntity("Artists", "Name", name, now);
            if (id >= 0) {
                artist = new Artist(id, name);
                artist.dateCreated = now;
                artist.lastModified = now;
                this.artistsById.put(id, artist);
            }
        }
        if (artist != null) {
            ArrayList list = this.artists;
            list.add(artist);
            Collections.sort(list);
        }
        return artist;
    }

    /**
     * Appends every stored action, ordered by Id, with its commands. The list is not cleared
     * first, so it is filled once during loadLibrary.
     */
    public final void loadMidiActions() {
        try (Cursor cursor = this.database.query("MidiAction", new String[]{"Id", "Action"}, null, null, null, null, "Id")) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int id = cursor.getInt(0);
                        int actionType = cursor.getInt(1);
                        ArrayList commands = loadBatchMidiCommands(id);
                        this.midiActions.add(new MidiAction(commands, id, actionType));
                    } catch (Exception e) {
                        e.toString();
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Same pattern as createBook, writing the Composer table and filling composersById.
     */
    public final ComposerItem createComposer(String name) {
        ComposerItem composer = null;
        if (name.length() != 0) {
            long now = System.currentTimeMillis();
            int id = insertNamedEntity("Composer", "Name", name, now);
            if (id >= 0) {
                composer = new ComposerItem(id, name);
                composer.dateCreated = now;
                composer.lastModified = now;
                this.composersById.put(id, composer);
            }
        }
        if (composer != null) {
            ArrayList list = this.composers;
            list.add(composer);
            Collections.sort(list);
        }
        return composer;
    }

    /**
     * Caches the commands of rows marked LoadOnRecv = 1, each with the song that owns it. A row
     * whose song is not loaded is logged and skipped. Type 3 reads its sysex bytes and type 7
     * reads its batch commands. Other types are built from the columns. Types 8 and above are
     * never cached.
     */
    public final void loadMidiListenCommands() {
        try (Cursor cursor = this.database.query("MIDI",
                new String[]{"Id", "CommandType", "Cable", "Channel", "MSB", "LSB", "Value", "CustomField", "SongId",
                "SendMSB", "SendLSB", "SendValue", "InputPort", "Label"}, "LoadOnRecv = 1", null, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int songId = cursor.getInt(8);
                        Song song = (Song) this.songsById.get(songId);
                        if (song == null) {
                            Log.d("sheetLibrary", "Error looking up midi listen command for song id " + songId);
                        } else {
                            int id = cursor.getInt(0);
                            int commandType = cursor.getInt(1);
                            String label = cursor.getString(13);
                            if (commandType < 8) {
                                MidiCommand command;
                                if (commandType == 3) {
                                    byte[] sysexBytes = loadMidiSysex(cursor.getInt(0));
                                    if (sysexBytes == null) {
                                        // Inside a do-while, continue jumps to the moveToNext
                                        // test, so a command with no sysex data is skipped and the
                                        // loop carries on.
                                        continue;
                                    }
                                    command = new MidiCommand(label, id, cursor.getInt(2), cursor.getInt(3), sysexBytes, false, true,
                                            cursor.getString(12), "");
                                } else if (commandType == 7) {
                                    ArrayList commands = loadBatchMidi(id);
                                    command = new MidiCommand(label, id, cursor.getInt(2), cursor.getInt(3), commands, false, true,
                                            cursor.getString(12), "");
                                } else {
                                    command = new MidiCommand(label, id, commandType, cursor.getInt(2), cursor.getInt(3), cursor.getInt(4),
                                            cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), false, true,
                                            cursor.getInt(9) > 0, cursor.getInt(10) > 0, cursor.getInt(11) > 0,
                                            cursor.getString(12), "");
                                }
                                this.midiByType.get(command.commandType).add(command);
                                this.midiOwners.put(command, song);
                            }
                        }
                    } catch (Exception e) {
                        e.toString();
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Same pattern as createBook, writing the CustomGroup table and filling customGroupsById.
     */
    public final CustomGroupItem createCustomGroup(String name) {
        CustomGroupItem group = null;
        if (name.length() != 0) {
            long now = System.currentTimeMillis();
            int id = insertNamedEntity("CustomGroup", "Name", name, now);
            if (id >= 0) {
                group = new CustomGroupItem(id, name);
                group.dateCreated = now;
                group.lastModified = now;
                this.customGroupsById.put(id, group);
            }
        }
        if (group != null) {
            ArrayList list = this.customGroups;
            list.add(group);
            Collections.sort(list);
        }
        return group;
    }

    /**
     * Reads the display columns of the song's Songs row into the object. Sharpen is true only when
     * the stored value is exactly 1. When there is no row, the song is left unchanged.
     */
    public final void loadSongDisplayOptions(Song song, Object[] whereArgs) {
        try (Cursor cursor = this.database.query("Songs", new String[]{"OrientationLock", "VerticalZoom", "Sharpen", "SharpenLevel"},
                "Id = ?", whereArgs, null, null, null)) {
            if (cursor.moveToFirst()) {
                try {
                    int orientationLock = cursor.getInt(0);
                    float verticalZoom = cursor.getFloat(1);
                    boolean sharpen = cursor.getInt(2) == 1;
                    int sharpenLevel = cursor.getInt(3);
                    song.orientationLock = orientationLock;
                    song.verticalZoom = verticalZoom;
                    song.sharpen = sharpen;
                    song.sharpenLevel = sharpenLevel;
                } catch (Exception e) {
                    e.toString();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same pattern as createBook, writing the Genres table's Type column. The genre is registered
     * in audioFileCache, which deleteGenre and findGroup type 4 also use.
     */
    public final GenreItem createGenre(String name) {
        GenreItem genre = null;
        if (name.length() != 0) {
            long now = System.currentTimeMillis();
            int id = insertNamedEntity("Genres", "Type", name, now);
            if (id >= 0) {
                genre = new GenreItem(id, name);
                genre.dateCreated = now;
                genre.lastModified = now;
                this.audioFileCache.put(id, genre);
            }
        }
        if (genre != null) {
            ArrayList list = this.genres;
            list.add(genre);
            Collections.sort(list);
        }
        return genre;
    }

    /**
     * Shared delete step: join rows, then the group's own row, then the by-id entry, then the list
     * entry, then the deleted flag. An exception returns false and can leave any of these steps
     * already done, since no transaction is opened here.
     */
    public final boolean deleteItemRows(SortableSongList item, ArrayList list, SparseArray itemsById, String joinTable, String joinColumn, String table) {
        if (item == null) {
            return false;
        }
        try {
            String[] whereArgs = {String.valueOf(item.id)};
            this.database.delete(joinTable, joinColumn.concat(" = ?"), whereArgs);
            this.database.delete(table, "Id = ?", whereArgs);
            itemsById.delete(item.id);
            list.remove(item);
            item.deleted = true;
            return true;
        } catch (Exception e) {
            e.toString();
            return false;
        }
    }

    /**
     * Creates a group for the type code, using the same 0 to 10 mapping as findGroupsByName. An
     * unknown code returns null.
     */
    public final SortableSongList createGroup(int type, String name) {
        if (type == 3) {
            return createBook(name);
        }
        if (type == 2) {
            return createArtist(name);
        }
        if (type == 8) {
            return createComposer(name);
        }
        if (type == 7) {
            return createCustomGroup(name);
        }
        if (type == 4) {
            return createGenre(name);
        }
        if (type == 5) {
            return createKey(name);
        }
        if (type == 9) {
            return createSignature(name);
        }
        if (type == 6) {
            return createSourceType(name);
        }
        if (type == 0) {
            return createSetlist(name);
        }
        if (type == 1) {
            return createCollection(name);
        }
        if (type == 10) {
            return createYear(name);
        }
        return null;
    }

    /**
     * Removes the group only from the song's in-memory array for its type. No join rows are
     * touched. Setlists (type 0) have no array, so for them only the song's modified time changes.
     * touchSongModified runs for every type.
     */
    public final void removeGroupFromSong(SortableSongList group, Song song) {
        int type = group.getTypeCode();
        if (type == 3) {
            AlbumListItem book = (AlbumListItem) group;
            AlbumListItem[] songBooks = song.books;
            if (songBooks != null) {
                song.books = (AlbumListItem[]) Song.removeFromArray(AlbumListItem.class, book, songBooks);
            }
        } else if (type == 2) {
            Artist artist = (Artist) group;
            Artist[] songArtists = song.artists;
            if (songArtists != null) {
                song.artists = (Artist[]) Song.removeFromArray(Artist.class, artist, songArtists);
            }
        } else if (type == 8) {
            ComposerItem composer = (ComposerItem) group;
            ComposerItem[] songComposers = song.composers;
            if (songComposers != null) {
                song.composers = (ComposerItem[]) Song.removeFromArray(ComposerItem.class, composer, songComposers);
            }
        } else if (type == 7) {
            CustomGroupItem customGroup = (CustomGroupItem) group;
            CustomGroupItem[] songGroups = song.customGroups;
            if (songGroups != null) {
                song.customGroups = (CustomGroupItem[]) Song.removeFromArray(CustomGroupItem.class, customGroup, songGroups);
            }
        } else if (type == 4) {
            GenreItem genre = (GenreItem) group;
            GenreItem[] songGenres = song.genres;
            if (songGenres != null) {
                song.genres = (GenreItem[]) Song.removeFromArray(GenreItem.class, genre, songGenres);
            }
        } else if (type == 5) {
            Key key = (Key) group;
            Key[] songKeys = song.keys;
            if (songKeys != null) {
                song.keys = (Key[]) Song.removeFromArray(Key.class, key, songKeys);
            }
        } else if (type == 9) {
            SignatureItem signature = (SignatureItem) group;
            SignatureItem[] songSignatures = song.signatures;
            if (songSignatures != null) {
                song.signatures = (SignatureItem[]) Song.removeFromArray(SignatureItem.class, signature, songSignatures);
            }
        } else if (type == 6) {
            SourceType sourceType = (SourceType) group;
            SourceType[] songSourceTypes = song.sourceTypes;
            if (songSourceTypes != null) {
                song.sourceTypes = (SourceType[]) Song.removeFromArray(SourceType.class, sourceType, songSourceTypes);
            }
        } else if (type == 10) {
            Year year = (Year) group;
            Year[] songYears = song.years;
            if (songYears != null) {
                song.years = (Year[]) Song.removeFromArray(Year.class, year, songYears);
            }
        } else if (type == 1) {
            CollectionItem collection = (CollectionItem) group;
            CollectionItem[] songCollections = song.collections;
            if (songCollections != null) {
                song.collections = (CollectionItem[]) Song.removeFromArray(CollectionItem.class, collection, songCollections);
            }
        }
        touchSongModified(song);
    }

    /**
     * Same pattern as createBook, writing the Key table and filling keysById.
     */
    public final Key createKey(String name) {
        Key key = null;
        if (name.length() != 0) {
            long now = System.currentTimeMillis();
            int id = insertNamedEntity("Key", "Name", name, now);
            if (id >= 0) {
                key = new Key(id, name);
                key.dateCreated = now;
                key.lastModified = now;
                this.keysById.put(id, key);
            }
        }
        if (key != null) {
            ArrayList list = this.keys;
            list.add(key);
            Collections.sort(list);
        }
        return key;
    }

    /**
     * For each command of originalSong, it removes every cached command with the same id from all
     * type lists and from midiOwners. Each list is walked backwards, so removing an entry does not
     * skip the one after it. Commands are matched by id, so a copy of a command still clears its
     * cached original.
     */
    public final void removeMidiFromCache(Song originalSong) {
        synchronized (this) {
            int size = originalSong.midiCommands.size();
            for (int i = 0; i < size; i++) {
                MidiCommand originalCommand = (MidiCommand) originalSong.midiCommands.get(i);
                int categories = this.midiByType.size();
                for (int j = 0; j < categories; j++) {
                    ArrayList<MidiCommand> commands = this.midiByType.valueAt(j);
                    for (int k = commands.size() - 1; k >= 0; k--) {
                        MidiCommand cached = commands.get(k);
                        if (originalCommand.id == cached.id) {
                            commands.remove(k);
                            this.midiOwners.remove(cached);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same pattern as createBook, writing the Signature table. The signature is registered in
     * audioFilesById, which deleteSignature and findGroup type 9 also use.
     */
    public final SignatureItem createSignature(String name) {
        SignatureItem signature = null;
        if (name.length() != 0) {
            long now = System.currentTimeMillis();
            int id = insertNamedEntity("Signature", "Name", name, now);
            if (id >= 0) {
                signature = new SignatureItem(id, name);
                signature.dateCreated = now;
                signature.lastModified = now;
                this.audioFilesById.put(id, signature);
            }
        }
        if (signature != null) {
            ArrayList list = this.signatures;
            list.add(signature);
            Collections.sort(list);
        }
        return signature;
    }

    /**
     * Removes only the first matching entry from memory, but every Recent row with that id and
     * type. A type-0 entry is matched by its song's id and any other type by its setlist's id. Any
     * exception, such as from an entry with a null song or setlist, is swallowed.
     */
    public final void deleteRecent(int itemId, int type) {
        ArrayList<RecentItem> list = this.recentEntries;
        try {
            for (int i = 0; i < list.size(); i++) {
                RecentItem recent = list.get(i);
                if ((recent.type == 0 ? recent.song.id : recent.setlist.id) == itemId && recent.type == type) {
                    list.remove(i);
                    break;
                }
            }
            this.database.delete("Recent", "Song = ? AND RecentType = ?", new String[]{String.valueOf(itemId), String.valueOf(type)});
        } catch (Exception e) {
            // recent entries are not critical
        }
    }

    /**
     * Same pattern as createBook, writing the SourceType table's Type column and filling
     * sourceTypesById.
     */
    public final SourceType createSourceType(String type) {
        SourceType sourceType = null;
        if (type.length() != 0) {
            long now = System.currentTimeMillis();
            int id = insertNamedEntity("SourceType", "Type", type, now);
            if (id >= 0) {
                sourceType = new SourceType(id, type);
                sourceType.dateCreated = now;
                sourceType.lastModified = now;
                this.sourceTypesById.put(id, sourceType);
            }
        }
        if (sourceType != null) {
            ArrayList list = this.sourceTypes;
            list.add(sourceType);
            Collections.sort(list);
        }
        return sourceType;
    }

    /**
     * When the setlist's notes are cached, the song's note is blanked and saved, and
     * insertSetlistSongNotes then deletes its row and cache entry. A cache with no note for the
     * song changes nothing. Only when nothing is cached are the rows deleted directly by setlist
     * and song.
     */
    public final void deleteSetlistSongNotes(Setlist setlist, Song song) {
        SparseArray songNotes = setlist.songNotes;
        if (songNotes != null) {
            ImageEntry notes = (ImageEntry) songNotes.get(song.id);
            if (notes != null) {
                notes.text = "";
                insertSetlistSongNotes(setlist, notes);
            }
            return;
        }
        this.database.delete("SetlistSongNotes", "SetlistId = ? AND SongId = ?",
                new String[]{String.valueOf(setlist.id), String.valueOf(song.id)});
    }

    /**
     * Same pattern as createBook, writing the Years table. The year is registered in
     * diagramTextsById, which deleteYear and findGroup type 10 also use.
     */
    public final Year createYear(String name) {
        Year year = null;
        if (name.length() != 0) {
            long now = System.currentTimeMillis();
            int id = insertNamedEntity("Years", "Name", name, now);
            if (id >= 0) {
                year = new Year(id, name);
                year.dateCreated = now;
                year.lastModified = now;
                this.diagramTextsById.put(id, year);
            }
        }
        if (year != null) {
            ArrayList list = this.years;
            list.add(year);
            Collections.sort(list);
        }
        return year;
    }

    /**
     * Removes a song with all its rows and memberships, and, when asked, files that no other song
     * or library uses. Rows are deleted first. Any exception restores the song from a snapshot,
     * puts it back in its group lists, ends a transaction opened here and returns false. After
     * that, files and empty folders are deleted, the song leaves the lists and its MIDI rows go.
     * Then the transaction commits and recents are cleaned up. Orphaned annotation data is cleaned
     * later through a scheduled task.
     */
    public final boolean deleteSong(Context context, Handler handler, Activity activity, Song song, boolean deleteFiles,
            boolean deleteAudioFiles, boolean inTransaction) {
        if (!inTransaction) {
            this.database.beginTransaction();
        }
        if (!song.detailsLoaded) {
            // Details are loaded first, because the file, audio and page lists below are empty
            // until then. true reuses the transaction opened above.
            loadSongDetails(song, true);
        }
        ArrayList<File> filesToDelete = new ArrayList<>();
        ArrayList<File> foldersToDelete = new ArrayList<>();
        if (deleteFiles) {
            ArrayList songFiles = song.files;
            int size = songFiles.size();
            for (int i = 0; i < size; i++) {
                FileEntry libraryFile = (PdfDocumentState) songFiles.get(i);
                if (!libraryFile.isRemote() && !libraryFile.isShared()) {
                    File file = libraryFile.getFile();
                    // A count of 1 means only this song's own row refers to the file, so it can be
                    // deleted. Remote and shared files are never deleted.
                    if (countFileReferences(activity != null ? activity : context, libraryFile.path, true) <= 1) {
                        File parentFile = file.getParentFile();
                        filesToDelete.add(file);
                        // The parent folder is queued unless it is the storage root or, when
                        // enabled, the library subfolder.
                        if (parentFile != null && !parentFile.getAbsolutePath().equals(StoragePaths.rootPath)
                                && (!this.enabled || !parentFile.getAbsolutePath().equals(StoragePaths.rootPath + StoragePaths.librarySubfolder()))) {
                            foldersToDelete.add(parentFile);
                        }
                    }
                }
            }
        }
        if (deleteAudioFiles) {
            ArrayList songAudioFiles = song.audioFiles;
            int size = songAudioFiles.size();
            for (int i = 0; i < size; i++) {
                FileEntry libraryFile = (AudioFile) songAudioFiles.get(i);
                File file = libraryFile.getFile();
                if (countAudioFileReferences(activity != null ? activity : context, libraryFile.path) <= 1) {
                    File parentFile = file.getParentFile();
                    filesToDelete.add(file);
                    if (parentFile != null && !parentFile.getAbsolutePath().equals(StoragePaths.rootPath)
                            && (!this.enabled || !parentFile.getAbsolutePath().equals(StoragePaths.rootPath + StoragePaths.librarySubfolder()))) {
                        foldersToDelete.add(parentFile);
                    }
                }
            }
        }
        Song backup = new Song();
        // The snapshot is taken before any group list is changed, so the catch block can restore
        // the song's arrays and re-add it to each group.
        backup.copyFrom(song, false);
        try {
            String[] whereArgs = {String.valueOf(song.id)};
            deleteSongAnnotations(song, whereArgs, true);
            this.database.delete("Recent", "Song = ?", whereArgs);
            this.database.delete("Files", "SongId = ?", whereArgs);
            this.database.delete("TextDisplaySettings", "SongId = ?", whereArgs);
            this.database.delete("AbcSettings", "SongId = ?", whereArgs);
            this.database.delete("ZoomPerPage", "SongId = ?", whereArgs);
            this.database.delete("Tempos", "SongId = ?", whereArgs);
            this.database.delete("Crop", "SongId = ?", whereArgs);
            this.database.delete("HalfPagePos", "SongId = ?", whereArgs);
            this.database.delete("AutoScroll", "SongId = ?", whereArgs);
            this.database.delete("MetronomeSettings", "SongId = ?", whereArgs);
            this.database.delete("MetronomeBeatsPerPage", "SongId = ?", whereArgs);
            this.database.delete("AudioFiles", "SongId = ?", whereArgs);
            this.database.delete("Bookmarks", "SongId = ?", whereArgs);
            this.database.delete("Links", "SongId = ?", whereArgs);
            this.database.delete("SetlistSongNotes", "SongId = ?", whereArgs);
            this.database.delete("SongNotes", "SongId = ?", whereArgs);
            this.database.delete("SongDisplaySettings", "SongId = ?", whereArgs);
            long now = System.currentTimeMillis();
            CollectionItem[] songCollections = song.collections;
            if (songCollections != null) {
                for (SortableSongList group : songCollections) {
                    group.songs.remove(song);
                    // This deletes every row of this join table for the song. After the first
                    // group, the same delete finds nothing, so only the in-memory list and the
                    // modified time change per group.
                    this.database.delete("CollectionSong", "SongId = ?", whereArgs);
                    group.lastModified = now;
                    updateLastModified(group, false);
                }
            }
            AlbumListItem[] songBooks = song.books;
            if (songBooks != null) {
                for (SortableSongList group : songBooks) {
                    group.songs.remove(song);
                    this.database.delete("BookSongs", "SongId = ?", whereArgs);
                    group.lastModified = now;
                    updateLastModified(group, false);
                }
            }
            Artist[] songArtists = song.artists;
            if (songArtists != null) {
                for (SortableSongList group : songArtists) {
                    group.songs.remove(song);
                    this.database.delete("ArtistsSongs", "SongId = ?", whereArgs);
                    group.lastModified = now;
                    updateLastModified(group, false);
                }
            }
            GenreItem[] songGenres = song.genres;
            if (songGenres != null) {
                for (SortableSongList group : songGenres) {
                    group.songs.remove(song);
                    this.database.delete("GenresSongs", "SongId = ?", whereArgs);
                    group.lastModified = now;
                    updateLastModified(group, false);
                }
            }
            CustomGroupItem[] songCustomGroups = song.customGroups;
            if (songCustomGroups != null) {
                for (SortableSongList group : songCustomGroups) {
                    group.songs.remove(song);
                    this.database.delete("CustomGroupSongs", "SongId = ?", whereArgs);
                    group.lastModified = now;
                    updateLastModified(group, false);
                }
            }
            ComposerItem[] songComposers = song.composers;
            if (songComposers != null) {
                for (SortableSongList group : songComposers) {
                    group.songs.remove(song);
                    this.database.delete("ComposerSongs", "SongId = ?", whereArgs);
                    group.lastModified = now;
                    updateLastModified(group, false);
                }
            }
            SourceType[] songSourceTypes = song.sourceTypes;
            if (songSourceTypes != null) {
                for (SortableSongList group : songSourceTypes) {
                    group.songs.remove(song);
                    this.database.delete("SourceTypeSongs", "SongId = ?", whereArgs);
                    group.lastModified = now;
                    updateLastModified(group, false);
                }
            }
            Key[] songKeys = song.keys;
            if (songKeys != null) {
                for (SortableSongList group : songKeys) {
                    group.songs.remove(song);
                    this.database.delete("KeySongs", "SongId = ?", whereArgs);
                    group.lastModified = now;
                    updateLastModified(group, false);
                }
            }
            Year[] songYears = song.years;
            if (songYears != null) {
                for (SortableSongList group : songYears) {
                    group.songs.remove(song);
                    this.database.delete("YearsSongs", "SongId = ?", whereArgs);
                    group.lastModified = now;
                    updateLastModified(group, false);
                }
            }
            SignatureItem[] songSignatures = song.signatures;
            if (songSignatures != null) {
                for (SortableSongList group : songSignatures) {
                    group.songs.remove(song);
                    this.database.delete("SignatureSongs", "SongId = ?", whereArgs);
                    group.lastModified = now;
                    updateLastModified(group, false);
                }
            }
            // The setlists come from the join table, so a setlist holding the song twice appears
            // twice. The second pass finds nothing left to remove.
            ArrayList songSetlists = findGroupsForSong(song, this.setlistsById, "SetlistSong", "SetlistId");
            int size = songSetlists.size();
            for (int i = 0; i < size; i++) {
                Setlist setlist = (Setlist) songSetlists.get(i);
                // a setlist may contain the song more than once
                while (setlist.removeSong(song)) {
                }
                SparseArray songNotes = setlist.songNotes;
                if (songNotes != null) {
                    songNotes.remove(song.id);
                }
                this.database.delete("SetlistSong", "SongId = ?", whereArgs);
                setlist.lastModified = now;
                updateLastModified(setlist, false);
            }
            this.database.delete("Songs", "Id = ?", whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            song.copyFrom(backup, false);
            SongRepository.addSongToLists(song.collections, song);
            SongRepository.addSongToLists(song.books, song);
            SongRepository.addSongToLists(song.artists, song);
            SongRepository.addSongToLists(song.genres, song);
            SongRepository.addSongToLists(song.customGroups, song);
            SongRepository.addSongToLists(song.composers, song);
            SongRepository.addSongToLists(song.sourceTypes, song);
            SongRepository.addSongToLists(song.keys, song);
            SongRepository.addSongToLists(song.years, song);
            SongRepository.addSongToLists(song.signatures, song);
            if (!inTransaction) {
                this.database.endTransaction();
            }
            return false;
        }
        // Files are deleted from disk before the transaction commits, so a later rollback would
        // not bring them back. On failure a message is shown: as a snackbar when on the main
        // thread with an Activity, through runOnUiThread when an activity was given, else through
        // the handler when the context is an Activity.
        for (File file : filesToDelete) {
            if (!FileHelper.deleteFile(file) && (context != null || activity != null)) {
                Context messageContext;
                if (activity != null) {
                    messageContext = activity;
                } else {
                    messageContext = context;
                }
                String message = messageContext.getString(R.string.delete_group_failed, messageContext.getString(R.string.afc_file),
                        file.getAbsolutePath());
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    if (messageContext instanceof Activity) {
                        AppUtils.showSnackbar(messageContext, ((Activity) messageContext).getWindow().getDecorView(), message, 1);
                    }
                    continue;
                }
                if (activity != null) {
                    activity.runOnUiThread(new MessageRunnable(activity, message, 0));
                    continue;
                }
                if (handler != null && messageContext instanceof Activity) {
                    handler.post(new ContextRunnable(context, messageContext, message, 28));
                }
            }
        }
        // File.delete only removes empty folders, so a folder that still holds other files stays.
        // Folders under the document root go through FileOpener instead.
        for (File folder : foldersToDelete) {
            if (FileOpener.isUnderDocumentRoot(folder)) {
                FileOpener.deleteFile(folder, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
                continue;
            }
            folder.delete();
        }
        synchronized (this) {
            this.songs.remove(song);
        }
        this.songsById.remove(song.id);
        String[] whereArgs = {String.valueOf(song.id)};
        // Failures here are ignored so the batch MIDI and smart button rows below are still
        // deleted.
        try {
            this.database.delete("MIDI", "SongId = ?", whereArgs);
            this.database.delete("MidiSysex", "SongId = ?", whereArgs);
            synchronized (this) {
                removeMidiFromCache(song);
            }
        } catch (Exception e) {
            // the remaining MIDI tables are still cleaned up below
        }
        this.database.delete("BatchMIDI", "SongId = ?", whereArgs);
        this.database.delete("BatchMidiSysex", "SongId = ?", whereArgs);
        this.database.delete("SmartButtons", "SongId = ?", whereArgs);
        this.database.delete("SmartButtonMIDI", "SongId = ?", whereArgs);
        this.database.delete("SmartMidiSysex", "SongId = ?", whereArgs);
        if (!inTransaction) {
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }
        // After a removal, both i and size are decreased, so the entry that moved into slot i is
        // checked next.
        synchronized (this.recentEntries) {
            int size = this.recentEntries.size();
            for (int i = 0; i < size; i++) {
                if (this.recentEntries.get(i).song == song) {
                    this.recentEntries.remove(i);
                    i--;
                    size--;
                }
            }
        }
        // A single cleanup task is scheduled if any page's annotations keep external data. The
        // loop stops at the first such page.
        ArrayList pages = song.anchors;
        int pageCount = pages.size();
        for (int i = 0; i < pageCount; i++) {
            AnnotationList annotations = ((Anchor) pages.get(i)).annotations;
            if (annotations != null && annotations.hasExternalData()) {
                ClearLibraryActivity.scheduleCleanup(AppUtils.createCleanupTask(this.contextRef.get(), this));
                break;
            }
        }
        return true;
    }

    /**
     * Deletes the song's AutoScroll row. With transact false the caller already holds a
     * transaction, so none is opened here.
     */
    public final void deleteAutoScroll(Song song, boolean transact) {
        if (transact) {
            this.database.beginTransaction();
        }
        try {
            this.database.delete("AutoScroll", "SongId = ?", new String[]{String.valueOf(song.id)});
            if (transact) {
                this.database.setTransactionSuccessful();
            }
        } finally {
            // When transact is false, the caller's transaction is left open and committing stays
            // the caller's job.
            if (transact) {
                this.database.endTransaction();
            }
        }
    }

    /**
     * The groups the song belongs to, read from the join table (one entry per row, so a setlist
     * holding the song twice is listed twice); ids not in groupsById are skipped.
     */
    public final ArrayList findGroupsForSong(Song song, SparseArray groupsById, String joinTable, String groupColumn) {
        ArrayList groups = new ArrayList();
        try (Cursor cursor = this.database.query(joinTable, new String[]{groupColumn}, "SongId = ?",
                new String[]{String.valueOf(song.id)}, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    Object group = groupsById.get(cursor.getInt(0));
                    if (group != null) {
                        groups.add(group);
                    }
                } while (cursor.moveToNext());
            }
        }
        return groups;
    }

    /**
     * Empties the recent list and its Recent rows.
     */
    public final void clearRecentItems() {
        synchronized (this.recentEntries) {
            this.database.delete("Recent", null, null);
            this.recentEntries.clear();
        }
    }

    /**
     * Moves an item to the front of the recent list. Its old Recent row is replaced by a new one
     * whose id is stored in recent.id. The first matching entry in memory, the same song object or
     * a setlist with the same id, is removed before the new entry is inserted at index 0.
     */
    public final boolean addRecent(RecentItem recent) {
        try {
            synchronized (this.recentEntries) {
                int itemId;
                if (recent.type == 0) {
                    itemId = recent.song.id;
                } else {
                    itemId = recent.setlist.id;
                }
                this.database.delete("Recent", "Song = ? AND RecentType = ?", new String[]{String.valueOf(itemId), String.valueOf(recent.type)});
                ContentValues values = new ContentValues();
                values.put("Song", Integer.valueOf(itemId));
                values.put("RecentType", Integer.valueOf(recent.type));
                int id = (int) this.database.insert("Recent", null, values);
                if (id >= 0) {
                    recent.id = id;
                }
                Iterator<RecentItem> iterator = this.recentEntries.iterator();
                while (iterator.hasNext()) {
                    RecentItem existing = iterator.next();
                    int type = recent.type;
                    if (type == 0 && existing.type == 0 && existing.song == recent.song
                            || type == 1 && existing.type == 1 && existing.setlist.id == recent.setlist.id) {
                        iterator.remove();
                        break;
                    }
                }
                this.recentEntries.add(0, recent);
                return true;
            }
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes one song from a group's rows and lists. index is the song's position in group.songs,
     * or -1 when the caller has already removed it from the list. Returns false when a
     * precondition fails or no join row was deleted. With inTransaction false, it commits its own
     * transaction on success.
     */
    public final boolean removeSongFromGroup(SortableSongList group, Song song, int index, boolean inTransaction) {
        if (group != null && group.id >= 0 && song != null && index <= group.songs.size() && isDatabaseOpen()) {
            ColumnSpec spec = group.getSource();
            if (!inTransaction) {
                this.database.beginTransaction();
            }
            // Setlist join rows carry no position, and a song may appear more than once. So all
            // rows of the setlist are deleted and rewritten from the list after one occurrence is
            // removed.
            if (group instanceof Setlist && group.countOccurrences(song) != 0) {
                String joinTable = spec.joinTable;
                String joinColumn = spec.joinColumn;
                if (this.database.delete(joinTable, joinColumn.concat(" = ?"), new String[]{String.valueOf(group.id)}) <= 0) {
                    if (!inTransaction) {
                        this.database.endTransaction();
                    }
                    return false;
                }
                if (index >= 0) {
                    group.removeSongAt(index);
                }
                removeGroupFromSong(group, song);
                // A copy is written, so group.songs is not walked while other code may change it.
                ArrayList remaining = new ArrayList<>(group.songs);
                ContentValues values = new ContentValues();
                values.put(joinColumn, Integer.valueOf(group.id));
                int size = remaining.size();
                for (int i = 0; i < size; i++) {
                    values.put("SongId", Integer.valueOf(((Song) remaining.get(i)).id));
                    this.database.insert(spec.joinTable, null, values);
                }
                // The song's note is deleted only when no occurrence of the song is left in the
                // setlist.
                if (!remaining.contains(song)) {
                    deleteSetlistSongNotes((Setlist) group, song);
                }
                updateLastModified(group, true);
                if (!inTransaction) {
                    this.database.setTransactionSuccessful();
                    this.database.endTransaction();
                    return true;
                }
            } else {
                // Other groups hold the song at most once, so only the single row for this group
                // and song is deleted.
                if (this.database.delete(spec.joinTable, spec.joinColumn.concat(" = ? AND SongId = ?"),
                        new String[]{String.valueOf(group.id), String.valueOf(song.id)}) <= 0) {
                    if (!inTransaction) {
                        this.database.endTransaction();
                    }
                    return false;
                }
                if (group.getTypeCode() == 0) {
                    deleteSetlistSongNotes((Setlist) group, song);
                }
                if (index >= 0) {
                    group.removeSongAt(index);
                }
                removeGroupFromSong(group, song);
                updateLastModified(group, true);
                if (!inTransaction) {
                    this.database.setTransactionSuccessful();
                    this.database.endTransaction();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike the other create methods, this has no open-database or empty-name check. Position and
     * sort start at 0. The setlist is registered in the list and map only when the insert returns
     * an id.
     */
    public final Setlist createSetlist(String name) {
        Setlist item = new Setlist(name);
        item.lastModified = item.dateCreated = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("Name", name);
        values.put("LastPage", 0);
        values.put("LastIndex", 0);
        values.put("SortBy", 0);
        values.put("DateCreated", Long.valueOf(item.dateCreated));
        values.put("LastModified", Long.valueOf(item.lastModified));
        values.put("Ascending", Integer.valueOf(item.ascending ? 1 : 0));
        int id = (int) this.database.insert("Setlists", null, values);
        if (id >= 0) {
            item.id = id;
            ArrayList list = this.setlists;
            list.add(item);
            this.setlistsById.put(item.id, item);
            item.sortIfNeeded(SheetsApplication.instance.titleFormatter);
            Collections.sort(list);
            return item;
        }
        return null;
    }

    /**
     * Writes the new name into the group's own name column from its ColumnSpec, and stamps
     * LastModified. The display name changes, and the transaction commits, only when a row was
     * updated. group.lastModified is set even on failure.
     */
    public final boolean renameGroup(SortableSongList group, String name) {
        boolean success = false;
        if (group == null) {
            return false;
        }
        this.database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            ColumnSpec spec = group.getSource();
            values.put(spec.columnName, name);
            values.put("LastModified", Long.valueOf(group.lastModified = System.currentTimeMillis()));
            if (this.database.update(spec.tableName, values, "Id = ?", new String[]{String.valueOf(group.id)}) > 0) {
                success = true;
            }
        } catch (Exception e) {
            e.toString();
        }
        if (success) {
            group.setDisplayName(name);
            this.database.setTransactionSuccessful();
        }
        this.database.endTransaction();
        return success;
    }

    /**
     * Inserts the setlist and one SetlistSong row per entry of its song list, duplicates included,
     * in one transaction. The transaction commits even when a join insert fails, which only makes
     * the result false.
     */
    public final boolean insertSetlist(Setlist setlist) {
        setlist.lastModified = setlist.dateCreated = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("Name", setlist.name);
        values.put("LastPage", 0);
        values.put("LastIndex", 0);
        values.put("SortBy", 0);
        values.put("DateCreated", Long.valueOf(setlist.dateCreated));
        values.put("LastModified", Long.valueOf(setlist.lastModified));
        values.put("Ascending", Integer.valueOf(setlist.ascending ? 1 : 0));
        this.database.beginTransaction();
        int id = (int) this.database.insert("Setlists", null, values);
        if (id >= 0) {
            setlist.id = id;
            ArrayList list = this.setlists;
            list.add(setlist);
            this.setlistsById.put(setlist.id, setlist);
            setlist.sortIfNeeded(SheetsApplication.instance.titleFormatter);
            Collections.sort(list);
            ArrayList setlistSongs = setlist.songs;
            int size = setlistSongs.size();
            boolean success = true;
            for (int i = 0; i < size; i++) {
                Song song = (Song) setlistSongs.get(i);
                ContentValues joinValues = new ContentValues();
                joinValues.put("SetlistId", Integer.valueOf(setlist.id));
                joinValues.put("SongId", Integer.valueOf(song.id));
                success &= this.database.insert("SetlistSong", null, joinValues) >= 0L;
            }
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
            return success;
        }
        this.database.endTransaction();
        return false;
    }

    /**
     * Moves the song from its old groups to newGroups. Example: old {A, B} and new {B, C} removes
     * the song from A, adds it to C and leaves B alone. Old groups are tested against the new list
     * with contains, while new groups are tested against the old array by identity. New
     * memberships are stored for originalSong when one is given.
     */
    public final void updateSongGroups(ArrayList newGroups, SortableSongList[] oldGroups, Song song, Song originalSong, boolean inTransaction) {
        if (!inTransaction) {
            this.database.beginTransaction();
        }
        if (oldGroups != null) {
            for (SortableSongList group : oldGroups) {
                if (group != null && !newGroups.contains(group)) {
                    // a group may contain the song more than once
                    while (group.removeSong(originalSong)) {
                    }
                    removeSongFromGroup(group, originalSong, -1, true);
                }
            }
        }
        int size = newGroups.size();
        outer:
        for (int i = 0; i < size; i++) {
            SortableSongList group = (SortableSongList) newGroups.get(i);
            if (oldGroups != null) {
                for (SortableSongList oldGroup : oldGroups) {
                    if (oldGroup == group) {
                        continue outer;
                    }
                }
            }
            insertSongItem(group, originalSong != null ? originalSong : song, true);
        }
        if (!inTransaction) {
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
        }
    }
    /**
     * Where the library's database file lives when it is not the app's own (DatabaseLoader):
     * fileName in the library folder when inLibraryDir is set, else in the app's database folder.
     */
    public boolean inLibraryDir;
    public String fileName;

    /**
     * True when SQLite's integrity check of the open database answers "ok". A locked database
     * throws SQLiteDatabaseLockedException to the caller.
     */
    public final boolean checkIntegrity() {
        try (Cursor cursor = this.database.rawQuery("PRAGMA integrity_check", null)) {
            return cursor.moveToFirst() && "ok".equalsIgnoreCase(cursor.getString(0));
        }
    }

    /**
     * Reads the setlist's per-song notes (SetlistSongNotes rows) into setlist.songNotes, keyed by
     * song id.
     */
    public final void loadSetlistNotes(Setlist setlist) {
        // A new map replaces setlist.songNotes. If two rows share a song id, the later row
        // overwrites the earlier one.
        SparseArray songNotes = new SparseArray();
        String[] columns = {"Id", "SongId", "DisplayTime", "TextSize", "Alignment", "Notes", "ShowNotesOnLoad"};
        try (Cursor cursor = this.database.query("SetlistSongNotes", columns, "SetlistId = ?",
                new String[]{String.valueOf(setlist.id)}, null, null, null)) {
            // A new cursor starts before the first row, so moveToNext alone visits every row.
            while (cursor.moveToNext()) {
                ImageEntry notes = new ImageEntry(cursor.getInt(0), cursor.getInt(1), setlist.id, cursor.getInt(2),
                        cursor.getInt(3), cursor.getInt(4), cursor.getString(5), cursor.getInt(6) > 0);
                songNotes.put(notes.songId, notes);
            }
        }
        setlist.songNotes = songNotes;
    }

    /** Starts one transaction for a run of database work; endBatch always closes it. */
    public final void beginBatch() {
        this.database.beginTransaction();
    }

    /**
     * Without success, the work since beginBatch is rolled back.
     */
    public final void endBatch(boolean success) {
        if (success) {
            this.database.setTransactionSuccessful();
        }
        this.database.endTransaction();
    }

    /**
     * Rewrites the setlist's song rows in the order of its song list (a song may stand in it more
     * than once). False when a row cannot be written.
     */
    public final boolean saveSetlist(Setlist setlist, boolean updateModified) {
        // No transaction is opened here. If an insert fails after the delete, the rows written so
        // far stay unless the caller's transaction rolls back, so callers wanting all or nothing
        // wrap this in beginBatch and endBatch.
        ColumnSpec source = setlist.getSource();
        try {
            this.database.delete(source.joinTable, source.joinColumn + " = ?", new String[]{String.valueOf(setlist.id)});
            for (Object song : setlist.songs) {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put(source.joinColumn, setlist.id);
                values.put("SongId", ((Song) song).id);
                if (this.database.insert(source.joinTable, null, values) < 0L) {
                    return false;
                }
            }
            if (updateModified) {
                updateLastModified(setlist, true);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * As updateSongFileInfo, also storing the file's checksum (songFile.checksum) in FileHash.
     */
    public final void updateFileChecksum(PdfDocumentState songFile, long fileSize, long lastModified) {
        // The size and date are always set in memory. The FileHash column takes songFile.checksum
        // as it already is, since it is not computed here. No write happens for a file with a
        // negative id.
        songFile.fileSize = fileSize;
        songFile.lastModified = lastModified;
        if (songFile.id < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("FileSize", Long.valueOf(fileSize));
        values.put("LastModified", Long.valueOf(lastModified));
        values.put("FileHash", Integer.valueOf(songFile.checksum));
        try {
            this.database.update("Files", values, "Id = ?", new String[]{String.valueOf(songFile.id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
