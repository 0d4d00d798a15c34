/*
 * Reads a song library's SQLite tables into in-memory model objects and writes changes back
 * through requery's SQLiteDatabase, with one ContentValues per row write. Startup runs initialize
 * or migrate to create the schema and, on first use, seed default keys, genres and source types.
 * loadSongs then fills songsById, which the group loaders (books, artists, keys and others) use to
 * turn stored song ids into Song objects, and per-song loaders attach files, pages, crops,
 * annotations, MIDI and settings to one Song. File paths are stored relative to the library root
 * through toRelativePath and made absolute again by resolvePath, both against getFullBasePath.
 * Group loaders remove rows with unusable names only after closing their cursor, and a subclass
 * supplies the two abstract annotation writers.
 */
package unnamed;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.SparseArray;
import com.quabevel.mobilesheetsfree.R;
import io.requery.android.database.sqlite.SQLiteDatabase;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import android.app.Activity;
import java.lang.ref.Reference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import android.util.Log;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import io.requery.android.database.CursorWindowAllocationException;
import java.util.Collections;
import android.graphics.Rect;
import android.util.SparseBooleanArray;
import android.os.Build;
import android.graphics.Typeface;
import android.util.SparseIntArray;

/**
 * Loads and saves songs using a SQLite database on the Android device
 *
 * Each load method fills the caller's list and the matching id-keyed SparseArray together, so
 * both hold the same items.
 */
public abstract class SongRepository {
	/**
	 * Held through a WeakReference, so the Context can be collected while the repository lives on;
	 * initialize and loadAnnotations check get() for null before using it.
	 */
	public final WeakReference<Context> contextRef;

	/**
	 * Puts _backup_ and the current date, formatted as yyyy-MM-dd in LocaleSettings' locale, in
	 * front of the .db extension: library.db becomes library_backup_ followed by the date and .db.
	 * String.replace acts on every ".db" in the name, and a name without .db comes back unchanged.
	 */
	public static String buildBackupName(String name) {
        String date = new SimpleDateFormat("yyyy-MM-dd", LocaleSettings.getLocale()).format(new Date());
        return name.replace(".db", "_backup_" + date + ".db");
    }

    /**
     * Scratch buffer shared by the annotation loaders: loadAnnotationPoints fills it from a blob
     * and returns how many floats it wrote, and the methods that build annotations pass this same
     * array on. It starts at 4096 floats and is only ever replaced by a larger array when a blob
     * holds more values.
     */
    public float[] floatBuffer = new float[4096];
    public SQLiteDatabase database;
    /**
     * Set to true through setDirty by loadCollections, loadComposers, loadCustomGroups, loadGenres
     * and loadSourceTypes after they queue deletion of rows with unusable names.
     */
    public boolean dirty = false;

    public final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
    /**
     * When false, toRelativePath and resolvePath return paths untouched, so stored paths are
     * written and read exactly as given.
     */
    public boolean enabled = true;
    public String basePath = null;
    /**
     * When busy is true and searchText is non-empty, getFullBasePath appends searchText and a
     * separator to the root, so relative paths resolve inside that subfolder.
     */
    public boolean busy = false;
    public String searchText = "";

    /**
     * Matches by toString() text rather than identity: returns true when any element of coll
     * prints the same as item. A null coll gives false; item must not be null.
     */
    public static boolean containsSortableList(SortableSongList[] coll, SortableSongList item) {
		if (coll != null) {
			String name = item.toString();

			for (SortableSongList coll1 : coll) {
				if (coll1.toString().equals(name)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Id-keyed maps filled by the loaders and read when ids from link tables are turned back into
	 * objects: setlistsById by loadSetlists, artistsById by loadArtists, booksById by loadBooks,
	 * and customGroupsById, composersById, keysById and collectionsById by their matching loaders.
	 */
	public final SparseArray setlistsById = new SparseArray();
    /**
     * Filled by loadSongs and insertSong. It is passed to each group's constructor together with
     * that group's song ids, and loadKeys and loadRecentEntries look songs up in it directly, so
     * it must be filled before those loaders run.
     */
    public final SparseArray songsById = new SparseArray();
    public final SparseArray artistsById = new SparseArray();
    public final SparseArray booksById = new SparseArray();
    /**
     * loadGenres stores GenreItem objects here, keyed by genre row Id.
     */
    public final SparseArray audioFileCache = new SparseArray();
    public final SparseArray customGroupsById = new SparseArray();
    public final SparseArray composersById = new SparseArray();
    public final SparseArray keysById = new SparseArray();
    /**
     * loadSignatures stores SignatureItem objects here, keyed by signature row Id.
     */
    public final SparseArray audioFilesById = new SparseArray();
	public final SparseArray collectionsById = new SparseArray();

    /**
     * Built in the constructor as the localized blank string in angle brackets. Group loaders
     * treat a row whose name equals it like an empty name, loadSongs uses it as the title of songs
     * with an empty title, and loadSetlists numbers it for unnamed setlists.
     */
    public final String blankName;
	/**
	 * Receives the start and result callbacks of initialize and migrate; migrate sets it to null
	 * while it calls initialize.
	 */
	public LoadListener listener;

	/**
	 * Only the first file of a song is considered, and only when it is ChordPro or text; any other
	 * song returns without touching the database. The first TextDisplaySettings row by Id for that
	 * file id is read into a DisplaySettings stored on file.format, with columns consumed strictly
	 * in projection order.
	 */
	public final void loadDisplaySettings(Song song) {
		PdfDocumentState file = song.files.size() == 0 ? null : (PdfDocumentState) song.files.get(0);

		if (file == null || (!file.isChordPro() && !file.isTextFile())) {
			return;
		}

		DisplaySettings fmt = null;

		// The projection order is the contract for the reads below: colIdx walks it from 0 and
		// readFontSpecColumns consumes five, six or seven columns per style, so adding or
		// reordering a column here means changing the matching read.
		Cursor cursor = database.query("TextDisplaySettings",
				new String[]{"Id", "FontFamily", "DefaultFont", "TitleSize", "TitleFont", "TitleBold", "TitleItalic", "TitleColor", "ShowTitle", "SubtitleSize", "SubtitleFont", "SubtitleBold", "SubtitleItalic", "SubtitleColor", "ShowSubtitle", "MetaSize", "MetaFont", "MetaBold", "MetaItalic", "MetaColor", "ShowMeta", "LyricsSize", "LyricsFont", "LyricsBold", "LyricsItalic", "LyricsColor", "ShowLyrics", "ChordsSize", "ChordsFont", "ChordStyle", "ChordColor", "ChordHighlight", "ShowChords", "ChorusSize", "ChorusFont", "ChorusBold", "ChorusItalic", "ChorusColor", "TabSize", "TabFont", "TabBold", "TabItalic", "TabColor", "ShowTabs", "GridTextSize", "GridChordFont", "GridChordBold", "GridChordItalic", "GridChordColor", "ShowGrids", "GridCommentsSize", "GridCommentsFont", "GridCommentsBold", "GridCommentsItalic", "GridCommentsColor", "GridCommentsHighlight", "CommentsSize", "CommentsFont", "CommentsBold", "CommentsItalic", "CommentsColor", "ShowComments", "CommentsItalicSize", "CommentsItalicFont", "CommentsItalicBold", "CommentsItalicItalic", "CommentsItalicColor", "CommentsItalicHighlight", "ShowCommentsItalic", "CommentBoxSize", "CommentBoxFont", "CommentBoxBold", "CommentBoxItalic", "CommentBoxColor", "CommentBoxHighlight", "ShowCommentBox", "FooterSize", "FooterFont", "FooterBold", "FooterItalic", "FooterColor", "ShowFooter", "LabelsSize", "LabelsFont", "LabelsBold", "LabelsItalic", "LabelsColor", "ShowLabels", "DiagramTextSize", "DiagramTextFont", "DiagramTextBold", "DiagramTextItalic", "DiagramTextColor", "LineSpacing", "ChordLineSpacing", "GridLineColor", "GridLineThickness", "ShowDiagrams", "ShowChorusLabel", "SectionIndent", "DiagramScale", "Instrument", "Key", "TransposeKey", "Capo", "NumberChords", "EnableTranpose", "EnableCapo", "Structure", "Encoding", "RTL", "Transpose", "UseSharps", "UseImprovedSpacing", "NumberOfSteps"}, "FileId = ?", new Object[]{Long.valueOf(file.id)},
				null, null, "Id");

		try {
			if (cursor.moveToFirst()) {
				try {
					int colIdx = 0;
					// Column 0 is the row Id, which saveDisplaySettings later uses to update this
					// row instead of inserting a new one.
					fmt = new DisplaySettings(cursor.getInt(colIdx++));

					SettingValue spec = fmt.chordsStyle;
					// file.format is assigned before any other column is read, so an exception
					// part way through leaves a partly filled DisplaySettings on the file; the
					// catch below only swallows it.
					file.format = fmt;

					// x takes FontFamily, an index into AppFileTypes.fontNames, consulted only
					// when DefaultFont is null or empty. Both saveDisplaySettings methods write
					// FontFamily as 0, so for rows they wrote, an empty DefaultFont falls back to
					// fontNames[0].
					int x = cursor.getInt(colIdx++);
					String familyName = cursor.getString(colIdx++);
					if(familyName == null || familyName.length() == 0) {
						String[] options = AppFileTypes.fontNames;
						// This bounds the index into fontNames; an index of 12 or more leaves
						// the name null or empty, with no fallback.
						if(x < 12) {
							familyName = options[x];
						}
					}
					fmt.fontFamily = familyName;

					// Title starts at column 3 and takes Size, Font, Bold, Italic, Color and Show,
					// so this call returns 9, where Subtitle begins; each later call starts where
					// the previous one stopped.
					colIdx = readFontSpecColumns(fmt.titleStyle, cursor, false, true, colIdx);
					colIdx = readFontSpecColumns(fmt.subtitleStyle, cursor, false, true, colIdx);
					colIdx = readFontSpecColumns(fmt.metaStyle, cursor, false, true, colIdx);
					colIdx = readFontSpecColumns(fmt.lyricsStyle, cursor, false, true, colIdx);

					// chord style packs bold and italic into one column
					spec.size = cursor.getInt(colIdx++);
					spec.fontName = cursor.getString(colIdx++);
					x = cursor.getInt(colIdx++);
					// ChordStyle is a bit set with bit value 1 for bold and 2 for italic, so 2
					// gives italic only and 3 gives both. The writers produce this value with
					// TextLabel.combineFlags.
					spec.bold = (x & 1) == 1;
					spec.italic = (x & 2) == 2;
					spec.color = cursor.getInt(colIdx++);
					spec.highlightColor = cursor.getInt(colIdx++);
					x = cursor.getInt(colIdx++);
					spec.visible = x > 0;

					// The flags must match the projection: Chorus has no highlight or Show column,
					// GridComments has a highlight but no Show, CommentsItalic and CommentBox have
					// both, DiagramText has neither, and the other styles have only Show. A wrong
					// flag shifts every later column by one.
					colIdx = readFontSpecColumns(fmt.chorusStyle, cursor, false, false, colIdx);
					colIdx = readFontSpecColumns(fmt.tabStyle, cursor, false, true, colIdx);
					colIdx = readFontSpecColumns(fmt.gridStyle, cursor, false, true, colIdx);
					colIdx = readFontSpecColumns(fmt.gridCommentsStyle, cursor, true, false, colIdx);
					colIdx = readFontSpecColumns(fmt.commentsStyle, cursor, false, true, colIdx);
					colIdx = readFontSpecColumns(fmt.commentsItalicStyle, cursor, true, true, colIdx);
					colIdx = readFontSpecColumns(fmt.commentBoxStyle, cursor, true, true, colIdx);
					colIdx = readFontSpecColumns(fmt.footerStyle, cursor, false, true, colIdx);
					colIdx = readFontSpecColumns(fmt.labelsStyle, cursor, false, true, colIdx);

					colIdx = readFontSpecColumns(fmt.diagramTextStyle, cursor, false, false, colIdx);

					// After DiagramTextColor the remaining columns are read one by one; values
					// above 0 count as true for the show and spacing flags, while EnableTranpose
					// and EnableCapo need exactly 1.
					fmt.lineSpacing = cursor.getFloat(colIdx++);
					fmt.chordLineSpacing = cursor.getFloat(colIdx++);
					fmt.gridLineColor = cursor.getInt(colIdx++);
					fmt.gridLineThickness = cursor.getFloat(colIdx++);
					x = cursor.getInt(colIdx++);
					fmt.showDiagrams = x > 0;
					x = cursor.getInt(colIdx++);
					fmt.showChorusLabel = x > 0;
					fmt.sectionIndent = cursor.getInt(colIdx++);
					fmt.diagramScale = cursor.getFloat(colIdx++);
					fmt.instrument = cursor.getString(colIdx++);

					// Key and TransposeKey form originalKey, matching what saveDisplaySettings
					// writes from originalKey.letter and originalKey.accidental; Transpose and
					// UseSharps below form targetKey the same way.
					int key = cursor.getInt(colIdx++);
					int transposeKey = cursor.getInt(colIdx++);
					fmt.originalKey = new KeyInfo(key, transposeKey, false);

					fmt.capo = cursor.getInt(colIdx++);
					fmt.numberChords = cursor.getInt(colIdx++);
					x = cursor.getInt(colIdx++);
					fmt.enableTranspose = x == 1;
					x = cursor.getInt(colIdx++);
					fmt.enableCapo = x == 1;
					String structure = cursor.getString(colIdx++);
					fmt.structure = structure;
					// A null Structure is stored as "" so later code can call length() on it. An
					// empty structure gives parsedStructure 0; anything else goes through
					// AppUtils.parseIntOr together with 1.
					if(structure == null) {
						structure = "";
						fmt.structure = structure;
					}
					if(structure.length() == 0) {
						fmt.parsedStructure = 0;
					} else {
						fmt.parsedStructure = AppUtils.parseIntOr(1, fmt.structure);
					}
					fmt.encoding = cursor.getInt(colIdx++);
					fmt.rtl = cursor.getInt(colIdx++) == 1;
					int transpose = cursor.getInt(colIdx++);
					int useSharps = cursor.getInt(colIdx++);
					fmt.targetKey = new KeyInfo(transpose, useSharps, false);

					x = cursor.getInt(colIdx++);
					fmt.useImprovedSpacing = x > 0;
					fmt.numberOfSteps = cursor.getInt(colIdx++);
				} catch(Exception ex) {
					ex.toString();
				}
			} else {
				// With no saved row, the file still gets a DisplaySettings, with id -1, so callers
				// never see a null format after this returns.
				file.format = new DisplaySettings(-1);
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Loads every year ordered by name into list and diagramTextsById. Rows whose name is empty or equals
	 * blankName are deleted with their song links after the cursor is closed. Rows with a null
	 * name are neither loaded nor deleted.
	 */
	public final void loadYears(ArrayList list) {
		BeatCounter toDelete = null;
		// Ordered by Name, so years reach the list sorted by SQLite's comparison of the text.
		Cursor cursor = database.query("Years", new String[]{"Id", "Name", "SortBy", "Ascending", "DateCreated", "LastModified"}, null, null, null, null, "Name");

		try {
			String name;

			if (cursor.moveToFirst()) {
				do {

					try {
						int id = cursor.getInt(0);
						name = cursor.getString(1);
						if (name != null) {
							if (name.length() != 0 && !name.equals(blankName)) {
								// loadSongIds returns null, not an empty array, when the year has
								// no linked songs; the Year constructor receives that null.
								int[] songIds = loadSongIds(id, "YearsSongs", "YearId");
								Year year = new Year(id, name, songIds, songsById);
								year.sortMode = cursor.getInt(2);
								year.ascending = cursor.getInt(3) > 0;
								year.dateCreated = cursor.getLong(4);
								year.lastModified = cursor.getLong(5);
								list.add(year);
								// Years are registered in diagramTextsById, keyed by their row Id.
								this.diagramTextsById.put(id, year);
							} else {
								// empty or placeholder years are removed after loading
								if (toDelete == null) {
									toDelete = new BeatCounter();
								}

								toDelete.add(id);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		// The deletions run only after the cursor is closed, inside one transaction that
		// endTransactionSafely commits, so all unusable years are removed together.
		if (toDelete != null && toDelete.size > 0) {
			this.beginTransaction();

			for (int i = 0; i < toDelete.size; ++i) {
				int id = toDelete.get(i);
				// For id 5 this removes YearsSongs rows with YearId 5 first, then the Years row
				// with Id 5.
				deleteById("YearsSongs", id, "YearId", "Years");
			}

			this.endTransactionSafely(true);
		}
	}

	/**
	 * Strips the root path from a path so it is stored relative to that root. Empty paths, or a
	 * disabled repository, return the path unchanged. The path must not be null, and getFullBasePath
	 * must return a non-empty string.
	 */
	public final String toRelativePath(String path) {
		// Nothing is stripped unless the path is non-empty and the repository is enabled. Which
		// paths are touched depends on the root: a root beginning with '/' only affects paths that
		// also begin with '/', while any other root only affects drive or UNC paths as
		// AppUtils.isUncOrDrivePath judges them.
		if (path.length() != 0 && this.enabled) {
			String rootPath = this.getFullBasePath();
			if (rootPath.charAt(0) == '/') {
				if (path.charAt(0) == '/') {
					// String.replace removes every occurrence of rootPath, not just a leading one;
					// with root /sdcard/lib/ the path /sdcard/lib/a.pdf becomes a.pdf.
					path = path.replace(rootPath, "");
				}
			} else if (AppUtils.isUncOrDrivePath(path)) {
				int pathLen = path.length();
				path = path.replace(rootPath, "");
				// Separators switch to '/' only when the root was actually removed, which the
				// length comparison detects: with root C:\Lib\ the path C:\Lib\songs\a.pdf becomes
				// songs/a.pdf, while an unrelated D:\x.pdf keeps its backslashes.
				if (path.length() != pathLen) {
					path = path.replace('\\', '/');
				}
			}
		}

		return path;
	}

    /**
     * Seeds the Key table with the first 34 entries of Key.names. When the table was empty at the
     * start every name is inserted directly; otherwise each name is looked up first and inserted
     * only if missing, so running it again adds no duplicates. The ContentValues is reused, and
     * each put replaces the previous Name.
     */
    public static void insertDefaultKeys(SQLiteDatabase db) {
        long recCount = db.queryNumEntries("Key");
        String[] selArgs = new String[1];
        ContentValues keyValue = new ContentValues();

        for (int i=0; i<34; i++) {
            String key = Key.names[i];

            // recCount is read once before the loop, so keys inserted by earlier iterations do not
            // change which branch later ones take.
            if(recCount > 0) {
                selArgs[0] = key;
                Cursor c = db.query("Key", new String[]{"Id"}, "Name = ?", selArgs, null, null, null, "1");

                try {
                    if (!c.moveToFirst()) {
                        keyValue.put("Name", key);
                        db.insert("Key", null, keyValue);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else {
                keyValue.put("Name", key);
                db.insert("Key", null, keyValue);
            }
        }
    }

    /**
     * Fills a new library with its default keys and genres.
     */
    /**
     * Throws t as it is, checked or not, for callers that must rethrow what a block threw; the
     * return type lets a caller write "throw sneakyRethrow(t)".
     */
    @SuppressWarnings("unchecked")
    public static <T extends Throwable> RuntimeException sneakyRethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Source types are seeded separately: initialize calls insertDefaultSourceTypes right after
     * this.
     */
    public static void populateDefaults(Context context, SQLiteDatabase db) {
        insertDefaultKeys(db);
        insertDefaultGenres(context, db);
    }

    /**
     * Same pattern as insertDefaultKeys, but the names come from the default_genres string array
     * resource and are stored in the Type column, so they follow the device language at the time
     * of seeding.
     */
    public static void insertDefaultGenres(Context context, SQLiteDatabase db) {
        long recCount = db.queryNumEntries("Genres");

        ContentValues genreValue = new ContentValues();
        String[] selArgs = new String[1];
        String[] genres = context.getResources().getStringArray(R.array.default_genres);
        Cursor c;
        for (String g : genres) {
            if(recCount > 0) {
                selArgs[0] = g;
                c = db.query("Genres", new String[]{"Id"}, "Type = ?", selArgs, null, null, null, "1");
                try {
                    if (!c.moveToFirst()) {
                        genreValue.put("Type", g);
                        db.insert("Genres", null, genreValue);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else {
                genreValue.put("Type", g);
                db.insert("Genres", null, genreValue);
            }
        }
    }

    /**
     * Same pattern again for source types, taken from the default_source_types string array and
     * stored in the SourceType table's Type column.
     */
    public static void insertDefaultSourceTypes(Context context, SQLiteDatabase db) {
        long recCount = db.queryNumEntries("SourceType");
        ContentValues typeValue = new ContentValues();
        String[] selArgs = new String[1];
        String[] srcTypes = context.getResources().getStringArray(R.array.default_source_types);
        Cursor c;
        for (String type : srcTypes) {
            if(recCount > 0) {
                selArgs[0] = type;
                c = db.query("SourceType", new String[]{"Id"}, "Type = ?", selArgs, null, null, null, "1");
                try {
                    if (!c.moveToFirst()) {
                        typeValue.put("Type", type);
                        db.insert("SourceType", null, typeValue);
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            } else {
                typeValue.put("Type", type);
                db.insert("SourceType", null, typeValue);
            }
        }
    }

    /**
     * Finds the app's database folder by asking for the path of a database named test.db and
     * taking its parent; no such file needs to exist. It then lists that folder through a
     * DatabaseFileFilter built from filePath with its extension removed. Any exception, or a
     * missing parent, gives null.
     */
    public static File[] listDatabaseFiles(Context context, String filePath) {
        try {
            File baseFile = context.getDatabasePath("test.db");
            File dir = baseFile.getParentFile();
            if(dir != null) {
                final String dbName = FileHelper.removeExtension(filePath, true);

                return dir.listFiles(new DatabaseFileFilter(dbName, 0));
            }
        } catch(Exception ex) {
        }

        return null;
    }

    /**
     * Tells whether defaults have been seeded. A row in the Defaults table answers directly.
     * Without one, the answer comes from a shared preference, which is removed and copied into a
     * new Defaults row, so later calls take the first path. Failures while reading or migrating
     * are ignored, and the result is then false unless the preference was read as true.
     */
    public static boolean checkDefaultsInitialized(Context context, SQLiteDatabase db) {
	    boolean initialized = false;
	    boolean found = false;
		Cursor cursor = null;

		try {
			cursor = db.query("Defaults", new String[]{"Initialized"}, null, null, null,null,null);
			if (cursor.moveToFirst()) {
				initialized = cursor.getInt(0) > 0;
				found = true;
			}
		} catch(Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (!found) {
			// check the preferences
			SharedPreferences pref = PreferencesProvider.getPreferences(context);
			boolean prefSet = false;
			try {
				String prefName;
				// The default database uses a fixed preference name; any other database appends
				// LocaleSettings.databasePath to it, so each library has its own flag.
				if (LocaleSettings.databaseName.equals("mobilesheets.db")) {
					prefName = "created_database_defaults";
				} else {
					prefName = "created_database_defaults_" + LocaleSettings.databasePath;
				}
				if (pref.contains(prefName)) {
					prefSet = pref.getBoolean(prefName, false);
					pref.edit().remove(prefName).apply();
				}

				ContentValues initVal = new ContentValues();
				initVal.put("Initialized", prefSet ? 1 : 0);
				// The row is inserted even when the preference was absent, recording 0, so later
				// calls read the row instead of the preferences.
				db.insert("Defaults", null, initVal);
			} catch (Exception ex) {
			}
			initialized = prefSet;

		}

		return initialized;
	}

    /**
     * Reads one text style from consecutive columns starting at colIdx: size, font name, bold,
     * italic and color, then highlight color and visibility when asked, with bold, italic and
     * visible true for any value above 0. It returns the index after the last column read:
     * starting at 3 with only readVisible it reads columns 3 to 8 and returns 9; with both flags
     * it reads seven columns.
     */
    public static int readFontSpecColumns(SettingValue sp, Cursor c, boolean readHighlightColor, boolean readVisible, int colIdx) {
        sp.size = c.getInt(colIdx++);
        sp.fontName = c.getString(colIdx++);
        int x = c.getInt(colIdx++);
        sp.bold = (x > 0);
        x = c.getInt(colIdx++);
        sp.italic = (x > 0);
        sp.color = c.getInt(colIdx++);

        if(readHighlightColor) {
            sp.highlightColor = c.getInt(colIdx++);
        }

        if(readVisible) {
            x = c.getInt(colIdx++);
            sp.visible = (x > 0);
        }

        return colIdx;
    }

	/**
	 * The context must be non-null and able to resolve strings here, since blankName and
	 * defaultLabel are built immediately.
	 */
	public SongRepository(Context ctx, LoadListener listener) {
		this.contextRef = new WeakReference<>(ctx);
		this.listener = listener;
		this.blankName = "<" + ctx.getString(R.string.blank) + ">";
		// defaultLabel is static, so every construction overwrites it for all instances; it names
		// the default layer that loadAnnotations and insertSong add to pages without one,
		// formatted from the layer string resource with 1.
		defaultLabel = ctx.getString(R.string.layer, 1);
	}

	public static String defaultLabel;

	/**
	 * Appends b to each list in lp that does not already contain it, using the list's contains
	 * check; a null array does nothing.
	 */
	public static void addSongToLists(SortableSongList[] lp, Song b) {
		if (lp != null) {
			for (SortableSongList l : lp) {
				if (!l.songs.contains(b)) {
					l.songs.add(b);
				}
			}
		}
	}

	/**
	 * Looks the name up with SQL LIKE on the column given by acc, so % and _ in name act as
	 * wildcards and SQLite compares ASCII letters without regard to case. Only the first matching
	 * row is used, and the result is what coll holds for that Id, which is null when coll lacks
	 * it. Query errors are swallowed and also give null.
	 */
	public final SortableSongList findSortableListBy(ColumnSpec acc, String name, SparseArray coll) {
		SortableSongList result = null;

		try {
			Cursor s = this.database.query(acc.tableName, new String[]{"Id"}, acc.columnName.concat(" LIKE ?"), new String[]{name}, null, null, null);

			try {
				if (s.moveToFirst()) {
					int id = s.getInt(0);
					result = (SortableSongList) coll.get(id);
				}
			} finally {
				if (s != null) {
					s.close();
				}

			}
		} catch (Exception e) {
			e.toString();
		}

		return result;
	}

	/**
	 * Copies per-page zoom and pan values onto pages the song already has; rows for pages that
	 * getAnchor does not return are ignored, so pages must be built before this runs, as loadPages
	 * does.
	 */
	public final void loadZoomPerPage(Song s, Object[] phraseArgs) {


		Cursor c = this.database.query("ZoomPerPage", new String[]{"Page", "Zoom", "PortPanX", "PortPanY", "LandZoom", "LandPanX", "LandPanY", "FirstHalfY", "SecondHalfY"}, "SongId = ?", phraseArgs, null, null, null);

		try {
			if (c.moveToFirst()) {
				do {

					try {
						int page = c.getInt(0);
						Anchor layout = s.getAnchor(page);
						if (layout != null) {
							layout.zoom = c.getFloat(1);
							layout.portPanX = c.getFloat(2);
							layout.portPanY = c.getFloat(3);
							layout.landZoom = c.getFloat(4);
							layout.landPanX = c.getFloat(5);
							layout.landPanY = c.getFloat(6);
							layout.firstHalfY = c.getInt(7);
							layout.secondHalfY = c.getInt(8);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} while (c.moveToNext());
			}
		} finally {
			if (c != null) {
				c.close();
			}

		}
	}

	/**
	 * Deletes the bookmark row by id, then clears the bookmark from its page in the song cached in
	 * songsById and, when it is a different object, in the song passed in, so both stop showing
	 * it. Returns true only when exactly one row was deleted; a null bookmark returns false
	 * without touching the database.
	 */
	public final boolean deleteBookmark(Song s, Bookmark ann) {
		if (ann != null) {

			int deleted = this.database.delete("Bookmarks", "Id = ?", new String[]{String.valueOf(ann.id)});
			if (deleted > 0 && s != null) {
				Song ref = (Song) this.songsById.get(s.id);
				if (ref != null) {
					Anchor pl = ref.getAnchor(ann.pageNum);
					if (pl != null) {
						pl.bookmark = null;
					}
				}

				if (s != ref) {
					Anchor pl = s.getAnchor(ann.pageNum);
					if (pl != null) {
						pl.bookmark = null;
					}
				}
			}

			if (deleted == 1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Removes a button's MIDI rows only when the in-memory button has children, and sysex bytes
	 * per child of command type 3 by that child's id. The SmartButtons row is deleted last, in
	 * every case.
	 */
	public final void deleteSmartButton(ElementData b) {
		String[] deleteArgs = new String[]{String.valueOf(b.id)};
		if (b.children != null && b.children.size() > 0) {
			this.database.delete("SmartButtonMIDI", "ButtonId = ?", deleteArgs);
			Iterator it = b.children.iterator();

			while (it.hasNext()) {
				MidiCommand mdc = (MidiCommand) it.next();
				if (mdc.commandType == 3) {
					this.database.delete("SmartMidiSysex", "MidiId = ?", new String[]{String.valueOf(mdc.id)});
				}
			}
		}

		this.database.delete("SmartButtons", "Id = ?", deleteArgs);
	}

	/**
	 * With transact true the caller already holds a transaction and this method neither begins nor
	 * ends one; with false it opens its own and commits it at the end. AnnotationsBase rows go
	 * first by song id, then each page's annotation detail rows and layers are removed through
	 * removeAnnotations without deep delete, since the base rows are already gone.
	 */
	public final void deleteSongAnnotations(Song s, String[] songid, boolean transact) {
		if (!transact) {
			this.database.beginTransaction();
		}

		try {
			this.database.delete("AnnotationsBase", "SongId = ?", songid);
			Iterator it = s.anchors.iterator();

			while (it.hasNext()) {
				Anchor page = (Anchor) it.next();
				AnnotationList list = page.annotations;
				if (list != null) {
					this.removeAnnotations(list, false);
				}
			}
		} catch (Exception e) {
			e.toString();
		}

		// The commit runs after the catch as well, so rows deleted before an exception stay
		// deleted.
		if (!transact && this.isDatabaseOpen() && this.database.inTransaction()) {
			this.database.setTransactionSuccessful();
			this.database.endTransaction();
		}

	}

	/**
	 * Deletes link rows first, then the entity row: idType is the link table, relTableDeletion the
	 * link column and baseTableDeletion the base table. deleteById("KeySongs", 4, "KeyId", "Key")
	 * removes KeySongs rows with KeyId 4 and then the Key row with Id 4. Errors are swallowed.
	 */
	public final void deleteById(String idType, int id, String relTableDeletion, String baseTableDeletion) {
		try {
			String[] args = new String[]{String.valueOf(id)};
			this.database.delete(idType, relTableDeletion.concat(" = ?"), args);
			this.database.delete(baseTableDeletion, "Id = ?", args);
		} catch (Exception e) {
			e.toString();
		}

	}

	/**
	 * Ends the current transaction, first marking it successful when commit is true so its changes
	 * are kept; without that mark SQLite rolls them back. Exceptions, for example when no
	 * transaction is open, are swallowed.
	 */
	public final void endTransactionSafely(boolean commit) {
		try {
			if (this.database != null) {
				if (commit) {
					this.database.setTransactionSuccessful();
				}

				this.database.endTransaction();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes the detail rows of each annotation id held in ann, reading the first ann.size
	 * entries of its values array; the AnnotationsBase rows themselves are kept.
	 */
	public final void deleteAnnotationRows(BeatCounter ann) {
		for (int i = 0; i < ann.size; ++i) {
			int id = ann.values[i];
			String[] idStr = new String[]{String.valueOf(id)};

			this.database.delete("AnnotationPoints", "AnnotationId = ?", idStr);
			this.database.delete("DrawAnnotations", "BaseId = ?", idStr);
			this.database.delete("StampAnnotations", "BaseId = ?", idStr);
			this.database.delete("TextboxAnnotations", "BaseId = ?", idStr);
		}

	}

    /**
     * Writes the song's auto-scroll settings, creating them from a clone of
     * DefaultAutoScrollSettings.defaultConfig when the song has none. New settings, or ones with a
     * negative id, are inserted; existing ones are updated by id. Each successful insert stores
     * the new row id in song.autoScroll.id.
     */
    public final void saveAutoScroll(final Song song) {
        final ContentValues values = new ContentValues();
        boolean isNew = song.autoScroll == null;
        if (isNew) {
            song.autoScroll = DefaultAutoScrollSettings.defaultConfig.clone();
        }
        song.autoScroll.songId = song.id;
        values.put("SongId", song.id);
        values.put("Behavior", song.autoScroll.behavior);
        values.put("PauseDuration", song.autoScroll.pauseDuration);
        values.put("Speed", song.autoScroll.speed);
        // Behavior 3 stores songLengthDuration in the FixedDuration column; every other behavior
        // stores fixedDuration there.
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
        // Reached when no insert happened or it failed. A negative id, or an update that changes
        // no row, leads to one more insert only for settings the song already had; new settings
        // return with their id unchanged.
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

    /**
     * Stores only EndPos and FullDuration for the file's row; an id that matches no row updates
     * nothing, and errors are ignored.
     */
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

    /**
     * Creates the page's PagePosition on first use, otherwise changes its position in place. A
     * position with a non-negative id updates that row; any other is inserted and takes the new
     * row id, which is -1 when the insert failed, so the next call inserts again.
     */
    public final void savePageHalfPagePosition(final Song song,
                                               final Anchor page, final float pos) {
        final ContentValues values = new ContentValues();
        values.put("SongId", song.id);
        values.put("Page", page.page);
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
     * Decodes the first AnnotationPoints row for the annotation, by Id, into floatBuffer and
     * returns how many floats were written, 0 when there is no row. The blob holds little-endian
     * doubles of eight bytes each, narrowed to float, so a 32-byte blob yields 4 values. The
     * buffer is first replaced with a larger one when the blob holds more values than it can take.
     */
    public final int loadAnnotationPoints(final int annotationId) {
        final Cursor cursor = this.database.query("AnnotationPoints",
            new String[]{"Points"}, "AnnotationId = ?",
            new Object[]{Long.valueOf(annotationId)}, null, null, "Id");
        try {
            int readIndex = 0;
            if (cursor.moveToFirst()) {
                final byte[] bytes = cursor.getBlob(0);
                final int floatCount = bytes.length / 8;
                if (floatCount > this.floatBuffer.length) {
                    this.floatBuffer = new float[floatCount];
                }
                final int capacity = bytes.length;
                final ByteBuffer buffer = ByteBuffer.wrap(bytes);
                // points are stored as little-endian doubles
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                int i = 0;
                while (i < capacity) {
                    this.floatBuffer[readIndex] = (float) buffer.getDouble();
                    i += (1 << 3);
                    readIndex += 1;
                }
            }
            // readIndex is the count of values now valid at the start of floatBuffer; entries
            // after it still hold data from earlier calls.
            return readIndex;
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces all crop rows of the song in one transaction: the old rows are deleted and one row
     * is inserted per page with bounds, so pages without bounds end up with no crop row. On an
     * exception the transaction is ended without being marked successful, which also rolls back
     * the delete.
     */
    public final void saveCrops(final Song song) {
        try {
            this.database.beginTransaction();
            this.database.delete("Crop", "SongId = ?", new String[]{
                String.valueOf(song.id)});
            final ContentValues values = new ContentValues();
            values.put("SongId", song.id);
            for (final Object o : song.anchors) {
                final Anchor page = (Anchor) o;
                if (page.bounds == null) {
                    continue;
                }
                values.put("Page", page.page);
                values.put("Left", page.bounds.left);
                values.put("Top", page.bounds.top);
                values.put("Right", page.bounds.right);
                values.put("Bottom", page.bounds.bottom);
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
     * Returns false only when the song has no notes object or the write fails. Empty text deletes
     * the stored row, if it has one, and drops song.notes, which counts as success.
     */
    public final boolean saveSongNotes(final Song song) {
        if (song.notes == null) {
            return false;
        }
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
            // Reached when the notes have no row id or the update matched nothing; the new row id
            // is stored on the notes even when it is -1, and the result reports whether the insert
            // worked.
            final long result = this.database.insert("SongNotes", null, values);
            song.notes.id = (int) result;
            return result >= 0L;
        } catch (final Exception e) {
            e.toString();
        }
        return false;
    }

    /**
     * Stores the library root with a trailing separator of the style it already uses: /music
     * becomes /music/ and C:\Lib becomes C:\Lib\. A null path clears it so getFullBasePath falls
     * back to StoragePaths; a non-null path must be non-empty, since its first character is read.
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

    /**
     * Loads the sub-commands of one MIDI command from BatchMIDI, in Id order. Type 3 rows take
     * their bytes from BatchMidiSysex and are dropped when that table has no row for them; other
     * types are built from the numeric columns. A row that fails to read is skipped, so the result
     * can be shorter than the table.
     */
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
                        if (commandType == 3) {
                            // load sysex
                            final byte[] bytes = this
                                .loadBatchSysex(cursor.getInt(0));
                            if (bytes == null) {
                                // Inside a do-while, continue jumps to the moveToNext check, so
                                // the loop moves on to the next row rather than ending.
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

    /**
     * Returns the bytes of the first BatchMidiSysex row whose MidiId matches, or null when there
     * is none; loadBatchMidi drops the command on null.
     */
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

    /**
     * Stores a file's RenderState as its AbcSettings row; nothing happens without a RenderState or
     * when the song or file has no id yet. bounds.size is used as the row id: a negative one, or
     * an update count below 0, leads to an insert when addIfNew is set, and the new id is written
     * back to bounds.size. An update that matches no row inserts nothing.
     */
    public final void saveAbcSettings(final int songId,
                                      final PdfDocumentState file, final boolean addIfNew) {
        if (file.pageBounds == null) {
            return;
        }
        if (songId < 0 || file.id < 0) {
            return;
        }
        try {
            final ContentValues values = new ContentValues();
            final RenderState bounds = file.pageBounds;
            values.put("SongId", songId);
            values.put("FileId", file.id);
            // The field-to-column mapping mirrors loadAbcSettings: alpha is PageScale, head the
            // transpose key, offsetX, offsetY, spacing and padding the four margins cast to int,
            // body the key, count the Version and mode NumberOfSteps.
            values.put("PageScale", bounds.alpha);
            values.put("TransposeLetter", bounds.head.letter);
            values.put("TransposeAccidentals", bounds.head.accidental);
            values.put("LeftMargin", (int) bounds.offsetX);
            values.put("TopMargin", (int) bounds.offsetY);
            values.put("RightMargin", (int) bounds.spacing);
            values.put("BottomMargin", (int) bounds.padding);
            values.put("Letter", bounds.body.letter);
            values.put("Accidentals", bounds.body.accidental);
            values.put("Version", bounds.count);
            values.put("NumberOfSteps", bounds.mode);
            // try to update first
            if (bounds.size < 0
                || this.database.update("AbcSettings", values, "Id = ? ",
                new String[]{String.valueOf(bounds.size)}) < 0) {
                if (addIfNew) {
                    final long result = this.database.insert("AbcSettings",
                        null, values);
                    bounds.size = (int) result;
                }
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Same lookup as loadBatchSysex but in MidiActionSysex; the argument is compared with the
     * MidiId column.
     */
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

    /**
     * Updates only Letter, Accidentals and NumberOfSteps of an existing AbcSettings row; without a
     * row id in bounds.size nothing is written, and errors are swallowed.
     */
    public final void updateAbcSettings(final PdfDocumentState file) {
        if (file.pageBounds == null || file.id < 0) {
            return;
        }
        try {
            final ContentValues values = new ContentValues();
            final RenderState bounds = file.pageBounds;
            values.put("Letter", bounds.body.letter);
            values.put("Accidentals", bounds.body.accidental);
            values.put("NumberOfSteps", bounds.mode);
            if (bounds.size >= 0) {
                this.database.update("AbcSettings", values, "Id = ? ",
                    new String[]{String.valueOf(bounds.size)});
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Reads the bytes that insertMidiCommand(MidiCommand, Song) wrote to MidiSysex for a type 3
     * command, matched by MidiId; null when missing.
     */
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

    /**
     * Writes only the AudioFileHash column of the file's row, ignoring errors.
     */
    public final void updateAudioFileHash(final AudioFile file) {
        try {
            final ContentValues values = new ContentValues();
            values.put("AudioFileHash", file.fileHash);
            this.database.update("AudioFiles", values, "Id = ?", new String[]{
                String.valueOf(file.id)});
        } catch (final Exception e) {
        }
    }

    /**
     * Reads the column named songIdCol from table for rows whose SongId is the song's, and maps
     * each value through objects. Values missing from objects are skipped, and the HashSet drops
     * duplicates, so the returned list has no fixed order. An error gives an empty or partial
     * list.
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

    /**
     * The in-memory size and time are set first in every case; the database row changes only when
     * the file already has an id, and the hash is written along with them.
     */
    public final void updateAudioFileStats(final AudioFile file,
                                           final long len, final long mod) {
        try {
            file.fileSize = len;
            file.lastModified = mod;
            if (file.id >= 0) {
                final ContentValues values = new ContentValues();
                values.put("AudioFileHash", file.fileHash);
                values.put("FileSize", file.fileSize);
                values.put("LastModified", file.lastModified);
                this.database.update("AudioFiles", values, "Id = ?",
                    new String[]{String.valueOf(file.id)});
            }
        } catch (final Exception e) {
        }
    }

    /**
     * Returns the SongId values of rows in table whose idCol equals id, in Id order. With no rows
     * it returns null rather than an empty array, so callers and the constructors they feed must
     * accept null.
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

    /**
     * Stores the file's path in the form toRelativePath returns; loadAudioFiles and loadSongs
     * resolve it back with resolvePath.
     */
    public final void updateAudioFilePath(final AudioFile file) {
        final ContentValues values = new ContentValues();
        values.put("File", toRelativePath(file.path));
        this.database.update("AudioFiles", values, "Id = ?", new String[]{
            String.valueOf(file.id)});
    }

    /**
     * Reads SmartMidiSysex bytes for a smart-button command of type 3, matched by MidiId;
     * loadButtonMidiCommands drops the command when this returns null.
     */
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
     * filesToUpd and fileIdsToUpd are parallel: the path at index i belongs to the row whose id is
     * at index i of fileIdsToUpd. Each row gets the relative path and the file's current
     * modification time from disk, which File.lastModified gives as 0 when the file is missing.
     */
    public final void updateAudioFilePaths(final ArrayList filesToUpd,
                                           final BeatCounter fileIdsToUpd) {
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
     * Builds the root that relative paths hang from, ending with a separator. basePath wins when
     * set; otherwise StoragePaths.rootPath plus a separator matching its first character;
     * otherwise StoragePaths.storageDir plus '/'. While busy with non-empty searchText, that text
     * and one more separator are appended: basePath /music/ and searchText live give /music/live/.
     */
    public final String getFullBasePath() {
        if (basePath != null) {
            final char separator = basePath.charAt(basePath.length() - 1);
            return basePath
                + (this.busy && this.searchText.length() > 0 ? this.searchText + separator : "");
        } else if (StoragePaths.rootPath != null
            && StoragePaths.rootPath.length() != 0) {
            // use the separator style of the root path
            return StoragePaths.rootPath
                + (StoragePaths.rootPath.charAt(0) == '/' ? "/" : "\\")
                + (this.busy && this.searchText.length() > 0 ? this.searchText
                    + (StoragePaths.rootPath.charAt(0) == '/' ? "/"
                        : "\\") : "");
        }
        // Also reached when rootPath is an empty string, which loadSongs sets when several stored
        // paths share no folder.
        return StoragePaths.storageDir
            + "/"
            + (this.busy && this.searchText.length() > 0 ? this.searchText + "/"
            : "");
    }

    /**
     * Writes only the Volume column in a transaction of its own. Returns false when the write
     * throws; an id that matches no row still returns true.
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

    /**
     * True only while the database is open and a transaction is in progress on it.
     */
    public final boolean isTransactionActive() {
        return isDatabaseOpen() && this.database.inTransaction();
    }

    /**
     * Updates an existing bookmark row by bookmark.id and sets its LastModified to now, on the
     * object as well. Returns true only when exactly one row changed; new bookmarks go through
     * insertBookmark instead.
     */
    public final boolean saveBookmark(final Song song,
                                      final Bookmark bookmark) {
        final ContentValues values = new ContentValues();
        bookmark.lastModified = System.currentTimeMillis();
        values.put("SongId", song.id);
        values.put("Name", bookmark.name);
        values.put("PageNum", bookmark.pageNum);
        values.put("ShowInLibrary", bookmark.showInLibrary ? 1 : 0);
        values.put("LastModified", bookmark.lastModified);
        final int result = this.database.update("Bookmarks", values, "Id = ?",
            new String[]{String.valueOf(bookmark.id)});
        return result == 1;
    }

    public final boolean isDatabaseOpen() {
        return this.database != null && this.database.isOpen();
    }

    /**
     * The hash is kept in PdfDocumentState.flags and written to the FileHash column; errors are
     * ignored.
     */
    public final void updateFileHash(final PdfDocumentState file) {
        try {
            final ContentValues values = new ContentValues();
            values.put("FileHash", file.flags);
            this.database.update("Files", values, "Id = ?", new String[]{
                String.valueOf(file.id)});
        } catch (final Exception e) {
        }
    }

    /**
     * Creates the schema on the given database and, the first time, seeds defaults.
     * onInitializeStarted fires first and onInitialized(true) at the end. On any exception the
     * listener gets onInitialized(false), an open transaction is ended without commit, and the
     * Activity behind the context either gets an ActivityAction posted to its UI thread, when
     * there is a listener, or is finished, when there is none.
     */
    public final void initialize(final SQLiteDatabase database) {
        final Reference ref = this.contextRef;
        try {
            if (this.listener != null) {
                this.listener.onInitializeStarted();
            }
            SongDatabaseSchema.createSchema(database);
            final Context context = (Context) ref.get();
            // Seeding runs only while the context is still alive and checkDefaultsInitialized
            // reports it has not happened, so reopening a library does not insert defaults twice.
            if (context != null && !checkDefaultsInitialized(context, database)) {
                populateDefaults(context, database);
                insertDefaultSourceTypes(context, database);
                DatabaseUpgrader.fixSetlistAscending(database);
                // mark this database as initialized
                try {
                    final ContentValues cv = new ContentValues();
                    cv.put("Initialized", 1);
                    // Update first: a Defaults row written by checkDefaultsInitialized is set to
                    // 1, and only when no row exists is a new one inserted.
                    final int rows = database.update("Defaults", cv, null,
                        null);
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
            if (isDatabaseOpen() && database.inTransaction()) {
                database.endTransaction();
            }

            final Context context = (Context) ref.get();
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

    /**
     * Same as updateAudioFileStats but for a document in the Files table, with the hash taken from
     * flags.
     */
    public final void updateFileStats(final PdfDocumentState file,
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
     * Runs initialize with the listener hidden, so the listener sees only onUpgradeStarted and
     * onUpgraded, then lets DatabaseUpgrader bring the schema up from oldVersion. Because the
     * listener is null during initialize, a failure there finishes the Activity rather than
     * posting the ActivityAction. An exception from the upgrade reports false.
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

    /**
     * Stores the document path in the form toRelativePath returns; loadFiles and loadSongs resolve
     * it back with resolvePath.
     */
    public final void updateFilePath(final PdfDocumentState file) {
        final ContentValues values = new ContentValues();
        values.put("Path", toRelativePath(file.path));
        this.database.update("Files", values, "Id = ?", new String[]{
            String.valueOf(file.id)});
    }

    /**
     * Files version of updateAudioFilePaths: index i of the paths matches index i of the ids, and
     * LastModified comes from the file on disk.
     */
    public final void updateFilePaths(final ArrayList filesToUpd,
                                      final BeatCounter fileIdsToUpd) {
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

  /**
   * Only the first file of the song is considered, and only when it is ABC. The first AbcSettings
   * row by Id for the file id is read into a RenderState attached as file.pageBounds, with the
   * column mapping that saveAbcSettings writes; with no row a RenderState built with -1 is
   * attached, so an ABC file has pageBounds set in both branches.
   */
  public final void loadAbcSettings(Song song) {
    PdfDocumentState file = song.files.size() == 0 ? null : (PdfDocumentState)song.files.get(0);
    if (file != null && file.isAbc()) {
      Cursor cursor = this.database.query("AbcSettings", new String[]{"Id", "PageScale", "LeftMargin", "TopMargin", "RightMargin", "BottomMargin", "TransposeLetter", "TransposeAccidentals", "Letter", "Accidentals", "Version", "NumberOfSteps"}, "FileId = ?", new Object[]{file.id}, null, null, "Id");

      try {
        if (cursor.moveToFirst()) {
          try {
            RenderState abc = new RenderState(cursor.getInt(0));
            file.pageBounds = abc;
            abc.alpha = cursor.getFloat(1);
            abc.offsetX = cursor.getInt(2);
            abc.offsetY = cursor.getInt(3);
            abc.spacing = cursor.getInt(4);
            abc.padding = cursor.getInt(5);
            abc.head = new KeyInfo(cursor.getInt(6), cursor.getInt(7), false);
            abc.body = new KeyInfo(cursor.getInt(8), cursor.getInt(9), false);
            abc.count = cursor.getInt(10);
            abc.mode = cursor.getInt(11);
          } catch (Exception e) {
            e.toString();
          }
        } else {
          // No stored settings: use defaults
          file.pageBounds = new RenderState(-1);
        }
      } catch (Throwable e) {
        if (cursor != null) {
          try {
            cursor.close();
          } catch (Throwable closeError) {
            e.addSuppressed(closeError);
          }
        }

        // The cursor is closed before the error is rethrown, with any close failure attached as
        // suppressed; on the normal path it is closed below instead.
        throw e;
      }

      if (cursor != null) {
        cursor.close();
      }

    }
  }

  /**
   * Sets the song's LastModified to the current time on the object and in its Songs row; many
   * writers here call it after changing data that belongs to a song.
   */
  public final void touchSongModified(Song song) {
    try {
      long modified = System.currentTimeMillis();
      ContentValues values = new ContentValues();
      song.lastModified = modified;
      values.put("LastModified", modified);
      this.database.update("Songs", values, "Id = ?", new String[]{String.valueOf(song.id)});
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Loads all books ordered by Title into books and booksById. The projection is null, so the
   * reads depend on the table's own column order: Id, Title, then sort mode, ascending, creation
   * and modification times. Books with an empty title or one equal to blankName are deleted with
   * their links after the cursor closes.
   */
  public final void loadBooks(ArrayList books) {
    BeatCounter orphanIds = null;
    Cursor cursor = this.database.query("Books", null, null, null, null, null, "Title");

    try {
      if (cursor.moveToFirst()) {
        while(true) {
          try {
            int albumid = cursor.getInt(0);
            int[] songIds = this.loadSongIds(albumid, "BookSongs", "BookId");
            // A null title throws at the length check; the catch below logs it, and that book is
            // neither loaded nor deleted.
            String title = cursor.getString(1);
            // A title equal to blankName is treated the same as an empty one.
            if (title.length() != 0 && !title.equals(this.blankName)) {
              SortableSongList album = new AlbumListItem(albumid, title, songIds, this.songsById);
              album.sortMode = cursor.getInt(2);
              album.ascending = cursor.getInt(3) > 0;
              album.dateCreated = cursor.getLong(4);
              album.lastModified = cursor.getLong(5);
              books.add(album);
              // Books are keyed by id, which is also the Id used when their LastModified is
              // updated.
              this.booksById.put(album.id, album);
            } else {
              // Books with an empty or reserved title are collected for removal
              if (orphanIds == null) {
                orphanIds = new BeatCounter();
              }

              orphanIds.add(albumid);
            }
          } catch (Exception e) {
            e.toString();
            e.printStackTrace();
          }

          if (!cursor.moveToNext()) {
            break;
          }
        }
      }
    } catch (Throwable e) {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Throwable closeError) {
          e.addSuppressed(closeError);
        }
      }

      throw e;
    }

    if (cursor != null) {
      cursor.close();
    }

    if (orphanIds != null && orphanIds.size > 0) {
      this.beginTransaction();

      for(int i = 0; i < orphanIds.size; ++i) {
        // Each id loses its BookSongs rows before its Books row, inside the transaction opened
        // above.
        this.deleteById("BookSongs", orphanIds.get(i), "BookId", "Books");
      }

      this.endTransactionSafely(true);
    }

  }

  /**
   * With updateObject false the list's existing lastModified is written unchanged; the return is
   * true only if a row matched.
   */
  public final boolean updateLastModified(SortableSongList list, boolean updateObject) {
    try {
      if (updateObject) {
        list.lastModified = System.currentTimeMillis();
      }

      String[] whereArgs = new String[]{String.valueOf(list.id)};
      // getSource supplies the table for the list's kind, so one method serves every group kind
      // with Id and LastModified columns.
      ColumnSpec spec = list.getSource();
      ContentValues values = new ContentValues();
      values.put("LastModified", list.lastModified);
      return this.database.update(spec.tableName, values, "Id = ?", whereArgs) > 0;
    } catch (Exception e) {
      e.toString();
      return false;
    }
  }

  /**
   * Rebuilds the layers and annotations of every page of the song from the Layers and
   * AnnotationsBase tables, doing nothing once the repository's context has been collected. Each
   * page's list is cleared first, stored layers are then added in Page and LayerIndex order, and
   * annotations are placed into their layer afterwards. Pages missing for an annotation are loaded
   * from the first file when the song allows it.
   */
  public final void loadAnnotations(Song song, Object[] songId, SymbolLibrary symbols) {
    if (this.contextRef.get() != null) {
      boolean canLoad = song.canLoadPages();
      ArrayList pages = song.anchors;
      Cursor cursor = this.database.query("Layers", new String[]{"Id", "Page", "LayerIndex", "Name", "Visible"}, "SongId = ?", songId, null, null, "Page,LayerIndex");

      try {
        for(int i = 0, size = pages.size(); i < size; ++i) {
          ((Anchor)pages.get(i)).annotations.clear();
        }

        if (cursor.moveToFirst()) {
          do {
            try {
              int id = cursor.getInt(0);
              int page = cursor.getInt(1);
              int index = cursor.getInt(2);
              String layerName = cursor.getString(3);
              boolean visible = cursor.getInt(4) == 1;
              AnnotationGroup note = new AnnotationGroup(visible, id, page, layerName, index);
              // When getAnchor returns null for the stored page this throws, and the catch below
              // skips that layer.
              song.getAnchor(page).annotations.add(note);
            } catch (Exception e) {
              e.toString();
              e.printStackTrace();
            }
          } while(cursor.moveToNext());
        }

        // Pages without any stored layer get a default visible one
        for(int i = 0, size = pages.size(); i < size; ++i) {
          Anchor page = (Anchor)pages.get(i);
          if (((ArrayList)page.annotations.layers).size() == 0) {
            AnnotationList group = page.annotations;
            String name = defaultLabel;
            int pageNumber = page.page;
            AnnotationGroup note = new AnnotationGroup(true, -1, pageNumber, name, 0);
            group.add(note);
          }
        }
      } catch (Throwable e) {
        if (cursor != null) {
          try {
            cursor.close();
          } catch (Throwable closeError) {
            e.addSuppressed(closeError);
          }
        }

        throw e;
      }

      cursor.close();

      // Annotations are ordered by Page and Layer, so annotations of one page arrive together.
      cursor = this.database.query("AnnotationsBase", new String[]{"Id", "Page", "Type", "Opacity", "Zoom", "ZoomY", "SourcePageWidth", "SourcePageHeight", "Layer", "Version"}, "SongId = ?", songId, null, null, "Page,Layer");

      try {
        boolean hasData;
        try {
          hasData = cursor.moveToFirst();
        } catch (CursorWindowAllocationException wae) {
          // Free memory and retry once; give up if the window still can't be allocated
          System.gc();
          try {
            hasData = cursor.moveToFirst();
          } catch (CursorWindowAllocationException retryWae) {
            hasData = false;
          }
        }

        if (hasData) {
          do {
            try {
              int pageIndex = cursor.getInt(1);
              // A negative stored page is treated as the first page.
              if (pageIndex < 0) {
                pageIndex = 0;
              }

              Anchor anchor = song.getAnchor(pageIndex);

              // Load the file's pages until the requested page exists
              while(anchor == null && canLoad) {
                song.loadPages((PdfDocumentState)song.files.get(0));
                anchor = song.getAnchor(pageIndex);
              }

              if (anchor != null) {
                int id = cursor.getInt(0);
                int type = cursor.getInt(2);
                // The values come from these columns, whatever the variable names: layer from
                // Opacity, sourceHeight from Zoom, sourceWidth from ZoomY, x from SourcePageWidth,
                // y from SourcePageHeight and layerIndex from Layer; layerIndex then picks the
                // layer that addAnnotation puts the note in.
                int layer = cursor.getInt(3);
                float sourceHeight = cursor.getFloat(4);
                float sourceWidth = cursor.getFloat(5);
                float x = cursor.getFloat(6);
                float y = cursor.getFloat(7);
                int layerIndex = cursor.getInt(8);
                int version = cursor.getInt(9);
                // Rows with Version 0 have their source page size taken as 0 by 0.
                if (version == 0) {
                  x = y = 0.0F;
                }

                // A zero Zoom becomes 1 and a zero ZoomY then copies Zoom, so stored values 0 and
                // 0 give 1 and 1.
                if (sourceHeight == 0.0F) {
                  sourceHeight = 1.0F;
                }

                if (sourceWidth == 0.0F) {
                  sourceWidth = sourceHeight;
                }

                // Types 1 and 2 go to loadDrawAnnotationsAt, 3 to loadStampAnnotation, 6 to the
                // draw overload of loadAnnotations, and 0, 4 and 5 to loadTextboxAnnotation;
                // anything outside 0 to 6 is logged and skipped.
                if (type >= 0 && type <= 6) {
                  // The points are read into floatBuffer before the specific loader runs, and that
                  // loader passes floatBuffer on, so this order must stay. An annotation without
                  // points is skipped, and the point count reaches the draw loaders in their
                  // zoomVersion parameter.
                  int size = this.loadAnnotationPoints(id);
                  if (size > 0) {
                    Annotation2 note;
                    if (type != 1 && type != 2) {
                      if (type == 3) {
                        note = this.loadStampAnnotation(id, layerIndex, layer, sourceHeight, sourceWidth, anchor, x, y, symbols, version);
                      } else if (type == 6) {
                        note = this.loadAnnotations(id, layerIndex, size, layer, sourceHeight, sourceWidth, anchor, x, y, version);
                      } else {
                        note = this.loadTextboxAnnotation(id, layerIndex, layer, sourceHeight, sourceWidth, anchor, x, y, version);
                      }
                    } else {
                      note = this.loadDrawAnnotationsAt(id, layerIndex, size, type, layer, sourceHeight, sourceWidth, anchor, x, y, version);
                    }

                    if (note != null) {
                      anchor.annotations.addAnnotation(layerIndex, note);
                    }
                  }
                } else {
                  Log.d("mbs_pro", "Annotation encountered with invalid type: " + id);
                }
              }
            } catch (Exception e) {
              e.toString();
              e.printStackTrace();
            }
          } while(cursor.moveToNext());
        }
      } catch (Throwable e) {
        if (cursor != null) {
          try {
            cursor.close();
          } catch (Throwable closeError) {
            e.addSuppressed(closeError);
          }
        }

        throw e;
      }

      if (cursor != null) {
        cursor.close();
      }

    }
  }

  /**
   * Writes only the Radius of a stored link and marks the song modified when a row changed and the
   * link knows its song; links with a negative id are ignored.
   */
  public final void updateLinkRadius(HighlightBox box) {
    if (box != null && box.id >= 0) {
      ContentValues values = new ContentValues();
      values.put("Radius", box.radius);
      if (this.database.update("Links", values, "Id = ?", new String[]{String.valueOf(box.id)}) > 0 && box.song != null) {
        this.touchSongModified(box.song);
      }
    }

  }

  /**
   * Links the bookmark to the song, sets both creation and modification time to now and inserts a
   * new row. The row id is stored on the bookmark even when it is -1, and the return tells whether
   * the insert worked; null arguments return false at once.
   */
  public final boolean insertBookmark(Song song, Bookmark bookmark) {
    if (bookmark != null && song != null) {
      bookmark.song = song;
      long time = System.currentTimeMillis();
      bookmark.lastModified = time;
      bookmark.dateCreated = time;
      ContentValues values = new ContentValues();
      values.put("SongId", song.id);
      values.put("Name", bookmark.name);
      values.put("PageNum", bookmark.pageNum);
      values.put("ShowInLibrary", bookmark.showInLibrary ? 1 : 0);
      values.put("DateCreated", bookmark.dateCreated);
      values.put("LastModified", bookmark.lastModified);
      int id = (int)this.database.insert("Bookmarks", null, values);
      bookmark.id = id;
      if (id >= 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * Loads all artists into artists and artistsById, then sorts the list in memory, as the query
   * has no ordering. The projection is null, so column indices follow the table layout as in
   * loadBooks. Artists with an empty or blankName name are deleted with their ArtistsSongs links
   * after the cursor closes.
   */
  public final void loadArtists(ArrayList artists) {
    BeatCounter orphanIds = null;
    Cursor cursor = this.database.query("Artists", null, null, null, null, null, null);

    try {
      if (cursor.moveToFirst()) {
        while(true) {
          try {
            int artistId = cursor.getInt(0);
            int[] songIds = this.loadSongIds(artistId, "ArtistsSongs", "ArtistId");
            String title = cursor.getString(1);
            if (title.length() != 0 && !title.equals(this.blankName)) {
              SortableSongList artist = new Artist(artistId, title, songIds, this.songsById);
              artist.sortMode = cursor.getInt(2);
              artist.ascending = cursor.getInt(3) > 0;
              artist.dateCreated = cursor.getLong(4);
              artist.lastModified = cursor.getLong(5);
              artists.add(artist);
              this.artistsById.put(artistId, artist);
            } else {
              // Artists with an empty or reserved name are collected for removal
              if (orphanIds == null) {
                orphanIds = new BeatCounter();
              }

              orphanIds.add(artistId);
            }
          } catch (Exception e) {
            e.toString();
            e.printStackTrace();
          }

          if (!cursor.moveToNext()) {
            break;
          }
        }
      }

      Collections.sort(artists);
    } catch (Throwable e) {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Throwable closeError) {
          e.addSuppressed(closeError);
        }
      }

      throw e;
    }

    if (cursor != null) {
      cursor.close();
    }

    if (orphanIds != null && orphanIds.size > 0) {
      this.beginTransaction();

      for(int i = 0; i < orphanIds.size; ++i) {
        this.deleteById("ArtistsSongs", orphanIds.get(i), "ArtistId", "Artists");
      }

      this.endTransactionSafely(true);
    }

  }

  /**
   * Stores the file's pageNumber as its SourceFilePageCount; errors are ignored.
   */
  public final void updatePageCount(PdfDocumentState file) {
    try {
      ContentValues values = new ContentValues();
      values.put("SourceFilePageCount", file.pageNumber);
      String[] whereargs = new String[]{String.valueOf(file.id)};
      this.database.update("Files", values, "Id = ?", whereargs);
    } catch (Exception e) {
    }

  }

  /**
   * Stores one sub-command of a batch command in BatchMIDI, tied to the parent by ParentId. Sysex
   * sub-commands, type 3, also get a BatchMidiSysex row keyed by the new id, with an empty array
   * saved on the command first when it had no bytes. The new id, possibly -1, is stored on the
   * command last.
   */
  public final void insertMidiCommand(MidiCommand command, MidiCommand parentCommand, Song song) {
    ContentValues values = new ContentValues();
    values.put("SongId", song.id);
    values.put("ParentId", parentCommand.id);
    values.put("CommandType", command.commandType);
    values.put("Cable", command.cable);
    values.put("Channel", command.channel);
    values.put("MSB", command.msb);
    values.put("LSB", command.lsb);
    values.put("Value", command.value);
    values.put("CustomField", command.customField);
    values.put("SendMSB", command.sendMsb ? 1 : 0);
    values.put("SendLSB", command.sendLsb ? 1 : 0);
    values.put("SendValue", command.sendValue ? 1 : 0);
    values.put("Label", command.label);
    int id = (int)this.database.insert("BatchMIDI", null, values);
    // Sysex commands store their bytes in a separate table
    if (id >= 0 && command.commandType == 3) {
      values.clear();
      values.put("MidiId", id);
      values.put("SongId", song.id);
      byte[] bytes = command.sysexBytes;
      if (bytes == null) {
        bytes = new byte[0];
        command.setSysexBytes(bytes);
      }

      values.put("SysexBytes", bytes);
      this.database.insert("BatchMidiSysex", null, values);
    }

    command.id = id;
  }

  /**
   * Attaches stored bookmarks to the song's pages in PageNum order. The projection is null, so
   * column 1 is passed over and Id, name, page and library flag are read from columns 0, 2, 3 and
   * 4. A bookmark whose page is not below pageCount is created but not attached.
   */
  public final void loadBookmarks(Song song, Object[] songId) {
    // PdfLibrary.lnisl() is read once, before the query, and caps how many rows the loop reads.
    boolean lowMemory = PdfLibrary.lnisl();
    Cursor cursor = this.database.query("Bookmarks", null, "SongId = ?", songId, null, null, "PageNum");

    try {
      int bmcount = 0;
      if (cursor.moveToFirst()) {
        Song currentSong = song;

        while(true) {
          try {
            int bmid = cursor.getInt(0);
            String bmname = cursor.getString(2);
            int bmpage = cursor.getInt(3);
            int libDisplay = cursor.getInt(4);
            Bookmark bookmark = new Bookmark(bmid, bmname, bmpage, libDisplay, currentSong);
            int bookmarkPage = bookmark.pageNum;
            if (bookmarkPage < currentSong.pageCount) {
              Anchor page = (Anchor)currentSong.anchors.get(bookmarkPage);
              page.bookmark = bookmark;
              bookmark.song = currentSong;
            }
          } catch (Exception e) {
            e.toString();
          }

          // The counter rises for every row, including rows whose read failed, so the cap counts
          // rows read, not attached bookmarks.
          ++bmcount;
          // At most two bookmarks are loaded in the restricted mode
          if (!cursor.moveToNext() || lowMemory && bmcount >= 2) {
            break;
          }
        }
      }
    } catch (Throwable e) {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Throwable closeError) {
          e.addSuppressed(closeError);
        }
      }

      throw e;
    }

    if (cursor != null) {
      cursor.close();
    }
  }

  /**
   * Writes the document's width and height to its Files row; errors are ignored.
   */
  public final void updatePageSize(PdfDocumentState file) {
    try {
      ContentValues values = new ContentValues();
      values.put("Width", file.width);
      values.put("Height", file.height);
      String[] whereargs = new String[]{String.valueOf(file.id)};
      this.database.update("Files", values, "Id = ?", whereargs);
    } catch (Exception e) {
    }

  }

  /**
   * Adds the list to the song array that matches its type code: 1 collections, 2 artists, 3 books,
   * 4 genres, 5 keys, 6 source types, 7 custom groups, 8 composers, 9 signatures, 10 years; any
   * other code changes no array. Only the in-memory song changes, and the database is touched only
   * by touchSongModified when updateTimestamp is set.
   */
  public final void assignGroupArray(SortableSongList list, Song song, boolean updateTimestamp) {
    int typeCode = list.getTypeCode();
    if (typeCode == 3) {
      song.books = (AlbumListItem[])Song.appendItem(AlbumListItem.class, (AlbumListItem)list, song.books);
    } else if (typeCode == 2) {
      song.artists = (Artist[])Song.appendItem(Artist.class, (Artist)list, song.artists);
    } else if (typeCode == 8) {
      song.composers = (ComposerItem[])Song.appendItem(ComposerItem.class, (ComposerItem)list, song.composers);
    } else if (typeCode == 7) {
      song.customGroups = (CustomGroupItem[])Song.appendItem(CustomGroupItem.class, (CustomGroupItem)list, song.customGroups);
    } else if (typeCode == 4) {
      song.genres = (GenreItem[])Song.appendItem(GenreItem.class, (GenreItem)list, song.genres);
    } else if (typeCode == 5) {
      song.keys = (Key[])Song.appendItem(Key.class, (Key)list, song.keys);
    } else if (typeCode == 9) {
      song.signatures = (SignatureItem[])Song.appendItem(SignatureItem.class, (SignatureItem)list, song.signatures);
    } else if (typeCode == 6) {
      song.sourceTypes = (SourceType[])Song.appendItem(SourceType.class, (SourceType)list, song.sourceTypes);
    } else if (typeCode == 10) {
      song.years = (Year[])Song.appendItem(Year.class, (Year)list, song.years);
    } else if (typeCode == 1) {
      song.collections = (CollectionItem[])Song.appendItem(CollectionItem.class, (CollectionItem)list, song.collections);
    }

    if (updateTimestamp) {
      this.touchSongModified(song);
    }

  }


    /**
     * Loads collections ordered by name into items and collectionsById. Unusable rows are deleted
     * with their CollectionSong links after the cursor closes, and the repository is marked dirty.
     */
    public final void loadCollections(ArrayList items) {
        BeatCounter invalidIds = null;
        try (Cursor cursor = database.query("Collections", null, null, null, null, null, "Name")) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int id = cursor.getInt(0);
                        String name = cursor.getString(1);
                        // A collection is kept only when its name is non-null, non-empty and not
                        // equal to blankName. A null name also goes to the invalid list here,
                        // unlike in loadComposers and loadGenres, where null names are skipped
                        // without being recorded.
                        if (name != null && name.length() != 0 && !name.equals(blankName)) {
                            int[] songIds = loadSongIds(id, "CollectionSong", "CollectionId");
                            CollectionItem item = new CollectionItem(id, name, songIds, songsById);
                            item.sortMode = cursor.getInt(2);
                            item.ascending = cursor.getInt(3) > 0;
                            item.dateCreated = cursor.getLong(4);
                            item.lastModified = cursor.getLong(5);
                            items.add(item);
                            collectionsById.put(id, item);
                        } else {
                            // Ids with an empty name or one equal to blankName are handled after the cursor is closed
                            if (invalidIds == null) invalidIds = new BeatCounter();
                            invalidIds.add(id);
                        }
                    } catch (Exception e) {
                        e.toString();
                    }
                } while (cursor.moveToNext());
            }
        }
        if (invalidIds != null && invalidIds.size > 0) {
            beginTransaction();
            int i = 0;
            while (i < invalidIds.size) {
                deleteById("CollectionSong", invalidIds.get(i), "CollectionId", "Collections");
                i++;
            }
            setDirty(true);
        }
    }


    /**
     * Rewrites a stored smart button from elementData in one transaction. The button's MIDI rows
     * are deleted when smartButton, the second argument, has children, and for mode 0 they are
     * inserted again from elementData's children. If that fails the method returns before marking
     * success, so the finally block ends the transaction and every change here is rolled back.
     */
    public final void updateSmartButton(ElementData elementData, ElementData smartButton) {
        database.beginTransaction();
        try {
            String action = elementData.text;
            int type = elementData.mode;
            // Modes 9 and 13 carry a file path, written through resolvePath here; saveSmartButton
            // stores the same modes through toRelativePath.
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
                database.delete("SmartButtonMIDI", "ButtonId = ?", whereArgs);
            }
            database.update("SmartButtons", values, "Id = ?", whereArgs);
            if (elementData.mode == 0 && !saveSmartButtonMidi(elementData)) {
                return;
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    /**
     * Inserts a new link row for the box's song, which must not be null; the new row id, or -1, is
     * stored on the box, and the return says whether the insert worked.
     */
    public final boolean insertLink(HighlightBox highlightBox) {
        ContentValues values = new ContentValues();
        values.put("SongId", highlightBox.song.id);
        values.put("StartPage", highlightBox.startPage);
        values.put("StartPointX", highlightBox.startX);
        values.put("StartPointY", highlightBox.startY);
        values.put("EndPage", highlightBox.endPage);
        values.put("EndPointX", highlightBox.endX);
        values.put("EndPointY", highlightBox.endY);
        values.put("ZoomXStart", highlightBox.zoomXStart);
        values.put("ZoomYStart", highlightBox.zoomYStart);
        values.put("ZoomXEnd", highlightBox.zoomXEnd);
        values.put("ZoomYEnd", highlightBox.zoomYEnd);
        values.put("Radius", highlightBox.radius);
        values.put("Version", highlightBox.version);
        highlightBox.id = (int) database.insert("Links", null, values);
        return highlightBox.id >= 0;
    }

    /**
     * Loads composers ordered by name into composers and composersById; unusable ones are removed
     * with their ComposerSongs links after the cursor closes, and the repository is marked dirty.
     */
    public final void loadComposers(ArrayList composers) {
        BeatCounter invalidIds = null;
        try (Cursor cursor = database.query("Composer", new String[]{"Id", "Name", "SortBy", "Ascending", "DateCreated", "LastModified"}, null, null, null, null, "Name")) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int id = cursor.getInt(0);
                        String name = cursor.getString(1);
                        // Rows with a null name are dropped silently. Only empty names and names
                        // equal to blankName are queued for insertSongRef.
                        if (name != null) {
                            if (name.length() != 0 && !name.equals(blankName)) {
                                int[] songIds = loadSongIds(id, "ComposerSongs", "ComposerId");
                                ComposerItem item = new ComposerItem(id, name, songIds, songsById);
                                item.sortMode = cursor.getInt(2);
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
        if (invalidIds != null && invalidIds.size > 0) {
            beginTransaction();
            int i = 0;
            while (i < invalidIds.size) {
                deleteById("ComposerSongs", invalidIds.get(i), "ComposerId", "Composer");
                i++;
            }
            setDirty(true);
        }
    }

    /**
     * Writes the song's audio files as new rows. Unless updateOnly is set, the song's existing
     * rows are deleted first; with updateOnly the rows are still inserted, not updated.
     * skipTransaction means the caller's transaction is used and this method neither begins nor
     * ends one. Each file gets its new row id; on an exception false is returned and, with its own
     * transaction, nothing is kept.
     */
    public final boolean saveAudioFiles(Song song, boolean updateOnly, boolean skipTransaction) {
        try {
            if (!skipTransaction) {
                database.beginTransaction();
            }
            if (!updateOnly) {
                database.delete("AudioFiles", "SongId = ?", new String[]{String.valueOf(song.id)});
            }
            ContentValues values = new ContentValues();
            ArrayList<AudioFile> audioFiles = song.audioFiles;
            int audioFileCount = audioFiles.size();
            values.put("SongId", song.id);
            for (int i = 0; i < audioFileCount; i++) {
                AudioFile audioFile = audioFiles.get(i);
                // Paths go through resolvePath before being stored, so the File column receives
                // the absolute form.
                String resolvedPath = resolvePath(audioFile.path);
                values.put("File", resolvedPath);
                values.put("Title", audioFile.title);
                values.put("FileSource", audioFile.source);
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

    /**
     * Inserts a song-level MIDI command while holding this object's monitor; a failed insert
     * returns false with id -1. Type 3 adds a MidiSysex row, with an empty array saved on the
     * command when it had no bytes; type 7 stores each sub-command through the three-argument
     * insertMidiCommand, which ties it to this command by ParentId.
     */
    public boolean insertMidiCommand(MidiCommand midiCommand, Song song) {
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
            values.put("LoadOnRecv", midiCommand.loadOnReceive ? 1 : 0);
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
                values.clear();
                values.put("MidiId", midiCommand.id);
                values.put("SongId", song.id);
                byte[] sysex = midiCommand.sysexBytes;
                if (sysex == null) {
                    sysex = new byte[0];
                    midiCommand.setSysexBytes(sysex);
                }
                values.put("SysexBytes", sysex);
                database.insert("MidiSysex", null, values);
            } else if (midiCommand.commandType == 7) {
                ArrayList<MidiCommand> subCommands = midiCommand.commands;
                for (MidiCommand subCommand : subCommands) {
                    // The parent's id is already set here, which is what ParentId records; a
                    // failed sub-command insert does not change this method's result.
                    insertMidiCommand(subCommand, midiCommand, song);
                }
            }
            return true;
        }
    }

    /**
     * Rebuilds crop rectangles for pages that already exist; Left, Top, Right and Bottom feed the
     * Rect constructor in that order, and rows for missing pages are ignored.
     */
    public final void loadCrops(Song song, Object[] selectionArgs) {
        try (Cursor cursor = database.query("Crop", new String[]{"Page", "Left", "Top", "Right", "Bottom", "Rotation"}, "SongId = ?", selectionArgs, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int page = cursor.getInt(0);
                        Anchor anchor = song.getAnchor(page);
                        if (anchor != null) {
                            anchor.bounds = new Rect(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4));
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
     * Writes the song's adapter and scale-mode choices. A negative id inserts a new row and keeps
     * its id, so a later call updates it; errors are swallowed, and a song without settings writes
     * nothing.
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
     * Inserts a named group row with both timestamps set to baseTimestamp and Ascending set to 1,
     * returning the new id. An empty name returns -1 without touching the database, and a null
     * name or a failed insert also gives -1.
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

    /**
     * Loads custom groups into customGroups and customGroupsById, then sorts the list in memory
     * because the query has no ordering. Unusable rows are deleted with their CustomGroupSongs
     * links, and the repository is marked dirty.
     */
    public final void loadCustomGroups(ArrayList customGroups) {
        BeatCounter invalidIds = null;
        try (Cursor cursor = database.query("CustomGroup", new String[]{"Id", "Name", "SortBy", "Ascending", "DateCreated", "LastModified"}, null, null, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int id = cursor.getInt(0);
                        String name = cursor.getString(1);
                        // Unlike the other loaders, an empty name is accepted here. Only null
                        // names and names equal to blankName are recorded as invalid.
                        if (name != null && !name.equals(blankName)) {
                            int[] songIds = loadSongIds(id, "CustomGroupSongs", "GroupId");
                            CustomGroupItem item = new CustomGroupItem(id, name, songIds, songsById);
                            item.sortMode = cursor.getInt(2);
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
            Collections.sort(customGroups);
        }
        if (invalidIds != null && invalidIds.size > 0) {
            beginTransaction();
            int i = 0;
            while (i < invalidIds.size) {
                deleteById("CustomGroupSongs", invalidIds.get(i), "GroupId", "CustomGroup");
                i++;
            }
            setDirty(true);
        }
    }

    /**
     * Inserts one Files row per document of the song, each taking its new row id; unless
     * skipDelete is set, the song's old file rows are deleted first. Because ids change, the
     * display or ABC settings tied to each file are then attached to the new id. An exception is
     * printed, and files not yet written are skipped.
     */
    public final void saveSongFiles(Song song, boolean skipDelete) {
        try {
            if (!skipDelete) {
                database.delete("Files", "SongId = ?", new String[]{String.valueOf(song.id)});
            }
            ContentValues values = new ContentValues();
            ContentValues settingsValues = new ContentValues();
            values.put("SongId", song.id);
            for (Object item : song.files) {
                PdfDocumentState pdfState = (PdfDocumentState) item;
                // The id from before the insert is kept to find settings rows that still point at
                // the old file.
                int previousFileId = pdfState.id;
                String resolvedPath = resolvePath(pdfState.path);
                values.put("Path", resolvedPath);
                // textBuffer.secondary is cast to String, so a non-String value throws and stops the
                // loop for any files that remain.
                values.put("PageOrder", (String) pdfState.textBuffer.secondary);
                values.put("FileSize", pdfState.fileSize);
                values.put("LastModified", pdfState.lastModified);
                values.put("Source", pdfState.source);
                values.put("Type", pdfState.type);
                values.put("Password", pdfState.password);
                values.put("SourceFilePageCount", pdfState.pageNumber);
                values.put("FileHash", pdfState.flags);
                values.put("Width", pdfState.width);
                values.put("Height", pdfState.height);
                pdfState.id = (int) database.insert("Files", null, values);
                // Settings rows still point at the old file id and are moved to the new one
                if (pdfState.format != null) {
                    // With settings in memory, saveDisplaySettings writes them with the new
                    // FileId, updating by settings.id or inserting when that is negative.
                    saveDisplaySettings(song.id, pdfState, true);
                } else if (pdfState.isText() || pdfState.isImage()) {
                    settingsValues.put("FileId", pdfState.id);
                    database.update("TextDisplaySettings", settingsValues, "FileId = ?", new String[]{String.valueOf(previousFileId)});
                } else if (pdfState.isAbc()) {
                    if (pdfState.pageBounds != null) {
                        saveAbcSettings(song.id, pdfState, true);
                    } else {
                        settingsValues.put("FileId", pdfState.id);
                        database.update("AbcSettings", settingsValues, "FileId = ?", new String[]{String.valueOf(previousFileId)});
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one page of a song as new rows: zoom and pan, crop and beats per page, then its
     * bookmark, its half-page position and, when updateBookmark is set, its annotations through
     * the subclass's applyAnnotations. insertSong uses it to copy every page. Nothing is written
     * when either argument is null.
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
            values.put("Left", anchor.bounds == null ? 0 : anchor.bounds.left);
            values.put("Top", anchor.bounds == null ? 0 : anchor.bounds.top);
            values.put("Right", anchor.bounds == null ? 0 : anchor.bounds.right);
            values.put("Bottom", anchor.bounds == null ? 0 : anchor.bounds.bottom);
            values.put("SongId", song.id);
            values.put("Rotation", anchor.rotation);
            // A page without bounds still gets a crop row, with all four edges 0.
            database.insert("Crop", null, values);

            values = new ContentValues();
            values.put("SongId", song.id);
            values.put("Page", anchor.page);
            values.put("BeatsPerPage", anchor.beatsPerPage);
            database.insert("MetronomeBeatsPerPage", null, values);

            if (anchor.bookmark != null) {
                insertBookmark(song, anchor.bookmark);
            }

            if (anchor.halfPagePosition != null) {
                // Resetting the id makes savePageHalfPagePosition insert a new row for this song
                // instead of updating the row the position came with.
                anchor.halfPagePosition.id = -1L;
                savePageHalfPagePosition(song, anchor, anchor.halfPagePosition.position);
            }

            if (updateBookmark && anchor.annotations != null) {
                applyAnnotations(song, anchor.annotations, anchor.page);
            }
        }
    }


    /**
     * Loads genres from the Genres table, whose Type column holds the name, into genres and
     * audioFileCache, then sorts the list in memory. Unusable ones are deleted with their
     * GenresSongs links, and the repository is marked dirty.
     */
    public final void loadGenres(ArrayList genres) {
        BeatCounter invalidIds = null;
        try (Cursor cursor = database.query("Genres", new String[]{"Id", "Type", "SortBy", "Ascending", "DateCreated", "LastModified"}, null, null, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int id = cursor.getInt(0);
                        String type = cursor.getString(1);
                        if (type != null) {
                            if (type.length() != 0 && !type.equals(blankName)) {
                                int[] songIds = loadSongIds(id, "GenresSongs", "GenreId");
                                GenreItem item = new GenreItem(id, type, songIds, songsById);
                                item.sortMode = cursor.getInt(2);
                                item.ascending = cursor.getInt(3) > 0;
                                item.dateCreated = cursor.getLong(4);
                                item.lastModified = cursor.getLong(5);
                                genres.add(item);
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
            Collections.sort(genres);
        }
        if (invalidIds != null && invalidIds.size > 0) {
            beginTransaction();
            int i = 0;
            while (i < invalidIds.size) {
                deleteById("GenresSongs", invalidIds.get(i), "GenreId", "Genres");
                i++;
            }
            setDirty(true);
        }
    }
    /**
     * Holds Year objects registered by loadYears, keyed by row Id.
     */
    public final SparseArray diagramTextsById = new SparseArray();

    /**
     * Writes one file's text display settings. Nothing happens unless the file has settings and
     * both song and file have ids. A settings id of 0 or more updates that row; a negative id, or
     * an update count below 0, inserts a row when createIfMissing is set and stores its id in
     * settings.id. An update that matches no row inserts nothing.
     */
    public final void saveDisplaySettings(int songId, PdfDocumentState songFile, boolean createIfMissing) {
        if (songFile.format != null && songId >= 0 && songFile.id >= 0) {
            try {
                ContentValues values = new ContentValues();
                DisplaySettings settings = songFile.format;
                values.put("SongId", songId);
                values.put("FileId", songFile.id);
                // FontFamily is written as 0 and the font name goes to DefaultFont;
                // loadDisplaySettings uses the index only when DefaultFont is empty.
                values.put("FontFamily", 0);
                String defaultFont = settings.fontFamily;
                SettingValue diagramText = settings.diagramTextStyle;
                SettingValue chorus = settings.chorusStyle;
                SettingValue labels = settings.labelsStyle;
                SettingValue footer = settings.footerStyle;
                SettingValue comments = settings.commentsStyle;
                SettingValue gridComments = settings.gridCommentsStyle;
                SettingValue gridChord = settings.gridStyle;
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
                values.put("TitleFont", title.fontName);
                values.put("TitleBold", title.bold ? 1 : 0);
                values.put("TitleItalic", title.italic ? 1 : 0);
                values.put("TitleColor", title.color);
                values.put("ShowTitle", title.visible ? 1 : 0);
                values.put("SubtitleSize", subtitle.size);
                values.put("SubtitleFont", subtitle.fontName);
                values.put("SubtitleBold", subtitle.bold ? 1 : 0);
                values.put("SubtitleItalic", subtitle.italic ? 1 : 0);
                values.put("SubtitleColor", subtitle.color);
                values.put("ShowSubtitle", subtitle.visible ? 1 : 0);
                values.put("MetaSize", meta.size);
                values.put("MetaFont", meta.fontName);
                values.put("MetaBold", meta.bold ? 1 : 0);
                values.put("MetaItalic", meta.italic ? 1 : 0);
                values.put("MetaColor", meta.color);
                values.put("ShowMeta", meta.visible ? 1 : 0);
                values.put("LyricsSize", lyrics.size);
                values.put("LyricsFont", lyrics.fontName);
                values.put("LyricsBold", lyrics.bold ? 1 : 0);
                values.put("LyricsItalic", lyrics.italic ? 1 : 0);
                values.put("LyricsColor", lyrics.color);
                values.put("ShowLyrics", lyrics.visible ? 1 : 0);
                values.put("ChordsSize", chords.size);
                values.put("ChordsFont", chords.fontName);
                // Chords keep bold and italic in one ChordStyle value, which loadDisplaySettings
                // reads back with the masks 1 and 2.
                values.put("ChordStyle", TextLabel.combineFlags(chords.bold, chords.italic));
                values.put("ChordColor", chords.color);
                values.put("ChordHighlight", chords.highlightColor);
                values.put("ShowChords", chords.visible ? 1 : 0);
                values.put("ChorusSize", chorus.size);
                values.put("ChorusFont", chorus.fontName);
                values.put("ChorusBold", chorus.bold ? 1 : 0);
                values.put("ChorusItalic", chorus.italic ? 1 : 0);
                values.put("ChorusColor", chorus.color);
                values.put("TabSize", tab.size);
                values.put("TabFont", tab.fontName);
                values.put("TabBold", tab.bold ? 1 : 0);
                values.put("TabItalic", tab.italic ? 1 : 0);
                values.put("TabColor", tab.color);
                values.put("ShowTabs", tab.visible ? 1 : 0);
                values.put("GridTextSize", gridChord.size);
                values.put("GridChordFont", gridChord.fontName);
                values.put("GridChordBold", gridChord.bold ? 1 : 0);
                values.put("GridChordItalic", gridChord.italic ? 1 : 0);
                values.put("GridChordColor", gridChord.color);
                values.put("ShowGrids", gridChord.visible ? 1 : 0);
                values.put("GridCommentsSize", gridComments.size);
                values.put("GridCommentsFont", gridComments.fontName);
                values.put("GridCommentsBold", gridComments.bold ? 1 : 0);
                values.put("GridCommentsItalic", gridComments.italic ? 1 : 0);
                values.put("GridCommentsColor", gridComments.color);
                values.put("GridCommentsHighlight", gridComments.highlightColor);
                values.put("CommentsSize", comments.size);
                values.put("CommentsFont", comments.fontName);
                values.put("CommentsBold", comments.bold ? 1 : 0);
                values.put("CommentsItalic", comments.italic ? 1 : 0);
                values.put("CommentsColor", comments.color);
                values.put("ShowComments", comments.visible ? 1 : 0);
                values.put("CommentsItalicSize", commentsItalic.size);
                values.put("CommentsItalicFont", commentsItalic.fontName);
                values.put("CommentsItalicBold", commentsItalic.bold ? 1 : 0);
                values.put("CommentsItalicItalic", commentsItalic.italic ? 1 : 0);
                values.put("CommentsItalicColor", commentsItalic.color);
                values.put("CommentsItalicHighlight", commentsItalic.highlightColor);
                values.put("ShowCommentsItalic", commentsItalic.visible ? 1 : 0);
                values.put("CommentBoxSize", commentBox.size);
                values.put("CommentBoxFont", commentBox.fontName);
                values.put("CommentBoxBold", commentBox.bold ? 1 : 0);
                values.put("CommentBoxItalic", commentBox.italic ? 1 : 0);
                values.put("CommentBoxColor", commentBox.color);
                values.put("CommentBoxHighlight", commentBox.highlightColor);
                values.put("ShowCommentBox", commentBox.visible ? 1 : 0);
                values.put("FooterSize", footer.size);
                values.put("FooterFont", footer.fontName);
                values.put("FooterBold", footer.bold ? 1 : 0);
                values.put("FooterItalic", footer.italic ? 1 : 0);
                values.put("FooterColor", footer.color);
                values.put("ShowFooter", footer.visible ? 1 : 0);
                values.put("LabelsSize", labels.size);
                values.put("LabelsFont", labels.fontName);
                values.put("LabelsBold", labels.bold ? 1 : 0);
                values.put("LabelsItalic", labels.italic ? 1 : 0);
                values.put("LabelsColor", labels.color);
                values.put("ShowLabels", labels.visible ? 1 : 0);
                values.put("DiagramTextSize", diagramText.size);
                values.put("DiagramTextFont", diagramText.fontName);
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
                values.put("Transpose", settings.targetKey.letter);
                values.put("UseSharps", settings.targetKey.accidental);
                values.put("Capo", settings.capo);
                values.put("NumberChords", settings.numberChords);
                values.put("EnableTranpose", settings.enableTranspose ? 1 : 0);
                values.put("EnableCapo", settings.enableCapo ? 1 : 0);
                values.put("Structure", settings.structure);
                values.put("Key", settings.originalKey.letter);
                values.put("Encoding", settings.encoding);
                values.put("RTL", settings.rtl ? 1 : 0);
                values.put("TransposeKey", settings.originalKey.accidental);
                values.put("NumberOfSteps", settings.numberOfSteps);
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

    /**
     * Inserts a new smart button for the song in a transaction and, for mode 0, its MIDI commands.
     * button.style is set to the song first because saveSmartButtonMidi reads the song id from it.
     * If the MIDI rows fail the method returns false before marking success, so the button row is
     * rolled back too.
     */
    public final boolean saveSmartButton(Song song, ElementData button) {
        button.style = song;
        this.database.beginTransaction();
        try {
            String file = button.text;
            int mode = button.mode;
            // Modes 9 and 13 hold a file path, stored relative to the library root;
            // loadSmartButtons resolves it again for the same modes.
            String storedFile = mode == 9 || mode == 13 ? this.toRelativePath(file) : file;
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
            if ((button.id = (int) this.database.insert("SmartButtons", null, values)) >= 0
                    && button.mode == 0 && !this.saveSmartButtonMidi(button)) {
                return false;
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
        // True when the button row was inserted; a failed insert skips the MIDI step and still
        // commits the transaction.
        return button.id >= 0;
    }

    /**
     * Restores half-page positions on pages that already exist, keeping each row id so
     * savePageHalfPagePosition can later update that row.
     */
    public final void loadHalfPagePositions(Song song, Object[] selectionArgs) {
        try (Cursor cursor = this.database.query("HalfPagePos", new String[]{"Id", "Page", "Position"},
                "SongId = ?", selectionArgs, null, null, null)) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        Anchor half = song.getAnchor(cursor.getInt(1));
                        if (half != null) {
                            half.halfPagePosition = new PagePosition(cursor.getFloat(2));
                            half.halfPagePosition.id = cursor.getLong(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        }
    }

    /**
     * Saves the display settings of every file flagged as modified or format-modified and touches
     * each such song, all in one transaction. An exception is swallowed and the transaction then
     * ends without commit, so none of the writes are kept.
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
                    PdfDocumentState songFile = (PdfDocumentState) files.get(j);
                    if (songFile.isModified() || songFile.isFormatModified()) {
                        this.saveDisplaySettings(song.id, songFile, true);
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
     * Inserts one SmartButtonMIDI row per child command, each storing its new id, plus a
     * SmartMidiSysex row for type 3 commands. button.style must hold the song and button.id the
     * saved button. Returns false if any insert failed or the loop threw, for example when
     * children is null.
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
                command.id = commandId;
                allSaved &= commandId >= 0;
                // Sysex commands keep their raw bytes in a separate table
                if (commandId >= 0 && command.commandType == 3) {
                    values.clear();
                    values.put("MidiId", command.id);
                    values.put("SongId", button.style.id);
                    byte[] sysexBytes = command.sysexBytes;
                    if (sysexBytes == null) {
                        sysexBytes = new byte[0];
                        command.setSysexBytes(sysexBytes);
                    }
                    values.put("SysexBytes", sysexBytes);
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
     * Loads keys sorted by name into keyList and registers them in keysById. It then attaches
     * songs to them from KeySongs. songsById must already be filled, because links to songs not
     * found there are ignored.
     */
    public final void loadKeys(ArrayList keyList) {
        SparseArray keysById = this.keysById;
        BeatCounter invalidKeyIds = null;
        try (Cursor cursor = this.database.query("Key",
                new String[]{"Id", "Name", "SortBy", "Ascending", "DateCreated", "LastModified"}, null, null, null,
                null, "Name")) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        int keyId = cursor.getInt(0);
                        String name = cursor.getString(1);
                        if (name != null) {
                            // An empty name, or a name equal to blankName, marks the key as
                            // invalid. Such keys are collected for deletion instead of being
                            // loaded.
                            if (name.length() != 0 && !name.equals(this.blankName)) {
                                // Keys are built without song ids; their songs are attached
                                // afterwards from the KeySongs table.
                                SortableSongList key = new Key(keyId, name);
                                key.sortMode = cursor.getInt(2);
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
            this.beginTransaction();
            for (int i = 0; i < invalidKeyIds.size; i++) {
                this.deleteById("KeySongs", invalidKeyIds.get(i), "KeyId", "Key");
            }
            this.endTransactionSafely(true);
        }

        // linkedSongs keeps, per key id, the song ids already attached, so a repeated KeySongs row
        // adds neither the song to the key twice nor the key to the song twice.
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
                        SparseBooleanArray songsOfKey = (SparseBooleanArray) linkedSongs.get(keyId);
                        if (songsOfKey == null) {
                            songsOfKey = new SparseBooleanArray();
                            linkedSongs.put(keyId, songsOfKey);
                        }
                        // Links to keys deleted above or to songs missing from songsById are
                        // skipped.
                        if (key != null && song != null && !songsOfKey.get(songId)) {
                            key.addSong(song);
                            song.keys = (Key[]) Song.appendItem(Key.class, key, song.keys);
                            songsOfKey.put(songId, true);
                        }
                    } catch (Exception e) {
                    }
                } while (linkCursor.moveToNext());
            }
        }
    }

    /**
     * Applies one set of styles to every TextDisplaySettings row, since the update has no where
     * clause. Key, capo, transpose and step columns are left out, so each file keeps its own key
     * settings. Errors are swallowed.
     */
    public final void saveDisplaySettings(DisplaySettings settings) {
        if (settings != null) {
            try {
                SettingValue diagramText = settings.diagramTextStyle;
                SettingValue chorus = settings.chorusStyle;
                SettingValue labels = settings.labelsStyle;
                SettingValue footer = settings.footerStyle;
                SettingValue comments = settings.commentsStyle;
                SettingValue gridComments = settings.gridCommentsStyle;
                SettingValue gridChords = settings.gridStyle;
                SettingValue tabs = settings.tabStyle;
                SettingValue chords = settings.chordsStyle;
                SettingValue lyrics = settings.lyricsStyle;
                SettingValue meta = settings.metaStyle;
                SettingValue subtitle = settings.subtitleStyle;
                SettingValue title = settings.titleStyle;
                SettingValue commentBox = settings.commentBoxStyle;
                SettingValue commentsItalic = settings.commentsItalicStyle;
                ContentValues values = new ContentValues();
                values.put("FontFamily", 0);
                values.put("DefaultFont", settings.fontFamily);
                values.put("TitleSize", title.size);
                values.put("TitleFont", title.fontName);
                values.put("TitleBold", title.bold ? 1 : 0);
                values.put("TitleItalic", title.italic ? 1 : 0);
                values.put("TitleColor", title.color);
                values.put("ShowTitle", title.visible ? 1 : 0);
                values.put("SubtitleSize", subtitle.size);
                values.put("SubtitleFont", subtitle.fontName);
                values.put("SubtitleBold", subtitle.bold ? 1 : 0);
                values.put("SubtitleItalic", subtitle.italic ? 1 : 0);
                values.put("SubtitleColor", subtitle.color);
                values.put("ShowSubtitle", subtitle.visible ? 1 : 0);
                values.put("MetaSize", meta.size);
                values.put("MetaFont", meta.fontName);
                values.put("MetaBold", meta.bold ? 1 : 0);
                values.put("MetaItalic", meta.italic ? 1 : 0);
                values.put("MetaColor", meta.color);
                values.put("ShowMeta", meta.visible ? 1 : 0);
                values.put("LyricsSize", lyrics.size);
                values.put("LyricsFont", lyrics.fontName);
                values.put("LyricsBold", lyrics.bold ? 1 : 0);
                values.put("LyricsItalic", lyrics.italic ? 1 : 0);
                values.put("LyricsColor", lyrics.color);
                values.put("ShowLyrics", lyrics.visible ? 1 : 0);
                values.put("ChordsSize", chords.size);
                values.put("ChordsFont", chords.fontName);
                values.put("ChordStyle", TextLabel.combineFlags(chords.bold, chords.italic));
                values.put("ChordColor", chords.color);
                values.put("ChordHighlight", chords.highlightColor);
                values.put("ShowChords", chords.visible ? 1 : 0);
                values.put("ChorusSize", chorus.size);
                values.put("ChorusFont", chorus.fontName);
                values.put("ChorusBold", chorus.bold ? 1 : 0);
                values.put("ChorusItalic", chorus.italic ? 1 : 0);
                values.put("ChorusColor", chorus.color);
                values.put("TabSize", tabs.size);
                values.put("TabFont", tabs.fontName);
                values.put("TabBold", tabs.bold ? 1 : 0);
                values.put("TabItalic", tabs.italic ? 1 : 0);
                values.put("TabColor", tabs.color);
                values.put("ShowTabs", tabs.visible ? 1 : 0);
                values.put("GridTextSize", gridChords.size);
                values.put("GridChordFont", gridChords.fontName);
                values.put("GridChordBold", gridChords.bold ? 1 : 0);
                values.put("GridChordItalic", gridChords.italic ? 1 : 0);
                values.put("GridChordColor", gridChords.color);
                values.put("ShowGrids", gridChords.visible ? 1 : 0);
                values.put("GridCommentsSize", gridComments.size);
                values.put("GridCommentsFont", gridComments.fontName);
                values.put("GridCommentsBold", gridComments.bold ? 1 : 0);
                values.put("GridCommentsItalic", gridComments.italic ? 1 : 0);
                values.put("GridCommentsColor", gridComments.color);
                values.put("GridCommentsHighlight", gridComments.highlightColor);
                values.put("CommentsSize", comments.size);
                values.put("CommentsFont", comments.fontName);
                values.put("CommentsBold", comments.bold ? 1 : 0);
                values.put("CommentsItalic", comments.italic ? 1 : 0);
                values.put("CommentsColor", comments.color);
                values.put("ShowComments", comments.visible ? 1 : 0);
                values.put("CommentsItalicSize", commentsItalic.size);
                values.put("CommentsItalicFont", commentsItalic.fontName);
                values.put("CommentsItalicBold", commentsItalic.bold ? 1 : 0);
                values.put("CommentsItalicItalic", commentsItalic.italic ? 1 : 0);
                values.put("CommentsItalicColor", commentsItalic.color);
                values.put("CommentsItalicHighlight", commentsItalic.highlightColor);
                values.put("ShowCommentsItalic", commentsItalic.visible ? 1 : 0);
                values.put("CommentBoxSize", commentBox.size);
                values.put("CommentBoxFont", commentBox.fontName);
                values.put("CommentBoxBold", commentBox.bold ? 1 : 0);
                values.put("CommentBoxItalic", commentBox.italic ? 1 : 0);
                values.put("CommentBoxColor", commentBox.color);
                values.put("CommentBoxHighlight", commentBox.highlightColor);
                values.put("ShowCommentBox", commentBox.visible ? 1 : 0);
                values.put("FooterSize", footer.size);
                values.put("FooterFont", footer.fontName);
                values.put("FooterBold", footer.bold ? 1 : 0);
                values.put("FooterItalic", footer.italic ? 1 : 0);
                values.put("FooterColor", footer.color);
                values.put("ShowFooter", footer.visible ? 1 : 0);
                values.put("LabelsSize", labels.size);
                values.put("LabelsFont", labels.fontName);
                values.put("LabelsBold", labels.bold ? 1 : 0);
                values.put("LabelsItalic", labels.italic ? 1 : 0);
                values.put("LabelsColor", labels.color);
                values.put("ShowLabels", labels.visible ? 1 : 0);
                values.put("DiagramTextSize", diagramText.size);
                values.put("DiagramTextFont", diagramText.fontName);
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
     * Creates a copy of song as a new library entry in one transaction and returns it, or null on
     * failure. The song's fields go into a new Songs row; the new Song then receives the given
     * files, pages and group lists, and copies of the links, smart buttons, audio files, tempos,
     * metronome, display settings, MIDI commands, auto-scroll and notes are written for it.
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
            values.put("LastPage", 0);
            values.put("VerticalZoom", song.verticalZoom);
            values.put("OrientationLock", song.orientationLock);
            values.put("Sharpen", song.sharpen ? 1 : 0);
            values.put("SharpenLevel", song.sharpenLevel);
            values.put("Duration", song.duration);
            values.put("Stars", song.rating);
            values.put("CreationDate", now);
            values.put("LastModified", now);
            values.put("AutoStartAudio", song.autoStartAudio ? 1 : 0);
            values.put("SongId", song.externalSongId);
            int oldId = song.id;
            // If no Songs row has the old id, it is put into the insert explicitly, so the copy
            // keeps the original id when that id is free; otherwise SQLite assigns one.
            if (oldId >= 0) {
                // Reuse the original id when no other song holds it yet
                try (Cursor cursor = database.query("Songs", new String[]{"Id"}, "Id = ?",
                        new Object[]{Long.valueOf(oldId)}, (String) null, (String) null, (String) null)) {
                    if (!cursor.moveToFirst()) {
                        values.put("Id", song.id);
                    }
                }
            }

            int newId = (int) database.insert("Songs", (String) null, values);
            // The new Song is built from song's fields with the row id from the insert, both dates
            // set to now and 0 in the place that loadSongs fills from LastPage.
            Song newSong = new Song(newId, song.title, song.sortTitle, song.difficulty, song.keywords, song.custom,
                    song.custom2, song.rating, now, now, song.duration, 0, song.externalSongId);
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
            newSong.pageCount = anchors.size();
            // The group lists are used only when firstGroups is non-null, and then all ten must be
            // non-null. fourthGroups holds composers, fifthGroups custom groups and sixthGroups
            // keys.
            if (firstGroups != null) {
                newSong.setBooks(firstGroups);
                newSong.setArtists(secondGroups);
                newSong.setGenres(thirdGroups);
                newSong.setCustomGroups(fifthGroups);
                newSong.setComposers(fourthGroups);
                newSong.setKeys(sixthGroups);
                newSong.setSignatures(seventhGroups);
                newSong.setSourceTypes(eighthGroups);
                newSong.setYears(ninthGroups);
                newSong.setCollections(tenthGroups);
            }

            // skipDelete is true because the new song has no file rows yet; each file receives its
            // new row id here, before the per-page rows are written.
            saveSongFiles(newSong, true);
            int textLength = 0;
            for (Object item : files) {
                textLength += ((PdfDocumentState) item).getTextLength();
            }

            newSong.totalTextLength = textLength;
            newSong.loaded = true;
            // Links and smart buttons are copied onto the new song with id -1, so the insert
            // methods create new rows rather than touching the source song's rows.
            for (Object item : song.links) {
                HighlightBox box = ((HighlightBox) item).copyFor(newSong);
                box.id = -1;
                newSong.links.add(box);
                insertLink(box);
            }

            for (Object item : song.smartButtons) {
                ElementData button = ((ElementData) item).copyWithStyle(newSong);
                button.id = -1;
                newSong.smartButtons.add(button);
                saveSmartButton(newSong, button);
            }

            // saveZoomPerPage inserts each page's rows for the new song and, since updateBookmark
            // is true, its annotations through applyAnnotations.
            for (Object item : pageAnchors) {
                saveZoomPerPage(newSong, (Anchor) item, true);
            }

            // updateOnly and skipTransaction are both true: nothing is deleted and the outer
            // transaction is used.
            if (audioFiles.size() > 0) {
                newSong.audioFiles.addAll(audioFiles);
                saveAudioFiles(newSong, true, true);
            }

            // Every page needs at least one annotation group
            for (Object item : anchors) {
                Anchor anchor = (Anchor) item;
                AnnotationList groups = anchor.annotations;
                if (groups == null) {
                    groups = new AnnotationList();
                    anchor.annotations = groups;
                }

                // Pages left without any layer receive the same visible default layer named
                // defaultLabel that loadAnnotations adds.
                if (groups.layers.size() == 0) {
                    anchor.annotations.add(new AnnotationGroup(true, -1, anchor.page, defaultLabel, 0));
                }
            }

            // Each link row is written with updateModified true, so the LastModified of every
            // group the new song joins is set to now.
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

            // Tempos are inserted with their position as TempoIndex, so loadTempos and loadSongs
            // read them back in the same order.
            for (int index = 0; index < song.tempos.size; index++) {
                int tempo = song.tempos.get(index);
                insertTempo(song.tempos.get(index), index, newSong);
                newSong.tempos.add(tempo);
            }

            MetronomeSettings metronome = newSong.metronome;
            if (metronome == null) {
                metronome = new MetronomeSettings();
                newSong.metronome = metronome;
            } else {
                // Copied settings get id -1 and the new song's tempo list before
                // saveMetronomeSettings inserts them as a new row.
                metronome.id = -1L;
            }

            metronome.tempos = newSong.tempos;
            saveMetronomeSettings(newSong);
            SongDisplaySettings displaySettings = newSong.displaySettings;
            if (displaySettings != null) {
                displaySettings.id = -1;
                saveDisplaySettings(newSong);
            }

            for (Object item : song.midiCommands) {
                MidiCommand command = (MidiCommand) item;
                // The same MidiCommand objects are shared with the source song and receive the new
                // row ids from insertMidiCommand.
                insertMidiCommand(command, newSong);
                newSong.midiCommands.add(command);
            }

            AutoScrollSettings autoScroll = newSong.autoScroll;
            if (autoScroll != null) {
                // The settings object is the one the source song holds, so its id changes there
                // too; with id -1 saveAutoScroll inserts a new row, and a song without settings
                // gets the defaults.
                autoScroll.id = -1;
            }

            saveAutoScroll(newSong);
            if (song.notes != null) {
                (newSong.notes = song.notes.clone()).id = -1;
                saveSongNotes(newSong);
            }

            // Registered only at the end, so an earlier failure leaves songsById unchanged.
            songsById.put(newId, newSong);
            database.setTransactionSuccessful();
            database.endTransaction();
            return newSong;
        } catch (Exception e) {
            e.toString();
            e.printStackTrace();
            // Ending the transaction without marking it successful discards every row written
            // above.
            if (isDatabaseOpen() && database.inTransaction()) {
                database.endTransaction();
            }
            return null;
        }
    }

    /**
     * Appends the song's stored links to song.links in Id order. The projection is null, so column
     * 1 is passed over and columns 0 and 2 to 13 feed the HighlightBox constructor. When
     * PdfLibrary.lnisl() is true, reading stops once the list holds 10 links, counting any it held
     * before.
     */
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
            // sneakyRethrow lets any Throwable leave unchanged, checked ones included, although
            // the method declares none.
            throw sneakyRethrow(error);
        }
    }

    /**
     * Updates only Key, TransposeKey and NumberOfSteps of an existing TextDisplaySettings row;
     * settings without a row id write nothing.
     */
    public final void saveTransposeSettings(PdfDocumentState document) {
        if (document.format != null && document.id >= 0) {
            try {
                ContentValues values = new ContentValues();
                DisplaySettings settings = document.format;
                values.put("Key", settings.originalKey.letter);
                values.put("TransposeKey", settings.originalKey.accidental);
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
     * Gives the song a new MetronomeSettings that shares song.tempos and fills it from the first
     * row by Id; without a row, these defaults are inserted so the song has one from now on. Beats
     * per page are then copied onto pages that exist.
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
                        Anchor anchor = song.getAnchor(page);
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
     * Links one song to one group by inserting into the join table that getSource names. On
     * success the song joins the in-memory list too, where setlists accept repeats and other lists
     * add only songs they lack, and with updateModified the group's LastModified is set to now.
     * Returns false for null arguments or a failed insert.
     */
    public final boolean insertSongItem(SortableSongList list, Song song, boolean updateModified) {
        if (song != null && list != null) {
            try {
                ColumnSpec source = list.getSource();
                ContentValues values = new ContentValues();
                values.put(source.joinColumn, list.id);
                values.put("SongId", song.id);
                if (database.insert(source.joinTable, (String) null, values) >= 0L) {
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

    /**
     * Appends the song's MIDI commands to song.midiCommands. Type 3 commands carry sysex bytes
     * from MidiSysex and are dropped when none are stored, type 7 commands carry sub-commands from
     * BatchMIDI, and other types are built from the numeric columns. A failed row is skipped, and
     * a failing query is swallowed.
     */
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

                            final MidiCommand batchCmd = new MidiCommand(name, id, cursor.getInt(2), cursor.getInt(3),
                                    batchCommands, cursor.getInt(8) == 1, cursor.getInt(9) == 1,
                                    cursor.getString(13), cursor.getString(14));
                            song.midiCommands.add(batchCmd);
                        }
                        else
                        {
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

    /**
     * Links all songs to one group in a single transaction; the group id is put once and only
     * SongId changes per row. The links are committed and added to the list only when every insert
     * succeeded; otherwise the transaction ends without commit and false is returned.
     */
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
            values.put(entry.joinColumn, list.id);
            boolean result = true;
            for (Object o : songs) {
                final Song song = (Song) o;
                values.put("SongId", song.id);
                result &= database.insert(entry.joinTable, null, values) >= 0;
            }
            if (result)
            {
                list.addSongs(songs);
                database.setTransactionSuccessful();
                database.endTransaction();
                return true;
            }
            database.endTransaction();
        }
        catch (final Exception ex)
        {
            database.endTransaction();
            ex.toString();
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Builds a draw annotation from the last DrawAnnotations row of the base id.
     * loadAnnotations(Song, ...) passes the annotation type as zoomMode and the point count as
     * zoomVersion. For type 2 the draw mode in column 5 must be 0 to 2: 0 gives a
     * HighlightAnnotation and 1 a RectAnnot, each needing at least 4 points, while mode 2 and type
     * 1 give an InkAnnotation needing at least 5. A pen mode in column 6 outside 0 to 4 gives
     * null.
     */
    public final AnnotationBase loadDrawAnnotationsAt(final int id, final int page, final int zoomVersion,
                                                      final int zoomMode, final int bg, final float x, final float y,
                                                      final Anchor anchor, final float width, final float height, final int version)
    {
        try (final Cursor cursor = database.query("DrawAnnotations", null, "BaseId = ?",
                new Object[]{(long)id}, null, null, "Id"))
        {
            // The last row by Id is used when several exist for one base id.
            if (!cursor.moveToLast())
            {
                return null;
            }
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

    // Makes a relative path absolute against getFullBasePath. An empty path is returned unchanged, as
    // is any path when enabled is false.
    public final String resolvePath(String path)
    {
        if (path.length() == 0 || !enabled)
        {
            return path;
        }
        final String normalizedBasePath = getFullBasePath();
        // With a '/' root, a relative path is appended as is: root /sdcard/lib/ and songs/a.pdf
        // give /sdcard/lib/songs/a.pdf. Paths already starting with '/', and drive or UNC paths,
        // come back unchanged.
        if ((normalizedBasePath.charAt(0) == '/'))
        {
            if (((path.charAt(0) != '/')) && (!AppUtils.isUncOrDrivePath(path)))
            {
                return normalizedBasePath.concat(path);
            }
        }
        else if ((!(AppUtils.isUncOrDrivePath(path))))
        {
            // With any other root, forward slashes become backslashes before joining: C:\Lib\ and
            // songs/a.pdf give C:\Lib\songs\a.pdf.
            return new StringBuilder(normalizedBasePath).append(path.replace('/', '\\')).toString();
        }
        return path;

    }

    // Fills list with recent songs (type 0) and setlists (type 1), newest first. Entries whose
    // target is not in songsById or setlistsById are skipped. The list is locked for the whole load.
    public final void loadRecentEntries(ArrayList list)
    {
        synchronized (list)
        {
            try (final Cursor cursor = database.query("Recent", null, null, null, null, null, "Id DESC"))
            {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            // Column 0 is the Recent row id kept on each RecentItem, column 1 the
                            // target id and column 2 its type; other types are ignored. songsById
                            // and setlistsById must already be filled.
                            final int id = cursor.getInt(1);
                            final int type = cursor.getInt(2);
                            if (type == 0) {
                                final Song song = (Song) songsById.get(id);
                                if (song != null) {
                                    final RecentItem item = new RecentItem(cursor.getInt(0), song);
                                    list.add(item);
                                }
                            } else if (type == 1) {
                                final Setlist setlist = (Setlist) setlistsById.get(id);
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

    /**
     * Stores one tempo of a song: the first argument is the value written to Tempo and the second
     * its position written to TempoIndex. Returns false for a null song or a failed insert.
     */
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

    /**
     * Reads the first AutoScroll row by Id; the projection is null, so columns 0 to 8 follow the
     * table layout, with column 7 read as a flag. A song without a row has its current or default
     * settings written by saveAutoScroll.
     */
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

    /**
     * Loads a setlist's per-song notes once, keyed by song id; a setlist without an id, a closed
     * database or notes already loaded return at once. The empty map is assigned before the query,
     * so a failed query still counts as loaded.
     */
    public final void loadSetlistSongNotes(Setlist setlist)
    {

        if (setlist.id < 0 || !isDatabaseOpen() || setlist.songNotes != null) return;

        String[] setlistSongNotesCols = new String[] { "Id", "SongId", "ShowNotesOnLoad", "DisplayTime", "Notes", "TextSize", "Alignment" };
        // On devices whose manufacturer string matches one value, ignoring case, each column name
        // is logged before the query.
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
                        // Notes are keyed by song id, as the setlist's readers look them up.
                        setlist.songNotes.put(note.songId, note);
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

    /**
     * Does nothing when there is no database; the caller ends the transaction, often through
     * endTransactionSafely.
     */
    public final void beginTransaction() {
        if (database != null) database.beginTransaction();
    }

    // Loads all setlists sorted by name, adds each one to list and registers it in setlistsById. A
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
                int setlistIndex = 1;
                int id;
                String name;
                do
                {
                    try
                    {
                        id = query.getInt(0);
                        name = query.getString(1);
                        // Unusable names are replaced in memory rather than deleted, numbered in
                        // name order: two unnamed setlists become blankName followed by 1 and
                        // blankName followed by 2.
                        if (name == null || name.length() == 0 || name.equals(this.blankName))
                        {
                            name = this.blankName + setlistIndex;
                            setlistIndex++;
                        }
                        final int[] songIds = loadSongIds(id, "SetlistSong", "SetlistId");
                        final Setlist setlist = new Setlist(id, name, songIds, songsById, query.getInt(2));
                        setlist.lastPage = query.getInt(3);
                        setlist.lastIndex = query.getInt(4);
                        setlist.ascending = query.getInt(5) > 0;
                        setlist.dateCreated = query.getLong(6);
                        setlist.lastModified = query.getLong(7);
                        list.add(setlist);
                        setlistsById.put(id, setlist);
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

    /**
     * Builds a shape annotation from the last DrawAnnotations row of the base id, by the draw mode
     * in column 5: 0 highlight, 1 rectangle, 2 ellipse, 3 arrow, 4 and 5 lines (last argument
     * false for 4, true for 5), 6 a piano staff. Modes outside 0 to 6, or a pen mode outside 0 to
     * 4 in column 6, give null. Only rectangles and ellipses read the outline color in column 3.
     */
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

    /**
     * Repeats close while isDatabaseOpen still reports open, and stops at the first exception.
     */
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

    /**
     * Loads signatures ordered by name into list and audioFilesById. Unusable ones are deleted
     * with their SignatureSongs links in one committed transaction, after the cursor is closed
     * explicitly inside the resource block.
     */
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
                            if (name.length() != 0 && !name.equals(this.blankName))
                            {
                                final int[] arr = loadSongIds(id, "SignatureSongs", "SignatureId");
                                final SignatureItem signature = new SignatureItem(id, name, arr, songsById);
                                signature.sortMode = cursor.getInt(2);
                                signature.ascending = cursor.getInt(3) > 0;
                                signature.dateCreated = cursor.getLong(4);
                                signature.lastModified = cursor.getLong(5);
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
            cursor.close();
            if (beatCounter != null && beatCounter.size > 0)
            {
                beginTransaction();
                for (int i = 0; i < beatCounter.size; i++)
                {
                    deleteById("SignatureSongs", beatCounter.get(i), "SignatureId", "Signature");
                }
                endTransactionSafely(true);
            }
        }
    }

    /**
     * Appends the song's smart buttons in Id order. Buttons of mode 9 or 13 have their stored path
     * resolved, and mode 0 buttons have their MIDI commands loaded. If the query fails with an
     * error whose text mentions Version and allowRecursion is set, the Version column is added
     * with default 0 and the load runs once more with recursion turned off.
     */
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
                        if (cmdType == 13 || cmdType == 9)
                        {
                            path = resolvePath(path);
                        }
                        final ElementData newButton = new ElementData(cursor.getInt(0), cursor.getString(1),
                                cursor.getFloat(2), cursor.getFloat(3), cursor.getInt(4), cursor.getFloat(5),
                                cursor.getFloat(6), cmdType, cursor.getInt(8), cursor.getInt(9), path, cursor.getInt(11),
                                song, cursor.getInt(12));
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
                    loadSmartButtons(song, argsObj, false);
                }
                catch (Exception ee) {}
            }
        }
    }
    public SQLiteDatabase db;
    public boolean initialized = false;
    public final SparseArray sourceTypesById = new SparseArray();
    public final SparseArray lookupTable1 = new SparseArray();
    public final SparseArray lookupTable2 = new SparseArray();
    public final SparseArray lookupTable3 = new SparseArray();
    public final SparseArray lookupTable4 = new SparseArray();
    public final SparseArray lookupTable5 = new SparseArray();

    /**
     * Replaces the button's children with its stored MIDI commands. Sysex commands, type 3, take
     * their bytes from SmartMidiSysex and are dropped when none are stored; the output port from
     * column 11 is the last constructor argument of each command. Query errors are swallowed,
     * leaving the list empty or partial.
     */
    public final void loadButtonMidiCommands(ElementData button) {
        button.children = new ArrayList<>();
        try {
            Cursor cursor = this.database.query("SmartButtonMIDI",
                    new String[]{"Id", "CommandType", "Cable", "Channel", "MSB", "LSB", "Value", "CustomField", "SendMSB", "SendLSB", "SendValue", "OutputPort", "Label"},
                    "ButtonId = ?", new Object[]{Long.valueOf(button.id)}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            int id = cursor.getInt(0);
                            if (cursor.getInt(1) == 3) {
                                byte[] data = loadSmartMidiSysex(id);
                                if (data != null) {
                                    button.children.add(new MidiCommand(cursor.getString(12), id, cursor.getInt(2), cursor.getInt(3), data, false, false, "", cursor.getString(11)));
                                }
                            } else {
                                button.children.add(new MidiCommand(cursor.getString(12), cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), false, false, cursor.getInt(8) > 0, cursor.getInt(9) > 0, cursor.getInt(10) > 0, "", cursor.getString(11)));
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
     * Reads the first SongDisplaySettings row for the song; without one, song.displaySettings
     * stays as it was.
     */
    public final void loadSongDisplaySettings(Song song) {
        Cursor cursor = this.database.query("SongDisplaySettings", new String[]{"Id", "UseDefaultAdapter", "PortraitAdapterType", "LandscapeAdapterType", "UseDefaultScaleMode", "PortraitScaleMode", "LandscapeScaleMode"}, "SongId = ?", new Object[]{Long.valueOf(song.id)}, null, null, null);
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
     * Inserts a new MetronomeSettings row in every case and stores its id on the settings; the
     * song must have metronome settings. updateMetronomeSettings updates a row that already
     * exists.
     */
    public final boolean saveMetronomeSettings(Song song) {
        MetronomeSettings settings = song.metronome;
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
        settings.id = (int) this.database.insert("MetronomeSettings", null, values);
        return settings.id >= 0;
    }

    /**
     * Reads the song's Files rows in Id order in place of the files it holds, the same way
     * loadSongs reads them for every song.
     */
    public final void loadFiles(Song song, Object[] args) {
        try (Cursor cursor = this.database.query("Files", new String[]{"Path", "Source", "Type", "PageOrder", "FileSize", "LastModified", "Id", "Password", "SourceFilePageCount", "FileHash", "Width", "Height"}, "SongId = ?", args, null, null, "Id")) {
            // Pages the song already has keep pointing at their file: at the file read in its place.
            ArrayList previous = new ArrayList(song.files);
            song.files.clear();
            if (cursor.moveToFirst()) {
                do {
                    int type = cursor.getInt(2);
                    String path = cursor.getString(0);
                    // Type 5 paths are kept exactly as stored; every other type is resolved
                    // against the library root.
                    if (type != 5) {
                        path = resolvePath(path);
                    }
                    PdfDocumentState songFile = new PdfDocumentState(path, cursor.getInt(1), type, cursor.getString(3), cursor.getLong(4), cursor.getLong(5), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10), cursor.getInt(11));
                    songFile.id = cursor.getInt(6);
                    songFile.password = cursor.getString(7);
                    if (songFile.password == null) {
                        songFile.password = "";
                    }
                    song.addFile(songFile, false);
                } while (cursor.moveToNext());
            }
            for (Object item : song.anchors) {
                Anchor page = (Anchor) item;
                // A page keeps its file when its old file is not in the old list or its index is
                // past the new list; with old files A and B, a page on B moves to the file now at
                // index 1.
                int index = previous.indexOf(page.file);
                if (index >= 0 && index < song.files.size()) {
                    page.file = (PdfDocumentState) song.files.get(index);
                }
            }
        }
    }

    /**
     * Reads the song's AudioFiles rows in Id order in place of its audio files; rows whose path
     * resolves to nothing are skipped, as in loadSongs.
     */
    public final void loadAudioFiles(Song song, Object[] args) {
        try (Cursor cursor = this.database.query("AudioFiles", new String[]{"Id", "Title", "File", "FileSource", "FileSize", "LastModified", "StartPos", "EndPos", "APosition", "BPosition", "ABEnabled", "FullDuration", "Volume", "Artist", "PitchShift", "TempoSpeed", "AudioFileHash"}, "SongId = ?", args, null, null, "Id")) {
            ArrayList audioFiles = new ArrayList();
            if (cursor.moveToFirst()) {
                do {
                    // Paths that resolve to an empty string are skipped, and the song's list is
                    // replaced only after the whole cursor is read.
                    String path = resolvePath(cursor.getString(2));
                    if (path.length() > 0) {
                        audioFiles.add(new AudioFile(cursor.getInt(0), cursor.getString(1), path, cursor.getInt(3), cursor.getLong(4), cursor.getLong(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8), cursor.getInt(9), cursor.getInt(10) == 1, cursor.getInt(11), cursor.getFloat(12), cursor.getString(13), cursor.getInt(14), cursor.getFloat(15), cursor.getInt(16)));
                    }
                } while (cursor.moveToNext());
            }
            song.audioFiles = audioFiles;
        }
    }

    /**
     * Reads the song's tempos in TempoIndex order in place of the ones it holds.
     */
    public final void loadTempos(Song song, Object[] args) {
        // Replaces the tempo list with a new BeatCounter; with no rows the song ends up with an
        // empty one.
        try (Cursor cursor = this.database.query("Tempos", new String[]{"Tempo"}, "SongId = ?", args, null, null, "TempoIndex")) {
            BeatCounter tempos = new BeatCounter();
            if (cursor.moveToFirst()) {
                do {
                    tempos.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
            song.tempos = tempos;
        }
    }

    /**
     * With buildPages, builds the song's pages from its files when it has none yet; then reads the
     * per-page zoom, crop and half-page positions onto those pages.
     */
    public final void loadPages(Song song, Object[] args, boolean buildPages) {
        // Zoom, crop and half-page positions attach only to pages that already exist, so pages are
        // built first when buildPages is set and the song allows it.
        if (buildPages && song.canLoadPages()) {
            for (int i = 0; i < song.files.size(); i++) {
                song.loadPages((PdfDocumentState) song.files.get(i));
            }
        }
        loadZoomPerPage(song, args);
        loadCrops(song, args);
        loadHalfPagePositions(song, args);
    }

    /**
     * Loads every song into songs and songsById. When neither basePath nor StoragePaths.rootPath
     * is set, it first guesses the library root from all stored file paths. It then reads Files,
     * AudioFiles and Tempos once each into maps keyed by song id, and attaches them while walking
     * Songs by title, so each table is queried once for the whole library.
     */
    public final void loadSongs(ArrayList songs) {
        boolean z = PdfLibrary.lnisl();
        if (this.basePath == null) {
            String currentRoot = StoragePaths.rootPath;
            if (currentRoot == null || currentRoot.length() == 0) {
                try {
                    ArrayList paths = new ArrayList();
                    try {
                        // All stored paths are collected as stored, relative or absolute, to find
                        // the prefix they share.
                        Cursor cursor2 = this.database.query("Files", new String[]{"Path"}, null, null, null, null, "Id");
                        try {
                            if (cursor2.moveToFirst()) {
                                do {
                                    try {
                                        paths.add(cursor2.getString(0));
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
                    ArrayList charCounts = new ArrayList(128);
                    Iterator it = paths.iterator();
                    while (it.hasNext()) {
                        String path = (String) it.next();
                        int length = path.length();
                        for (int position = 0; position < length; position++) {
                            char charAt = path.charAt(position);
                            // charCounts holds one SparseIntArray per character position, created
                            // the first time a path reaches that length; it counts how many paths
                            // have each character there.
                            if (charCounts.size() == position) {
                                charCounts.add(new SparseIntArray());
                            }
                            SparseIntArray sparseIntArray = (SparseIntArray) charCounts.get(position);
                            sparseIntArray.put(charAt, sparseIntArray.get(charAt) + 1);
                        }
                    }
                    // Build the common prefix from characters shared by at least 80% of the paths
                    StringBuilder sb = new StringBuilder(128);
                    Iterator it2 = charCounts.iterator();
                    while (it2.hasNext()) {
                        SparseIntArray sparseIntArray = (SparseIntArray) it2.next();
                        int bestCount = 0;
                        int bestIndex = -1;
                        for (int index = 0; index < sparseIntArray.size(); index++) {
                            int count = sparseIntArray.valueAt(index);
                            if (count > bestCount) {
                                bestIndex = index;
                                bestCount = count;
                            }
                        }
                        // A position joins the prefix only when its most frequent character
                        // appears in at least 80% of the paths, and the scan stops at the first
                        // position that fails. With /sdcard/music/a.pdf, /sdcard/music/b.pdf and
                        // /sdcard/other/c.pdf the threshold is 2.4, so /sdcard/ passes and
                        // position 8, with m twice and o once, stops the scan.
                        if (bestIndex == -1 || bestCount < paths.size() * 0.8d) {
                            break;
                        }
                        sb.append((char) sparseIntArray.keyAt(bestIndex));
                    }
                    // Cut the prefix back to its last path separator
                    int prefixLength = sb.length();
                    // The prefix is cut back to its last separator, so /sdcard/mu becomes /sdcard/
                    // and a prefix without any separator becomes empty.
                    while (prefixLength > 0 && sb.charAt(prefixLength - 1) != '/' && sb.charAt(prefixLength - 1) != '\\') {
                        int lastIndex = prefixLength - 1;
                        sb.deleteCharAt(lastIndex);
                        prefixLength = lastIndex;
                    }
                    // The guess is used when there is more than one path or it starts with '/';
                    // its trailing separator is dropped, so /sdcard/ becomes /sdcard and
                    // getFullBasePath adds it back.
                    if (paths.size() > 1 || sb.indexOf("/") == 0) {
                        StoragePaths.rootPath = sb.toString();
                        if (StoragePaths.rootPath.endsWith("/") || StoragePaths.rootPath.endsWith("\\")) {
                            String root = StoragePaths.rootPath;
                            StoragePaths.rootPath = root.substring(0, root.length() - 1);
                        }
                    }
                } catch (Exception e4) {
                    // Any failure while guessing falls back to the storage folder as the root.
                    StoragePaths.rootPath = StoragePaths.storageDir;
                }
            }
        }
        SparseArray filesBySong;
        if (this.database == null) {
            filesBySong = null;
        } else {
            filesBySong = new SparseArray();
            try {
                Cursor cursor3 = this.database.query("Files", new String[]{"Path", "Source", "Type", "PageOrder", "FileSize", "LastModified", "Id", "Password", "SongId", "SourceFilePageCount", "FileHash", "Width", "Height"}, null, null, null, null, "Id");
                try {
                    if (cursor3.moveToFirst()) {
                        do {
                            try {
                                int fileType = cursor3.getInt(2);
                                String filePath = cursor3.getString(0);
                                if (fileType != 5) {
                                    filePath = resolvePath(filePath);
                                }
                                // This query has SongId at column 8, so the page count, hash,
                                // width and height sit one column later than in loadFiles.
                                PdfDocumentState songFile = new PdfDocumentState(filePath, cursor3.getInt(1), fileType, cursor3.getString(3), cursor3.getLong(4), cursor3.getLong(5), cursor3.getInt(9), cursor3.getInt(10), cursor3.getInt(11), cursor3.getInt(12));
                                songFile.id = cursor3.getInt(6);
                                songFile.password = cursor3.getString(7);
                                if (songFile.password == null) {
                                    songFile.password = "";
                                }
                                int songId = cursor3.getInt(8);
                                ArrayList songFiles = (ArrayList) filesBySong.get(songId);
                                if (songFiles == null) {
                                    songFiles = new ArrayList();
                                    filesBySong.put(songId, songFiles);
                                }
                                songFiles.add(songFile);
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
        SparseArray audioBySong = new SparseArray();
        Cursor audioCursor = this.database.query("AudioFiles", new String[]{"Id", "Title", "File", "FileSource", "FileSize", "LastModified", "StartPos", "EndPos", "APosition", "BPosition", "ABEnabled", "FullDuration", "SongId", "Volume", "Artist", "PitchShift", "TempoSpeed", "AudioFileHash"}, null, null, null, null, "Id");
        try {
            if (audioCursor.moveToFirst()) {
                do {
                    try {
                        int songId = audioCursor.getInt(12);
                        ArrayList songAudio = (ArrayList) audioBySong.get(songId);
                        if (songAudio == null) {
                            songAudio = new ArrayList();
                            audioBySong.put(songId, songAudio);
                        }
                        // Audio rows whose path resolves to an empty string are dropped, but their
                        // song still gets a list in audioBySong, possibly an empty one.
                        String audioPath = resolvePath(audioCursor.getString(2));
                        if (audioPath.length() > 0) {
                            songAudio.add(new AudioFile(audioCursor.getInt(0), audioCursor.getString(1), audioPath, audioCursor.getInt(3), audioCursor.getLong(4), audioCursor.getLong(5), audioCursor.getInt(6), audioCursor.getInt(7), audioCursor.getInt(8), audioCursor.getInt(9), audioCursor.getInt(10) == 1, audioCursor.getInt(11), audioCursor.getFloat(13), audioCursor.getString(14), audioCursor.getInt(15), audioCursor.getFloat(16), audioCursor.getInt(17)));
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
        SparseArray temposBySong = new SparseArray();
        // Ordered by TempoIndex so each song's BeatCounter keeps the tempos in their stored sequence.
        Cursor tempoCursor = this.database.query("Tempos", new String[]{"Tempo", "SongId"}, null, null, null, null, "TempoIndex");
        try {
            if (tempoCursor.moveToFirst()) {
                do {
                    try {
                        int songId = tempoCursor.getInt(1);
                        BeatCounter songTempos = (BeatCounter) temposBySong.get(songId);
                        if (songTempos == null) {
                            songTempos = new BeatCounter();
                            temposBySong.put(songId, songTempos);
                        }
                        songTempos.add(tempoCursor.getInt(0));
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
        // Songs are read in Title order, and the maps built above are attached only here; entries
        // for songs not read here are left unused.
        Cursor cursor4 = this.database.query("Songs", new String[]{"Id", "Title", "SortTitle", "Difficulty", "Keywords", "Custom", "Custom2", "Stars", "CreationDate", "LastModified", "Duration", "LastPage", "AutoStartAudio", "SongId"}, null, null, null, null, "Title");
        try {
            if (cursor4.moveToFirst()) {
                do {
                    try {
                        int songId = cursor4.getInt(0);
                        // Rows with a negative id are skipped.
                        if (songId >= 0) {
                            String songTitle = cursor4.getString(1);
                            // An empty title becomes blankName; a null title throws and the catch
                            // skips that song.
                            if (songTitle.length() == 0) {
                                songTitle = this.blankName;
                            }
                            Song song = new Song(songId, songTitle, cursor4.getString(2), cursor4.getInt(3), cursor4.getString(4), cursor4.getString(5), cursor4.getString(6), cursor4.getInt(7), cursor4.getLong(8), cursor4.getLong(9), cursor4.getInt(10), cursor4.getInt(11), cursor4.getInt(13));
                            song.autoStartAudio = cursor4.getInt(12) > 0;
                            ArrayList audioFiles = (ArrayList) audioBySong.get(songId);
                            if (audioFiles != null) {
                                song.audioFiles = audioFiles;
                            }
                            ArrayList files = (ArrayList) filesBySong.get(songId);
                            if (files != null) {
                                Iterator it4 = files.iterator();
                                while (it4.hasNext()) {
                                    song.addFile((PdfDocumentState) it4.next(), false);
                                }
                            }
                            BeatCounter tempos = (BeatCounter) temposBySong.get(songId);
                            if (tempos != null) {
                                song.tempos = tempos;
                            }
                            // prepare is called once the song's audio files, files and tempos are
                            // attached.
                            song.prepare();
                            songs.add(song);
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
     * Layers with a negative id (no row yet) are skipped.
     */
    public final void deleteLayers(AnnotationList annotations) {
        Iterator it = annotations.layers.iterator();
        while (it.hasNext()) {
            int layerId = ((AnnotationGroup) it.next()).id;
            if (layerId >= 0) {
                this.database.delete("Layers", "Id = ?", new Object[]{layerId});
            }
        }
    }

    /**
     * Loads source types ordered by their Type text into sourceTypes and sourceTypesById; unusable
     * ones are deleted with their SourceTypeSongs links after the cursor closes, and the
     * repository is marked dirty.
     */
    public final void loadSourceTypes(ArrayList sourceTypes) {
        SourceType sourceType;
        BeatCounter blankIds = null;
        Cursor query = this.database.query("SourceType", new String[]{"Id", "Type", "SortBy", "Ascending", "DateCreated", "LastModified"}, null, null, null, null, "Type");
        try {
            if (query.moveToFirst()) {
                do {
                    try {
                        int id = query.getInt(0);
                        String string = query.getString(1);
                        if (string != null) {
                            if (string.length() != 0 && !string.equals(this.blankName)) {
                                sourceType = new SourceType(id, string, loadSongIds(id, "SourceTypeSongs", "SourceTypeId"), this.songsById);
                                sourceType.sortMode = query.getInt(2);
                                sourceType.ascending = query.getInt(3) > 0;
                                sourceType.dateCreated = query.getLong(4);
                                sourceType.lastModified = query.getLong(5);
                                sourceTypes.add(sourceType);
                                this.sourceTypesById.put(id, sourceType);
                            } else {
                                // Entries without a usable name are collected for cleanup below
                                if (blankIds == null) {
                                    blankIds = new BeatCounter();
                                }
                                blankIds.add(id);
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
        if (blankIds != null && blankIds.size > 0) {
            beginTransaction();
            for (int index = 0; index < blankIds.size; index++) {
                deleteById("SourceTypeSongs", blankIds.get(index), "SourceTypeId", "SourceType");
            }
            setDirty(true);
        }
    }

    /**
     * Deletes everything on one page's annotation list in its own transaction, including the
     * AnnotationsBase rows and the layers. A null or empty list returns without opening a
     * transaction, and after an exception the transaction still ends, without commit.
     */
    public final void deleteAnnotations(AnnotationList annotations) {
        if (annotations == null || annotations.layers.size() == 0) {
            return;
        }
        this.database.beginTransaction();
        try {
            removeAnnotations(annotations, true);
            this.database.setTransactionSuccessful();
        } catch (Exception e2) {
            e2.toString();
        }
        this.database.endTransaction();
    }

    /**
     * Builds a stamp annotation from the last StampAnnotations row of the base id. Column 2
     * selects the content: 0 an image bitmap, 1 an AnnotationData read from a file in the stamps
     * folder, any other value a text drawn with the Typeface that fontLookup returns for the style
     * in column 6. The opacity and the tint from column 5 are applied to that content before the
     * annotation is built; with no row the result is null.
     */
    public final FreeTextAnnotation loadStampAnnotation(int baseId, int page, int opacity, float rotation, float scale, Anchor anchor, float anchorX, float anchorY, SymbolLibrary fontLookup, int color) {
        FreeTextAnnotation annotation;
        Cursor cursor = this.database.query("StampAnnotations", null, "BaseId = ?", new Object[]{Long.valueOf(baseId)}, null, null, "Id");
        try {
            if (cursor.moveToLast()) {
                int sourceKind = cursor.getInt(2);
                float textSize = cursor.getFloat(3);
                int tint = cursor.getInt(5);
                int style = cursor.getInt(6);
                AnnotationData mediaSource;
                if (sourceKind == 0) {
                    String imagePath = cursor.getString(4);
                    // Image paths with the "raw:" prefix are used as is; all others are taken from
                    // the stamps folder under the storage folder.
                    if (!imagePath.startsWith("raw:")) {
                        imagePath = StoragePaths.storageDir + "/stamps/" + imagePath;
                    }
                    // The bitmap is requested with textSize divided by 12, so a stored size of 24
                    // passes 2.0.
                    mediaSource = new AnnotationData(imagePath, ClosureTask.instance.loadBitmap(imagePath, textSize / 12.0f), textSize);
                } else if (sourceKind == 1) {
                    mediaSource = AnnotationData.fromFile(StoragePaths.storageDir + "/stamps/" + cursor.getString(4), textSize);
                } else {
                    // When called from loadAnnotations, the parameter named color carries the
                    // row's Version value, which goes into this text content and into the
                    // constructor.
                    String text = cursor.getString(7);
                    Typeface typeface = fontLookup.getTypeface(style);
                    mediaSource = new AnnotationData(text, typeface, textSize, style, color);
                }
                mediaSource.setOpacity(opacity);
                mediaSource.setColor(tint);
                annotation = new FreeTextAnnotation(cursor.getInt(0), baseId, page, this.floatBuffer, mediaSource, opacity, tint, rotation, scale, anchor, anchorX, anchorY, color);
            } else {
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
     * For each annotation of each layer, deletes its point, draw, stamp and textbox rows, and with
     * deepDelete also its AnnotationsBase row; the layers' own rows go last through deleteLayers.
     * No transaction is opened here, so the caller decides whether the deletes commit together.
     */
    public final void removeAnnotations(AnnotationList annotations, boolean deepDelete) {
        int size = annotations.layers.size();
        for (int layerIndex = 0; layerIndex < size; layerIndex++) {
            AnnotationGroup annotation = annotations.layers.get(layerIndex);
            int size2 = annotation.annotations.size();
            for (int annotationIndex = 0; annotationIndex < size2; annotationIndex++) {
                String[] whereArgs = {String.valueOf(annotation.getAnnotation(annotationIndex).id)};
                this.database.delete("AnnotationPoints", "AnnotationId = ?", whereArgs);
                this.database.delete("DrawAnnotations", "BaseId = ?", whereArgs);
                this.database.delete("StampAnnotations", "BaseId = ?", whereArgs);
                this.database.delete("TextboxAnnotations", "BaseId = ?", whereArgs);
                if (deepDelete) {
                    this.database.delete("AnnotationsBase", "Id = ?", whereArgs);
                }
            }
        }
        // Layers are removed after the annotation rows, using each layer's own id.
        deleteLayers(annotations);
    }

    /**
     * Builds a TextLabel from the last TextboxAnnotations row of the base id, passing the shared
     * floatBuffer and columns 2 to 13 in the order the constructor takes them; columns 10 and 12
     * are read as flags. Returns null when there is no row.
     */
    public final TextLabel loadTextboxAnnotation(int baseId, int page, int zindex, float rotation, float scale, Anchor anchor, float anchorX, float anchorY, int color) {
        TextLabel label = null;
        Cursor query = this.database.query("TextboxAnnotations", null, "BaseId = ?", new Object[]{Long.valueOf(baseId)}, null, null, "Id");
        try {
            if (query.moveToLast()) {
                label = new TextLabel(query.getInt(0), baseId, page, this.floatBuffer, query.getInt(2), query.getInt(7), query.getInt(8), query.getFloat(11), query.getInt(4), query.getFloat(5), query.getInt(6), query.getString(3), query.getInt(9), query.getInt(10) > 0, zindex, query.getInt(12) > 0, rotation, scale, query.getFloat(13), anchor, anchorX, anchorY, color);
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
        return label;
    }

    /**
     * Implemented by the subclass to store a page's annotation list for the song; saveZoomPerPage
     * calls it with the page number when copying pages.
     */
    public abstract boolean applyAnnotations(Song song, AnnotationList annotationList, int i);

    /**
     * Writes the song's metronome settings over its stored row; a song without a row yet gets one
     * through saveMetronomeSettings.
     */
    public final boolean updateMetronomeSettings(Song song) {
        MetronomeSettings settings = song.metronome;
        if (settings.id < 0) {
            return saveMetronomeSettings(song);
        }
        ContentValues values = new ContentValues();
        values.put("Sig1", settings.sig1);
        values.put("Sig2", settings.sig2);
        values.put("Subdivision", settings.subdivision);
        values.put("SoundFX", settings.soundFx);
        values.put("AccentFirst", settings.accentFirst ? 1 : 0);
        values.put("AutoStart", settings.autoStart ? 1 : 0);
        values.put("CountIn", settings.countIn ? 1 : 0);
        values.put("NumberCount", settings.numberCount);
        values.put("AutoTurn", settings.autoTurn ? 1 : 0);
        // Returns false when no row has the stored id; unlike the branch above, no row is created
        // then.
        return this.database.update("MetronomeSettings", values, "Id = ?", new String[]{String.valueOf(settings.id)}) > 0;
    }

    /** Sets the tempo stored at the index of the song's tempo list. */
    public final boolean updateTempo(Song song, int index, int tempo) {
        ContentValues values = new ContentValues();
        values.put("Tempo", tempo);
        // Updates the row matching both the song id and the index; when no such row exists nothing
        // is created and false is returned, so new tempos go through insertTempo.
        return this.database.update("Tempos", values, "SongId = ? AND TempoIndex = ?", new String[]{String.valueOf(song.id), String.valueOf(index)}) > 0;
    }

    /** Replaces everything stored for one page of the song (see SongLibrary). */
    public abstract boolean saveDrawAnnotations(Song song, int page, BeatCounter oldIds, AnnotationList annotations);
}
