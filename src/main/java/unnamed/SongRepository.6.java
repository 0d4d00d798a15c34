package unnamed;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import io.requery.android.database.sqlite.SQLiteDatabase;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

// Reads and writes songs and their related data in the database.
public abstract class SongRepository {
    public static String defaultLabel;
    public SQLiteDatabase database;
    public float[] floatBuffer = new float[4096];
    public boolean dirty = false;
    public boolean enabled = true;
    public String basePath = null;
    public boolean busy = false;
    public String searchText = "";
    public final SparseArray setlistsById = new SparseArray<>();
    public final SparseArray songsById = new SparseArray<>();
    public final SparseArray booksById = new SparseArray<>();
    public final SparseArray audioFileCache = new SparseArray<>();
    public final SparseArray customGroupsById = new SparseArray<>();
    public final SparseArray gridsById = new SparseArray<>();
    public final SparseArray diagramTextsById = new SparseArray<>();
    public final SparseArray batchCache = new SparseArray<>();
    public final SparseArray collectionsById = new SparseArray<>();
    public final WeakReference contextRef;
    public final String dataPath;

    /**
     * Writes the given settings to TextDisplaySettings with no where clause, so every row in that
     * table gets the same values. A null argument does nothing, and any failure, including a null
     * SettingValue, is dropped without saving.
     */
    public final void saveDisplaySettings(DisplaySettings settings) {
        if (settings != null) {
            try {
                SettingValue diagramText = settings.diagramText;
                SettingValue chorus = settings.chorus;
                SettingValue labels = settings.labels;
                SettingValue footer = settings.footer;
                SettingValue comments = settings.comments;
                SettingValue gridComments = settings.gridComments;
                SettingValue gridChords = settings.gridChords;
                SettingValue tabs = settings.tabs;
                SettingValue chords = settings.chords;
                SettingValue lyrics = settings.lyrics;
                SettingValue meta = settings.meta;
                SettingValue subtitle = settings.subtitle;
                SettingValue title = settings.title;
                SettingValue commentBox = settings.commentBox;
                SettingValue commentsItalic = settings.commentsItalic;
                ContentValues values = new ContentValues();
                // FontFamily is always stored as 0, whatever the settings hold.
                values.put("FontFamily", 0);
                values.put("DefaultFont", settings.defaultFont);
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
                // Chords keep bold and italic in one combined ChordStyle value, while every other
                // text kind has separate Bold and Italic columns.
                values.put("ChordStyle", TextLabel.combineFlags(chords.bold, chords.italic));
                values.put("ChordColor", chords.color);
                values.put("ChordHighlight", chords.highlight);
                values.put("ShowChords", chords.visible ? 1 : 0);
                values.put("ChorusSize", chorus.size);
                values.put("ChorusFont", chorus.font);
                values.put("ChorusBold", chorus.bold ? 1 : 0);
                values.put("ChorusItalic", chorus.italic ? 1 : 0);
                values.put("ChorusColor", chorus.color);
                values.put("TabSize", tabs.size);
                values.put("TabFont", tabs.font);
                values.put("TabBold", tabs.bold ? 1 : 0);
                values.put("TabItalic", tabs.italic ? 1 : 0);
                values.put("TabColor", tabs.color);
                values.put("ShowTabs", tabs.visible ? 1 : 0);
                values.put("GridTextSize", gridChords.size);
                values.put("GridChordFont", gridChords.font);
                values.put("GridChordBold", gridChords.bold ? 1 : 0);
                values.put("GridChordItalic", gridChords.italic ? 1 : 0);
                values.put("GridChordColor", gridChords.color);
                values.put("ShowGrids", gridChords.visible ? 1 : 0);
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
                values.put("GridLineColor", settings.gridLineColor);
                values.put("GridLineThickness", settings.gridLineThickness);
                values.put("ShowDiagrams", settings.showDiagrams ? 1 : 0);
                values.put("ShowChorusLabel", settings.showChorusLabel ? 1 : 0);
                values.put("SectionIndent", settings.sectionIndent);
                values.put("DiagramScale", settings.diagramScale);
                values.put("Instrument", settings.instrument);
                values.put("UseImprovedSpacing", settings.useImprovedSpacing ? 1 : 0);
                values.put("NumberChords", settings.numberChords);
                values.put("Structure", settings.structure);
                values.put("Encoding", settings.encoding);
                values.put("RTL", settings.rtl ? 1 : 0);
                database.update("TextDisplaySettings", values, (String) null, (String[]) null);
            } catch (Exception e) {
                e.toString();
            }
        }
    }

    /**
     * Copies the given song into a new Songs row inside one transaction, together with its files,
     * links, smart buttons, per-page zoom, audio, group memberships, tempos, metronome, display
     * settings, MIDI commands, auto-scroll and notes. The result is cached by its new id, or null
     * is returned on failure.
     */
    public Song insertSong(ArrayList firstGroups, ArrayList secondGroups, ArrayList thirdGroups, ArrayList fourthGroups,
            ArrayList fifthGroups, ArrayList sixthGroups, ArrayList files, ArrayList audioFiles, ArrayList pageAnchors,
            ArrayList seventhGroups, ArrayList eighthGroups, ArrayList ninthGroups, ArrayList tenthGroups, Song song) {
        try {
            database.beginTransaction();
            long now = System.currentTimeMillis();
            ContentValues values = new ContentValues();
            values.put("Title", song.title);
            values.put("SortTitle", song.sortTitle);
            values.put("Difficulty", song.difficulty);
            values.put("Keywords", song.keywords);
            values.put("Custom", song.custom);
            values.put("Custom2", song.custom2);
            // A new row always starts on page 0 rather than the source song's last page.
            values.put("LastPage", 0);
            values.put("VerticalZoom", song.verticalZoom);
            values.put("OrientationLock", song.orientationLock);
            values.put("Sharpen", song.sharpen ? 1 : 0);
            values.put("SharpenLevel", song.sharpenLevel);
            values.put("Duration", song.duration);
            values.put("Stars", song.stars);
            values.put("CreationDate", now);
            values.put("LastModified", now);
            values.put("AutoStartAudio", song.autoStartAudio ? 1 : 0);
            values.put("SongId", song.externalSongId);
            int oldId = song.id;
            // A negative id means the caller has no id to keep; any id of zero or more is tried
            // first so a re-inserted song can keep its old id, and the database assigns a fresh
            // one only when that id is taken.
            if (oldId >= 0) {
                // Reuse the original id when no other song holds it yet
                try (Cursor cursor = database.query("Songs", new String[]{"Id"}, "Id = ?",
                        new Object[]{Long.valueOf(oldId)}, (String) null, (String) null, (String) null)) {
                    if (!cursor.moveToFirst()) {
                        values.put("Id", song.id);
                    }
                }
            }

            // The returned row id becomes the new song's id, and every child row below is written
            // against newSong rather than the passed-in song, so the copies point at this row.
            int newId = (int) database.insert("Songs", (String) null, values);
            Song newSong = new Song(newId, song.title, song.sortTitle, song.difficulty, song.keywords, song.custom,
                    song.custom2, song.stars, now, now, song.duration, song.songType, song.externalSongId);
            ArrayList anchors = newSong.anchors;
            newSong.autoStartAudio = song.autoStartAudio;
            newSong.sharpen = song.sharpen;
            newSong.sharpenLevel = song.sharpenLevel;
            newSong.orientationLock = song.orientationLock;
            newSong.verticalZoom = song.verticalZoom;
            newSong.autoScroll = song.autoScroll;
            newSong.displaySettings = song.displaySettings;
            newSong.metronome = song.metronome;
            newSong.files.addAll(files);
            anchors.addAll(pageAnchors);
            // All ten group lists are used only when firstGroups is non-null; in that case every
            // other list must also be non-null or the loops below throw and the whole insert is
            // rolled back.
            if (firstGroups != null) {
                newSong.setFirstGroups(firstGroups);
                newSong.setSecondGroups(secondGroups);
                newSong.setThirdGroups(thirdGroups);
                newSong.setFifthGroups(fifthGroups);
                newSong.setFourthGroups(fourthGroups);
                newSong.setSixthGroups(sixthGroups);
                newSong.setSeventhGroups(seventhGroups);
                newSong.setEighthGroups(eighthGroups);
                newSong.setNinthGroups(ninthGroups);
                newSong.setTenthGroups(tenthGroups);
            }

            saveSongFiles(newSong, true);
            int textLength = 0;
            // Every entry in files must be a PdfDocumentState, or the cast fails and the insert is
            // abandoned.
            for (Object item : files) {
                textLength += ((PdfDocumentState) item).getTextLength();
            }

            newSong.totalTextLength = textLength;
            newSong.loaded = true;
            for (Object item : song.links) {
                HighlightBox box = ((HighlightBox) item).copyFor(newSong);
                // An id of -1 on a copied link, smart button, metronome, display settings,
                // auto-scroll or notes object makes the save call treat it as a new row instead of
                // overwriting the source song's row.
                box.id = -1;
                newSong.links.add(box);
                insertLink(box);
            }

            for (Object item : song.smartButtons) {
                ElementData button = ((ElementData) item).copyFor(newSong);
                button.id = -1;
                newSong.smartButtons.add(button);
                saveSmartButton(newSong, button);
            }

            for (Object item : pageAnchors) {
                saveZoomPerPage(newSong, (Anchor) item, true);
            }

            if (audioFiles.size() > 0) {
                newSong.audioFiles.addAll(audioFiles);
                saveAudioFiles(newSong, true, true);
            }

            // Every page needs at least one annotation group
            for (Object item : anchors) {
                Anchor anchor = (Anchor) item;
                AnnotationGroupList groups = anchor.annotationGroups;
                if (groups == null) {
                    groups = new AnnotationGroupList();
                    anchor.annotationGroups = groups;
                }

                if (((ArrayList) groups.items).size() == 0) {
                    anchor.annotationGroups.add(new AnnotationGroup(true, -1, anchor.page, defaultLabel, 0));
                }
            }

            if (firstGroups != null) {
                for (Object item : firstGroups) {
                    insertSongItem((SortableSongList) item, newSong, true);
                }

                for (Object item : secondGroups) {
                    insertSongItem((SortableSongList) item, newSong, true);
                }

                for (Object item : thirdGroups) {
                    insertSongItem((SortableSongList) item, newSong, true);
                }

                for (Object item : sixthGroups) {
                    insertSongItem((SortableSongList) item, newSong, true);
                }

                for (Object item : fifthGroups) {
                    insertSongItem((SortableSongList) item, newSong, true);
                }

                for (Object item : fourthGroups) {
                    insertSongItem((SortableSongList) item, newSong, true);
                }

                for (Object item : seventhGroups) {
                    insertSongItem((SortableSongList) item, newSong, true);
                }

                for (Object item : eighthGroups) {
                    insertSongItem((SortableSongList) item, newSong, true);
                }

                for (Object item : ninthGroups) {
                    insertSongItem((SortableSongList) item, newSong, true);
                }

                for (Object item : tenthGroups) {
                    insertSongItem((SortableSongList) item, newSong, true);
                }
            }

            // Each tempo is written with its index, so the stored order matches the source list;
            // the values go to newSong.tempos only after their row is inserted.
            for (int index = 0; index < song.tempos.count; index++) {
                int tempo = song.tempos.get(index);
                insertTempo(song.tempos.get(index), index, newSong);
                newSong.tempos.add(tempo);
            }

            MetronomeSettings metronome = newSong.metronome;
            if (metronome == null) {
                metronome = new MetronomeSettings();
                newSong.metronome = metronome;
            } else {
                metronome.id = -1L;
            }

            // The metronome shares the song's tempo list instead of holding its own copy, so later
            // tempo edits show through both.
            metronome.tempos = newSong.tempos;
            saveMetronomeSettings(newSong);
            SongDisplaySettings displaySettings = newSong.displaySettings;
            if (displaySettings != null) {
                displaySettings.id = -1;
                saveSongDisplaySettings(newSong);
            }

            for (Object item : song.midiCommands) {
                MidiCommand command = (MidiCommand) item;
                insertMidiCommand(command, newSong);
                newSong.midiCommands.add(command);
            }

            AutoScrollSettings autoScroll = newSong.autoScroll;
            if (autoScroll != null) {
                autoScroll.id = -1;
            }

            saveAutoScroll(newSong);
            if (song.notes != null) {
                (newSong.notes = song.notes.clone()).id = -1;
                saveSongNotes(newSong);
            }

            // The cache is updated before the commit; if committing throws, the catch block ends
            // the transaction without marking it successful, which rolls the writes back, and null
            // is returned.
            songsById.put(newId, newSong);
            database.setTransactionSuccessful();
            database.endTransaction();
            return newSong;
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
            // The transaction is ended only when it is still open, since the failure may have come
            // after endTransaction or from a closed database.
            if (isDatabaseOpen() && database.inTransaction()) {
                database.endTransaction();
            }
            return null;
        }
    }

    public final void loadLinks(Song song, Object[] args) {
        try {
            // When lnisl() is set, no more than ten links are loaded
            boolean limitLinks = PdfLibrary.lnisl();
            try (Cursor cursor = database.query("Links", (String[]) null, "SongId = ?", args, (String) null,
                    (String) null, "Id")) {
                ArrayList links = song.links;
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            links.add(new HighlightBox(cursor.getInt(0), cursor.getFloat(2), cursor.getFloat(3),
                                    cursor.getFloat(4), cursor.getFloat(5), cursor.getInt(6), cursor.getInt(7),
                                    cursor.getFloat(8), cursor.getFloat(9), cursor.getFloat(10), cursor.getFloat(11),
                                    song, cursor.getInt(12), cursor.getInt(13)));
                        } catch (Exception e) {
                            e.toString();
                        }
                    } while (cursor.moveToNext() && (!limitLinks || links.size() < 10));
                }
            }
        } catch (Throwable error) {
            throw sneakyRethrow(error);
        }
    }

    /**
     * Only the key, transpose key and step count are written, and only to the settings row with
     * this id. Nothing is saved when there is no format, the current page is negative, or the id
     * is negative.
     */
    public final void saveTransposeSettings(PdfDocumentState document) {
        if (document.format != null && document.currentPage >= 0) {
            try {
                ContentValues values = new ContentValues();
                DisplaySettings settings = document.format;
                values.put("Key", settings.keyInfo.key);
                values.put("TransposeKey", settings.keyInfo.transposeKey);
                values.put("NumberOfSteps", settings.numberOfSteps);
                int settingsId = settings.id;
                if (settingsId >= 0) {
                    database.update("TextDisplaySettings", values, "Id = ? ", new String[]{String.valueOf(settingsId)});
                }
            } catch (Exception e) {
                e.toString();
            }
        }

    }

    /**
     * Loads the song's first metronome row by Id and then its per-page beat counts. The metronome
     * object is always replaced, even when no row exists.
     */
    public final void loadMetronome(Song song, Object[] args) {
        boolean found;
        try (Cursor cursor = database.query("MetronomeSettings", new String[]{"Id", "Sig1", "Sig2", "Subdivision",
                "SoundFX", "AccentFirst", "AutoStart", "CountIn", "NumberCount", "AutoTurn"}, "SongId = ?", args,
                (String) null, (String) null, "Id")) {
            (song.metronome = new MetronomeSettings()).tempos = song.tempos;
            if (cursor.moveToFirst()) {
                try {
                    song.metronome.id = cursor.getInt(0);
                    song.metronome.sig1 = cursor.getInt(1);
                    song.metronome.sig2 = cursor.getInt(2);
                    song.metronome.subdivision = cursor.getInt(3);
                    song.metronome.soundFx = cursor.getInt(4);
                    song.metronome.accentFirst = cursor.getInt(5) == 1;
                    song.metronome.autoStart = cursor.getInt(6) == 1;
                    song.metronome.countIn = cursor.getInt(7) == 1;
                    song.metronome.numberCount = cursor.getInt(8);
                    song.metronome.autoTurn = cursor.getInt(9) == 1;
                } catch (Exception e) {
                    e.toString();
                }
                found = true;
            } else {
                found = false;
            }
        }

        // When no metronome row exists, the defaults just created are saved so the next load finds
        // a row.
        if (!found) {
            saveMetronomeSettings(song);
        }

        try (Cursor cursor = database.query("MetronomeBeatsPerPage", new String[]{"Page", "BeatsPerPage"},
                "SongId = ?", args, (String) null, (String) null, (String) null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int page = cursor.getInt(0);
                        int beatsPerPage = cursor.getInt(1);
                        // Beat counts for pages that have no anchor on the song are ignored.
                        Anchor anchor = song.findAnchor(page);
                        if (anchor != null) {
                            anchor.beatsPerPage = beatsPerPage;
                        }
                    } catch (Exception e) {
                        e.toString();
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Adds one song-to-list row in the list's own table and column, then updates the in-memory
     * list. Returns false for a null song or list, for an insert that returns a negative row id,
     * or when an exception occurs.
     */
    public final boolean insertSongItem(SortableSongList list, Song song, boolean updateModified) {
        if (song != null && list != null) {
            try {
                ColumnSpec source = list.getSource();
                ContentValues values = new ContentValues();
                values.put(source.columnName, list.listType);
                values.put("SongId", song.id);
                if (database.insert(source.tableName, (String) null, values) >= 0L) {
                    // Setlists may list the same song more than once, so only other list types
                    // skip a song already present.
                    if (list instanceof Setlist || !list.songs.contains(song)) {
                        list.addSong(song);
                    }

                    if (updateModified) {
                        updateLastModified(list, true);
                    }

                    return true;
                }
            } catch (Exception e) {
                e.toString();
                e.printStackTrace();
            }
        }

        return false;
    }
}
