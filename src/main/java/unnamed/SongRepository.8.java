package unnamed;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.SparseIntArray;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import io.requery.android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class SongRepository {
    public static String defaultLabel;
    public SQLiteDatabase db;
    public float[] pointBuffer = new float[4096];
    public String customStoragePath = null;
    public boolean initialized = false;
    public final SparseArray sourceTypesById = new SparseArray();
    public final SparseArray songsById = new SparseArray();
    public final SparseArray lookupTable1 = new SparseArray();
    public final SparseArray lookupTable2 = new SparseArray();
    public final SparseArray lookupTable3 = new SparseArray();
    public final SparseArray lookupTable4 = new SparseArray();
    public final SparseArray lookupTable5 = new SparseArray();
    public final String defaultTitle;

    /**
     * The button always gets a fresh empty list, even when the query fails, so stale commands are
     * never kept.
     */
    public final void loadButtonMidiCommands(SmartButton button) {
        button.midiCommands = new ArrayList<>();
        try {
            Cursor cursor = this.db.query("SmartButtonMIDI",
                    new String[]{"Id", "CommandType", "Cable", "Channel", "MSB", "LSB", "Value", "CustomField", "SendMSB", "SendLSB", "SendValue", "OutputPort", "Label"},
                    "ButtonId = ?", new Object[]{Long.valueOf(button.id)}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            int id = cursor.getInt(0);
                            // Command type 3 carries its data as a separate sysex payload; a
                            // command whose payload is missing is dropped.
                            if (cursor.getInt(1) == 3) {
                                byte[] data = loadSmartMidiSysex(id);
                                if (data != null) {
                                    button.midiCommands.add(new MidiCommand(cursor.getString(12), id, cursor.getInt(2), cursor.getInt(3), data, false, false, "", cursor.getString(11)));
                                }
                            } else {
                                button.midiCommands.add(new MidiCommand(cursor.getString(12), cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), false, false, cursor.getInt(8) > 0, cursor.getInt(9) > 0, cursor.getInt(10) > 0, "", cursor.getString(11)));
                            }
                        } catch (Exception exc) {
                            exc.toString();
                            exc.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Throwable th) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                }
                throw th;
            }
            cursor.close();
        } catch (Exception exc2) {
        }
    }

    /**
     * Only the first matching row is used; with no row the song's display settings are left
     * unchanged.
     */
    public final void loadSongDisplaySettings(Song song) {
        Cursor cursor = this.db.query("SongDisplaySettings", new String[]{"Id", "UseDefaultAdapter", "PortraitAdapterType", "LandscapeAdapterType", "UseDefaultScaleMode", "PortraitScaleMode", "LandscapeScaleMode"}, "SongId = ?", new Object[]{Long.valueOf(song.id)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                try {
                    song.displaySettings = new SongDisplaySettings(cursor.getInt(0), cursor.getInt(1) > 0, cursor.getInt(2), cursor.getInt(3), cursor.getInt(4) > 0, cursor.getInt(5), cursor.getInt(6));
                } catch (Exception exc) {
                    exc.toString();
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
        cursor.close();
    }

    /**
     * Inserts a new row each time. The id returned by insert is stored on the settings, and a
     * negative id (insert failure) makes this return false.
     */
    public final boolean saveMetronomeSettings(Song song) {
        MetronomeSettings settings = song.metronomeSettings;
        ContentValues values = new ContentValues();
        values.put("SongId", song.id);
        values.put("Sig1", settings.sig1);
        values.put("Sig2", settings.sig2);
        values.put("Subdivision", settings.subdivision);
        values.put("SoundFX", settings.soundFx);
        values.put("AccentFirst", settings.accentFirst ? 1 : 0);
        values.put("AutoStart", settings.autoStart ? 1 : 0);
        values.put("CountIn", settings.countIn ? 1 : 0);
        values.put("NumberCount", settings.numberCount);
        values.put("AutoTurn", settings.autoTurn ? 1 : 0);
        // insert returns -1 on failure, which the check below reports as false.
        settings.id = (int) this.db.insert("MetronomeSettings", null, values);
        return settings.id >= 0;
    }

    public final void loadSongs(ArrayList songs) {
        // Read once before loading; it decides below whether song loading stops early.
        boolean z = PdfLibrary.lnisl();
        // The root is derived from file paths only when no custom storage path is set and no root
        // is known yet, so an existing root is never overwritten here.
        if (this.customStoragePath == null) {
            String str2 = StoragePaths.rootPath;
            if (str2 == null || str2.length() == 0) {
                try {
                    ArrayList arrayList = new ArrayList();
                    try {
                        // Ordered by Id so the frequency counts below are built from the same file
                        // order on every load.
                        Cursor cursor2 = this.db.query("Files", new String[]{"Path"}, null, null, null, null, "Id");
                        try {
                            if (cursor2.moveToFirst()) {
                                do {
                                    try {
                                        arrayList.add(cursor2.getString(0));
                                    } catch (Exception e2) {
                                    }
                                } while (cursor2.moveToNext());
                            }
                        } catch (Throwable th) {
                            if (cursor2 != null) {
                                try {
                                    cursor2.close();
                                } catch (Throwable th2) {
                                    th.addSuppressed(th2);
                                }
                            }
                            throw th;
                        }
                        cursor2.close();
                    } catch (Exception e3) {
                    }
                    // Count, per character position, how often each character occurs across all file paths
                    ArrayList arrayList2 = new ArrayList(128);
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        String path = (String) it.next();
                        int length = path.length();
                        for (int i2 = 0; i2 < length; i2++) {
                            char charAt = path.charAt(i2);
                            // A new counter list is added only when a path is longer than every
                            // path seen so far, so the list length equals the longest path length.
                            if (arrayList2.size() == i2) {
                                arrayList2.add(new SparseIntArray());
                            }
                            SparseIntArray sparseIntArray = (SparseIntArray) arrayList2.get(i2);
                            sparseIntArray.put(charAt, sparseIntArray.get(charAt) + 1);
                        }
                    }
                    // Build the common prefix from characters shared by at least 80% of the paths
                    StringBuilder sb = new StringBuilder(128);
                    Iterator it2 = arrayList2.iterator();
                    while (it2.hasNext()) {
                        SparseIntArray sparseIntArray = (SparseIntArray) it2.next();
                        int i3 = 0;
                        int i4 = -1;
                        for (int i5 = 0; i5 < sparseIntArray.size(); i5++) {
                            int valueAt = sparseIntArray.valueAt(i5);
                            if (valueAt > i3) {
                                i4 = i5;
                                i3 = valueAt;
                            }
                        }
                        // A position ends the prefix when no character there is shared by at least
                        // 80% of the paths. With 10 paths, 8 must agree; a position reached only
                        // by shorter paths can still pass if enough longer paths remain.
                        if (i4 == -1 || i3 < arrayList.size() * 0.8d) {
                            break;
                        }
                        sb.append((char) sparseIntArray.keyAt(i4));
                    }
                    // Cut the prefix back to its last path separator
                    int length2 = sb.length();
                    // Trimming stops at either '/' or '\\', so a partially shared folder name such
                    // as "/music/ba" from "/music/bach" and "/music/bartok" drops back to
                    // "/music/".
                    while (length2 > 0 && sb.charAt(length2 - 1) != '/' && sb.charAt(length2 - 1) != '\\') {
                        int i6 = length2 - 1;
                        sb.deleteCharAt(i6);
                        length2 = i6;
                    }
                    // A single path sets the root only when the trimmed prefix starts with '/'.
                    // With no paths the builder is empty, so neither condition holds and the root
                    // stays unset.
                    if (arrayList.size() > 1 || sb.indexOf("/") == 0) {
                        StoragePaths.rootPath = sb.toString();
                        // The stored root never ends in a separator, because callers join it with
                        // "/" (as in "/stamps/").
                        if (StoragePaths.rootPath.endsWith("/") || StoragePaths.rootPath.endsWith("\\")) {
                            String sb2 = StoragePaths.rootPath;
                            StoragePaths.rootPath = sb2.substring(0, sb2.length() - 1);
                        }
                    }
                } catch (Exception e4) {
                    // Any failure while deriving the root falls back to the fallback path instead
                    // of leaving the root empty.
                    StoragePaths.rootPath = StoragePaths.fallbackPath;
                }
            }
        }
        SparseArray sparseArray;
        if (this.db == null) {
            sparseArray = null;
        } else {
            sparseArray = new SparseArray();
            try {
                Cursor cursor3 = this.db.query("Files", new String[]{"Path", "Source", "Type", "PageOrder", "FileSize", "LastModified", "Id", "Password", "SongId", "SourceFilePageCount", "FileHash", "Width", "Height"}, null, null, null, null, "Id");
                try {
                    if (cursor3.moveToFirst()) {
                        do {
                            try {
                                int i8 = cursor3.getInt(2);
                                String str = cursor3.getString(0);
                                // Paths of file type 5 are kept as stored; every other type goes
                                // through resolvePath.
                                if (i8 != 5) {
                                    str = resolvePath(str);
                                }
                                SongFile songFile = new SongFile(str, cursor3.getInt(1), i8, cursor3.getString(3), cursor3.getLong(4), cursor3.getLong(5), cursor3.getInt(9), cursor3.getInt(10), cursor3.getInt(11), cursor3.getInt(12));
                                songFile.id = cursor3.getInt(6);
                                songFile.title = cursor3.getString(7);
                                // A null Password column becomes an empty title so later string
                                // use does not need a null check.
                                if (songFile.title == null) {
                                    songFile.title = "";
                                }
                                // Files are grouped by SongId so each song can pick up its whole
                                // list in one lookup.
                                int i9 = cursor3.getInt(8);
                                ArrayList arrayList3 = (ArrayList) sparseArray.get(i9);
                                if (arrayList3 == null) {
                                    arrayList3 = new ArrayList();
                                    sparseArray.put(i9, arrayList3);
                                }
                                arrayList3.add(songFile);
                            } catch (Exception e5) {
                                e5.toString();
                            }
                        } while (cursor3.moveToNext());
                    }
                } catch (Throwable th) {
                    if (cursor3 != null) {
                        try {
                            cursor3.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                    }
                    throw th;
                }
                cursor3.close();
            } catch (Exception e6) {
            }
        }
        SparseArray sparseArray3 = new SparseArray();
        // Unlike the Files query, this one does not check db for null, so a null db fails here.
        Cursor audioCursor = this.db.query("AudioFiles", new String[]{"Id", "Title", "File", "FileSource", "FileSize", "LastModified", "StartPos", "EndPos", "APosition", "BPosition", "ABEnabled", "FullDuration", "SongId", "Volume", "Artist", "PitchShift", "TempoSpeed", "AudioFileHash"}, null, null, null, null, "Id");
        try {
            if (audioCursor.moveToFirst()) {
                do {
                    try {
                        int i10 = audioCursor.getInt(12);
                        ArrayList arrayList4 = (ArrayList) sparseArray3.get(i10);
                        if (arrayList4 == null) {
                            arrayList4 = new ArrayList();
                            sparseArray3.put(i10, arrayList4);
                        }
                        String audioPath = resolvePath(audioCursor.getString(2));
                        // Audio rows whose resolved path is empty are skipped, but the song's list
                        // is still created.
                        if (audioPath.length() > 0) {
                            arrayList4.add(new AudioFile(audioCursor.getInt(0), audioCursor.getString(1), audioPath, audioCursor.getInt(3), audioCursor.getLong(4), audioCursor.getLong(5), audioCursor.getInt(6), audioCursor.getInt(7), audioCursor.getInt(8), audioCursor.getInt(9), audioCursor.getInt(10) == 1, audioCursor.getInt(11), audioCursor.getFloat(13), audioCursor.getString(14), audioCursor.getInt(15), audioCursor.getFloat(16), audioCursor.getInt(17)));
                        }
                    } catch (Exception e7) {
                        e7.toString();
                    }
                } while (audioCursor.moveToNext());
            }
        } catch (Throwable th3) {
            if (audioCursor != null) {
                try {
                    audioCursor.close();
                } catch (Throwable th4) {
                    th3.addSuppressed(th4);
                }
            }
            throw th3;
        }
        audioCursor.close();
        SparseArray sparseArray4 = new SparseArray();
        // Ordered by TempoIndex so each song's IntList keeps the tempos in their stored sequence.
        Cursor tempoCursor = this.db.query("Tempos", new String[]{"Tempo", "SongId"}, null, null, null, null, "TempoIndex");
        try {
            if (tempoCursor.moveToFirst()) {
                do {
                    try {
                        int i11 = tempoCursor.getInt(1);
                        IntList intList = (IntList) sparseArray4.get(i11);
                        if (intList == null) {
                            intList = new IntList();
                            sparseArray4.put(i11, intList);
                        }
                        intList.add(tempoCursor.getInt(0));
                    } catch (Exception e8) {
                        e8.toString();
                    }
                } while (tempoCursor.moveToNext());
            }
        } catch (Throwable th4) {
            if (tempoCursor != null) {
                try {
                    tempoCursor.close();
                } catch (Throwable th5) {
                    th4.addSuppressed(th5);
                }
            }
            throw th4;
        }
        tempoCursor.close();
        // Songs are read sorted by Title, so the output list and any early stop follow title
        // order.
        Cursor cursor4 = this.db.query("Songs", new String[]{"Id", "Title", "SortTitle", "Difficulty", "Keywords", "Custom", "Custom2", "Stars", "CreationDate", "LastModified", "Duration", "LastPage", "AutoStartAudio", "SongId"}, null, null, null, null, "Title");
        try {
            if (cursor4.moveToFirst()) {
                do {
                    try {
                        int i12 = cursor4.getInt(0);
                        // Rows with a negative Id are skipped entirely.
                        if (i12 >= 0) {
                            String songTitle = cursor4.getString(1);
                            if (songTitle.length() == 0) {
                                // An empty stored title is replaced by the default title so every
                                // loaded song has a visible name.
                                songTitle = this.defaultTitle;
                            }
                            Song song = new Song(i12, songTitle, cursor4.getString(2), cursor4.getInt(3), cursor4.getString(4), cursor4.getString(5), cursor4.getString(6), cursor4.getInt(7), cursor4.getLong(8), cursor4.getLong(9), cursor4.getInt(10), cursor4.getInt(11), cursor4.getInt(13));
                            song.autoStartAudio = cursor4.getInt(12) > 0;
                            ArrayList arrayList5 = (ArrayList) sparseArray3.get(i12);
                            if (arrayList5 != null) {
                                song.audioFiles = arrayList5;
                            }
                            ArrayList arrayList6 = (ArrayList) sparseArray.get(i12);
                            if (arrayList6 != null) {
                                Iterator it4 = arrayList6.iterator();
                                while (it4.hasNext()) {
                                    // Files are added in Id order; the false flag is passed to
                                    // every addFile call made here.
                                    song.addFile((SongFile) it4.next(), false);
                                }
                            }
                            IntList intList2 = (IntList) sparseArray4.get(i12);
                            if (intList2 != null) {
                                song.beatCounter = intList2;
                            }
                            // prepare runs after files, audio and tempos are attached, so it sees
                            // the complete song.
                            song.prepare();
                            songs.add(song);
                            // Songs are registered by id so source types built later can resolve
                            // their member songs.
                            this.songsById.put(song.id, song);
                        }
                    } catch (Exception e14) {
                        e14.toString();
                        e14.printStackTrace();
                    }
                    // With the PdfLibrary restriction active, stop once 8 songs are loaded
                } while (cursor4.moveToNext() && (!z || songs.size() < 8));
            }
        } catch (Throwable th5) {
            if (cursor4 != null) {
                try {
                    cursor4.close();
                } catch (Throwable th6) {
                    th5.addSuppressed(th6);
                }
            }
            throw th5;
        }
        cursor4.close();
    }

    /**
     * Annotations with a negative id are skipped.
     */
    public final void deleteLayers(AnnotationList annotations) {
        Iterator it = ((ArrayList) annotations.items).iterator();
        while (it.hasNext()) {
            int i2 = ((Annotation2) it.next()).id;
            if (i2 >= 0) {
                this.db.delete("Layers", "Id = ?", new Object[]{i2});
            }
        }
    }

    /**
     * Fills the list in Type order and registers each entry by id. The song lookup used here must
     * already be filled by loadSongs.
     */
    public final void loadSourceTypes(ArrayList arrayList) {
        SongGroup sourceType;
        IntList intList = null;
        Cursor query = this.db.query("SourceType", new String[]{"Id", "Type", "SortBy", "Ascending", "DateCreated", "LastModified"}, null, null, null, null, "Type");
        try {
            if (query.moveToFirst()) {
                do {
                    try {
                        int i2 = query.getInt(0);
                        String string = query.getString(1);
                        // Rows with a null name are neither loaded nor collected for cleanup.
                        if (string != null) {
                            // Names equal to the default title are treated like empty names and
                            // are not loaded as entries.
                            if (string.length() != 0 && !string.equals(this.defaultTitle)) {
                                sourceType = new SourceType(i2, string, loadSourceTypeSongs(i2, "SourceTypeSongs", "SourceTypeId"), this.songsById);
                                sourceType.sortMode = query.getInt(2);
                                sourceType.ascending = query.getInt(3) > 0;
                                sourceType.createdTime = query.getLong(4);
                                sourceType.modifiedTime = query.getLong(5);
                                arrayList.add(sourceType);
                                this.sourceTypesById.put(i2, sourceType);
                            } else {
                                // Entries without a usable name are collected for cleanup below
                                if (intList == null) {
                                    intList = new IntList();
                                }
                                intList.add(i2);
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } while (query.moveToNext());
            }
        } catch (Throwable th) {
            if (query != null) {
                try {
                    query.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
        query.close();
        // A transaction is begun here, but this method does not end it.
        if (intList != null && intList.size > 0) {
            beginTransaction();
            for (int i3 = 0; i3 < intList.size; i3++) {
                insertSourceTypeLinks("SourceTypeSongs", intList.get(i3), "SourceTypeId", "SourceType");
            }
            // Marks the data as changed so the cleanup is persisted later.
            setDirty(true);
        }
    }

    /**
     * Null or empty input returns before any transaction is opened.
     */
    public final void deleteAnnotations(AnnotationList annotations) {
        if (annotations == null || ((ArrayList) annotations.items).size() == 0) {
            return;
        }
        this.db.beginTransaction();
        try {
            removeAnnotations(annotations, true);
            // On an exception the transaction is not marked successful, so endTransaction rolls
            // the deletes back.
            this.db.setTransactionSuccessful();
        } catch (Exception e2) {
            e2.toString();
        }
        // Always reached, so the transaction opened above is always closed.
        this.db.endTransaction();
    }

    public final MediaShape loadStampAnnotation(int baseId, int page, int zindex, float rotation, float scale, Anchor anchor, float anchorX, float anchorY, FontLookup fontLookup, int color) {
        MediaShape annotation;
        // Several rows may share a BaseId; ordering by Id and reading the last row picks the
        // newest.
        Cursor cursor = this.db.query("StampAnnotations", null, "BaseId = ?", new Object[]{Long.valueOf(baseId)}, null, null, "Id");
        try {
            if (cursor.moveToLast()) {
                // The column in index 2 picks the source: 0 is an image path, 1 is loaded from a
                // file, and any other value is text.
                int i3 = cursor.getInt(2);
                float textSize = cursor.getFloat(3);
                int opacity = cursor.getInt(5);
                int style = cursor.getInt(6);
                MediaSource mediaSource;
                if (i3 == 0) {
                    String imagePath = cursor.getString(4);
                    // Image paths with the "raw:" prefix are used as is; all others are taken from
                    // the stamps folder under the root path.
                    if (!imagePath.startsWith("raw:")) {
                        imagePath = StoragePaths.rootPath + "/stamps/" + imagePath;
                    }
                    // The bitmap scale is the text size divided by 12, so a size of 24 loads at
                    // scale 2.
                    mediaSource = new MediaSource(imagePath, ActionModeCallback.renderer.loadBitmap(imagePath, textSize / 12.0f), textSize);
                } else if (i3 == 1) {
                    mediaSource = MediaSource.fromFile(StoragePaths.rootPath + "/stamps/" + cursor.getString(4), textSize);
                } else {
                    String text = cursor.getString(7);
                    Typeface v = fontLookup.getTypeface(style);
                    mediaSource = new MediaSource(text, v, textSize, style, color);
                }
                mediaSource.setOpacity(opacity);
                // The shared point buffer is passed in, so every shape built here receives the
                // same array.
                annotation = new MediaShape(cursor.getInt(0), baseId, page, this.pointBuffer, mediaSource, zindex, opacity, rotation, scale, anchor, anchorX, anchorY, color);
            } else {
                // Returns null when no stamp row exists for the base id.
                annotation = null;
            }
        } catch (Throwable th) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
        cursor.close();
        return annotation;
    }

    /**
     * For each point id, rows are removed from every annotation table. The base row is removed
     * only when deepDelete is set.
     */
    public final void removeAnnotations(AnnotationList annotations, boolean deepDelete) {
        int size = ((ArrayList) annotations.items).size();
        for (int i2 = 0; i2 < size; i2++) {
            Annotation2 annotation = (Annotation2) ((ArrayList) annotations.items).get(i2);
            int size2 = annotation.points.size();
            for (int i3 = 0; i3 < size2; i3++) {
                String[] whereArgs = {String.valueOf(annotation.pointAt(i3).id)};
                this.db.delete("AnnotationPoints", "AnnotationId = ?", whereArgs);
                this.db.delete("DrawAnnotations", "BaseId = ?", whereArgs);
                this.db.delete("StampAnnotations", "BaseId = ?", whereArgs);
                this.db.delete("TextboxAnnotations", "BaseId = ?", whereArgs);
                if (deepDelete) {
                    this.db.delete("AnnotationsBase", "Id = ?", whereArgs);
                }
            }
        }
        // Layers are removed after the annotation rows, using each annotation's own id.
        deleteLayers(annotations);
    }

    public final ChordUtils loadTextboxAnnotation(int baseId, int page, int zindex, float rotation, float scale, Anchor anchor, float anchorX, float anchorY, int color) {
        ChordUtils pVar = null;
        Cursor query = this.db.query("TextboxAnnotations", null, "BaseId = ?", new Object[]{Long.valueOf(baseId)}, null, null, "Id");
        try {
            // As with stamps, the newest row for the base id wins. Returns null when there is
            // none.
            if (query.moveToLast()) {
                pVar = new ChordUtils(query.getInt(0), baseId, page, this.pointBuffer, query.getInt(2), query.getInt(7), query.getInt(8), query.getFloat(11), query.getInt(4), query.getFloat(5), query.getInt(6), query.getString(3), query.getInt(9), query.getInt(10) > 0, zindex, query.getInt(12) > 0, rotation, scale, query.getFloat(13), anchor, anchorX, anchorY, color);
            }
        } catch (Throwable th) {
            if (query != null) {
                try {
                    query.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
            }
            throw th;
        }
        query.close();
        return pVar;
    }

    public abstract boolean applyAnnotations(Song song, AnnotationList annotationList, int i);

}
