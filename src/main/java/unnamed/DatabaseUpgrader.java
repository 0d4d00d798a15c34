/*
 * Upgrades a stored SQLite library database from an older schema version to the current one, one
 * numbered step at a time. upgradeDatabase is the entry point. It runs upgradeSchemaPart1 for
 * versions below 16, then upgradeSchemaPart2 for versions below 43, then its own steps up to 63.
 * Each step runs only when the stored version is below that step's threshold, so a database at
 * version v gets every later step in ascending order. Most steps add columns and ignore failures,
 * while larger ones rebuild a table through a temporary backup copy or rewrite rows inside a
 * transaction using the static helpers below. Several helpers must run in a fixed order because
 * later ones read tables or columns that earlier ones create or drop.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.audio.BasePanel;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.ref.Reference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

/**
 * Holds only static members, so it is used without an instance.
 */
public abstract class DatabaseUpgrader {
    /**
     * Text form of the default link radius, 28, spliced into the CREATE TABLE statement in
     * rebuildLinksTable as the Radius column's DEFAULT.
     */
    public static final String DEFAULT_RADIUS;

    static {
        DEFAULT_RADIUS = String.valueOf(28);
    }

    /**
     * Maps a numeric genre index to its display name for the version 2 step, which fills the new
     * Genres.Type column. Indexes 0 to 39 each have a case. Index 19 and any index outside that
     * range, such as -1 or 40, reach the shared default and give "Instrumental".
     */
    public static String genreName(int idx) {
        switch (idx) {
            case 0:
                return "Acapella";
            case 1:
                return "Acoustic";
            case 2:
                return "Alternative";
            case 3:
                return "Ambient";
            case 4:
                return "Anime";
            case 5:
                return "Ballad";
            case 6:
                return "Big Band";
            case 7:
                return "Bluegrass";
            case 8:
                return "Blues";
            case 9:
                return "Christmas";
            case 10:
                return "Classical";
            case 11:
                return "Contemporary";
            case 12:
                return "Country";
            case 13:
                return "Dance";
            case 14:
                return "Death Metal";
            case 15:
                return "Disco";
            case 16:
                return "Disney";
            case 17:
                return "Folk";
            case 18:
                return "Hip Hop";
            case 20:
                return "Jazz";
            case 19:
            default:
                return "Instrumental";
            case 21:
                return "J-Pop";
            case 22:
                return "J-Rock";
            case 23:
                return "Mambo";
            case 24:
                return "Metal";
            case 25:
                return "Musicals";
            case 26:
                return "Oldies";
            case 27:
                return "Other";
            case 28:
                return "Pop";
            case 29:
                return "Punk";
            case 30:
                return "Rhythm and Blues";
            case 31:
                return "Ragtime";
            case 32:
                return "Rap";
            case 33:
                return "Rock";
            case 34:
                return "Soundtrack";
            case 35:
                return "Techno";
            case 36:
                return "Video Game";
            case 37:
                return "Vocal";
            case 38:
                return "Waltz";
            case 39:
                return "Worship";
        }
    }

    /**
     * Applies the steps below version 16 in ascending order. result becomes false only in the
     * version 5 block. Most other blocks swallow their exceptions, so a failed ALTER there leaves
     * the result unchanged.
     */
    public static boolean upgradeSchemaPart1(SQLiteDatabase db, int version, SongRepository todoImpl) {
        boolean result = true;

        if (version < 2) {
            // changed Genre table
            try {
                // Has its own try so that a Genres table which already has Type does not stop the
                // remapping loop below.
                db.execSQL("ALTER TABLE Genres ADD COLUMN Type VARCHAR(255)");
            } catch (Exception e) {
            }

            // Reads each genre's Id and its second queried column as an integer index, then stores
            // genreName(index) in Type. For example, a stored index 12 gives Type "Country". A row
            // that throws is skipped without affecting the rest.
            try (Cursor cur = db.query("Genres", new String[] {"Id", "Name"}, null, null, null, null, null)) {
                if (cur.moveToFirst()) {
                    do {
                        try {
                            int id = cur.getInt(0);
                            int type = cur.getInt(1);
                            ContentValues values = new ContentValues();
                            values.put("Type", genreName(type));
                            db.update("Genres", values, "Id = ?", new String[]{String.valueOf(id)});
                        } catch (Exception e) {
                            e.toString();
                        }
                    } while (cur.moveToNext());
                }
            } catch (Exception err) {
            }
        }

        // Moves per-song audio out of Songs into AudioFiles, rebuilds Songs and Genres without
        // obsolete columns, remaps source type 6 to 7 and adds MetronomeSettings.Mode, all in one
        // transaction. Any exception rolls every part back and sets result to false.
        if (version < 5) {
            // changed Songs table
            db.beginTransaction();

            try {
                // store the audio info for each song
                SparseIntArray audioPerSong = new SparseIntArray();
                // audioFiles and audioTitles are parallel lists, and audioPerSong maps the same
                // running index to the song id. Index k therefore selects one song's title, file
                // and id.
                ArrayList<String> audioFiles = new ArrayList<>();
                ArrayList<String> audioTitles = new ArrayList<>();

                // Must run before Songs is dropped, because the rebuilt table has no AudioTitle or
                // AudioFile columns. Only rows with both a non-empty title and a non-empty file
                // are kept. A null value throws inside the row's try, so that row is skipped.
                try (Cursor cur = db.query("Songs", new String[]{"Id", "AudioTitle", "AudioFile"}, null, null, null, null, "Id")) {
                    if (cur.moveToFirst()) {
                        int logIndex = 0;
                        do {
                            try {
                                String title = cur.getString(1);
                                String filePath = cur.getString(2);
                                if (title.length() > 0 && filePath.length() > 0) {
                                    int songId = cur.getInt(0);
                                    audioTitles.add(title);
                                    audioFiles.add(filePath);
                                    // logIndex advances only for kept rows, which keeps the three
                                    // collections aligned. If songs 3 and 8 have audio, entries 0
                                    // and 1 hold their data and audioPerSong maps 0 to 3 and 1 to
                                    // 8.
                                    audioPerSong.put(logIndex, songId);
                                    ++logIndex;
                                }
                            } catch (Exception e) {
                            }
                        } while (cur.moveToNext());
                    }
                }

                // remove the audio info from the songs table
                db.execSQL("CREATE TEMPORARY TABLE Songs_backup(Id INTEGER PRIMARY KEY,Title VARCHAR(255),Pages INTEGER,StartingPage INTEGER,IsPdf INTEGER,Artist VARCHAR(255),Album VARCHAR(255),Genre VARCHAR(255),SourceType INTEGER,Key INTEGER DEFAULT 0,Custom VARCHAR(255) DEFAULT '',LastPage INTEGER,LastBookmark INTEGER,ScrollSpeed INTEGER,GlobalZoom FLOAT,OrientationLock INTEGER DEFAULT 0,Password VARCHAR(255) DEFAULT '')");
                // Key, Custom, OrientationLock and Password are not in this column list. Every
                // copied row therefore gets their declared defaults, 0 or an empty string, in the
                // new table.
                db.execSQL("INSERT INTO Songs_backup(Id,Title,Pages,StartingPage,IsPdf,Artist,Album,Genre,SourceType,LastPage,LastBookmark,ScrollSpeed,GlobalZoom) SELECT Id,Title,Pages,StartingPage,IsPdf,Artist,Album,Genre,SourceType,LastPage,LastBookmark,ScrollSpeed,GlobalZoom FROM Songs");
                // Columns are removed by copying rows to a temporary backup, dropping the table,
                // recreating it with the new column list and copying back. The backup is TEMPORARY
                // and is dropped explicitly once the copy returns.
                db.execSQL("DROP TABLE Songs");
                db.execSQL("CREATE TABLE Songs(Id INTEGER PRIMARY KEY,Title VARCHAR(255),Pages INTEGER,StartingPage INTEGER,IsPdf INTEGER,Artist VARCHAR(255),Album VARCHAR(255),Genre VARCHAR(255),SourceType INTEGER,Key INTEGER DEFAULT 0,Custom VARCHAR(255) DEFAULT '',LastPage INTEGER,LastBookmark INTEGER,ScrollSpeed INTEGER,GlobalZoom FLOAT,OrientationLock INTEGER DEFAULT 0,Password VARCHAR(255) DEFAULT '')");
                db.execSQL("INSERT INTO Songs(Id,Title,Pages,StartingPage,IsPdf,Artist,Album,Genre,SourceType,LastPage,LastBookmark,ScrollSpeed,GlobalZoom) SELECT Id,Title,Pages,StartingPage,IsPdf,Artist,Album,Genre,SourceType,LastPage,LastBookmark,ScrollSpeed,GlobalZoom FROM Songs_backup");
                db.execSQL("DROP TABLE Songs_backup");

                // copy the audio to AudioFiles table
                ContentValues values = new ContentValues();

                // Runs after the rebuild but inside the same transaction, so an exception here
                // also rolls back the Songs rebuild. Each index k inserts one AudioFiles row
                // linking file, title and song id.
                for (int logIndex = 0; logIndex < audioFiles.size(); ++logIndex) {
                    values.clear();
                    int songId = audioPerSong.get(logIndex);
                    values.put("File", audioFiles.get(logIndex));
                    values.put("Title", audioTitles.get(logIndex));
                    values.put("SongId", songId);
                    db.insert("AudioFiles", null, values);
                }

                // change songs with source type 6 to source type 7
                try (Cursor cur = db.query("Songs", new String[]{"Id", "SourceType"}, null, null, null, null, "Title")) {
                    if (cur.moveToFirst()) {
                        do {
                            try {
                                int songId = cur.getInt(0);
                                if (songId >= 0 && cur.getInt(1) == 6) {
                                    values.clear();
                                    values.put("SourceType", 7);
                                    db.update("Songs", values, "Id = ?", new String[]{String.valueOf(songId)});
                                }
                            } catch (Exception e) {
                                e.toString();
                                e.printStackTrace();
                            }
                        } while (cur.moveToNext());
                    }
                }

                // rebuild the genres table without the Name column
                db.execSQL("CREATE TEMPORARY TABLE Genres_backup(Id INTEGER PRIMARY KEY,Type VARCHAR(255))");
                db.execSQL("INSERT INTO Genres_backup SELECT Id,Type FROM Genres");
                db.execSQL("DROP TABLE Genres");
                db.execSQL("CREATE TABLE Genres(Id INTEGER PRIMARY KEY,Type VARCHAR(255))");
                db.execSQL("INSERT INTO Genres SELECT Id,Type FROM Genres_backup");
                db.execSQL("DROP TABLE Genres_backup");

                // Not wrapped in its own try. If Mode already exists, the whole version 5
                // transaction rolls back and result becomes false.
                db.execSQL("ALTER TABLE MetronomeSettings ADD COLUMN Mode INTEGER DEFAULT 0");

                // Marking success before endTransaction commits the block. Reaching the catch
                // instead ends the transaction unmarked, which rolls it back.
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                db.endTransaction();
                result = false;
            }
        }

        // Key values move to a new numbering. The Difficulty ALTER doubles as a marker of whether
        // this step already ran.
        if (version < 7) {
            // a failure on version 6 means the keys were already converted
            boolean skipKeyUpdate = false;
            try {
                db.execSQL("ALTER TABLE Songs ADD COLUMN Difficulty INTEGER DEFAULT 0");
            } catch (Exception e) {
                // Only a database at exactly version 6 treats the failed ALTER as already
                // converted. For older versions the remap still runs even though the ALTER failed.
                skipKeyUpdate = version == 6;
            }

            if (!skipKeyUpdate) {
                db.beginTransaction();
                ContentValues values = new ContentValues();

                // remap the key values (key * 2 - 1)
                try (Cursor cur = db.query("Songs", new String[]{"Id", "Key"}, null, null, null, null, null)) {
                    if (cur.moveToFirst()) {
                        do {
                            try {
                                int songId = cur.getInt(0);
                                if (songId >= 0) {
                                    int key = cur.getInt(1);
                                    if (key > 1) {
                                        values.clear();
                                        values.put("Key", key * 2 - 1);
                                        db.update("Songs", values, "Id = ?", new String[]{String.valueOf(songId)});
                                    }
                                }
                            } catch (Exception e) {
                                e.toString();
                                e.printStackTrace();
                            }
                        } while (cur.moveToNext());
                    }
                }

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        // Runs without a transaction. If Annotations is already gone, the DROP throws and is
        // ignored.
        if (version < 9) {
            try {
                // get rid of the old annotations table
                db.execSQL("DROP TABLE Annotations");
            } catch (Exception e) {
            }
        }

        // Each ALTER has its own try, so an existing Zoom column in one table does not stop the
        // other table from getting it.
        if (version < 10) {
            try {
                db.execSQL("ALTER TABLE AnnotationsBase ADD COLUMN Zoom FLOAT DEFAULT 0");
            } catch (Exception e) {
            }

            try {
                db.execSQL("ALTER TABLE Links ADD COLUMN Zoom FLOAT DEFAULT 0");
            } catch (Exception e) {
            }
        }

        if (version < 11) {
            try {
                db.execSQL("ALTER TABLE DrawAnnotations ADD COLUMN SmoothMode INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
        }

        if (version < 12) {
            try {
                db.execSQL("ALTER TABLE AnnotationsBase ADD COLUMN Version INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
        }

        if (version < 14) {
            try {
                db.execSQL("ALTER TABLE Links ADD COLUMN Version INTEGER DEFAULT 0");
            } catch (Exception e) {
            }

            // ZoomEnd starts as a copy of ZoomStart. The UPDATE shares the ALTER's try, so it runs
            // only when the column was just added, and an existing ZoomEnd keeps its values.
            try {
                db.execSQL("ALTER TABLE Links ADD COLUMN ZoomEnd FLOAT");
                db.execSQL("UPDATE Links SET ZoomEnd = ZoomStart");
            } catch (Exception e) {
            }
        }

        // Converts stored TextboxAnnotations font sizes to values relative to screen density.
        // pixelDensity is the horizontal dpi over 160, and each size becomes (int)(size /
        // pixelDensity + 0.5), which rounds halves up. At 320 xdpi the factor is 2, so 25 becomes
        // 13 and 30 becomes 15.
        if (version < 15) {
            // make the font sizes relative
            float pixelDensity = todoImpl.contextRef.get().getResources().getDisplayMetrics().xdpi / 160.0F;
            db.beginTransaction();
            // values and whereArgs are reused for every row. Each row overwrites FontSize and the
            // single where argument before its update.
            ContentValues values = new ContentValues();
            String[] whereArgs = new String[1];

            try {
                try (Cursor cur = db.query("TextboxAnnotations", new String[]{"Id", "FontSize"}, null, null, null, null, null)) {
                    if (cur.moveToFirst()) {
                        do {
                            int id = cur.getInt(0);
                            whereArgs[0] = String.valueOf(id);
                            int size = cur.getInt(1);
                            values.put("FontSize", (int)((float)size / pixelDensity + 0.5F));
                            db.update("TextboxAnnotations", values, "Id = ?", whereArgs);
                        } while (cur.moveToNext());
                    }
                }

                // A failure on any row jumps past this line, so the endTransaction below rolls
                // back every font size. The table ends either wholly converted or wholly
                // unchanged.
                db.setTransactionSuccessful();
            } catch (Exception ex) {
            }
            db.endTransaction();
        }

        if (version < 16) {
            // recent table has a new field
            try {
                db.execSQL("ALTER TABLE Recent ADD COLUMN RecentType INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Applies steps from version 17 to 42 in ascending order. result becomes false when the
     * version 22 transaction fails, or when the version 35 block fails outside its per-table loop.
     * The other blocks ignore their failures.
     */
    public static boolean upgradeSchemaPart2(SQLiteDatabase db, int version, SongRepository todoImpl) {
        boolean result = true;
        // Cast to Context at each use. Several steps read display metrics or preferences through
        // it, so it must still hold a Context.
        Reference contextRef = todoImpl.contextRef;

        if (version < 17) {
            // songs has a new field
            try {
                db.execSQL("ALTER TABLE Songs ADD COLUMN Sharpen INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
        }

        if (version < 18) {
            // songs has a new field
            try {
                db.execSQL("ALTER TABLE Songs ADD COLUMN SharpenLevel INTEGER DEFAULT 4");
            } catch (Exception e) {
            }
        }

        // Runs one large restructure in a single transaction. It drops unused tables, moves song
        // metadata into link tables, rebuilds Songs, Metronomes and Links, and adds columns. DROP
        // TABLE here has no IF EXISTS, so each listed table must exist. Any exception prints its
        // stack trace, rolls back the database part of the block and sets result to false.
        if (version < 22) {
            db.beginTransaction();

            try {
                // drop tables that are no longer used
                db.execSQL("DROP TABLE CustomGenres");
                db.execSQL("DROP TABLE Chords");
                db.execSQL("DROP TABLE GuitarNotes");
                db.execSQL("DROP TABLE PianoNotes");
                // populateDefaults must run before rebuildSongsTable, because it reads Album,
                // Artist, Genre, SourceType, Pages, StartingPage, Key and Password from Songs, and
                // the rebuild removes those columns.
                populateDefaults((Context) contextRef.get(), db);

                // remove obsolete preferences
                try {
                    // Nested try so that a preferences failure does not abort the schema changes.
                    // apply writes the removals outside the database transaction, so they stay
                    // removed even if the block later rolls back.
                    SharedPreferences.Editor editor = PreferencesProvider.getPreferences((Context) contextRef.get()).edit();
                    editor.remove("first_time_viewing_add").remove("first_time_viewing_setlist")
                    .remove("first_time_viewing_collection").remove("first_time_viewing_sheets")
                    .remove("skip_to_all_albums").remove("show_song_album_artist").remove("show_custom_field")
                    .remove("show_simple_buttons").remove("removable_storage_dir").remove("show_page_turns")
                    .remove("disable_media_controls");

                    Matcher punctuationMatcher = AppUtils.punctuationMatcher;

                    editor.apply();
                } catch (Exception e) {
                }

                // changed the Songs table a lot
                rebuildSongsTable(db);

                // changed metronome tables
                migrateMetronomes(db);

                // Rebuilds Links with separate X and Y zoom columns. The copy reads ZoomEnd, so it
                // depends on the version 14 step having added that column.
                rebuildLinksTable(db);

                // added a new field to the zoom per page table
                db.execSQL("ALTER TABLE ZoomPerPage ADD COLUMN PortPanX FLOAT DEFAULT 0");
                // Like every ALTER in this block, these are not individually wrapped. An already
                // existing column rolls the whole version 22 block back.
                db.execSQL("ALTER TABLE ZoomPerPage ADD COLUMN PortPanY FLOAT DEFAULT 0");
                db.execSQL("ALTER TABLE ZoomPerPage ADD COLUMN LandZoom FLOAT DEFAULT 100");
                db.execSQL("ALTER TABLE ZoomPerPage ADD COLUMN LandPanX FLOAT DEFAULT 0");
                db.execSQL("ALTER TABLE ZoomPerPage ADD COLUMN LandPanY FLOAT DEFAULT 0");
                db.execSQL("ALTER TABLE ZoomPerPage ADD COLUMN FirstHalfY INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE ZoomPerPage ADD COLUMN SecondHalfY INTEGER DEFAULT 0");

                // added a new field to the Bookmarks table
                db.execSQL("ALTER TABLE Bookmarks ADD COLUMN ShowInLibrary INTEGER DEFAULT 1");

                // new field in ExtraData
                db.execSQL("ALTER TABLE ExtraData ADD COLUMN AutoStartAudio INTEGER DEFAULT 0");

                // new field in AnnotationsBase
                db.execSQL("ALTER TABLE AnnotationsBase ADD COLUMN ZoomY FLOAT DEFAULT 0");

                // drop the tables we no longer use
                db.execSQL("DROP TABLE Images");
                // Images and Audios are dropped only at the end of the block, because
                // populateDefaults reads both of them earlier on.
                db.execSQL("DROP TABLE Audios");
                db.execSQL("DROP TABLE ArtistsBooks");

                // Commits only if every step above succeeded. The endTransaction after the catch
                // runs on both paths.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            db.endTransaction();
        }

        if (version < 23) {
            // added a new field for the text encoding
            try {
                db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN Encoding INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
        }

        if (version < 24) {
            // added new fields to Setlists table
            try {
                db.execSQL("ALTER TABLE Setlists ADD COLUMN LastPage INTEGER DEFAULT 0");
            } catch (Exception e) {
            }

            try {
                db.execSQL("ALTER TABLE Setlists ADD COLUMN LastIndex INTEGER DEFAULT 0");
            } catch (Exception e) {
            }

            try {
                db.execSQL("ALTER TABLE Setlists ADD COLUMN SortBy INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
        }

        if (version < 25) {
            // added a new field for searching
            try {
                db.execSQL("ALTER TABLE Songs ADD COLUMN Keywords VARCHAR(255) DEFAULT ''");
            } catch (Exception e) {
            }
        }

        if (version < 27) {
            // added a new field for the conversion from pixels to density-independent pixels
            try {
                // The DEFAULT is the device's current display density, written into the column
                // definition at upgrade time, so every existing row gets that value. A density of
                // 2.0, for example, makes the clause DEFAULT 2.0.
                db.execSQL("ALTER TABLE TextboxAnnotations ADD COLUMN Density FLOAT DEFAULT "
                    + ((Context) contextRef.get()).getResources().getDisplayMetrics().density);
            } catch (Exception e) {
            }
        }

        if (version < 28) {
            try {
                // Renames TextAnnotations into TextboxAnnotations with a per-row Density. Failures
                // are only printed, so result is unchanged.
                rebuildTextAnnotations(db, todoImpl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (version < 29) {
            // added the ability to set volume for each track
            try {
                db.execSQL("ALTER TABLE AudioFiles ADD COLUMN Volume FLOAT DEFAULT 0.75");
            } catch (Exception e) {
            }
        }

        // Rescales stored geometry for songs that have image files, that is Files rows of Type 1.
        // Crop edges on those songs' image pages are multiplied by 0.45. Zoom and half-page values
        // of any row belonging to such a song are divided by 0.45. Everything commits as one
        // transaction; row-level failures are swallowed and skip only that row.
        if (version < 30) {
            // scale the crop, zoom and link values on the pages of image files
            try {
                db.beginTransaction();
                // counts holds, per song, the number of image pages seen so far, which is also the
                // first page index of that song's next image file. visiblePages marks each such
                // page index per song.
                SparseIntArray counts = new SparseIntArray();
                SparseArray<SparseBooleanArray> visiblePages = new SparseArray<>();

                // Files are read in Id order, which fixes the page numbering. A song whose image
                // files have 3 and then 2 pages gets pages 0-2 and 3-4 marked, and counts ends at
                // 5. Rows of other types are skipped and add no pages.
                try (Cursor cur2 = db.query("Files", new String[]{"SongId", "PageOrder", "Type"}, null, null, null, null, "Id")) {
                    if (cur2.moveToFirst()) {
                        do {
                            int type = cur2.getInt(2);

                            if (type == 1) {
                                // get the song id
                                int songId = cur2.getInt(0);
                                // get the page counts
                                String order = cur2.getString(1);
                                int pageStart = counts.get(songId);
                                // The page count is the size of the BeatCounter held by a
                                // TypedHolder built from the PageOrder string.
                                int pageCount = ((BeatCounter) new TypedHolder(order).value).size;

                                // get or create the sparse array
                                SparseBooleanArray visiblePagesForASong = visiblePages.get(songId);
                                if (visiblePagesForASong == null) {
                                    visiblePagesForASong = new SparseBooleanArray();
                                    visiblePages.put(songId, visiblePagesForASong);
                                }

                                for (int pageId = 0; pageId < pageCount; ++pageId) {
                                    visiblePagesForASong.put(pageId + pageStart, true);
                                }

                                counts.put(songId, pageStart + pageCount);
                            }
                        } while (cur2.moveToNext());
                    }
                }

                // make alterations to the Crop table
                try (Cursor cur3 = db.query("Crop", new String[]{"Id", "Left", "Top", "Right", "Bottom", "Page", "SongId"}, null, null, null, null, null)) {
                    if (cur3.moveToFirst()) {
                        ContentValues values = new ContentValues();

                        do {
                            try {
                                int songId = cur3.getInt(6);
                                SparseBooleanArray visiblePagesForASong = visiblePages.get(songId);
                                if (visiblePagesForASong == null) {
                                    // continue in a do-while jumps to the moveToNext condition, so
                                    // the loop simply moves on to the next row.
                                    continue;
                                }

                                int page = cur3.getInt(5);
                                if (visiblePagesForASong.get(page)) {
                                    values.put("Left", (int)(0.45f * cur3.getInt(1)));
                                    values.put("Top", (int)(0.45f * cur3.getInt(2)));
                                    values.put("Right", (int)(0.45f * cur3.getInt(3)));
                                    values.put("Bottom", (int)(0.45f * cur3.getInt(4)));
                                    db.update("Crop", values, "Id = ?", new String[]{String.valueOf(cur3.getInt(0))});
                                }
                            } catch (Exception e) {
                            }
                        } while (cur3.moveToNext());
                    }
                }

                // make alterations to the AnnotationsBase table
                try (Cursor cur3 = db.query("AnnotationsBase", new String[]{"Id", "Zoom", "ZoomY", "SongId"}, null, null, null, null, null)) {
                    if (cur3.moveToFirst()) {
                        ContentValues values = new ContentValues();

                        do {
                            try {
                                int songId = cur3.getInt(3);
                                SparseBooleanArray visiblePagesForASong = visiblePages.get(songId);
                                if (visiblePagesForASong == null) {
                                    continue;
                                }

                                values.put("Zoom", cur3.getFloat(1) * (1 / 0.45f));
                                values.put("ZoomY", cur3.getFloat(2) * (1 / 0.45f));
                                db.update("AnnotationsBase", values, "Id = ?", new String[]{String.valueOf(cur3.getInt(0))});
                            } catch (Exception e) {
                            }
                        } while (cur3.moveToNext());
                    }
                }

                // make alterations to the Links table
                try (Cursor cur3 = db.query("Links", new String[]{"Id", "ZoomXStart", "ZoomYStart", "ZoomXEnd", "ZoomYEnd", "SongId"}, null, null, null, null, null)) {
                    if (cur3.moveToFirst()) {
                        ContentValues values = new ContentValues();

                        do {
                            try {
                                int songId = cur3.getInt(5);
                                SparseBooleanArray visiblePagesForASong = visiblePages.get(songId);
                                if (visiblePagesForASong == null) {
                                    continue;
                                }

                                values.put("ZoomXStart", cur3.getFloat(1) * (1 / 0.45f));
                                values.put("ZoomYStart", cur3.getFloat(2) * (1 / 0.45f));
                                values.put("ZoomXEnd", cur3.getFloat(3) * (1 / 0.45f));
                                values.put("ZoomYEnd", cur3.getFloat(4) * (1 / 0.45f));
                                db.update("Links", values, "Id = ?", new String[]{String.valueOf(cur3.getInt(0))});
                            } catch (Exception e) {
                            }
                        } while (cur3.moveToNext());
                    }
                }

                // make alterations to the ZoomPerPage table
                try (Cursor cur3 = db.query("ZoomPerPage", new String[]{"Id", "FirstHalfY", "SecondHalfY", "SongId"}, null, null, null, null, null)) {
                    if (cur3.moveToFirst()) {
                        ContentValues values = new ContentValues();

                        do {
                            try {
                                int songId = cur3.getInt(3);
                                SparseBooleanArray visiblePagesForASong = visiblePages.get(songId);
                                if (visiblePagesForASong == null) {
                                    continue;
                                }

                                values.put("FirstHalfY", (int)(cur3.getInt(1) * (1 / 0.45f)));
                                values.put("SecondHalfY", (int)(cur3.getInt(2) * (1 / 0.45f)));
                                db.update("ZoomPerPage", values, "Id = ?", new String[]{String.valueOf(cur3.getInt(0))});
                            } catch (Exception e) {
                            }
                        } while (cur3.moveToNext());
                    }
                }

                // Commits only when no exception escaped the queries. The finally always ends the
                // transaction, which rolls back if this line was skipped.
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
        }

        if (version < 31) {
            // add a new column in the TextDisplaySettings for transposing
            try {
                db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN TransposeKey INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
        }

        if (version < 32) {
            // add new columns in the TextDisplaySettings for tab and chorus sizes
            try {
                // Both ALTERs share one try, so if TabSize already exists, ChorusSize is not
                // attempted either.
                db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN TabSize INTEGER DEFAULT " + AppFileTypes.TAB_SIZE);
                db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN ChorusSize INTEGER DEFAULT " + AppFileTypes.CHORUS_SIZE);
            } catch (Exception e) {
            }
        }

        if (version < 33) {
            // convert the keys to be plain offsets
            try {
                // Lowers Key and TransposeKey in every TextDisplaySettings row by one, clamping at
                // 0. Any failure it throws is ignored.
                convertKeyOffsets(db);
            } catch (Exception e) {
            }

            // add a new column for the sort options
            try {
                // Each table gets its own try, so a missing table or an existing SortBy column
                // skips only that one table.
                db.execSQL("ALTER TABLE Books ADD COLUMN SortBy INTEGER DEFAULT 1");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE Artists ADD COLUMN SortBy INTEGER DEFAULT 1");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE Collections ADD COLUMN SortBy INTEGER DEFAULT 1");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE Composer ADD COLUMN SortBy INTEGER DEFAULT 1");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE CustomGroup ADD COLUMN SortBy INTEGER DEFAULT 1");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE Genres ADD COLUMN SortBy INTEGER DEFAULT 1");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE Key ADD COLUMN SortBy INTEGER DEFAULT 1");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE Signature ADD COLUMN SortBy INTEGER DEFAULT 1");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE SourceType ADD COLUMN SortBy INTEGER DEFAULT 1");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE Years ADD COLUMN SortBy INTEGER DEFAULT 1");
            } catch (Exception e) {
            }
        }
        if (version < 34) {
            try {
                db.execSQL("ALTER TABLE Songs ADD COLUMN AutoStartAudio INTEGER DEFAULT 0");
            } catch (Exception e) {
            }

            // migrate extra data to songnotes
            try {
                // Runs after Songs.AutoStartAudio is added just above, because it copies each
                // ExtraData row's flag into that column.
                migrateExtraData(db);
            } catch (Exception e) {
            }
        }

        if (version < 35) {
            // add new columns for ascending/descending and creation/modification dates
            boolean isValid;

            try {
                long now = System.currentTimeMillis();
                // Eleven column specs whose tableName fields name the tables that get a sort
                // direction and timestamps. The loop below is bounded at 11 to match this array's
                // length.
                ColumnSpec[] columns = new ColumnSpec[] {Setlist.COLUMNS, CollectionItem.COLUMNS,
                        Artist.COLUMNS, AlbumListItem.COLUMNS, GenreItem.COLUMNS, Key.COLUMNS,
                        SourceType.COLUMNS, CustomGroupItem.COLUMNS, ComposerItem.COLUMNS,
                        SignatureItem.COLUMNS, Year.COLUMNS
                };

                for (int i = 0; i < 11; ++i) {
                    ColumnSpec col = columns[i];
                    try {
                        // The three ALTERs for one table share a try. If Ascending already exists,
                        // that table's date columns are skipped too, while other tables still
                        // proceed. DEFAULT now gives every existing row the upgrade time in
                        // milliseconds.
                        db.execSQL("ALTER TABLE " + col.tableName + " ADD COLUMN Ascending INTEGER DEFAULT 1");

                        // also modifications and creation dates
                        db.execSQL("ALTER TABLE " + col.tableName + " ADD COLUMN DateCreated INTEGER DEFAULT " + now);
                        db.execSQL("ALTER TABLE " + col.tableName + " ADD COLUMN LastModified INTEGER DEFAULT " + now);
                    } catch (Exception e) {
                    }
                }

                // creationDate and lastModification date for bookmarks
                db.execSQL("ALTER TABLE Bookmarks ADD COLUMN DateCreated INTEGER DEFAULT " + now);
                // Outside the per-table try, so a failure on either Bookmarks ALTER reaches the
                // outer catch and makes this block's result false.
                db.execSQL("ALTER TABLE Bookmarks ADD COLUMN LastModified INTEGER DEFAULT " + now);
                isValid = true;
            } catch (Exception e) {
                isValid = false;
            }

            // result is ANDed, so a failure here stays false whatever later blocks return.
            result &= isValid;
        }

        // Repeats the Bookmarks columns for databases where the version 35 attempt did not add
        // them. When they already exist, the ALTER throws and the error is ignored.
        if (version < 36) {
            try {
                long now = System.currentTimeMillis();
                db.execSQL("ALTER TABLE Bookmarks ADD COLUMN DateCreated INTEGER DEFAULT " + now);
                db.execSQL("ALTER TABLE Bookmarks ADD COLUMN LastModified INTEGER DEFAULT " + now);
            } catch (Exception e) {
            }
        }
        if (version < 37) {
            try {
                db.execSQL("ALTER TABLE AudioFiles ADD COLUMN Artist VARCHAR(255) DEFAULT ''");
            } catch (Exception e) {
            }
        }

        if (version < 39) {
            try {
                // Four ALTERs share one try, so the first existing column stops the rest,
                // including those on SetlistSongNotes.
                db.execSQL("ALTER TABLE SongNotes ADD COLUMN TextSize INTEGER DEFAULT " + AppSettings.DEFAULT_NOTES_TEXT_SIZE);
                db.execSQL("ALTER TABLE SongNotes ADD COLUMN Alignment INTEGER DEFAULT 0");

                db.execSQL("ALTER TABLE SetlistSongNotes ADD COLUMN TextSize INTEGER DEFAULT " + AppSettings.DEFAULT_NOTES_TEXT_SIZE);
                db.execSQL("ALTER TABLE SetlistSongNotes ADD COLUMN Alignment INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
        }

        if (version < 40) {
            // Add values for sending MSB/LSB values
            try {
                db.execSQL("ALTER TABLE MIDI ADD COLUMN SendMSB INTEGER DEFAULT 1");
                db.execSQL("ALTER TABLE MIDI ADD COLUMN SendLSB INTEGER DEFAULT 1");
                db.execSQL("ALTER TABLE MIDI ADD COLUMN SendValue INTEGER DEFAULT 1");
            } catch (Exception e) {
            }
        }

        // Path points end up as little-endian blobs in AnnotationPoints. Databases below 41 first
        // build the blobs from AnnotationPath rows and then have their byte order rewritten. A
        // database at 41 goes straight to the rewrite.
        if (version < 42) {
            // remembers whether combining the path points into blobs failed
            boolean pathMigrationFailed;

            if (version < 41) {
                // Starts as true so that an exception from migrateAnnotationPaths leaves it set.
                // It becomes false only when the migration returns normally.
                pathMigrationFailed = true;
                try {
                    migrateAnnotationPaths(db);
                    pathMigrationFailed = false;
                } catch (Exception e) {
                }
            } else {
                pathMigrationFailed = false;
            }

            try {
                // Passed as convertPointsBlob's firstError, which decides whether rows are written
                // before any row fails. Exceptions from the conversion itself are ignored.
                convertPointsBlob(db, pathMigrationFailed);
            } catch (Exception e) {
            }
        }

        return result;
    }

    public static boolean upgradeDatabase(SQLiteDatabase db, int version, SongRepository todoImpl) {
        Reference contextRef = todoImpl.contextRef;
        boolean result;
        if (version < 16) {
            result = upgradeSchemaPart1(db, version, todoImpl);
        } else {
            result = true;
        }

        if (version < 43) {
            // The non-short-circuit & makes upgradeSchemaPart2 run even when part 1 already
            // returned false, so every step is still attempted.
            result = result & upgradeSchemaPart2(db, version, todoImpl);

            // add smart buttons
            try {
                db.execSQL("ALTER TABLE SmartButtons ADD COLUMN File VARCHAR(255) DEFAULT ''");
            } catch (Exception e) {
                // Unlike most ALTERs here, a failure on this one counts against the result.
                result = false;
            }
        }

        if (version < 44) {
            try {
                db.execSQL("ALTER TABLE SmartButtons ADD COLUMN Size INTEGER DEFAULT 1");
            } catch (Exception e) {
            }
        }

        // Makes stored Files.Path and AudioFiles.File values relative to the repository's full
        // base path. The prefix is cut off and backslashes become forward slashes. With base
        // "/storage/Sheets/", the path "/storage/Sheets/Band\Song.pdf" becomes "Band/Song.pdf";
        // paths without the prefix are left untouched. The step is one transaction, and any
        // exception, such as from a null path, rolls it back and sets result to false.
        if (version < 47) {
            // strip the base path from stored file paths
            db.beginTransaction();

            try {
                // update Files
                String basePath = todoImpl.getFullBasePath();
                // Computed once and reused for every substring. A path equal to the base path
                // becomes an empty string.
                int basePathLength = basePath.length();
                ContentValues values = new ContentValues();

                try (Cursor cur = db.query("Files", new String[]{"Id", "Path"}, null, null, null, null, null)) {
                    if (cur.moveToFirst()) {
                        do {
                            String path = cur.getString(1);
                            if (path.startsWith(basePath)) {
                                path = path.substring(basePathLength);
                                path = path.replace('\\', '/');
                                int id = cur.getInt(0);
                                values.put("Path", path);
                                db.update("Files", values, "Id = ?", new String[]{String.valueOf(id)});
                            }
                        } while (cur.moveToNext());
                    }
                }

                // update AudioFiles
                values = new ContentValues();

                try (Cursor cur = db.query("AudioFiles", new String[]{"Id", "File"}, null, null, null, null, null)) {
                    if (cur.moveToFirst()) {
                        do {
                            String path = cur.getString(1);
                            if (path.startsWith(basePath)) {
                                path = path.substring(basePathLength);
                                path = path.replace('\\', '/');
                                int id = cur.getInt(0);
                                values.put("File", path);
                                db.update("AudioFiles", values, "Id = ?", new String[]{String.valueOf(id)});
                            }
                        } while (cur.moveToNext());
                    }
                }

                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (Exception e) {
                db.endTransaction();
                result = false;
            }
        }

        if (version < 49) {
            // add new audio fields
            try {
                db.execSQL("ALTER TABLE AudioFiles ADD COLUMN PitchShift INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE AudioFiles ADD COLUMN TempoSpeed FLOAT DEFAULT 1.0");
            } catch (Exception e) {
            }
        }

        if (version < 50) {
            // add new songs field
            try {
                db.execSQL("ALTER TABLE Songs ADD COLUMN SongId INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
        }

        if (version < 54) {
            // add midi values
            try {
                db.execSQL("ALTER TABLE MIDI ADD COLUMN InputPort VARCHAR(255) DEFAULT ''");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE MIDI ADD COLUMN OutputPort VARCHAR(255) DEFAULT ''");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE SmartButtonMIDI ADD COLUMN OutputPort VARCHAR(255) DEFAULT ''");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE BatchMidiAction ADD COLUMN InputPort VARCHAR(255) DEFAULT ''");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN RTL INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE MIDI ADD COLUMN Label VARCHAR(255) DEFAULT ''");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE BatchMIDI ADD COLUMN Label VARCHAR(255) DEFAULT ''");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE SmartButtonMIDI ADD COLUMN Label VARCHAR(255) DEFAULT ''");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE BatchMidiAction ADD COLUMN Label VARCHAR(255) DEFAULT ''");
            } catch (Exception e) {
            }
        }

        if (version < 55) {
            // add new display setting
            try {
                db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN UseSharps INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
        }
        if (version < 56) {
            // new layers feature
            try {
                // ExtraBitmaps is dropped if present. The error raised when it is already gone is
                // ignored.
                db.execSQL("DROP TABLE ExtraBitmaps");
            } catch (Exception e) {
            }

            // first determine how many layers are needed
            SparseArray<SparseIntArray> layerCounts = new SparseArray<>();

            // Records, for each song and page, the highest GroupNum seen. The -1 default lets a
            // page whose only group is 0 still be recorded. A page with GroupNum values 0, 2 and 1
            // ends with 2.
            try (Cursor cur2 = db.query("AnnotationsBase", new String[] {"SongId", "Page", "GroupNum"}, null, null, null, null, null)) {
                if (cur2.moveToFirst()) {
                    do {
                        try {
                            int songId = cur2.getInt(0);
                            int pageId = cur2.getInt(1);
                            int layerNum = cur2.getInt(2);
                            SparseIntArray allLayers = layerCounts.get(songId);
                            if (allLayers == null) {
                                allLayers = new SparseIntArray();
                                layerCounts.put(songId, allLayers);
                            }

                            if (layerNum > allLayers.get(pageId, -1)) {
                                allLayers.put(pageId, layerNum);
                            }
                        } catch (Exception e) {
                        }
                    } while (cur2.moveToNext());
                }
            }

            // format the layer names
            Context context = (Context) contextRef.get();
            String layer;
            // The name template comes from the string resource when the Context is still
            // available, otherwise from the fallback. Either way it takes one integer argument.
            if (context != null) {
                layer = context.getString(R.string.layer);
            } else {
                layer = "Layer %d";
            }

            // Creates maxLayer+1 Layers rows for every page that has annotations, with LayerIndex
            // counted from 0 and only layer 0 visible. A page whose highest GroupNum is 2 gets
            // three rows, named with 1, 2 and 3 through the template.
            db.beginTransaction();

            int songCount = layerCounts.size();
            ContentValues layerValues = new ContentValues();

            for (int i = 0; i < songCount; ++i) {
                int songId = layerCounts.keyAt(i);
                SparseIntArray songLayers = layerCounts.valueAt(i);
                int pageCount = songLayers.size();

                for (int j = 0; j < pageCount; ++j) {
                    int pageId = songLayers.keyAt(j);
                    int maxLayer = songLayers.valueAt(j);

                    for (int k = 0; k <= maxLayer; ++k) {
                        layerValues.put("SongId", songId);
                        layerValues.put("Page", pageId);
                        // String.format numbers layer names from 1, while LayerIndex counts from
                        // 0.
                        layerValues.put("Name", String.format(layer, new Object[]{k + 1}));
                        layerValues.put("Visible", k == 0 ? 1 : 0);
                        layerValues.put("LayerIndex", k);
                        db.insert("Layers", null, layerValues);
                    }
                }
            }

            // Commits the layer rows before the stamp migration starts, so they stay even if a
            // later part of this step throws.
            db.setTransactionSuccessful();
            db.endTransaction();

            // copy stamp annotations data
            ArrayList<StampRecord> oldRecords = new ArrayList<>();

            // Reads all columns and takes values by position: column 1 as base id, 2 as symbol
            // index and 4 as size. The old table's column order must therefore match. The rows are
            // held in memory because the table is dropped and recreated with a new layout before
            // it is refilled.
            try (Cursor cur2 = db.query("StampAnnotations", null, null, null, null, null, "Id")) {
                if (cur2.moveToFirst()) {
                    do {
                        StampRecord record = new StampRecord();
                        record.baseId = cur2.getInt(1);
                        record.symbolIndex = cur2.getInt(2);
                        record.size = cur2.getInt(4);
                        oldRecords.add(record);
                    } while (cur2.moveToNext());
                }
            }

            db.execSQL("DROP TABLE StampAnnotations");
            db.execSQL("CREATE TABLE StampAnnotations(Id INTEGER PRIMARY KEY,BaseId INTEGER,Type INTEGER,Size FLOAT,FilePath VARCHAR(255),Color INTEGER,Font INTEGER,Symbol VARCHAR(255))");
            db.execSQL("CREATE INDEX stamp_ann_id_idx ON StampAnnotations(BaseId)");

            // map each stamp index to its symbol file
            SparseArray<String> symbols = new SparseArray<>();
            // Maps each old stamp index to a raw resource name. An index with no entry falls back
            // to an empty string at the lookup below.
            fillSymbolNames(symbols);

            // copy the data into the new table
            db.beginTransaction();

            ContentValues stampValues = new ContentValues();
            // Each old stamp becomes a row whose Size is the old integer size times 0.12 and whose
            // FilePath and Symbol both hold the mapped name. Size 100 and index 13 give Size 12.0
            // and "raw:ann_simple_sharp.png". Failed inserts are printed and skipped.
            for (StampRecord record : oldRecords) {
                try {
                    float size = (float)record.size * 0.12F;
                    String symbol = symbols.get(record.symbolIndex, "");

                    stampValues.put("BaseId", record.baseId);
                    stampValues.put("Type", 0);
                    stampValues.put("Size", size);
                    stampValues.put("FilePath", symbol);
                    stampValues.put("Color", -16777216);
                    stampValues.put("Font", 1);
                    stampValues.put("Symbol", symbol);
                    db.insert("StampAnnotations", null, stampValues);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

            // rebuild some tables
            db.execSQL("CREATE TEMPORARY TABLE DrawAnnotations_backup(Id INTEGER PRIMARY KEY,BaseId INTEGER,LineColor INTEGER,FillColor INTEGER,LineWidth INTEGER,DrawMode INTEGER,PenMode INTEGER,SmoothMode INTEGER)");
            db.execSQL("INSERT INTO DrawAnnotations_backup(Id,BaseId,LineColor,FillColor,LineWidth,DrawMode,PenMode,SmoothMode) SELECT Id,BaseId,LineColor,FillColor,LineWidth,DrawMode,PenMode,SmoothMode FROM DrawAnnotations");
            db.execSQL("DROP TABLE DrawAnnotations");
            db.execSQL("CREATE TABLE DrawAnnotations(Id INTEGER PRIMARY KEY,BaseId INTEGER,LineColor INTEGER,FillColor INTEGER,LineWidth FLOAT,DrawMode INTEGER,PenMode INTEGER,SmoothMode INTEGER)");
            db.execSQL("INSERT INTO DrawAnnotations(Id,BaseId,LineColor,FillColor,LineWidth,DrawMode,PenMode,SmoothMode) SELECT Id,BaseId,LineColor,FillColor,LineWidth,DrawMode,PenMode,SmoothMode FROM DrawAnnotations_backup");
            db.execSQL("DROP TABLE DrawAnnotations_backup");
            db.execSQL("CREATE INDEX IF NOT EXISTS draw_ann_id_idx ON DrawAnnotations(BaseId)");

            try {
                // Added here for databases where the version 27 step did not add Density; when it
                // exists, the ALTER throws and is ignored. The column must exist because the
                // backup copy below multiplies by it.
                db.execSQL("ALTER TABLE TextboxAnnotations ADD COLUMN Density FLOAT DEFAULT "
                    + ((Context) contextRef.get()).getResources().getDisplayMetrics().density);
            } catch (Exception e) {
            }

            // The backup copy stores FontSize*Density, so a size of 12 at density 2.0 is copied as
            // 24. The new table stores FontSize and BorderWidth as FLOAT and has no Density
            // column.
            executeAll(db,
                    "CREATE TEMPORARY TABLE TextboxAnnotations_backup(Id INTEGER PRIMARY KEY,BaseId INTEGER,TextColor INTEGER,Text VARCHAR(255),FontFamily INTEGER,FontSize INTEGER,FontStyle INTEGER,FillColor INTEGER,BorderColor INTEGER,TextAlign INTEGER,HasBorder INTEGER,BorderWidth INTEGER,AutoSize INTEGER)",
                    "INSERT INTO TextboxAnnotations_backup(Id,BaseId,TextColor,Text,FontFamily,FontSize,FontStyle,FillColor,BorderColor,TextAlign,HasBorder,BorderWidth,AutoSize) SELECT Id,BaseId,TextColor,Text,FontFamily,FontSize*Density,FontStyle,FillColor,BorderColor,TextAlign,HasBorder,BorderWidth,AutoSize FROM TextboxAnnotations",
                    "DROP TABLE TextboxAnnotations",
                    "CREATE TABLE TextboxAnnotations(Id INTEGER PRIMARY KEY,BaseId INTEGER,TextColor INTEGER,Text VARCHAR(255),FontFamily INTEGER,FontSize FLOAT,FontStyle INTEGER,FillColor INTEGER,BorderColor INTEGER,TextAlign INTEGER,HasBorder INTEGER,BorderWidth FLOAT,AutoSize INTEGER)");
            executeAll(db,
                    "INSERT INTO TextboxAnnotations(Id,BaseId,TextColor,Text,FontFamily,FontSize,FontStyle,FillColor,BorderColor,TextAlign,HasBorder,BorderWidth,AutoSize) SELECT Id,BaseId,TextColor,Text,FontFamily,FontSize,FontStyle,FillColor,BorderColor,TextAlign,HasBorder,BorderWidth,AutoSize FROM TextboxAnnotations_backup",
                    "DROP TABLE TextboxAnnotations_backup",
                    "CREATE INDEX IF NOT EXISTS tb_ann_id_idx ON TextboxAnnotations(BaseId)",
                    "CREATE TEMPORARY TABLE AnnotationsBase_backup(Id INTEGER PRIMARY KEY,SongId INTEGER,Page INTEGER,Type INTEGER,Opacity INTEGER,Zoom FLOAT,ZoomY FLOAT,Version INTEGER,SourcePageWidth INTEGER DEFAULT 0,SourcePageHeight INTEGER DEFAULT 0,Layer INTEGER DEFAULT 0)");
            // Opacity is derived as Alpha/2.55, so Alpha 255 becomes 100. GroupNum becomes Layer,
            // and both source page dimensions start at 0.
            executeAll(db,
                    "INSERT INTO AnnotationsBase_backup(Id,SongId,Page,Type,Opacity,Zoom,ZoomY,Version,SourcePageWidth,SourcePageHeight,Layer) SELECT Id,SongId,Page,Type,(Alpha/2.55),Zoom,ZoomY,Version,0,0,GroupNum FROM AnnotationsBase",
                    "DROP TABLE AnnotationsBase",
                    "CREATE TABLE AnnotationsBase(Id INTEGER PRIMARY KEY,SongId INTEGER,Page INTEGER,Type INTEGER,Opacity INTEGER,Zoom FLOAT,ZoomY FLOAT,Version INTEGER,SourcePageWidth INTEGER,SourcePageHeight INTEGER,Layer INTEGER)",
                    "INSERT INTO AnnotationsBase(Id,SongId,Page,Type,Opacity,Zoom,ZoomY,Version,SourcePageWidth,SourcePageHeight,Layer) SELECT Id,SongId,Page,Type,Opacity,Zoom,ZoomY,Version,SourcePageWidth,SourcePageHeight,Layer FROM AnnotationsBase_backup");
            db.execSQL("DROP TABLE AnnotationsBase_backup");
            db.execSQL("CREATE INDEX IF NOT EXISTS ann_song_id_idx ON AnnotationsBase(SongId)");

            // update the annotation types, draw modes and points of the drawing annotations
            String[] columns1 = new String[] {"Id", "LineWidth", "DrawMode", "LineColor"};
            String[] columns2 = new String[] {"Id", "Points"};
            // objs holds the annotation id as the single bind argument for the per-annotation
            // queries. It, whereArgs and the three ContentValues are reused across every row
            // below.
            Object[] objs = new Object[1];
            // An 8-byte little-endian buffer whose backing array pointBytes is copied into blobs
            // after each putDouble, encoding one double at a time.
            ByteBuffer tmpPoint = ByteBuffer.allocate(8);
            tmpPoint.order(ByteOrder.LITTLE_ENDIAN);
            byte[] pointBytes = tmpPoint.array();
            ContentValues values = new ContentValues();
            ContentValues values2 = new ContentValues();
            ContentValues values3 = new ContentValues();
            String[] whereArgs = new String[1];
            // Scratch floats for the rewritten points. It is replaced with a larger array when a
            // blob holds more doubles than it can take.
            float[] pointArr = new float[4096];
            db.beginTransaction();

            // Walks annotations of Type 1 or 2, finds their DrawAnnotations row by BaseId, and
            // remaps type and draw mode. Type 1 with draw mode 0, 1 or 2 becomes type 6 with its
            // mode kept. Type 2 with mode 0 or 1 becomes type 6 with that mode, mode 2 becomes a
            // type 6 filled shape, and mode 3 keeps its type but gets draw mode 2 and rewritten
            // points. A failure on one annotation is printed and the loop continues.
            try (Cursor cur2 = db.query("AnnotationsBase", new String[] {"Id", "Type"}, "Type = 1 OR Type = 2", null, null, null, null)) {
                if (cur2.moveToFirst()) {
                    do {
                        try {
                            // use the annotation id to get the drawing settings
                            long annId = cur2.getInt(0);
                            int annType = cur2.getInt(1);
                            // The id is boxed in objs and bound as the BaseId here and as the
                            // AnnotationId in the points queries.
                            objs[0] = annId;

                            int lineWidth;
                            int drawMode;
                            try (Cursor draw = db.query("DrawAnnotations", columns1, "BaseId = ?", objs, null, null, null)) {
                                if (draw.moveToFirst()) {
                                    long drawId = draw.getInt(0);
                                    lineWidth = draw.getInt(1);
                                    drawMode = draw.getInt(2);
                                    int lineColor = draw.getInt(3);

                                    // update the types
                                    if (annType == 1) {
                                        // values2 is null for these calls, so only the base type
                                        // changes and DrawMode stays as stored.
                                        if (drawMode == 0 || drawMode == 1 || drawMode == 2) {
                                            updateAnnotationTypes(db, annId, 6, drawId, -1, values3, null, whereArgs);
                                        }
                                    } else if (annType == 2) {
                                        if (drawMode == 0) {
                                            updateAnnotationTypes(db, annId, 6, drawId, 0, values3, values2, whereArgs);
                                        } else if (drawMode == 1) {
                                            updateAnnotationTypes(db, annId, 6, drawId, 1, values3, values2, whereArgs);

                                            // set the rectangle coordinates
                                            setRectanglePoints(db, pointArr, columns2, objs, tmpPoint, values, pointBytes, whereArgs, lineWidth);
                                        } else if (drawMode == 2) {
                                            updateAnnotationTypes(db, annId, 6, drawId, -1, values3, null, whereArgs);

                                            // fill the annotation with its line color
                                            ContentValues fillValues = new ContentValues();
                                            // The filled variant uses its line color as fill
                                            // color, with draw mode 2 and a line width of 1.
                                            fillValues.put("FillColor", lineColor);
                                            fillValues.put("DrawMode", 2);
                                            fillValues.put("LineWidth", 1);
                                            whereArgs[0] = String.valueOf(drawId);
                                            db.update("DrawAnnotations", fillValues, "Id = ?", whereArgs);
                                        } else if (drawMode == 3) {
                                            // annType -1 with null values leaves the base type
                                            // unchanged, so only DrawMode is set to 2.
                                            updateAnnotationTypes(db, annId, -1, drawId, 2, null, values2, whereArgs);
                                        }
                                    }
                                } else {
                                    // No drawing row: the -1 values make the check below skip the
                                    // points rewrite.
                                    lineWidth = -1;
                                    drawMode = -1;
                                }
                            }

                            // Only draw mode 3 annotations get their points rewritten; continue
                            // moves on to the next annotation.
                            if (drawMode != 3) {
                                continue;
                            }

                            // rewrite the points with a header of (1, point count, line width)
                            try (Cursor pointsCur = db.query("AnnotationPoints", columns2, "AnnotationId = ?", objs, null, null, null)) {
                                if (pointsCur.moveToFirst()) {
                                    long pointsId = pointsCur.getInt(0);
                                    byte[] pointsBlob = pointsCur.getBlob(1);
                                    // The blob holds little-endian doubles, x then y. numPoints
                                    // first counts doubles to size pointArr, then restarts at 0 to
                                    // count the floats written.
                                    int numPoints = pointsBlob.length / 8;
                                    if (numPoints > pointArr.length) {
                                        pointArr = new float[numPoints];
                                    }

                                    ByteBuffer pointsBuffer = ByteBuffer.wrap(pointsBlob);
                                    pointsBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                    numPoints = 0;
                                    int byteIndex = 0;

                                    // Each pass reads one x,y pair. When that pair is the break
                                    // marker, with both values Float.MAX_VALUE, and more data
                                    // follows, the marker slot is overwritten with the next pair
                                    // and the marker is appended after it. Points A, marker, B
                                    // therefore become A, B, marker, while a marker at the very
                                    // end stays in place.
                                    while (byteIndex < pointsBlob.length) {
                                        // x,y
                                        pointArr[numPoints++] = (float)pointsBuffer.getDouble();
                                        pointArr[numPoints++] = (float)pointsBuffer.getDouble();
                                        byteIndex += 16;
                                        // check for break
                                        if (byteIndex < pointsBlob.length && (pointArr[numPoints - 2] == Float.MAX_VALUE && pointArr[numPoints - 1] == Float.MAX_VALUE)) {
                                            // move the break marker after the next point
                                            pointArr[numPoints - 2] = (float)pointsBuffer.getDouble();
                                            pointArr[numPoints - 1] = (float)pointsBuffer.getDouble();
                                            pointArr[numPoints++] = Float.MAX_VALUE;
                                            pointArr[numPoints++] = Float.MAX_VALUE;
                                            byteIndex += 16;
                                        }
                                    }

                                    // The new blob has a 24-byte header of three doubles, 1.0, the
                                    // float count and the line width, followed by every value as a
                                    // little-endian double. For the example above, 6 floats give
                                    // 6*8+24 = 72 bytes, and Count is stored as 72/8 = 9.
                                    pointsBlob = new byte[numPoints * 8 + 24];
                                    tmpPoint.putDouble(0, 1.0D);
                                    System.arraycopy(pointBytes, 0, pointsBlob, 0, 8);
                                    tmpPoint.putDouble(0, numPoints);
                                    System.arraycopy(pointBytes, 0, pointsBlob, 8, 8);
                                    tmpPoint.putDouble(0, lineWidth);
                                    System.arraycopy(pointBytes, 0, pointsBlob, 16, 8);

                                    for (int i = 0; i < numPoints; ++i) {
                                        tmpPoint.putDouble(0, (double)pointArr[i]);
                                        System.arraycopy(pointBytes, 0, pointsBlob, 24 + i * 8, 8);
                                    }

                                    values.put("Count", pointsBlob.length / 8);
                                    values.put("Points", pointsBlob);
                                    whereArgs[0] = String.valueOf(pointsId);
                                    db.update("AnnotationPoints", values, "Id = ?", whereArgs);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (cur2.moveToNext());
                }
            }

            // Commits every annotation change of this pass. Row failures were caught per row, so
            // they do not block the commit.
            db.setTransactionSuccessful();
            db.endTransaction();
            try {
                // Every existing file starts with SourceFilePageCount 0.
                db.execSQL("ALTER TABLE Files ADD COLUMN SourceFilePageCount INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
        }

        if (version < 57) {
            // add a new column to smart buttons and links
            try {
                // Links.Version may already exist from the version 14 step; in that case this
                // ALTER throws and is ignored.
                db.execSQL("ALTER TABLE Links ADD COLUMN Version INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE SmartButtons ADD COLUMN Version INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
        }

        // Adds LineSpacing and then rebuilds AnnotationsBase so that SourcePageWidth and
        // SourcePageHeight are FLOAT. Every column is copied unchanged and the SongId index is
        // recreated.
        if (version < 58) {
            // add a new column to text annotations
            try {
                db.execSQL("ALTER TABLE TextboxAnnotations ADD COLUMN LineSpacing FLOAT DEFAULT 1");
            } catch (Exception e) {
            }

            // make the source page dimensions float fields
            executeAll(db,
                    "CREATE TEMPORARY TABLE AnnotationsBase_backup(Id INTEGER PRIMARY KEY,SongId INTEGER,Page INTEGER,Type INTEGER,Opacity INTEGER,Zoom FLOAT,ZoomY FLOAT,Version INTEGER,SourcePageWidth FLOAT DEFAULT 0,SourcePageHeight FLOAT DEFAULT 0,Layer INTEGER DEFAULT 0)",
                    "INSERT INTO AnnotationsBase_backup(Id,SongId,Page,Type,Opacity,Zoom,ZoomY,Version,SourcePageWidth,SourcePageHeight,Layer) SELECT Id,SongId,Page,Type,Opacity,Zoom,ZoomY,Version,SourcePageWidth,SourcePageHeight,Layer FROM AnnotationsBase",
                    "DROP TABLE AnnotationsBase",
                    "CREATE TABLE AnnotationsBase(Id INTEGER PRIMARY KEY,SongId INTEGER,Page INTEGER,Type INTEGER,Opacity INTEGER,Zoom FLOAT,ZoomY FLOAT,Version INTEGER,SourcePageWidth FLOAT,SourcePageHeight FLOAT,Layer INTEGER)");
            db.execSQL("INSERT INTO AnnotationsBase(Id,SongId,Page,Type,Opacity,Zoom,ZoomY,Version,SourcePageWidth,SourcePageHeight,Layer) SELECT Id,SongId,Page,Type,Opacity,Zoom,ZoomY,Version,SourcePageWidth,SourcePageHeight,Layer FROM AnnotationsBase_backup");
            db.execSQL("DROP TABLE AnnotationsBase_backup");
            db.execSQL("CREATE INDEX IF NOT EXISTS ann_song_id_idx ON AnnotationsBase(SongId)");
        }

        if (version < 60) {
            // add a new column to files, audiofiles
            try {
                db.execSQL("ALTER TABLE Files ADD COLUMN FileHash INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE AudioFiles ADD COLUMN AudioFileHash INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
            try {
                // Same column as the version 16 step. It throws and is ignored when already
                // present.
                db.execSQL("ALTER TABLE Recent ADD COLUMN RecentType INTEGER DEFAULT 0");
            } catch (Exception e) {
            }
        }
        if (version < 61) {
            // add new grid settings and file dimensions
            try {
                // The four grid ALTERs share one try, so the first existing column skips the rest.
                // The file dimension pair below works the same way, with -1 as the default width
                // and height.
                db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN GridTextSize INTEGER DEFAULT 13");
                db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN GridChordColor INTEGER DEFAULT -16777216");
                db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN GridLineColor INTEGER DEFAULT -16776961");
                db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN ShowGrids INTEGER DEFAULT 1");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE Files ADD COLUMN Width INTEGER DEFAULT -1");
                db.execSQL("ALTER TABLE Files ADD COLUMN Height INTEGER DEFAULT -1");
            } catch (Exception e) {
            }
        }

        if (version < 62) {
            // fix any incorrect ascending values
            try {
                // Runs before the new text columns are added and touches only Setlists and
                // SetlistSong; any error is ignored.
                fixSetlistAscending(db);
            } catch (Exception e) {
            }

            // add new text settings
            String[] fontSettings = new String[] {
                "DefaultFont", "TitleFont", "SubtitleFont",
                "MetaFont", "LyricsFont", "ChordsFont",
                "ChorusFont", "GridChordFont", "GridCommentsFont",
                "CommentsFont", "CommentsItalicFont", "CommentBoxFont",
                "FooterFont", "LabelsFont", "DiagramTextFont",
                "Instrument"
            };
            // Name and default pairs laid out flat: even entries are column names and odd entries
            // their integer defaults, 62 pairs in 124 entries.
            String[] settings = new String[] {
                "TitleBold", "0",
                "TitleItalic", "0",
                "TitleColor", String.valueOf(-16777216),
                "SubtitleSize", String.valueOf(AppFileTypes.SUBTITLE_SIZE),
                "SubtitleBold", "0",
                "SubtitleItalic", "0",
                "SubtitleColor", String.valueOf(-16777216),
                "ShowSubtitle", "1",
                "MetaBold", "0",
                "MetaItalic", "0",
                "MetaColor", String.valueOf(-16777216),
                "LyricsBold", "0",
                "LyricsItalic", "0",
                "LyricsColor", String.valueOf(-16777216),
                "ChorusBold", "0",
                "ChorusItalic", "0",
                "ChorusColor", String.valueOf(-16777216),
                "TabBold", "1",
                "TabItalic", "0",
                "TabColor", String.valueOf(-16777216),
                "SectionIndent", "4",
                "GridChordBold", "0",
                "GridChordItalic", "0",
                "GridCommentsSize", String.valueOf(AppFileTypes.GRID_COMMENTS_SIZE),
                "GridCommentsBold", "0",
                "GridCommentsItalic", "0",
                "GridCommentsColor", String.valueOf(-16777216),
                "GridCommentsHighlight", String.valueOf(-1710619),
                "CommentsSize", String.valueOf(AppFileTypes.COMMENTS_SIZE),
                "CommentsBold", "0",
                "CommentsItalic", "1",
                "CommentsColor", String.valueOf(-16777216),
                "ShowComments", "1",
                "CommentsItalicSize", String.valueOf(AppFileTypes.COMMENTS_SIZE),
                "CommentsItalicBold", "0",
                "CommentsItalicItalic", "0",
                "CommentsItalicColor", String.valueOf(-16777216),
                "CommentsItalicHighlight", String.valueOf(-256),
                "ShowCommentsItalic", "1",
                "CommentBoxSize", String.valueOf(AppFileTypes.COMMENTS_SIZE),
                "CommentBoxBold", "0",
                "CommentBoxItalic", "0",
                "CommentBoxColor", String.valueOf(-16777216),
                "CommentBoxHighlight", "0",
                "ShowCommentBox", "1",
                "FooterSize", String.valueOf(AppFileTypes.COMMENTS_SIZE),
                "FooterBold", "0",
                "FooterItalic", "0",
                "FooterColor", String.valueOf(-16777216),
                "ShowFooter", "1",
                "LabelsSize", String.valueOf(AppFileTypes.COMMENTS_SIZE),
                "LabelsBold", "0",
                "LabelsItalic", "0",
                "LabelsColor", String.valueOf(-16777216),
                "ShowLabels", "1",
                "LabelsUnderline", "1",
                "DiagramTextSize", String.valueOf(18),
                "DiagramTextBold", "0",
                "DiagramTextItalic", "0",
                "DiagramTextColor", String.valueOf(-16777216),
                "ShowDiagrams", "0",
                "ShowChorusLabel", "1"
            };

            // All ALTERs of this step run in one transaction. Each has its own try, so an existing
            // column is skipped without stopping the rest.
            db.beginTransaction();

            // The 16 iterations match the 16 entries of fontSettings. Each becomes a text column
            // with an empty default.
            for (int s = 0; s < 16; ++s) {
                String column = fontSettings[s];

                try {
                    db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN " + column + " VARCHAR(255) DEFAULT ''");
                } catch (Exception e) {
                }
            }

            try {
                db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN TabFont VARCHAR(255) DEFAULT 'monospace'");
            } catch (Exception e) {
            }

            // s runs 0, 2, ..., 122, so the loop visits all 62 pairs, with the name at s and its
            // default at s+1.
            for (int s = 0; s < 123; s += 2) {
                try {
                    db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN " + settings[s] + " INTEGER DEFAULT " + settings[s + 1]);
                } catch (Exception e) {
                }
            }

            try {
                db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN DiagramScale FLOAT DEFAULT 1.0");
            } catch (Exception e) {
            }

            try {
                db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN ChordLineSpacing FLOAT DEFAULT " + AppFileTypes.CHORD_LINE_SPACING);
            } catch (Exception e) {
            }

            try {
                // The default is one tenth of the grid comments size; a size of 12, for instance,
                // gives 1.2.
                db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN GridLineThickness FLOAT DEFAULT " + (AppFileTypes.GRID_COMMENTS_SIZE / 10.0F));
            } catch (Exception e) {
            }

            db.setTransactionSuccessful();
            db.endTransaction();

            try {
                // Must run after the transaction above, because it writes SubtitleSize,
                // FooterSize, ChordLineSpacing and other columns added there.
                convertTextDisplaySettings(db);
            } catch (Exception e) {
            }
        }

        if (version < 63) {
            try {
                db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN UseImprovedSpacing INT DEFAULT 0");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE TextDisplaySettings ADD COLUMN NumberOfSteps INT DEFAULT 0");
            } catch (Exception e) {
            }
            try {
                db.execSQL("ALTER TABLE AbcSettings ADD COLUMN NumberOfSteps INT DEFAULT 0");
            } catch (Exception e) {
            }

            // recompute the keys
            try {
                // These fill the NumberOfSteps columns just added. They must come after the ALTERs
                // and after the version 62 conversion, which set the key fields they read.
                recomputeTextDisplaySteps(db);
            } catch (Exception e) {
            }

            try {
                recomputeAbcSteps(db);
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Rewrites the points blob of the annotation whose id is in objs as a rectangle grown by half
     * the line width on every side. The first four little-endian doubles are taken as x1, y1, x2,
     * y2, so with lineWidth 4, (10, 10, 50, 30) becomes (8, 8, 52, 32). The result is a 32-byte
     * blob with Count 4, encoded through the caller's shared tmpPoint and its backing array
     * pointBytes. An annotation with no points row is left unchanged.
     */
    public static void setRectanglePoints(SQLiteDatabase db, float[] pointArr, String[] columns2, Object[] objs,
                                   ByteBuffer tmpPoint, ContentValues values, byte[] pointBytes,
                                   String[] whereArgs, int lineWidth) {
        try (Cursor draw = db.query("AnnotationPoints", columns2, "AnnotationId = ?", objs, null, null, null)) {
            if (draw.moveToFirst()) {
                // fix up the points of the resized box
                long blobId = draw.getInt(0);
                byte[] points = draw.getBlob(1);

                int numPoints = points.length / 8;
                if (numPoints > pointArr.length) {
                    float[] largerArr = new float[numPoints];
                }

                ByteBuffer buffer = ByteBuffer.wrap(points);
                buffer.order(ByteOrder.LITTLE_ENDIAN);

                // grow the box by half the line width on each side
                float halfWidth = lineWidth / 2.0f;
                // The values are read in order x1, y1, x2, y2. The first corner moves outward by
                // subtraction and the second by addition, so growing the box needs the first
                // corner to be the smaller one. Dividing by 2.0f keeps half of an odd width, such
                // as 1.5 for 3.
                float x1 = (float)buffer.getDouble() - halfWidth;
                float y1 = (float)buffer.getDouble() - halfWidth;
                float x2 = (float)buffer.getDouble() + halfWidth;
                float y2 = (float)buffer.getDouble() + halfWidth;

                byte[] newPoints = new byte[32];
                // Each putDouble rewrites the 8 bytes shared with pointBytes, so each copy must
                // follow before the next value overwrites them.
                tmpPoint.putDouble(0, x1);
                System.arraycopy(pointBytes, 0, newPoints, 0, 8);
                tmpPoint.putDouble(0, y1);
                System.arraycopy(pointBytes, 0, newPoints, 8, 8);
                tmpPoint.putDouble(0, x2);
                System.arraycopy(pointBytes, 0, newPoints, 16, 8);
                tmpPoint.putDouble(0, y2);
                System.arraycopy(pointBytes, 0, newPoints, 24, 8);
                values.put("Count", 4);
                values.put("Points", newPoints);
                whereArgs[0] = String.valueOf(blobId);
                db.update("AnnotationPoints", values, "Id = ?", whereArgs);
            }
        }
    }

    /**
     * Sets AnnotationsBase.Type for annId and DrawAnnotations.DrawMode for drawId. Either update
     * is skipped when its value is negative or its ContentValues is null, so callers pass -1 or
     * null to change only one table. The caller reuses the ContentValues and whereArgs, and each
     * update overwrites the single key it sets.
     */
    public static void updateAnnotationTypes(SQLiteDatabase db, long annId, int annType, long drawId, int drawMode, ContentValues values, ContentValues values2, String[] whereArgs) {
        if (annType >= 0 && values != null) {
            values.put("Type", annType);

            whereArgs[0] = String.valueOf(annId);
            db.update("AnnotationsBase", values, "Id = ?", whereArgs);
        }

        if (drawMode >= 0 && values2 != null) {
            values2.put("DrawMode", drawMode);

            whereArgs[0] = String.valueOf(drawId);
            db.update("DrawAnnotations", values2, "Id = ?", whereArgs);
        }

    }

    /**
     * Fills names with the 90 raw resource names for stamp indexes 0 to 89. Keys are appended in
     * ascending order, which lets SparseArray.append add each one at the end without searching.
     */
    public static void fillSymbolNames(SparseArray<String> names) {

        names.append(0, "raw:ann_whole_note.png");
        names.append(1, "raw:ann_simple_half_note.png");
        names.append(2, "raw:ann_simple_fourth_note.png");
        names.append(3, "raw:ann_simple_eighth_note.png");
        names.append(4, "raw:ann_sixteenth_note.png");
        names.append(5, "raw:ann_thirty_second_note.png");
        names.append(6, "raw:ann_sixty_fourth_note.png");

        names.append(7, "raw:ann_half_note_lower.png");
        names.append(8, "raw:ann_fourth_note_lower.png");
        names.append(9, "raw:ann_eighth_note_lower.png");
        names.append(10, "raw:ann_sixteenth_note_lower.png");
        names.append(11, "raw:ann_thirty_second_note_lower.png");
        names.append(12, "raw:ann_sixty_fourth_note_lower.png");

        names.append(13, "raw:ann_simple_sharp.png");
        names.append(14, "raw:ann_simple_flat.png");
        names.append(15, "raw:ann_simple_natural.png");
        names.append(16, "raw:ann_simple_double_sharp.png");
        names.append(17, "raw:ann_simple_double_flat.png");

        names.append(18, "raw:ann_trill.png");
        names.append(19, "raw:ann_tenuto.png");
        names.append(20, "raw:ann_staccato.png");
        names.append(21, "raw:ann_mordent.png");
        names.append(22, "raw:ann_arpeggio.png");

        names.append(23, "raw:ann_simple_crescendo_small.png");
        names.append(24, "raw:ann_simple_crescendo.png");
        names.append(25, "raw:ann_simple_decrescendo_small.png");
        names.append(26, "raw:ann_simple_decrescendo.png");

        names.append(27, "raw:ann_simple_pedal_down.png");
        names.append(28, "raw:ann_simple_da_capo.png");
        names.append(29, "raw:ann_simple_dal_segno.png");
        names.append(30, "raw:ann_coda.png");
        names.append(31, "raw:ann_simple_segno.png");
        names.append(32, "raw:ann_repeat_start.png");
        names.append(33, "raw:ann_repeat_end.png");

        names.append(34, "raw:ann_whole_rest.png");
        names.append(35, "raw:ann_half_rest.png");
        names.append(36, "raw:ann_quarter_rest.png");
        names.append(37, "raw:ann_quarter_rest_2.png");
        names.append(38, "raw:ann_eighth_rest.png");
        names.append(39, "raw:ann_sixteenth_rest.png");
        names.append(40, "raw:ann_thirty_second_rest.png");

        names.append(41, "raw:ann_two_two.png");
        names.append(42, "raw:ann_complex_four_four.png");
        names.append(43, "raw:ann_three_four.png");
        names.append(44, "raw:ann_six_eight.png");

        names.append(45, "raw:ann_f.png");
        names.append(46, "raw:ann_ff.png");
        names.append(47, "raw:ann_fff.png");
        names.append(48, "raw:ann_p.png");
        names.append(49, "raw:ann_pp.png");
        names.append(50, "raw:ann_ppp.png");
        names.append(51, "raw:ann_mf.png");
        names.append(52, "raw:ann_mp.png");
        names.append(53, "raw:ann_sf.png");
        names.append(54, "raw:ann_fz.png");
        names.append(55, "raw:ann_fermatta.png");

        names.append(56, "raw:ann_ottavaalta.png");
        names.append(57, "raw:ann_treble_clef.png");
        names.append(58, "raw:ann_bass_clef.png");
        names.append(59, "raw:ann_common_time.png");
        names.append(60, "raw:ann_cut_time.png");

        names.append(61, "raw:ann_complex_full_staff.png");
        names.append(62, "raw:ann_complex_grand_staff.png");
        names.append(63, "raw:ann_full_staff_begin.png");
        names.append(64, "raw:ann_full_staff_mid.png");
        names.append(65, "raw:ann_full_staff_end.png");
        names.append(66, "raw:ann_grand_staff_start.png");
        names.append(67, "raw:ann_grand_staff_mid.png");
        names.append(68, "raw:ann_grand_staff_end.png");

        names.append(69, "raw:ann_whole_dotted.png");
        names.append(70, "raw:ann_half_dotted.png");
        names.append(71, "raw:ann_fourth_dotted.png");
        names.append(72, "raw:ann_eighth_dotted.png");
        names.append(73, "raw:ann_sixteenth_dotted.png");

        names.append(74, "raw:ann_half_dotted_lower.png");
        names.append(75, "raw:ann_fourth_dotted_lower.png");
        names.append(76, "raw:ann_eighth_dotted_lower.png");
        names.append(77, "raw:ann_sixteenth_dotted_lower.png");

        names.append(78, "raw:ann_zero.png");
        names.append(79, "raw:ann_one.png");
        names.append(80, "raw:ann_two.png");
        names.append(81, "raw:ann_three.png");
        names.append(82, "raw:ann_four.png");
        names.append(83, "raw:ann_five.png");
        names.append(84, "raw:ann_six.png");
        names.append(85, "raw:ann_seven.png");
        names.append(86, "raw:ann_eight.png");
        names.append(87, "raw:ann_nine.png");

        names.append(88, "raw:ann_upbow.png");
        names.append(89, "raw:ann_downbow.png");

    }

    /**
     * Lowers Key and TransposeKey in every TextDisplaySettings row by one, clamping at 0, so 3
     * becomes 2 while 1 and 0 both become 0. Rows are processed in Id order inside one
     * transaction, which begins only when there is at least one row.
     */
    public static void convertKeyOffsets(SQLiteDatabase db) {
        try (Cursor cur = db.query("TextDisplaySettings", new String[]{"Id", "TransposeKey", "Key"}, null, null, null, null, "Id")) {
            if (cur.moveToFirst()) {
                db.beginTransaction();

                ContentValues values = new ContentValues();

                // stops at the first failure
                boolean hasNext;
                do {
                    try {
                        int id = cur.getInt(0);
                        int transposeKey = cur.getInt(1) - 1;
                        if (transposeKey < 0) {
                            transposeKey = 0;
                        }

                        int key2 = cur.getInt(2) - 1;
                        if (key2 < 0) {
                            key2 = 0;
                        }

                        values.put("TransposeKey", transposeKey);
                        values.put("Key", key2);
                        db.update("TextDisplaySettings", values, "Id = ?", new String[]{String.valueOf(id)});
                        // Advancing inside the try ties the loop to success. The first failing row
                        // ends the loop, and the rows already updated are still committed below.
                        hasNext = cur.moveToNext();
                    } catch (Exception e) {
                        hasNext = false;
                    }
                } while (hasNext);

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    /**
     * Copies TextAnnotations into TextboxAnnotations through a temporary backup, drops the old
     * table and keeps a per-row Density. One-row probe queries first find the old density column
     * name: Density if that query works, otherwise DensityFLOAT. If the probes leave
     * needsDensityColumn set, a Density column is added with the current display density as its
     * default. When copyDensity ends false, backup rows get that default instead of a copied
     * value.
     */
    public static void rebuildTextAnnotations(SQLiteDatabase db, SongRepository todoImpl) {
        String oldDensity = "DensityFLOAT";
        boolean needsDensityColumn;

        try {
            // The eighth argument is a LIMIT of 1, so the probe only checks that the column can be
            // selected.
            Cursor cur = db.query("TextAnnotations", new String[]{"Density"}, null, null, null, null, null, "1");
            if (cur != null) {
                cur.close();
            }
            oldDensity = "Density";
            needsDensityColumn = false;
        } catch (Exception e) {
            // check for the 'DensityFLOAT' field instead
            needsDensityColumn = false;
            try {
                Cursor cur = db.query("TextAnnotations", new String[]{"DensityFLOAT"}, null, null, null, null, null, "1");
                if (cur != null) {
                    try {
                        cur.close();
                    } catch (Exception closeError) {
                        needsDensityColumn = true;
                    }
                }
            } catch (Exception queryError) {
                oldDensity = "Density";
                needsDensityColumn = true;
            }
        }

        // Needs a live Context from the repository. The value supplies both the added column's
        // default and the backup table's Density default.
        float pixDensity = todoImpl.contextRef.get().getResources().getDisplayMetrics().density;
        boolean copyDensity = false;
        if (needsDensityColumn) {
            // add the Density field
            try {
                db.execSQL("ALTER TABLE TextAnnotations ADD COLUMN Density FLOAT DEFAULT " + pixDensity);
                copyDensity = true;
            } catch (Exception e) {
            }
        } else {
            copyDensity = true;
        }

        db.execSQL("CREATE TEMPORARY TABLE TextAnnotations_backup(Id INTEGER PRIMARY KEY,BaseId INTEGER,TextColor INTEGER,Text VARCHAR(255),FontFamily INTEGER,FontSize INTEGER,FontStyle INTEGER,FillColor INTEGER,BorderColor INTEGER,TextAlign INTEGER,HasBorder INTEGER,BorderWidth INTEGER,AutoSize INTEGER,Density FLOAT DEFAULT " + pixDensity + ")");

        // The INSERT names Density, and selects it from oldDensity, only when copyDensity is true.
        // Otherwise the column is omitted and the backup's default applies.
        StringBuilder str = new StringBuilder("INSERT INTO TextAnnotations_backup(Id,BaseId,TextColor,Text,FontFamily,FontSize,FontStyle,FillColor,BorderColor,TextAlign,HasBorder,BorderWidth,AutoSize");
        if (copyDensity) {
            str.append(",Density");
        }
        str.append(") SELECT Id,BaseId,TextColor,Text,FontFamily,FontSize,FontStyle,FillColor,BorderColor,TextAlign,HasBorder,BorderWidth,AutoSize");
        if (copyDensity) {
            str.append(",");
            str.append(oldDensity);
        }
        str.append(" FROM TextAnnotations");
        db.execSQL(str.toString());

        db.execSQL("DROP TABLE TextAnnotations");
        // IF NOT EXISTS means an existing TextboxAnnotations table is kept, and the backup rows
        // are added to it.
        db.execSQL("CREATE TABLE IF NOT EXISTS TextboxAnnotations(Id INTEGER PRIMARY KEY,BaseId INTEGER,TextColor INTEGER,Text VARCHAR(255),FontFamily INTEGER,FontSize INTEGER,FontStyle INTEGER,FillColor INTEGER,BorderColor INTEGER,TextAlign INTEGER,HasBorder INTEGER,BorderWidth INTEGER,AutoSize INTEGER,Density FLOAT)");
        db.execSQL("INSERT INTO TextboxAnnotations(Id,BaseId,TextColor,Text,FontFamily,FontSize,FontStyle,FillColor,BorderColor,TextAlign,HasBorder,BorderWidth,AutoSize,Density) SELECT Id,BaseId,TextColor,Text,FontFamily,FontSize,FontStyle,FillColor,BorderColor,TextAlign,HasBorder,BorderWidth,AutoSize,Density FROM TextAnnotations_backup");
        db.execSQL("DROP TABLE TextAnnotations_backup");
        db.execSQL("CREATE INDEX IF NOT EXISTS tb_ann_id_idx ON TextboxAnnotations(BaseId)");
    }

    /**
     * Links songId to the artist with this exact Name, creating the Artists row first when none
     * matches. The new id comes from insert's row id, and a negative value skips the link. One
     * ContentValues is cleared and reused between the two inserts.
     */
    public static void addSongToArtist(SQLiteDatabase db, int songId, String artist) {
        ContentValues values = new ContentValues();

        int artistId;
        try (Cursor artistCur = db.query("Artists", new String[]{"Id"}, "Name = ?", new String[]{artist}, null, null, null)) {
            if (artistCur.moveToFirst()) {
                // found the artist
                artistId = artistCur.getInt(0);
            } else {
                // add the new artist
                values.put("Name", artist);
                artistId = (int)db.insert("Artists", null, values);
            }

            if (artistId >= 0) {
                values.clear();
                values.put("ArtistId", artistId);
                values.put("SongId", songId);
                db.insert("ArtistsSongs", null, values);
            }
        }
    }

    /**
     * Uses the same find-or-create pattern, matching Books.Title and linking through BookSongs.
     */
    public static void addSongToBook(SQLiteDatabase db, int songId, String book) {
        ContentValues values = new ContentValues();

        int bookId;
        try (Cursor bookCur = db.query("Books", new String[]{"Id"}, "Title = ?", new String[]{book}, null, null, null)) {
            if (bookCur.moveToFirst()) {
                // found the book
                bookId = bookCur.getInt(0);
            } else {
                // add the new book
                values.put("Title", book);
                bookId = (int)db.insert("Books", null, values);
            }

            if (bookId >= 0) {
                values.clear();
                values.put("BookId", bookId);
                values.put("SongId", songId);
                db.insert("BookSongs", null, values);
            }
        }
    }

    /**
     * Uses the same find-or-create pattern, matching Genres.Type and linking through GenresSongs.
     */
    public static void addSongToGenre(SQLiteDatabase db, int songId, String genre) {
        ContentValues values = new ContentValues();

        int genreId;
        try (Cursor genreCur = db.query("Genres", new String[]{"Id"}, "Type = ?", new String[]{genre}, null, null, null)) {
            if (genreCur.moveToFirst()) {
                // found the genre
                genreId = genreCur.getInt(0);
            } else {
                // add the new genre
                values.put("Type", genre);
                genreId = (int)db.insert("Genres", null, values);
            }

            if (genreId >= 0) {
                values.clear();
                values.put("GenreId", genreId);
                values.put("SongId", songId);
                db.insert("GenresSongs", null, values);
            }
        }
    }

    /**
     * Uses the same find-or-create pattern, matching Key.Name and linking through KeySongs.
     */
    public static void addSongToKey(SQLiteDatabase db, int songId, String key) {
        ContentValues values = new ContentValues();

        int keyId;
        try (Cursor keyCur = db.query("Key", new String[]{"Id"}, "Name = ?", new String[]{key}, null, null, null, null)) {
            if (keyCur.moveToFirst()) {
                // found the key
                keyId = keyCur.getInt(0);
            } else {
                // add the new key
                values.put("Name", key);
                keyId = (int)db.insert("Key", null, values);
            }

            if (keyId >= 0) {
                values.clear();
                values.put("KeyId", keyId);
                values.put("SongId", songId);
                db.insert("KeySongs", null, values);
            }
        }
    }

    /**
     * Replaces the single Zoom and ZoomEnd columns with X and Y pairs. Zoom is copied into both
     * ZoomXStart and ZoomYStart, and ZoomEnd into both ZoomXEnd and ZoomYEnd. Radius is not in the
     * final copy, so every link gets DEFAULT_RADIUS, 28.
     */
    public static void rebuildLinksTable(SQLiteDatabase db) {
        // rebuild the links table (Zoom->ZoomXStart and ZoomYStart) (and a radius has to be added)
        db.execSQL("CREATE TEMPORARY TABLE Links_backup(Id INTEGER PRIMARY KEY,SongId INTEGER,StartPointX FLOAT,StartPointY FLOAT,EndPointX FLOAT,EndPointY FLOAT,StartPage INTEGER,EndPage INTEGER,ZoomXStart FLOAT,ZoomYStart FLOAT,ZoomXEnd FLOAT,ZoomYEnd FLOAT)");
        db.execSQL("INSERT INTO Links_backup(Id,SongId,StartPointX,StartPointY,EndPointX,EndPointY,StartPage,EndPage,ZoomXStart,ZoomYStart,ZoomXEnd,ZoomYEnd) SELECT Id,SongId,StartPointX,StartPointY,EndPointX,EndPointY,StartPage,EndPage,Zoom,Zoom,ZoomEnd,ZoomEnd FROM Links");
        db.execSQL("DROP TABLE Links");
        db.execSQL("CREATE TABLE Links(Id INTEGER PRIMARY KEY,SongId INTEGER,StartPointX FLOAT,StartPointY FLOAT,EndPointX FLOAT,EndPointY FLOAT,StartPage INTEGER,EndPage INTEGER,ZoomXStart FLOAT,ZoomYStart FLOAT,ZoomXEnd FLOAT,ZoomYEnd FLOAT,Radius INTEGER DEFAULT " + DEFAULT_RADIUS + ")");
        db.execSQL("INSERT INTO Links(Id,SongId,StartPointX,StartPointY,EndPointX,EndPointY,StartPage,EndPage,ZoomXStart,ZoomYStart,ZoomXEnd,ZoomYEnd) SELECT Id,SongId,StartPointX,StartPointY,EndPointX,EndPointY,StartPage,EndPage,ZoomXStart,ZoomYStart,ZoomXEnd,ZoomYEnd FROM Links_backup");
        db.execSQL("DROP TABLE Links_backup");
    }

    /**
     * Splits each Metronomes row into a Tempos row and a MetronomeSettings row, then drops
     * Metronomes. Columns are read by position from a select-all, with column 1 as SongId and
     * column 2 as tempo. Rows come in Id order and TempoIndex counts per song from 0, so a song
     * with two metronome rows gets indexes 0 and 1.
     */
    public static void migrateMetronomes(SQLiteDatabase db) {
        try (Cursor metroCur = db.query("Metronomes", null, null, null, null, null, "Id", null)) {
            SparseIntArray songs = new SparseIntArray();
            // migrate metronomes to tempos
            ContentValues values = new ContentValues();
            if (metroCur.moveToFirst()) {
                do {
                    try {
                        values.clear();

                        // add to the tempos table
                        int songId = metroCur.getInt(1);
                        values.put("SongId", songId);
                        values.put("Tempo", metroCur.getInt(2));

                        // next tempo index for this song
                        int index = songs.get(songId);
                        // songs.get returns 0 for a song not yet seen, which makes its first tempo
                        // index 0.
                        values.put("TempoIndex", index);
                        songs.put(songId, index + 1);

                        db.insert("Tempos", null, values);
                    } catch (Exception e) {
                        // don't care
                    }
                } while (metroCur.moveToNext());
            }
        }

        // Copies the settings by column name and keeps each metronome's Id, then drops the source
        // table.
        db.execSQL("INSERT INTO MetronomeSettings(Id,SongId,Sig1,Sig2,Subdivision,SoundFX,AccentFirst) SELECT Id,SongId,Sig1,Sig2,Subdivision,SoundFX,AccentFirst FROM Metronomes");
        db.execSQL("DROP TABLE Metronomes");
    }

    /**
     * Runs each statement in order on db.
     */
    public static void executeAll(SQLiteDatabase db, String... statements) {
        // An exception from one statement propagates at once, and the statements after it do not
        // run.
        for (String statement : statements) {
            db.execSQL(statement);
        }
    }

    /**
     * Rebuilds Songs to the new column set, keeping Id, Title, Difficulty, Custom, LastPage,
     * OrientationLock, Sharpen and SharpenLevel. Every other old column is dropped, so
     * populateDefaults has to read them first. Columns not copied from the backup, such as Stars,
     * VerticalZoom and SortTitle, take the final table's defaults.
     */
    public static void rebuildSongsTable(SQLiteDatabase db) {
        // rebuild the Songs table with the new columns
        long time = System.currentTimeMillis();
        // The backup's date defaults use the current time while the final table's use 0. The final
        // INSERT copies both date columns from the backup, so migrated songs carry the upgrade
        // time in milliseconds. Custom2 and Duration are filled from the backup defaults, an empty
        // string and 0.
        db.execSQL("CREATE TEMPORARY TABLE Songs_backup(Id INTEGER PRIMARY KEY,Title VARCHAR(255),Difficulty INTEGER,Custom VARCHAR(255) DEFAULT '',Custom2 VARCHAR(255) DEFAULT '',LastPage INTEGER,OrientationLock INTEGER,Duration INTEGER DEFAULT 0,Stars INTEGER DEFAULT 0,VerticalZoom FLOAT DEFAULT 1,SortTitle VARCHAR(255) DEFAULT '',Sharpen INTEGER DEFAULT 0,SharpenLevel INTEGER DEFAULT 4,CreationDate INTEGER DEFAULT " + time + ",LastModified INTEGER DEFAULT " + time + ")");
        executeAll(db
            , "INSERT INTO Songs_backup(Id,Title,Difficulty,Custom,LastPage,OrientationLock,Sharpen,SharpenLevel) SELECT Id,Title,Difficulty,Custom,LastPage,OrientationLock,Sharpen,SharpenLevel FROM Songs"
            , "DROP TABLE Songs"
            , "CREATE TABLE Songs(Id INTEGER PRIMARY KEY,Title VARCHAR(255),Difficulty INTEGER,Custom VARCHAR(255) DEFAULT '',Custom2 VARCHAR(255) DEFAULT '',LastPage INTEGER,OrientationLock INTEGER,Duration INTEGER DEFAULT 0,Stars INTEGER DEFAULT 0,VerticalZoom FLOAT DEFAULT 1,SortTitle VARCHAR(255) DEFAULT '',Sharpen INTEGER DEFAULT 0,SharpenLevel INTEGER DEFAULT 4,CreationDate INTEGER DEFAULT 0,LastModified INTEGER DEFAULT 0)"
            , "INSERT INTO Songs(Id,Title,Difficulty,Custom,Custom2,LastPage,OrientationLock,Duration,Sharpen,SharpenLevel,CreationDate,LastModified) SELECT Id,Title,Difficulty,Custom,Custom2,LastPage,OrientationLock,Duration,Sharpen,SharpenLevel,CreationDate,LastModified FROM Songs_backup"
        );

        db.execSQL("DROP TABLE Songs_backup");
    }

    /**
     * Moves each ExtraData row's notes into a new SongNotes row, with DisplayTime and
     * ShowNotesOnLoad at 0, and its AutoStartAudio flag onto the matching song, then drops
     * ExtraData. Null notes become an empty string, and a failing row is skipped. The transaction
     * begins once the query succeeds and commits after the DROP, so the inserts and the drop
     * commit together.
     */
    public static void migrateExtraData(SQLiteDatabase db) {
        try (Cursor cur = db.query("ExtraData", new String[]{"SongId", "Notes", "AutoStartAudio"}, null, null, null, null, null)) {
            db.beginTransaction();

            if (cur.moveToFirst()) {
                do {
                    try {
                        int songId = cur.getInt(0);
                        String notes = cur.getString(1);
                        if (notes == null) {
                            notes = "";
                        }

                        // create a new song note
                        ContentValues values = new ContentValues();
                        values.put("SongId", songId);
                        values.put("DisplayTime", 0);
                        values.put("ShowNotesOnLoad", 0);
                        values.put("Notes", notes);
                        db.insert("SongNotes", null, values);

                        // update the songs table
                        values.clear();
                        values.put("AutoStartAudio", cur.getInt(2));
                        db.update("Songs", values, "Id = ?", new String[] {String.valueOf(songId)});
                    } catch (Exception e) {
                        // don't care
                    }

                } while (cur.moveToNext());
            }
        }

        db.execSQL("DROP TABLE ExtraData");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Seeds lookup tables and moves per-song metadata out of the old Songs columns into separate
     * tables, as part of the version 22 step. Genres from the default_genres resource are added
     * only when missing, while the 34 key names and the default source types are inserted every
     * time. For each song it then creates Files rows from Images, AudioFiles rows from Audios, and
     * link rows for key, book, artist, genre and source type, using maps preloaded from the
     * existing tables.
     */
    public static void populateDefaults(Context c, SQLiteDatabase db) {
        // fill in the genres
        ContentValues values = new ContentValues();
        String[] genres = c.getResources().getStringArray(R.array.default_genres);
        for (String genreStr : genres) {
            String[] whereArgs = new String[]{genreStr};
            try (Cursor genreCur = db.query("Genres", new String[]{"Id"}, "Type = ?", whereArgs, null, null, null)) {
                if (!genreCur.moveToFirst()) {
                    // not present, add this genre
                    values.clear();
                    values.put("Type", genreStr);
                    db.insert("Genres", null, values);
                }
            }
        }

        // fill in the keys
        ContentValues keyValues = new ContentValues();
        // Also used per song below, where a stored key k selects keys[k - 1].
        String[] keys = Key.names;

        // Assumes Key.names has at least 34 entries. Keys are inserted with no check for
        // duplicates.
        for (int i = 0; i < 34; i++) {
            keyValues.clear();
            keyValues.put("Name", keys[i]);
            db.insert("Key", null, keyValues);
        }

        // fill in the source types
        ContentValues values2 = new ContentValues();
        String[] types = c.getResources().getStringArray(R.array.default_source_types);

        for (String type : types) {
            values2.clear();
            values2.put("Type", type);
            db.insert("SourceType", null, values2);
        }

        // move the song fields into the link tables
        String[] cols = new String[] {"Id", "Album", "Artist", "Genre", "SourceType", "Pages", "StartingPage", "Key", "Password"};
        // Sorted by Title, though each song is handled on its own.
        try (Cursor songsCur = db.query("Songs", cols, null, null, null, null, "Title")) {
            // Same resource array as the source types inserted above. A song's stored SourceType
            // number indexes into it to find a type name.
            String[] imagesTypes = c.getResources().getStringArray(R.array.default_source_types);
            ContentValues fileValues = new ContentValues();

            // get the images
            SparseArray<ArrayList<String>> imagesPerSong = new SparseArray<>();
            // Groups image paths per song in Images Id order, so a song's Files rows are inserted
            // in that same order.
            try (Cursor imagesCur = db.query("Images", new String[]{"Image", "SongId"}, null, null, null, null, "Id")) {
                if (imagesCur.moveToFirst()) {
                    do {
                        int songId = imagesCur.getInt(1);

                        ArrayList<String> imageFileList = imagesPerSong.get(songId);
                        if (imageFileList == null) {
                            imageFileList = new ArrayList<>();
                            imagesPerSong.put(songId, imageFileList);
                        }

                        // add the full file path
                        imageFileList.add(imagesCur.getString(0));

                    } while (imagesCur.moveToNext());
                }
            }

            // get the audios
            SparseArray<ArrayList<String>> audioTitlesPerSong = new SparseArray<>();
            SparseArray<ArrayList<String>> audiosPerSong = new SparseArray<>();
            // Titles and files go into two per-song lists filled together, so position i in both
            // refers to the same Audios row.
            try (Cursor audioCur = db.query("Audios", new String[]{"Title", "File", "SongId"}, null, null, null, null, "Id")) {
                if (audioCur.moveToFirst()) {
                    do {
                        int songId = audioCur.getInt(2);

                        // get the audio titles
                        ArrayList<String> audioTitles = audioTitlesPerSong.get(songId);
                        if (audioTitles == null) {
                            audioTitles = new ArrayList<>();
                            audioTitlesPerSong.put(songId, audioTitles);
                        }

                        // add the title
                        audioTitles.add(audioCur.getString(0));

                        // get the audio files
                        ArrayList<String> audioFiles = audiosPerSong.get(songId);
                        if (audioFiles == null) {
                            audioFiles = new ArrayList<>();
                            audiosPerSong.put(songId, audioFiles);
                        }

                        // get the file
                        audioFiles.add(audioCur.getString(1));

                    } while (audioCur.moveToNext());
                }
            }

            // get the books
            SparseBooleanArray bookExistence = new SparseBooleanArray();
            try (Cursor bookCur = db.query("Books", new String[]{"Id"}, null, null, null, null, null)) {
                if (bookCur.moveToFirst()) {
                    do {
                        bookExistence.put(bookCur.getInt(0), true);
                    } while (bookCur.moveToNext());
                }
            }

            // get the book-song links
            SparseIntArray bookIdsForSongs = new SparseIntArray();
            // A SparseIntArray keeps one value per key, so for a song with several links only the
            // last one read is checked. The existence sets and link maps let each song decide
            // whether to add or drop a link without another query.
            try (Cursor bookCur = db.query("BookSongs", new String[]{"BookId", "SongId"}, null, null, null, null, null)) {
                if (bookCur.moveToFirst()) {
                    do {
                        bookIdsForSongs.put(bookCur.getInt(1), bookCur.getInt(0));
                    } while (bookCur.moveToNext());
                }
            }

            // get artists
            SparseBooleanArray artistExistence = new SparseBooleanArray();
            try (Cursor artistCur = db.query("Artists", new String[]{"Id"}, null, null, null, null, null)) {
                if (artistCur.moveToFirst()) {
                    do {
                        artistExistence.put(artistCur.getInt(0), true);
                    } while (artistCur.moveToNext());
                }
            }

            // get the artist-song links
            SparseIntArray artistIdsForSongs = new SparseIntArray();
            try (Cursor artistCur = db.query("ArtistsSongs", new String[]{"ArtistId", "SongId"}, null, null, null, null, null)) {
                if (artistCur.moveToFirst()) {
                    do {
                        artistIdsForSongs.put(artistCur.getInt(1), artistCur.getInt(0));
                    } while (artistCur.moveToNext());
                }
            }

            // get genres
            SparseBooleanArray genreExistence = new SparseBooleanArray();
            try (Cursor genreCur = db.query("Genres", new String[]{"Id"}, null, null, null, null, null)) {
                if (genreCur.moveToFirst()) {
                    do {
                        genreExistence.put(genreCur.getInt(0), true);
                    } while (genreCur.moveToNext());
                }
            }

            // get the genre-song links
            SparseIntArray genreIdsForSongs = new SparseIntArray();
            try (Cursor genreCur = db.query("GenresSongs", new String[]{"GenreId", "SongId"}, null, null, null, null, null)) {
                if (genreCur.moveToFirst()) {
                    do {
                        genreIdsForSongs.put(genreCur.getInt(1), genreCur.getInt(0));
                    } while (genreCur.moveToNext());
                }
            }

            // get the source types
            HashMap<String, Integer> sourceTypeIdsPerType = new HashMap<>();
            // Maps a source type name to its Id. If names repeat, the last row read wins.
            try (Cursor sourceType2Cur = db.query("SourceType", new String[]{"Id", "Type"}, null, null, null, null, null)) {
                if (sourceType2Cur.moveToFirst()) {
                    do {
                        sourceTypeIdsPerType.put(sourceType2Cur.getString(1), sourceType2Cur.getInt(0));
                    } while (sourceType2Cur.moveToNext());
                }
            }

            // migrate songs table
            if (songsCur.moveToFirst()) {
                do {
                    int songId = songsCur.getInt(0);
                    String[] whereArgs = new String[]{String.valueOf(songId)};
                    String book = songsCur.getString(1);
                    String artist = songsCur.getString(2);
                    String genre = songsCur.getString(3);
                    int sourceTypeIdRead = songsCur.getInt(4);
                    int pages = songsCur.getInt(5);
                    int startingPage = songsCur.getInt(6);
                    int localKey = songsCur.getInt(7);
                    String password = songsCur.getString(8);
                    String sourceType = "";
                    if (password == null) {
                        password = "";
                    }

                    // the stored key is a 1-based index into the key names
                    if (localKey > 0) {
                        addSongToKey(db, songId, keys[localKey - 1]);
                    }

                    // files
                    ArrayList<String> templateFiles = imagesPerSong.get(songId);
                    if (templateFiles != null && templateFiles.size() > 0) {
                        for (String fullFile : templateFiles) {
                            // get the image type
                            int fileType = FileEntry.getFileType(fullFile);

                            fileValues.clear();
                            fileValues.put("SongId", songId);
                            fileValues.put("Path", fullFile);
                            // Source is 1 for paths containing a slash and 0 otherwise.
                            fileValues.put("Source", fullFile.contains("/") ? 1 : 0);
                            fileValues.put("Type", fileType);

                            if (fileType == 1) {
                                // For image files the page range comes from the song's starting
                                // page and page count. startingPage 0 with pages 5 gives "1-5",
                                // and startingPage 2 with pages 3 gives "3-5". startingPage + 1 is
                                // added as integers before the string is joined, and other file
                                // types get "1-1".
                                fileValues.put("PageOrder", startingPage + 1 + "-" + (startingPage + pages));
                            } else {
                                fileValues.put("PageOrder", "1-1");
                            }

                            fileValues.put("FileSize", 0);
                            fileValues.put("LastModified", 0);
                            fileValues.put("Password", password);
                            db.insert("Files", null, fileValues);
                        }
                    }

                    // song audios
                    ArrayList<String> audioTitles = audioTitlesPerSong.get(songId);
                    ArrayList<String> audioFiles = audiosPerSong.get(songId);

                    if (audioFiles != null && audioFiles.size() > 0) {
                        // add to the audio files table as well
                        int numAudios = audioFiles.size();
                        // Titles are looked up by the same index as files. An index past the end
                        // of the title list gives an empty title.
                        int numAudioTitles = audioTitles.size();
                        for (int iAudio = 0; iAudio < numAudios; ++iAudio) {
                            String audioFile = audioFiles.get(iAudio);
                            fileValues.clear();
                            File f = new File(audioFile);
                            fileValues.put("SongId", songId);
                            String title = iAudio < numAudioTitles ? audioTitles.get(iAudio) : "";
                            fileValues.put("Title", title);
                            fileValues.put("File", audioFile);
                            // java.io.File reports length and lastModified as 0 for a missing
                            // file. Absent audio therefore still gets a row with zero size and
                            // time.
                            fileValues.put("FileSize", f.length());
                            fileValues.put("LastModified", f.lastModified());
                            fileValues.put("FileSource", audioFile.contains("/") ? 1 : 0);
                            fileValues.put("StartPos", 0);
                            int length = 0;
                            if (f.exists()) {
                                // Duration is measured only for existing files. A negative result
                                // is clamped to 0, and the value becomes both EndPos and
                                // FullDuration.
                                length = BasePanel.getAudioDuration(c, audioFile);
                                if (length < 0) {
                                    // invalid file
                                    length = 0;
                                }
                            }
                            fileValues.put("EndPos", length);
                            fileValues.put("FullDuration", length);
                            db.insert("AudioFiles", null, fileValues);
                        }
                    }

                    // books
                    if (book != null && book.length() > 0) {
                        // see if the song belongs to a book now
                        int bookId = bookIdsForSongs.get(songId, -1);
                        if (bookId < 0) {
                            // add the new book
                            addSongToBook(db, songId, book);
                        } else if (!bookExistence.get(bookId)) {
                            // the book no longer exists
                            db.delete("BookSongs", "SongId = ? AND BookId = ?", new String[]{String.valueOf(songId), String.valueOf(bookId)});
                        }
                    }

                    // artists
                    if (artist != null && artist.length() > 0) {
                        // Follows the same rule as books: add by name when there is no link, and
                        // delete a link whose artist is gone.
                        int artistId = artistIdsForSongs.get(songId, -1);
                        if (artistId < 0) {
                            addSongToArtist(db, songId, artist);
                        } else if (!artistExistence.get(artistId)) {
                            db.delete("ArtistsSongs", "SongId = ? AND ArtistId = ?", new String[]{String.valueOf(songId), String.valueOf(artistId)});
                        }
                    }

                    // genres
                    if (genre != null && genre.length() > 0) {
                        // Follows the same rule for genres, matching the name against Genres.Type
                        // when adding.
                        int genreId = genreIdsForSongs.get(songId, -1);
                        // check if it was matched to a genre
                        if (genreId < 0) {
                            addSongToGenre(db, songId, genre);
                        } else if (!genreExistence.get(genreId)) {
                            db.delete("GenresSongs", "SongId = ? AND GenreId = ?", new String[]{String.valueOf(songId), String.valueOf(genreId)});
                        }
                    }

                    // A SourceType number outside the resource array leaves sourceType empty, so
                    // no link is added. A name not found in the SourceType table is skipped as
                    // well.
                    if (sourceTypeIdRead >= 0 && sourceTypeIdRead < imagesTypes.length) {
                        sourceType = imagesTypes[sourceTypeIdRead];
                    }

                    if (sourceType.length() > 0) {
                        Integer sourceTypeId = sourceTypeIdsPerType.get(sourceType);
                        if (sourceTypeId != null && sourceTypeId >= 0) {
                            values2 = new ContentValues();
                            values2.put("SourceTypeId", sourceTypeId);
                            values2.put("SongId", songId);
                            db.insert("SourceTypeSongs", null, values2);
                        }
                    }
                } while (songsCur.moveToNext());
            }
        }
    }

    /**
     * Combines each annotation's AnnotationPath rows, in Id order, into one AnnotationPoints blob,
     * then drops AnnotationPath. Every point becomes two 8-byte doubles in the ByteBuffer's
     * default big-endian order, and Count holds the number of doubles. Three points give a 48-byte
     * blob with Count 6, while an annotation without path rows gets no blob.
     */
    public static void migrateAnnotationPaths(SQLiteDatabase db) {
        try (Cursor cur = db.query("AnnotationsBase", new String[]{"Id"}, null, null, null, null, null)) {
            if (cur.moveToFirst()) {
                do {
                    int id = cur.getInt(0);
                    try (Cursor pathCur = db.query("AnnotationPath", new String[]{"PointX", "PointY"}, "AnnotationId = ?", new String[]{String.valueOf(id)}, null, null, "Id")) {
                        if (pathCur.moveToFirst()) {
                            // combine into one blob
                            ByteBuffer pointBuf = ByteBuffer.allocate(pathCur.getCount() * 16);
                            do {
                                pointBuf.putDouble(pathCur.getFloat(0));
                                pointBuf.putDouble(pathCur.getFloat(1));
                            } while (pathCur.moveToNext());

                            byte[] pointBlob = pointBuf.array();

                            // put in the AnnotationPoints table
                            ContentValues values = new ContentValues();
                            values.put("AnnotationId", id);
                            values.put("Points", pointBlob);
                            values.put("Count", pointBlob.length / 8);
                            db.insert("AnnotationPoints", null, values);
                        }
                    }

                } while (cur.moveToNext());
            }
        }

        // delete the AnnotationPath table
        db.execSQL("DROP TABLE AnnotationPath");
    }

    /**
     * Stores, in each AbcSettings row's NumberOfSteps, the result of KeyInfo.semitonesBetween
     * called with the transpose letter and accidentals first and the original ones second. All
     * updates share one transaction; an exception skips setTransactionSuccessful, so the finally
     * rolls every row back.
     */
    public static void recomputeAbcSteps(SQLiteDatabase db) {
        try (Cursor tableCur = db.query("AbcSettings", new String[]{"Id", "Letter", "Accidentals", "TransposeLetter", "TransposeAccidentals"}, null, null, null, null, null)) {
            if (tableCur.moveToFirst()) {
                db.beginTransaction();

                try {
                    do {
                        int id = tableCur.getInt(0);
                        int letter = tableCur.getInt(1);
                        int accidentals = tableCur.getInt(2);
                        int transposeLetter = tableCur.getInt(3);
                        int transposeAccidentals = tableCur.getInt(4);
                        int steps = KeyInfo.semitonesBetween(transposeLetter, transposeAccidentals, letter, accidentals);

                        // update the key
                        ContentValues values = new ContentValues();
                        values.put("NumberOfSteps", steps);
                        db.update("AbcSettings", values, "Id = ?", new String[] {String.valueOf(id)});
                    } while (tableCur.moveToNext());
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Rewrites every AnnotationPoints blob from big-endian doubles, as written by
     * migrateAnnotationPaths, to little-endian in place, two doubles per 16-byte step. Working in
     * the same array is possible because each 8-byte value is read through buf before the copy
     * overwrites those bytes at the same offset, since dest*16 equals pointIdx. A blob whose
     * length is not a multiple of 16 runs out of data, which counts as a row failure and sets
     * hadError.
     */
    public static void convertPointsBlob(SQLiteDatabase db, boolean firstError) {
        try (Cursor cur = db.query("AnnotationPoints", new String[] {"Id", "Points"}, null, null, null, null, "Id")) {
            db.beginTransaction();

            ContentValues values = new ContentValues();
            ByteBuffer temp = ByteBuffer.allocate(8);
            temp.order(ByteOrder.LITTLE_ENDIAN);
            byte[] leftoverBuf = temp.array();

            boolean hadError = false;

            if (cur.moveToFirst()) {
                do {
                    try {
                        int id = cur.getInt(0);
                        byte[] points = cur.getBlob(1);
                        ByteBuffer buf = ByteBuffer.wrap(points);

                        // rewrite the doubles in little endian order
                        int dest = 0;
                        for (int pointIdx = 0; pointIdx < points.length; pointIdx += 16) {
                            // buf keeps the default big-endian order while temp is little-endian,
                            // so each double's bytes come out reversed.
                            temp.putDouble(0, buf.getDouble());
                            System.arraycopy(leftoverBuf, 0, points, dest * 16, 8);
                            temp.putDouble(0, buf.getDouble());
                            System.arraycopy(leftoverBuf, 0, points, dest * 16 + 8, 8);

                            ++dest;
                        }

                        // when requested, skip the updates until the first error
                        if (!firstError || hadError) {
                            values.put("Points", points);
                            String[] whereArgs = new String[] {String.valueOf(id)};
                            db.update("AnnotationPoints", values, "Id = ?", whereArgs);
                        }
                    } catch (Exception e) {
                        hadError = true;
                    }
                } while (cur.moveToNext());
            }
        }

        // The transaction is committed after the cursor has closed, so all written rows commit
        // together.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * For each setlist with Ascending at 0 or below and SortBy 0, reverses its SetlistSong rows
     * and sets Ascending to 1. Songs are read in Id order, each inserted at index 0 of a list,
     * then every link is deleted and reinserted so the new rows follow the reversed order: songs
     * 4, 7, 9 come back as 9, 7, 4. An empty setlist only gets its Ascending flag changed.
     */
    public static void fixSetlistAscending(SQLiteDatabase db) {
        try (Cursor cur = db.query("Setlists", new String[]{"Id", "SortBy", "Ascending"}, null, null, null, null, null)) {
            if (cur.moveToFirst()) {
                db.beginTransaction();

                do {
                    Object[] args = new Object[1];
                    int setlistId = cur.getInt(0);
                    // Bind arguments are passed as an Object array holding the id as a long.
                    args[0] = (long) setlistId;
                    int sortBy = cur.getInt(1);
                    if (cur.getInt(2) <= 0 && sortBy == 0) {
                        try (Cursor songCur = db.query("SetlistSong", new String[]{"SongId"}, "SetlistId = ?", args, null, null, "Id")) {
                            // reverse the song order
                            BeatCounter songIds = new BeatCounter();
                            if (songCur.moveToFirst()) {
                                do {
                                    songIds.insert(0, songCur.getInt(0));
                                } while (songCur.moveToNext());
                            }

                            if (songIds.size > 0) {
                                db.delete("SetlistSong", "SetlistId = ?", args);
                                for (int i = 0; i < songIds.size; i++) {
                                    int songId = songIds.get(i);
                                    ContentValues values = new ContentValues();
                                    values.put("SetlistId", setlistId);
                                    values.put("SongId", songId);
                                    db.insert("SetlistSong", null, values);
                                }
                            }

                            ContentValues values = new ContentValues();
                            values.put("Ascending", 1);
                            db.update("Setlists", values, "Id = ?", new String[]{String.valueOf(setlistId)});
                        }
                    }
                } while (cur.moveToNext());

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    /**
     * Follows the same pattern as recomputeAbcSteps for TextDisplaySettings. After
     * convertTextDisplaySettings, Transpose and UseSharps hold the target letter and accidental
     * and Key and TransposeKey the original ones, and they reach KeyInfo.semitonesBetween in that
     * order. One transaction covers all rows, and the finally rolls it back if any row throws.
     */
    public static void recomputeTextDisplaySteps(SQLiteDatabase db) {
        try (Cursor tableCur = db.query("TextDisplaySettings", new String[]{
            "Id", "Key", "TransposeKey", "Transpose", "UseSharps"
        }, null, null, null, null, null)) {
            if (tableCur.moveToFirst()) {
                db.beginTransaction();

                try {
                    do {
                        int id = tableCur.getInt(0);
                        int localKey = tableCur.getInt(1);
                        int transposeKey = tableCur.getInt(2);
                        int transposeValue = tableCur.getInt(3);
                        int useSharps = tableCur.getInt(4);
                        int steps = KeyInfo.semitonesBetween(transposeValue, useSharps, localKey, transposeKey);

                        // update the key
                        ContentValues values = new ContentValues();
                        values.put("NumberOfSteps", steps);
                        db.update("TextDisplaySettings", values, "Id = ?", new String[]{String.valueOf(id)});
                    } while (tableCur.moveToNext());
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        }
    }

    /**
     * Converts each TextDisplaySettings row from one key index plus a transpose amount to two
     * letter and accidental pairs: the original key in Key and TransposeKey, and the transposed
     * key in Transpose and UseSharps. It also seeds size columns added at version 62 from existing
     * sizes and sets the chord highlight's alpha. Runs in one transaction, begun only when rows
     * exist.
     */
    public static void convertTextDisplaySettings(SQLiteDatabase db) {
        try (Cursor tableCur = db.query("TextDisplaySettings", new String[]{
            "Id", "Transpose", "UseSharps", "Key", "ChordHighlight", "LyricsSize",
            "MetaSize", "GridTextSize", "LineSpacing"
        }, null, null, null, null, null)) {
            if (tableCur.moveToFirst()) {
                db.beginTransaction();

                do {
                    int id = tableCur.getInt(0);
                    int oldTranspose = tableCur.getInt(1);
                    int prevSharp = tableCur.getInt(2);
                    int prevKey = tableCur.getInt(3);
                    int highlight = tableCur.getInt(4);
                    int lyricsSize = tableCur.getInt(5);
                    int descriptorSize = tableCur.getInt(6);
                    int gridTextSize = tableCur.getInt(7);
                    double lineSpacing = tableCur.getDouble(8);

                    // split the old key into a letter and an accidental
                    int keyIndex = prevKey;
                    // Indexes above 16 wrap down in steps of 16 before the split, so 20 becomes 4
                    // and 33 becomes 1.
                    while (keyIndex > 16) {
                        keyIndex -= 16;
                    }

                    int key;
                    int transposeKey;
                    // Each index 1 to 16 gives a letter from 0 to 6 and an accidental of -1, 0 or
                    // 1; index 4, for instance, gives (1, 1). An index of 0, a negative one or any
                    // unmatched one gives (0, 0).
                    switch (keyIndex) {
                        case 1:
                            key = 0;
                            transposeKey = 1;
                            break;
                        case 2:
                            key = 1;
                            transposeKey = -1;
                            break;
                        case 3:
                            key = 1;
                            transposeKey = 0;
                            break;
                        case 4:
                            key = 1;
                            transposeKey = 1;
                            break;
                        case 5:
                            key = 2;
                            transposeKey = -1;
                            break;
                        case 6:
                            key = 2;
                            transposeKey = 0;
                            break;
                        case 7:
                            key = 3;
                            transposeKey = 0;
                            break;
                        case 8:
                            key = 3;
                            transposeKey = 1;
                            break;
                        case 9:
                            key = 4;
                            transposeKey = -1;
                            break;
                        case 10:
                            key = 4;
                            transposeKey = 0;
                            break;
                        case 11:
                            key = 4;
                            transposeKey = 1;
                            break;
                        case 12:
                            key = 5;
                            transposeKey = -1;
                            break;
                        case 13:
                            key = 5;
                            transposeKey = 0;
                            break;
                        case 14:
                            key = 5;
                            transposeKey = 1;
                            break;
                        case 15:
                            key = 6;
                            transposeKey = -1;
                            break;
                        case 16:
                            key = 6;
                            transposeKey = 0;
                            break;
                        default:
                            key = 0;
                            transposeKey = 0;
                            break;
                    }

                    // apply the old transpose offset to the key
                    if (prevKey >= 0) {
                        byte[] keyOffsets = ChordRef.KEY_OFFSETS;
                        if (prevKey >= 17) {
                            prevKey = 0;
                        }
                        // The semitone is the key's offset plus the old transpose, brought into
                        // the range 0 to 11: 10 + 5 = 15 becomes 3, and 2 - 5 = -3 becomes 9. The
                        // sharp or flat index table then turns it back into a key index, chosen by
                        // whether the old UseSharps was 1.
                        int semitone = keyOffsets[prevKey] + oldTranspose;
                        if (semitone >= 12) {
                            semitone %= 12;
                        }
                        while (semitone < 0) {
                            semitone += 12;
                        }
                        if (prevSharp == 1) {
                            prevKey = ChordRef.SHARP_KEY_INDEXES[semitone];
                        } else {
                            prevKey = ChordRef.FLAT_KEY_INDEXES[semitone];
                        }
                    }

                    // Wrapped the same way as keyIndex before the second split.
                    while (prevKey > 16) {
                        prevKey -= 16;
                    }

                    // split the transposed key into a letter and an accidental
                    int transpose;
                    int useSharps;
                    // Uses the same index-to-pair table as above, now giving the transposed letter
                    // in Transpose and its accidental in UseSharps.
                    switch (prevKey) {
                        case 1:
                            transpose = 0;
                            useSharps = 1;
                            break;
                        case 2:
                            transpose = 1;
                            useSharps = -1;
                            break;
                        case 3:
                            transpose = 1;
                            useSharps = 0;
                            break;
                        case 4:
                            transpose = 1;
                            useSharps = 1;
                            break;
                        case 5:
                            transpose = 2;
                            useSharps = -1;
                            break;
                        case 6:
                            transpose = 2;
                            useSharps = 0;
                            break;
                        case 7:
                            transpose = 3;
                            useSharps = 0;
                            break;
                        case 8:
                            transpose = 3;
                            useSharps = 1;
                            break;
                        case 9:
                            transpose = 4;
                            useSharps = -1;
                            break;
                        case 10:
                            transpose = 4;
                            useSharps = 0;
                            break;
                        case 11:
                            transpose = 4;
                            useSharps = 1;
                            break;
                        case 12:
                            transpose = 5;
                            useSharps = -1;
                            break;
                        case 13:
                            transpose = 5;
                            useSharps = 0;
                            break;
                        case 14:
                            transpose = 5;
                            useSharps = 1;
                            break;
                        case 15:
                            transpose = 6;
                            useSharps = -1;
                            break;
                        case 16:
                            transpose = 6;
                            useSharps = 0;
                            break;
                        default:
                            transpose = 0;
                            useSharps = 0;
                            break;
                    }

                    ContentValues values = new ContentValues();
                    values.put("Transpose", transpose);
                    values.put("UseSharps", useSharps);
                    values.put("Key", key);
                    values.put("TransposeKey", transposeKey);
                    // Sizes for columns added at version 62 are copied from existing ones.
                    // SubtitleSize comes from MetaSize and GridCommentsSize from GridTextSize.
                    // Footer, Labels and all comment sizes come from LyricsSize, and LineSpacing
                    // seeds ChordLineSpacing.
                    values.put("SubtitleSize", descriptorSize);
                    values.put("FooterSize", lyricsSize);
                    values.put("LabelsSize", lyricsSize);
                    values.put("CommentsSize", lyricsSize);
                    values.put("CommentsItalicSize", lyricsSize);
                    values.put("CommentBoxSize", lyricsSize);
                    values.put("GridCommentsSize", gridTextSize);
                    values.put("ChordLineSpacing", lineSpacing);
                    // A zero highlight is left as it is. Any other color gets its alpha replaced
                    // with 75 through AppUtils.setColorAlpha.
                    if (highlight != 0) {
                        values.put("ChordHighlight", AppUtils.setColorAlpha(highlight, 75));
                    }

                    db.update("TextDisplaySettings", values, "Id = ?", new String[] {String.valueOf(id)});

                } while (tableCur.moveToNext());

                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }
}
