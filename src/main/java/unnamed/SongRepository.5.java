package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import io.requery.android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;

public abstract class SongRepository {
    public final String dataPath;
    public SQLiteDatabase database;
    public float[] floatBuffer = new float[4096];
    public boolean dirty = false;
    public boolean enabled = true;
    public String basePath = null;
    public boolean busy = false;
    public String searchText = "";
    public final SparseArray setlistsById = new SparseArray();
    public final SparseArray songsById = new SparseArray();
    public final SparseArray booksById = new SparseArray();
    public final SparseArray audioFileCache = new SparseArray();
    public final SparseArray customGroupsById = new SparseArray();
    public final SparseArray composersById = new SparseArray();
    public final SparseArray gridsById = new SparseArray();
    public final SparseArray audioFilesById = new SparseArray();
    public final SparseArray diagramTextsById = new SparseArray();

    /**
     * Writes one song file's display settings to TextDisplaySettings. Nothing is written when the
     * file has no format, the song id is negative or the file's currentPage is negative. Any
     * exception is swallowed, so on failure settings.id keeps its old value.
     */
    public final void saveDisplaySettings(int songId, SongFile songFile, boolean createIfMissing) {
        if (songFile.format != null && songId >= 0 && songFile.currentPage >= 0) {
            try {
                ContentValues values = new ContentValues();
                DisplaySettings settings = songFile.format;
                values.put("SongId", songId);
                // The FileId column stores the file's currentPage value.
                values.put("FileId", songFile.currentPage);
                values.put("FontFamily", 0);
                String defaultFont = settings.defaultFont;
                SettingValue diagramText = settings.diagramTextStyle;
                SettingValue chorus = settings.chorusStyle;
                SettingValue labels = settings.labelsStyle;
                SettingValue footer = settings.footerStyle;
                SettingValue comments = settings.commentsStyle;
                SettingValue gridComments = settings.gridCommentsStyle;
                SettingValue gridChord = settings.gridChordStyle;
                SettingValue tab = settings.tabStyle;
                SettingValue chords = settings.chordsStyle;
                SettingValue lyrics = settings.lyricsStyle;
                SettingValue meta = settings.metaStyle;
                SettingValue subtitle = settings.subtitleStyle;
                SettingValue title = settings.titleStyle;
                SettingValue commentBox = settings.commentBoxStyle;
                SettingValue commentsItalic = settings.commentsItalicStyle;
                values.put("DefaultFont", defaultFont);
                values.put("TitleSize", title.size);
                values.put("TitleFont", title.font);
                values.put("TitleBold", title.bold ? 1 : 0);
                values.put("TitleItalic", title.italic ? 1 : 0);
                values.put("TitleColor", title.color);
                values.put("ShowTitle", title.visible ? 1 : 0);
                values.put("SubtitleSize", subtitle.size);
                values.put("SubtitleFont", subtitle.font);
                values.put("SubtitleBold", subtitle.bold ? 1 : 0);
                values.put("SubtitleItalic", subtitle.italic ? 1 : 0);
                values.put("SubtitleColor", subtitle.color);
                values.put("ShowSubtitle", subtitle.visible ? 1 : 0);
                values.put("MetaSize", meta.size);
                values.put("MetaFont", meta.font);
                values.put("MetaBold", meta.bold ? 1 : 0);
                values.put("MetaItalic", meta.italic ? 1 : 0);
                values.put("MetaColor", meta.color);
                values.put("ShowMeta", meta.visible ? 1 : 0);
                values.put("LyricsSize", lyrics.size);
                values.put("LyricsFont", lyrics.font);
                values.put("LyricsBold", lyrics.bold ? 1 : 0);
                values.put("LyricsItalic", lyrics.italic ? 1 : 0);
                values.put("LyricsColor", lyrics.color);
                values.put("ShowLyrics", lyrics.visible ? 1 : 0);
                values.put("ChordsSize", chords.size);
                values.put("ChordsFont", chords.font);
                // Chords have no separate Bold and Italic columns. Both flags are packed into
                // ChordStyle by TextLabel.combineFlags.
                values.put("ChordStyle", TextLabel.combineFlags(chords.bold, chords.italic));
                values.put("ChordColor", chords.color);
                values.put("ChordHighlight", chords.highlight);
                values.put("ShowChords", chords.visible ? 1 : 0);
                values.put("ChorusSize", chorus.size);
                values.put("ChorusFont", chorus.font);
                values.put("ChorusBold", chorus.bold ? 1 : 0);
                values.put("ChorusItalic", chorus.italic ? 1 : 0);
                values.put("ChorusColor", chorus.color);
                values.put("TabSize", tab.size);
                values.put("TabFont", tab.font);
                values.put("TabBold", tab.bold ? 1 : 0);
                values.put("TabItalic", tab.italic ? 1 : 0);
                values.put("TabColor", tab.color);
                values.put("ShowTabs", tab.visible ? 1 : 0);
                values.put("GridTextSize", gridChord.size);
                values.put("GridChordFont", gridChord.font);
                values.put("GridChordBold", gridChord.bold ? 1 : 0);
                values.put("GridChordItalic", gridChord.italic ? 1 : 0);
                values.put("GridChordColor", gridChord.color);
                values.put("ShowGrids", gridChord.visible ? 1 : 0);
                values.put("GridCommentsSize", gridComments.size);
                values.put("GridCommentsFont", gridComments.font);
                values.put("GridCommentsBold", gridComments.bold ? 1 : 0);
                values.put("GridCommentsItalic", gridComments.italic ? 1 : 0);
                values.put("GridCommentsColor", gridComments.color);
                values.put("GridCommentsHighlight", gridComments.highlight);
                values.put("CommentsSize", comments.size);
                values.put("CommentsFont", comments.font);
                values.put("CommentsBold", comments.bold ? 1 : 0);
                values.put("CommentsItalic", comments.italic ? 1 : 0);
                values.put("CommentsColor", comments.color);
                values.put("ShowComments", comments.visible ? 1 : 0);
                values.put("CommentsItalicSize", commentsItalic.size);
                values.put("CommentsItalicFont", commentsItalic.font);
                values.put("CommentsItalicBold", commentsItalic.bold ? 1 : 0);
                values.put("CommentsItalicItalic", commentsItalic.italic ? 1 : 0);
                values.put("CommentsItalicColor", commentsItalic.color);
                values.put("CommentsItalicHighlight", commentsItalic.highlight);
                values.put("ShowCommentsItalic", commentsItalic.visible ? 1 : 0);
                values.put("CommentBoxSize", commentBox.size);
                values.put("CommentBoxFont", commentBox.font);
                values.put("CommentBoxBold", commentBox.bold ? 1 : 0);
                values.put("CommentBoxItalic", commentBox.italic ? 1 : 0);
                values.put("CommentBoxColor", commentBox.color);
                values.put("CommentBoxHighlight", commentBox.highlight);
                values.put("ShowCommentBox", commentBox.visible ? 1 : 0);
                values.put("FooterSize", footer.size);
                values.put("FooterFont", footer.font);
                values.put("FooterBold", footer.bold ? 1 : 0);
                values.put("FooterItalic", footer.italic ? 1 : 0);
                values.put("FooterColor", footer.color);
                values.put("ShowFooter", footer.visible ? 1 : 0);
                values.put("LabelsSize", labels.size);
                values.put("LabelsFont", labels.font);
                values.put("LabelsBold", labels.bold ? 1 : 0);
                values.put("LabelsItalic", labels.italic ? 1 : 0);
                values.put("LabelsColor", labels.color);
                values.put("ShowLabels", labels.visible ? 1 : 0);
                values.put("DiagramTextSize", diagramText.size);
                values.put("DiagramTextFont", diagramText.font);
                values.put("DiagramTextBold", diagramText.bold ? 1 : 0);
                values.put("DiagramTextItalic", diagramText.italic ? 1 : 0);
                values.put("DiagramTextColor", diagramText.color);
                values.put("LineSpacing", settings.lineSpacing);
                values.put("ChordLineSpacing", settings.chordLineSpacing);
                values.put("UseImprovedSpacing", settings.useImprovedSpacing ? 1 : 0);
                values.put("GridLineColor", settings.gridLineColor);
                values.put("GridLineThickness", settings.gridLineThickness);
                values.put("ShowDiagrams", settings.showDiagrams ? 1 : 0);
                values.put("ShowChorusLabel", settings.showChorusLabel ? 1 : 0);
                values.put("SectionIndent", settings.sectionIndent);
                values.put("DiagramScale", settings.diagramScale);
                values.put("Instrument", settings.instrument);
                values.put("Transpose", settings.transpose.value);
                values.put("UseSharps", settings.transpose.option);
                values.put("Capo", settings.capo);
                values.put("NumberChords", settings.numberChords);
                values.put("EnableTranpose", settings.enableTranspose ? 1 : 0);
                values.put("EnableCapo", settings.enableCapo ? 1 : 0);
                values.put("Structure", settings.structure);
                values.put("Key", settings.key.value);
                values.put("Encoding", settings.encoding);
                values.put("RTL", settings.rtl ? 1 : 0);
                values.put("TransposeKey", settings.key.option);
                values.put("NumberOfSteps", settings.numberOfSteps);
                // A negative settings id means no row exists yet for these settings. The insert
                // branch is taken only when createIfMissing is set. Its new row id is stored back
                // on the settings, so a later save takes the update path.
                int settingsId = settings.id;
                if ((settingsId < 0
                        || this.database.update("TextDisplaySettings", values,
                        "Id = ? ", new String[]{String.valueOf(settingsId)}) < 0)
                        && createIfMissing) {
                    settings.id = (int) this.database.insert("TextDisplaySettings", null, values);
                    return;
                }
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    public final boolean saveSmartButton(Song song, ElementData button) {
        // This must be set before the MIDI rows are saved, because saveSmartButtonMidi reads
        // button.style.id for its SongId column.
        button.style = song;
        // The button row and its MIDI rows share one transaction. An early return skips
        // setTransactionSuccessful, so endTransaction rolls back the button insert as well.
        this.database.beginTransaction();
        try {
            String file = button.text;
            int mode = button.mode;
            // Only actions 9 and 13 pass their File value through toStoredPath. Every other action
            // stores the text unchanged.
            String storedFile = mode == 9 || mode == 13 ? this.toStoredPath(file) : file;
            ContentValues values = new ContentValues();
            values.put("SongId", song.id);
            values.put("Label", button.label);
            values.put("Page", button.index);
            values.put("Action", button.mode);
            values.put("Value", button.valueA);
            values.put("Value2", button.valueB);
            values.put("XPos", button.width);
            values.put("YPos", button.height);
            values.put("ZoomX", button.marginX);
            values.put("ZoomY", button.marginY);
            values.put("File", storedFile);
            values.put("Size", button.order);
            values.put("Version", button.extra);
            // The insert result is assigned to button.id before the MIDI rows are written, because
            // those rows reference it as ButtonId. MIDI commands are saved only for action 0. If
            // any of them fails, the whole button is rolled back and false is returned.
            if ((button.id = (int) this.database.insert("SmartButtons", null, values)) >= 0
                    && button.mode == 0 && !this.saveSmartButtonMidi(button)) {
                return false;
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        // If the insert fails with a negative id, the transaction still commits, but with nothing
        // inserted, and the result is false.
        return button.id >= 0;
    }

    /**
     * Restores saved positions onto the song's pages. Rows whose Page is not found by getPage are
     * skipped. Each row has its own try block, so one bad row does not stop the rest from loading.
     */
    public final void loadHalfPagePositions(Song song, Object[] selectionArgs) {
        try (Cursor cursor = this.database.query("HalfPagePos", new String[]{"Id", "Page", "Position"},
                "SongId = ?", selectionArgs, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        Half half = song.getPage(cursor.getInt(1));
                        if (half != null) {
                            half.position = new FloatPair(cursor.getLong(0), cursor.getFloat(2));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Saves the display settings of every modified file of every song in a single transaction. If
     * any exception occurs, setTransactionSuccessful is skipped, so endTransaction rolls back
     * every write made in this call.
     */
    public final void saveSongs(ArrayList songList) {
        this.database.beginTransaction();

        try {
            int n = songList.size();

            for (int i = 0; i < n; i++) {
                Song song = (Song) songList.get(i);
                ArrayList files = song.files;
                int fileCount = files.size();
                for (int j = 0; j < fileCount; ++j) {
                    SongFile songFile = (SongFile) files.get(j);
                    // A file counts as modified if either its content or its format changed.
                    // createIfMissing is true here, so files without a settings row get a new one.
                    if (songFile.isModified() || songFile.isFormatModified()) {
                        this.saveDisplaySettings(song.id, songFile, true);
                        // The song is touched once for each modified file, not once per song.
                        this.touchSongModified(song);
                    }
                }
            }

            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.toString();
        }

        this.database.endTransaction();
    }

    /**
     * Inserts one SmartButtonMIDI row per child command of the button. The button must already
     * have its id and style set. A failed insert does not stop the loop, but it makes the result
     * false. An exception returns false immediately, and rows already inserted stay in the
     * caller's transaction.
     */
    public final boolean saveSmartButtonMidi(ElementData button) {
        try {
            ArrayList commands = button.children;
            int count = commands.size();
            boolean allSaved = true;
            for (int i = 0; i < count; i++) {
                MidiCommand command = (MidiCommand) commands.get(i);
                ContentValues values = new ContentValues();
                values.put("ButtonId", button.id);
                values.put("SongId", button.style.id);
                values.put("CommandType", command.commandType);
                values.put("Cable", command.cable);
                values.put("Channel", command.channel);
                values.put("MSB", command.msb);
                values.put("LSB", command.lsb);
                values.put("Value", command.value);
                values.put("CustomField", command.customField);
                values.put("SendMSB", command.sendMsb);
                values.put("SendLSB", command.sendLsb);
                values.put("SendValue", command.sendValue);
                values.put("OutputPort", command.outputPort);
                values.put("Label", command.label);
                int commandId = (int) this.database.insert("SmartButtonMIDI", null, values);
                // The command keeps its row id even when the id is negative, which marks a failed
                // insert.
                command.id = commandId;
                allSaved &= commandId >= 0;
                // Sysex commands keep their raw bytes in a separate table
                if (commandId >= 0 && command.commandType == 3) {
                    values.clear();
                    values.put("MidiId", command.id);
                    values.put("SongId", button.style.id);
                    byte[] sysexBytes = command.sysexBytes;
                    // A null sysex payload is replaced by an empty array. That array is also set
                    // on the command, so the command and the stored row agree.
                    if (sysexBytes == null) {
                        sysexBytes = new byte[0];
                        command.setSysexBytes(sysexBytes);
                    }
                    values.put("SysexBytes", sysexBytes);
                    // The result of this insert is not checked, so a failed sysex row does not
                    // affect allSaved.
                    this.database.insert("SmartMidiSysex", null, values);
                }
            }
            return allSaved;
        } catch (Exception e) {
            e.toString();
            return false;
        }
    }

    /**
     * Loads keys sorted by name into keyList and registers them in gridsById. It then attaches
     * songs to them from KeySongs. songsById must already be filled, because links to songs not
     * found there are ignored.
     */
    public final void loadKeys(ArrayList keyList) {
        SparseArray keysById = this.gridsById;
        BeatCounter invalidKeyIds = null;
        try (Cursor cursor = this.database.query("Key",
                new String[]{"Id", "Name", "SortBy", "Ascending", "DateCreated", "LastModified"}, null, null, null,
                null, "Name")) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int keyId = cursor.getInt(0);
                        String name = cursor.getString(1);
                        // Rows with a null name are skipped entirely. They are neither loaded nor
                        // deleted.
                        if (name != null) {
                            // An empty name, or a name equal to dataPath, marks the key as
                            // invalid. Such keys are collected for deletion instead of being
                            // loaded.
                            if (name.length() != 0 && !name.equals(this.dataPath)) {
                                SortableSongList key = new Key(keyId, name);
                                key.sortBy = cursor.getInt(2);
                                key.ascending = cursor.getInt(3) > 0;
                                key.dateCreated = cursor.getLong(4);
                                key.lastModified = cursor.getLong(5);
                                keyList.add(key);
                                keysById.put(keyId, key);
                            } else {
                                if (invalidKeyIds == null) {
                                    invalidKeyIds = new BeatCounter();
                                }
                                invalidKeyIds.add(keyId);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        }

        // Keys with an empty or reserved name are removed together with their song links
        if (invalidKeyIds != null && invalidKeyIds.size > 0) {
            // The deletions run in one transaction after the cursor is closed. The link query
            // below runs only after they finish, so links of deleted keys cannot be read back.
            this.beginTransaction();
            for (int i = 0; i < invalidKeyIds.size; i++) {
                this.deleteWithLinks("KeySongs", invalidKeyIds.get(i), "KeyId", "Key");
            }
            this.endTransaction(true);
        }

        SparseArray linkedSongs = new SparseArray();
        try (Cursor linkCursor = this.database.query("KeySongs", new String[]{"KeyId", "SongId"}, null, null, null,
                null, "Id")) {
            if (linkCursor.moveToFirst()) {
                do {
                    try {
                        int keyId = linkCursor.getInt(0);
                        int songId = linkCursor.getInt(1);
                        SortableSongList key = (Key) keysById.get(keyId);
                        Song song = (Song) this.songsById.get(songId);
                        // linkedSongs tracks which songs each key already has. If the same key and
                        // song pair appears in more than one link row, the song is added only
                        // once. Example: two rows linking key 5 to song 12 add song 12 to key 5
                        // one time.
                        SparseBooleanArray songsOfKey = (SparseBooleanArray) linkedSongs.get(keyId);
                        if (songsOfKey == null) {
                            songsOfKey = new SparseBooleanArray();
                            linkedSongs.put(keyId, songsOfKey);
                        }
                        // Links whose key was not loaded, including keys that were just deleted,
                        // and links to unknown songs are dropped here. Their per-key set is still
                        // created.
                        if (key != null && song != null && !songsOfKey.get(songId)) {
                            key.addSong(song);
                            // The key is appended to the song's keys array as well, so the
                            // relation is recorded on both sides.
                            song.keys = (Key[]) Song.append(Key.class, key, song.keys);
                            songsOfKey.put(songId, true);
                        }
                    } catch (Exception e) {
                    }
                } while (linkCursor.moveToNext());
            }
        }
    }

}
