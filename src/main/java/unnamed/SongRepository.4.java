package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Rect;
import android.util.SparseArray;
import io.requery.android.database.sqlite.SQLiteDatabase;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Loads and saves songs and their groupings through one SQLiteDatabase. Each load method fills the
 * caller's list and the matching id-keyed SparseArray together, so both hold the same items.
 */
public abstract class SongRepository {

    public float[] floatBuffer = new float[1024 * 4];
    public boolean dirty = false;
    public boolean enabled = true;
    public boolean busy = false;
    public SQLiteDatabase database;
    public LoadListener listener;
    public final WeakReference contextRef;
    public final String dataPath;
    public final SparseArray setlistsById = new SparseArray<>();
    public final SparseArray songsById = new SparseArray<>();
    public final SparseArray booksById = new SparseArray<>();
    public final SparseArray<SortableSongList> audioFileCache = new SparseArray<>();
    public final SparseArray<SortableSongList> customGroupsById = new SparseArray<>();
    public final SparseArray<SortableSongList> composersById = new SparseArray<>();
    public final SparseArray audioFilesById = new SparseArray<>();
    public final SparseArray<SortableSongList> collectionsById = new SparseArray<>();


    public final void loadCollections(ArrayList<SortableSongList> items) {
        BeatCounter invalidIds = null;
        try (Cursor cursor = database.query("Collections", null, null, null, null, null, "Name")) {
            if (cursor.moveToFirst()) {
                do {
                    // The per-row try lets one bad row be skipped while the rest still load. Any
                    // exception after items.add leaves that item in the list but not in
                    // collectionsById.
                    try {
                        int id = cursor.getInt(0);
                        String name = cursor.getString(1);
                        // A collection is kept only when its name is non-null, non-empty and not
                        // equal to dataPath. A null name also goes to the invalid list here,
                        // unlike in loadComposers and loadGenres, where null names are skipped
                        // without being recorded.
                        if (name != null && name.length() != 0 && !name.equals(dataPath)) {
                            int[] songIds = loadSongIds(id, "CollectionSong", "CollectionId");
                            CollectionItem item = new CollectionItem(id, name, songIds, songsById);
                            item.sortBy = cursor.getInt(2);
                            item.ascending = cursor.getInt(3) > 0;
                            item.dateCreated = cursor.getLong(4);
                            item.lastModified = cursor.getLong(5);
                            items.add(item);
                            collectionsById.put(id, item);
                        } else {
                            // Ids with an empty name or one equal to dataPath are handled after the cursor is closed
                            if (invalidIds == null) invalidIds = new BeatCounter();
                            invalidIds.add(id);
                        }
                    } catch (Exception e) {
                        e.toString();
                    }
                } while (cursor.moveToNext());
            }
        }
        // Rejected rows are passed to insertSongRef only after the cursor is closed, so the table
        // is never written while it is being read. The transaction begun here is not ended in this
        // method, and setDirty(true) records that work is pending.
        if (invalidIds != null && invalidIds.count > 0) {
            beginTransaction();
            int i = 0;
            while (i < invalidIds.count) {
                insertSongRef("CollectionSong", invalidIds.get(i), "CollectionId", "Collections");
                i++;
            }
            setDirty(true);
        }
    }


    /**
     * Rewrites one smart button row inside a single transaction. The id comes from elementData,
     * while the decision to delete MIDI rows comes from smartButton's children.
     */
    public final void updateSmartButton(ElementData elementData, ElementData smartButton) {
        database.beginTransaction();
        try {
            String action = elementData.text;
            int type = elementData.mode;
            // For modes 9 and 13 the text is a path, and it is passed through resolvePath before
            // being stored in File.
            if (type == 9 || type == 13) {
                action = resolvePath(action);
            }
            ContentValues values = new ContentValues();
            values.put("Action", elementData.mode);
            values.put("Label", elementData.label);
            values.put("Value", elementData.valueA);
            values.put("Value2", elementData.valueB);
            values.put("XPos", elementData.width);
            values.put("YPos", elementData.height);
            values.put("Page", elementData.index);
            values.put("ZoomX", elementData.marginX);
            values.put("ZoomY", elementData.marginY);
            values.put("Size", elementData.order);
            values.put("File", action);
            String[] whereArgs = {String.valueOf(elementData.id)};
            if (smartButton.children != null && smartButton.children.size() > 0) {
                // Existing MIDI rows are deleted only when smartButton currently has children, so
                // a button without children keeps whatever MIDI rows it already has.
                database.delete("SmartButtonMIDI", "ButtonId = ?", whereArgs);
            }
            database.update("SmartButtons", values, "Id = ?", whereArgs);
            // For mode 0, if saveSmartButtonMidi fails, the method returns without marking
            // success. The finally block then ends the transaction, which rolls back the delete
            // and the update.
            if (elementData.mode == 0 && !saveSmartButtonMidi(elementData)) {
                return;
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    public final boolean insertLink(HighlightBox highlightBox) {
        ContentValues values = new ContentValues();
        values.put("SongId", highlightBox.song.id);
        values.put("StartPage", highlightBox.startPage);
        values.put("StartPointX", highlightBox.startPointX);
        values.put("StartPointY", highlightBox.startPointY);
        values.put("EndPage", highlightBox.endPage);
        values.put("EndPointX", highlightBox.endPointX);
        values.put("EndPointY", highlightBox.endPointY);
        values.put("ZoomXStart", highlightBox.zoomXStart);
        values.put("ZoomYStart", highlightBox.zoomYStart);
        values.put("ZoomXEnd", highlightBox.zoomXEnd);
        values.put("ZoomYEnd", highlightBox.zoomYEnd);
        values.put("Radius", highlightBox.radius);
        values.put("Version", highlightBox.version);
        // insert returns -1 on failure, so a false result leaves id at -1.
        highlightBox.id = (int) database.insert("Links", null, values);
        return highlightBox.id >= 0;
    }

    public final void loadComposers(ArrayList<SortableSongList> composers) {
        BeatCounter invalidIds = null;
        // Columns are named explicitly, so the getInt and getLong indexes below follow this
        // array's order and do not depend on the table's column order.
        try (Cursor cursor = database.query("Composer", new String[]{"Id", "Name", "SortBy", "Ascending", "DateCreated", "LastModified"}, null, null, null, null, "Name")) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int id = cursor.getInt(0);
                        String name = cursor.getString(1);
                        // Rows with a null name are dropped silently. Only empty names and names
                        // equal to dataPath are queued for insertSongRef.
                        if (name != null) {
                            if (name.length() != 0 && !name.equals(dataPath)) {
                                int[] songIds = loadSongIds(id, "ComposerSongs", "ComposerId");
                                ComposerItem item = new ComposerItem(id, name, songIds, songsById);
                                item.sortBy = cursor.getInt(2);
                                item.ascending = cursor.getInt(3) > 0;
                                item.dateCreated = cursor.getLong(4);
                                item.lastModified = cursor.getLong(5);
                                composers.add(item);
                                composersById.put(id, item);
                            } else {
                                if (invalidIds == null) invalidIds = new BeatCounter();
                                invalidIds.add(id);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        }
        if (invalidIds != null && invalidIds.count > 0) {
            beginTransaction();
            int i = 0;
            while (i < invalidIds.count) {
                insertSongRef("ComposerSongs", invalidIds.get(i), "ComposerId", "Composer");
                i++;
            }
            setDirty(true);
        }
    }

    /**
     * When skipTransaction is true, the caller owns the transaction and nothing is begun or ended
     * here. Otherwise a failure ends the transaction without marking success, which rolls back the
     * delete and any inserts made so far.
     */
    public final boolean saveAudioFiles(Song song, boolean updateOnly, boolean skipTransaction) {
        try {
            if (!skipTransaction) {
                database.beginTransaction();
            }
            // With updateOnly set, the existing rows are kept and the new rows are added on top of
            // them, so calling this twice duplicates the rows.
            if (!updateOnly) {
                database.delete("AudioFiles", "SongId = ?", new String[]{String.valueOf(song.id)});
            }
            ContentValues values = new ContentValues();
            ArrayList<AudioFile> audioFiles = song.audioFiles;
            int audioFileCount = audioFiles.size();
            // One ContentValues is reused for every file. Each loop pass overwrites every key, so
            // no value leaks from one file into the next.
            values.put("SongId", song.id);
            for (int i = 0; i < audioFileCount; i++) {
                AudioFile audioFile = audioFiles.get(i);
                String resolvedPath = resolvePath(audioFile.path);
                values.put("File", resolvedPath);
                values.put("Title", audioFile.title);
                values.put("FileSource", audioFile.fileSource);
                values.put("StartPos", audioFile.startPos);
                values.put("EndPos", audioFile.endPos);
                values.put("FileSize", audioFile.fileSize);
                values.put("LastModified", audioFile.lastModified);
                values.put("APosition", audioFile.aPosition);
                values.put("BPosition", audioFile.bPosition);
                values.put("ABEnabled", audioFile.abEnabled ? 1 : 0);
                values.put("FullDuration", audioFile.fullDuration);
                values.put("Volume", audioFile.volume);
                values.put("Artist", audioFile.artist);
                values.put("PitchShift", audioFile.pitchShift);
                values.put("TempoSpeed", audioFile.tempoSpeed);
                values.put("AudioFileHash", audioFile.fileHash);
                // Each file gets its new row id, or -1 if the insert fails. A failed insert does
                // not stop the loop or change the returned true.
                audioFile.id = (int) database.insert("AudioFiles", null, values);
            }
            if (!skipTransaction) {
                database.setTransactionSuccessful();
                database.endTransaction();
            }
            return true;
        } catch (Exception e) {
            if (!skipTransaction) {
                database.endTransaction();
            }
            return false;
        }
    }

    public boolean insertMidiCommand(MidiCommand midiCommand, Song song) {
        // Synchronizing on the repository keeps the parent row and its sysex or child rows from
        // being interleaved with another insertMidiCommand call.
        synchronized (this) {
            ContentValues values = new ContentValues();
            values.put("SongId", song.id);
            values.put("CommandType", midiCommand.commandType);
            values.put("Cable", midiCommand.cable);
            values.put("Channel", midiCommand.channel);
            values.put("MSB", midiCommand.msb);
            values.put("LSB", midiCommand.lsb);
            values.put("Value", midiCommand.value);
            values.put("CustomField", midiCommand.customField);
            values.put("SendOnLoad", midiCommand.sendOnLoad ? 1 : 0);
            values.put("LoadOnRecv", midiCommand.loadOnRecv ? 1 : 0);
            values.put("SendMSB", midiCommand.sendMsb ? 1 : 0);
            values.put("SendLSB", midiCommand.sendLsb ? 1 : 0);
            values.put("SendValue", midiCommand.sendValue ? 1 : 0);
            values.put("InputPort", midiCommand.inputPort);
            values.put("OutputPort", midiCommand.outputPort);
            values.put("Label", midiCommand.label);
            midiCommand.id = (int) database.insert("MIDI", null, values);
            if (midiCommand.id < 0) {
                return false;
            }
            // Type 3 carries sysex bytes, type 7 a list of sub-commands
            if (midiCommand.commandType == 3) {
                // The values are cleared so that none of the parent's columns are written into
                // MidiSysex.
                values.clear();
                values.put("MidiId", midiCommand.id);
                values.put("SongId", song.id);
                byte[] sysex = midiCommand.sysex;
                if (sysex == null) {
                    // A null sysex is stored as an empty blob and also written back to the
                    // command, so the saved state and the in-memory state agree.
                    sysex = new byte[0];
                    midiCommand.setSysex(sysex);
                }
                values.put("SysexBytes", sysex);
                database.insert("MidiSysex", null, values);
            } else if (midiCommand.commandType == 7) {
                ArrayList<MidiCommand> subCommands = midiCommand.commands;
                for (MidiCommand subCommand : subCommands) {
                    insertChildMidiCommand(subCommand, midiCommand, song);
                }
            }
            return true;
        }
    }

    /**
     * selectionArgs must hold the song id for the SongId placeholder. Pages for which the song has
     * no anchor are skipped.
     */
    public final void loadCrops(Song song, Object[] selectionArgs) {
        try (Cursor cursor = database.query("Crop", new String[]{"Page", "Left", "Top", "Right", "Bottom", "Rotation"}, "SongId = ?", selectionArgs, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int page = cursor.getInt(0);
                        Anchor anchor = song.getAnchor(page);
                        if (anchor != null) {
                            anchor.crop = new Rect(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4));
                            anchor.rotation = cursor.getInt(5);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * A negative displaySettings id means no row exists yet, so a new row is inserted and its id
     * kept. Any other id updates that row. Errors are swallowed.
     */
    public final void saveDisplaySettings(Song song) {
        if (song != null && song.displaySettings != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("SongId", song.id);
                values.put("UseDefaultAdapter", song.displaySettings.useDefaultAdapter ? 1 : 0);

                values.put("PortraitAdapterType", song.displaySettings.portraitAdapterType);
                values.put("LandscapeAdapterType", song.displaySettings.landscapeAdapterType);
                values.put("UseDefaultScaleMode", song.displaySettings.useDefaultScaleMode ? 1 : 0);
                values.put("PortraitScaleMode", song.displaySettings.portraitScaleMode);
                values.put("LandscapeScaleMode", song.displaySettings.landscapeScaleMode);

                if (song.displaySettings.id < 0) {
                    song.displaySettings.id = (int) database.insert("SongDisplaySettings", null, values);
                } else {
                    database.update("SongDisplaySettings", values, "Id = ?", new String[]{String.valueOf(song.displaySettings.id)});
                }

            } catch (Exception e) {
                e.toString();
            }

        }
    }

    /**
     * Returns the new row id, or -1 when the name is empty or the insert fails. A null name throws
     * inside the try block and also returns -1. DateCreated and LastModified both take
     * baseTimestamp.
     */
    public final int insertNamedEntity(String tableName, String columnValue, String name, long baseTimestamp) {
        long version;
        try {
            if (name.length() == 0) return -1;
            ContentValues values = new ContentValues();
            values.put(columnValue, name);
            values.put("DateCreated", baseTimestamp);
            values.put("LastModified", baseTimestamp);
            values.put("Ascending", 1);
            version = database.insert(tableName, null, values);
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
            return -1;
        }
        return (int) version;
    }

    public final void loadCustomGroups(ArrayList<SortableSongList> customGroups) {
        BeatCounter invalidIds = null;
        // No ORDER BY is given here; the list is ordered by Collections.sort after the loop
        // instead, using the items' natural ordering.
        try (Cursor cursor = database.query("CustomGroup", new String[]{"Id", "Name", "SortBy", "Ascending", "DateCreated", "LastModified"}, null, null, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int id = cursor.getInt(0);
                        String name = cursor.getString(1);
                        // Unlike the other loaders, an empty name is accepted here. Only null
                        // names and names equal to dataPath are recorded as invalid.
                        if (name != null && !name.equals(dataPath)) {
                            int[] songIds = loadSongIds(id, "CustomGroupSongs", "GroupId");
                            CustomGroupItem item = new CustomGroupItem(id, name, songIds, songsById);
                            item.sortBy = cursor.getInt(2);
                            item.ascending = cursor.getInt(3) > 0;
                            item.dateCreated = cursor.getLong(4);
                            item.lastModified = cursor.getLong(5);
                            customGroups.add(item);
                            customGroupsById.put(id, item);
                        } else {
                            if (invalidIds == null) invalidIds = new BeatCounter();
                            invalidIds.add(id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            // The sort runs on the whole caller list, including any items that were already in it
            // before this call.
            Collections.sort(customGroups);
        }
        if (invalidIds != null && invalidIds.count > 0) {
            beginTransaction();
            int i = 0;
            while (i < invalidIds.count) {
                insertSongRef("CustomGroupSongs", invalidIds.get(i), "GroupId", "CustomGroup");
                i++;
            }
            setDirty(true);
        }
    }

    /**
     * Files are re-inserted with new row ids. currentPage holds the file row id both before and
     * after, so the old value is captured first in order to move settings rows across.
     */
    public final void saveSongFiles(Song song, boolean skipDelete) {
        try {
            if (!skipDelete) {
                database.delete("Files", "SongId = ?", new String[]{String.valueOf(song.id)});
            }
            ContentValues values = new ContentValues();
            // settingsValues only ever holds FileId. It is reused for every file, and its value is
            // overwritten on each use.
            ContentValues settingsValues = new ContentValues();
            values.put("SongId", song.id);
            for (Object item : song.files) {
                PdfDocumentState pdfState = (PdfDocumentState) item;
                int previousFileId = pdfState.currentPage;
                String resolvedPath = resolvePath(pdfState.path);
                values.put("Path", resolvedPath);
                // textBuffer.content is cast to String, so a non-String value throws and stops the
                // loop for any files that remain.
                values.put("PageOrder", (String) pdfState.textBuffer.content);
                values.put("FileSize", pdfState.fileSize);
                values.put("LastModified", pdfState.lastModified);
                values.put("Source", pdfState.source);
                values.put("Type", pdfState.type);
                values.put("Password", pdfState.title);
                values.put("SourceFilePageCount", pdfState.pageNumber);
                values.put("FileHash", pdfState.flags);
                values.put("Width", pdfState.width);
                values.put("Height", pdfState.height);
                pdfState.currentPage = (int) database.insert("Files", null, values);
                // Settings rows still point at the old file id and are moved to the new one
                if (pdfState.format != null) {
                    saveTextDisplaySettings(song.id, pdfState, true);
                } else if (pdfState.isText() || pdfState.isImage()) {
                    settingsValues.put("FileId", pdfState.currentPage);
                    database.update("TextDisplaySettings", settingsValues, "FileId = ?", new String[]{String.valueOf(previousFileId)});
                } else if (pdfState.isAbc()) {
                    if (pdfState.pageBounds != null) {
                        saveAbcSettings(song.id, pdfState, true);
                    } else {
                        settingsValues.put("FileId", pdfState.currentPage);
                        database.update("AbcSettings", settingsValues, "FileId = ?", new String[]{String.valueOf(previousFileId)});
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This writes one row each to ZoomPerPage, Crop and MetronomeBeatsPerPage without deleting old
     * rows, so callers must clear the song's rows first. A null crop is stored as the rectangle
     * 0,0,0,0.
     */
    public final void saveZoomPerPage(Song song, Anchor anchor, boolean updateBookmark) {
        if (song != null && anchor != null) {
            ContentValues values = new ContentValues();
            values.put("SongId", song.id);
            values.put("Page", anchor.page);
            values.put("Zoom", anchor.zoom);
            values.put("PortPanX", anchor.portPanX);
            values.put("PortPanY", anchor.portPanY);
            values.put("LandZoom", anchor.landZoom);
            values.put("LandPanX", anchor.landPanX);
            values.put("LandPanY", anchor.landPanY);
            values.put("FirstHalfY", anchor.firstHalfY);
            values.put("SecondHalfY", anchor.secondHalfY);
            database.insert("ZoomPerPage", null, values);

            values = new ContentValues();
            values.put("Page", anchor.page);
            values.put("Left", anchor.crop == null ? 0 : anchor.crop.left);
            values.put("Top", anchor.crop == null ? 0 : anchor.crop.top);
            values.put("Right", anchor.crop == null ? 0 : anchor.crop.right);
            values.put("Bottom", anchor.crop == null ? 0 : anchor.crop.bottom);
            values.put("SongId", song.id);
            values.put("Rotation", anchor.rotation);
            database.insert("Crop", null, values);

            values = new ContentValues();
            values.put("SongId", song.id);
            values.put("Page", anchor.page);
            values.put("BeatsPerPage", anchor.beatsPerPage);
            database.insert("MetronomeBeatsPerPage", null, values);

            if (anchor.annotation != null) {
                insertBookmark(song, anchor.annotation);
            }

            if (anchor.pagePosition != null) {
                // The id is reset to -1 before saving, so the page position is saved as a new row
                // and not as an update.
                anchor.pagePosition.id = -1L;
                savePageHalfPagePosition(song, anchor, anchor.pagePosition.value);
            }

            if (updateBookmark && anchor.annotations != null) {
                applyAnnotations(song, anchor.annotations, anchor.page);
            }
        }
    }


    public final void loadGenres(ArrayList<SortableSongList> genres) {
        BeatCounter invalidIds = null;
        try (Cursor cursor = database.query("Genres", new String[]{"Id", "Type", "SortBy", "Ascending", "DateCreated", "LastModified"}, null, null, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int id = cursor.getInt(0);
                        String type = cursor.getString(1);
                        if (type != null) {
                            if (type.length() != 0 && !type.equals(dataPath)) {
                                int[] songIds = loadSongIds(id, "GenresSongs", "GenreId");
                                GenreItem item = new GenreItem(id, type, songIds, songsById);
                                item.sortBy = cursor.getInt(2);
                                item.ascending = cursor.getInt(3) > 0;
                                item.dateCreated = cursor.getLong(4);
                                item.lastModified = cursor.getLong(5);
                                genres.add(item);
                                // Genres are stored in audioFileCache rather than in a map with a
                                // genre name. Lookups for genres must use that array.
                                this.audioFileCache.put(id, item);
                            } else {
                                if (invalidIds == null) invalidIds = new BeatCounter();
                                invalidIds.add(id);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            // The whole genres list is sorted, including entries the caller added before this
            // call.
            Collections.sort(genres);
        }
        if (invalidIds != null && invalidIds.count > 0) {
            beginTransaction();
            int i = 0;
            while (i < invalidIds.count) {
                insertSongRef("GenresSongs", invalidIds.get(i), "GenreId", "Genres");
                i++;
            }
            setDirty(true);
        }
    }

}
