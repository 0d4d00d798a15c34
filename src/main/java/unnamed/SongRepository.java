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

/**
 * Loads and saves songs using a SQLite database on the Android device
 *
 */
public abstract class SongRepository {
	public final WeakReference<Context> contextRef;

	public static String buildBackupName(String name) {
        String date = new SimpleDateFormat("yyyy-MM-dd", BooxFlags.getLocale()).format(new Date());
        return name.replace(".db", "_backup_" + date + ".db");
    }

    public float[] floatBuffer = new float[4096];
    public SQLiteDatabase database;
    public boolean dirty = false;
    public boolean enabled = true;
    public String basePath = null;
    public boolean busy = false;
    public String searchText = "";

    public static boolean containsSortableList(FilterOption[] coll, FilterOption item) {
		if (coll != null) {
			String name = item.toString();

			for (FilterOption coll1 : coll) {
				if (coll1.toString().equals(name)) {
					return true;
				}
			}
		}

		return false;
	}

	public final SparseArray setlistsById = new SparseArray();
    public final SparseArray songsById = new SparseArray();
    public final SparseArray artistsById = new SparseArray();
    public final SparseArray booksById = new SparseArray();
    public final SparseArray audioFileCache = new SparseArray();
    public final SparseArray customGroupsById = new SparseArray();
    public final SparseArray composersById = new SparseArray();
    public final SparseArray gridsById = new SparseArray();
    public final SparseArray audioFilesById = new SparseArray();
    public final SparseArray yearsById = new SparseArray();
	public final SparseArray batchCache = new SparseArray();
	public final SparseArray collectionsById = new SparseArray();

    public final String blankName;
	public LoadListener listener;

	public final void loadDisplaySettings(Song song) {
		// Only the first file decides whether text display settings apply; songs with no files, or
		// whose first file is neither ChordPro nor text, are left unchanged.
		SongFile file = song.files.size() == 0 ? null : (SongFile) song.files.get(0);

		if (file == null || (!file.isChordProFile() && !file.isTextFile())) {
			return;
		}

		DisplayOptions fmt = null;

		Cursor cursor = database.query("TextDisplaySettings",
				new String[]{"Id", "FontFamily", "DefaultFont", "TitleSize", "TitleFont", "TitleBold", "TitleItalic", "TitleColor", "ShowTitle", "SubtitleSize", "SubtitleFont", "SubtitleBold", "SubtitleItalic", "SubtitleColor", "ShowSubtitle", "MetaSize", "MetaFont", "MetaBold", "MetaItalic", "MetaColor", "ShowMeta", "LyricsSize", "LyricsFont", "LyricsBold", "LyricsItalic", "LyricsColor", "ShowLyrics", "ChordsSize", "ChordsFont", "ChordStyle", "ChordColor", "ChordHighlight", "ShowChords", "ChorusSize", "ChorusFont", "ChorusBold", "ChorusItalic", "ChorusColor", "TabSize", "TabFont", "TabBold", "TabItalic", "TabColor", "ShowTabs", "GridTextSize", "GridChordFont", "GridChordBold", "GridChordItalic", "GridChordColor", "ShowGrids", "GridCommentsSize", "GridCommentsFont", "GridCommentsBold", "GridCommentsItalic", "GridCommentsColor", "GridCommentsHighlight", "CommentsSize", "CommentsFont", "CommentsBold", "CommentsItalic", "CommentsColor", "ShowComments", "CommentsItalicSize", "CommentsItalicFont", "CommentsItalicBold", "CommentsItalicItalic", "CommentsItalicColor", "CommentsItalicHighlight", "ShowCommentsItalic", "CommentBoxSize", "CommentBoxFont", "CommentBoxBold", "CommentBoxItalic", "CommentBoxColor", "CommentBoxHighlight", "ShowCommentBox", "FooterSize", "FooterFont", "FooterBold", "FooterItalic", "FooterColor", "ShowFooter", "LabelsSize", "LabelsFont", "LabelsBold", "LabelsItalic", "LabelsColor", "ShowLabels", "DiagramTextSize", "DiagramTextFont", "DiagramTextBold", "DiagramTextItalic", "DiagramTextColor", "LineSpacing", "ChordLineSpacing", "GridLineColor", "GridLineThickness", "ShowDiagrams", "ShowChorusLabel", "SectionIndent", "DiagramScale", "Instrument", "Key", "TransposeKey", "Capo", "NumberChords", "EnableTranpose", "EnableCapo", "Structure", "Encoding", "RTL", "Transpose", "UseSharps", "UseImprovedSpacing", "NumberOfSteps"}, "FileId = ?", new Object[]{Long.valueOf(file.id)},
				null, null, "Id");

		try {
			if (cursor.moveToFirst()) {
				try {
					int colIdx = 0;
					// Columns are read strictly in the order of the projection above, so colIdx
					// must advance exactly once per column; adding, removing or reordering a
					// column in the query means changing the reads here in the same place.
					fmt = new DisplayOptions(cursor.getInt(colIdx++));

					FontSpec spec = fmt.chordsStyle;
					file.format = fmt;

					// The second column holds a numeric family index, used only when the third
					// column's family name is null or empty.
					int x = cursor.getInt(colIdx++);
					String familyName = cursor.getString(colIdx++);
					if(familyName == null || familyName.length() == 0) {
						String[] options = AutoScrollPrefs.fontFamilies;
						// This bounds the index into fontFamilies; an index of 12 or more leaves
						// the name null or empty, with no fallback.
						if(x < 12) {
							familyName = options[x];
						}
					}
					fmt.fontFamily = familyName;

					colIdx = readFontSpecColumns(fmt.titleStyle, cursor, false, true, colIdx);
					colIdx = readFontSpecColumns(fmt.subtitleStyle, cursor, false, true, colIdx);
					colIdx = readFontSpecColumns(fmt.metaStyle, cursor, false, true, colIdx);
					colIdx = readFontSpecColumns(fmt.lyricsStyle, cursor, false, true, colIdx);

					// chord style packs bold and italic into one column
					spec.size = cursor.getInt(colIdx++);
					spec.fontName = cursor.getString(colIdx++);
					x = cursor.getInt(colIdx++);
					// Bit 1 is bold and bit 2 is italic, so a stored 3 gives bold italic; this
					// differs from the other styles, which use one column each for bold and
					// italic.
					spec.bold = (x & 1) == 1;
					spec.italic = (x & 2) == 2;
					spec.color = cursor.getInt(colIdx++);
					spec.highlightColor = cursor.getInt(colIdx++);
					x = cursor.getInt(colIdx++);
					spec.visible = x > 0;

					// The boolean flags must match the columns in the projection: chorus has
					// neither a highlight nor a visibility column, grid comments has a highlight
					// but no visibility column, and comments italic and comment box have both.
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

					int key = cursor.getInt(colIdx++);
					int transposeKey = cursor.getInt(colIdx++);
					fmt.key = new KeyTransposition(key, transposeKey, false);

					fmt.capo = cursor.getInt(colIdx++);
					fmt.numberChords = cursor.getInt(colIdx++);
					x = cursor.getInt(colIdx++);
					fmt.enableTranspose = x == 1;
					x = cursor.getInt(colIdx++);
					fmt.enableCapo = x == 1;
					String structure = cursor.getString(colIdx++);
					fmt.structure = structure;
					if(structure == null) {
						structure = "";
						fmt.structure = structure;
					}
					if(structure.length() == 0) {
						fmt.parsedStructure = 0;
					} else {
						// A structure string that does not parse as an integer falls back to 1; an
						// empty string gives 0.
						fmt.parsedStructure = AppUtils.parseIntOr(1, fmt.structure);
					}
					fmt.encoding = cursor.getInt(colIdx++);
					fmt.rtl = cursor.getInt(colIdx++) == 1;
					int transpose = cursor.getInt(colIdx++);
					int useSharps = cursor.getInt(colIdx++);
					fmt.transpose = new KeyTransposition(transpose, useSharps, false);

					x = cursor.getInt(colIdx++);
					fmt.useImprovedSpacing = x > 0;
					fmt.numberOfSteps = cursor.getInt(colIdx++);
				} catch(Exception ex) {
					ex.toString();
				}
			} else {
				// With no saved row, the file still gets a DisplayOptions, with id -1, so callers
				// never see a null format after this returns.
				file.format = new DisplayOptions(-1);
			}
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Loads every year ordered by name into list and yearsById. Rows whose name is empty or equals
	 * blankName are deleted with their song links after the cursor is closed. Rows with a null
	 * name are neither loaded nor deleted.
	 */
	public final void loadYears(ArrayList list) {
		IntList toDelete = null;
		Cursor cursor = database.query("Years", new String[]{"Id", "Name", "SortBy", "Ascending", "DateCreated", "LastModified"}, null, null, null, null, "Name");

		try {
			String name;

			if (cursor.moveToFirst()) {
				do {

					try {
						int id = cursor.getInt(0);
						name = cursor.getString(1);
						// A failure while reading one row is printed and skipped, so the remaining
						// years still load.
						if (name != null) {
							if (name.length() != 0 && !name.equals(blankName)) {
								int[] songIds = loadSongIds(id, "YearsSongs", "YearId");
								Year year = new Year(id, name, songIds, songsById);
								year.sortMode = cursor.getInt(2);
								year.ascending = cursor.getInt(3) > 0;
								year.createdTime = cursor.getLong(4);
								year.modifiedTime = cursor.getLong(5);
								list.add(year);
								this.yearsById.put(id, year);
							} else {
								// empty or placeholder years are removed after loading
								if (toDelete == null) {
									toDelete = new IntList();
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

		// Deletion waits until the cursor is closed and is batched in a single committed
		// transaction.
		if (toDelete != null && toDelete.size > 0) {
			this.beginTransaction();

			for (int i = 0; i < toDelete.size; ++i) {
				int id = toDelete.get(i);
				deleteById("YearsSongs", id, "YearId", "Years");
			}

			this.endTransactionSafely(true);
		}
	}

	/**
	 * Strips the root path from a path so it is stored relative to that root. Empty paths, or a
	 * disabled repository, return the path unchanged. The path must not be null, and getRootPath
	 * must return a non-empty string.
	 */
	public final String toRelativePath(String path) {
		if (path.length() != 0 && this.enabled) {
			String rootPath = this.getRootPath();
			// A root starting with '/' is only stripped from absolute paths; otherwise, UNC or
			// drive paths are stripped and, if anything was removed, their backslashes become
			// forward slashes.
			if (rootPath.charAt(0) == '/') {
				if (path.charAt(0) == '/') {
					// replace removes every occurrence of the root, not just a leading one.
					path = path.replace(rootPath, "");
				}
			} else if (AppUtils.isUncOrDrivePath(path)) {
				int pathLen = path.length();
				path = path.replace(rootPath, "");
				if (path.length() != pathLen) {
					path = path.replace('\\', '/');
				}
			}
		}

		return path;
	}

    /**
     * Inserts the first 34 entries of Key.names into an empty table. If the table already has
     * rows, only names not found are added, so running this again inserts no duplicates.
     */
    public static void insertDefaultKeys(SQLiteDatabase db) {
        long recCount = db.queryNumEntries("Key");
        String[] selArgs = new String[1];
        ContentValues keyValue = new ContentValues();

        for (int i=0; i<34; i++) {
            String key = Key.names[i];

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
     * Adds each default genre from resources that is not already present. The lookup per genre is
     * skipped when the table starts empty, and in that case duplicates in the resource array would
     * be inserted twice.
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
     * Same rule as the genres: each default source type is added only if missing, with no lookup
     * when the table starts empty.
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
     * The directory is found from the app's database path for a placeholder file name, so every
     * database file in that directory can be listed. Returns null if the directory is unavailable
     * or listing fails.
     */
    public static File[] listDatabaseFiles(Context context, String filePath) {
        try {
            File baseFile = context.getDatabasePath("test.db");
            File dir = baseFile.getParentFile();
            if(dir != null) {
                final String dbName = FileUtils2.getFileName(filePath, false);

                return dir.listFiles(new DatabaseFileFilter(dbName, 0));
            }
        } catch(Exception ex) {
        }

        return null;
    }

    /**
     * The Defaults table is checked first. If it has no row, or the query fails, the answer comes
     * from a one-time preference; that preference is then removed and a Defaults row is written,
     * so later calls read only the table.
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
			SharedPreferences pref = Prefs.getPreferences(context);
			boolean prefSet = false;
			try {
				String prefName;
				// The default database uses a fixed preference key; any other database's key
				// includes its path, so each database keeps its own flag.
				if (BooxFlags.databaseName.equals("mobilesheets.db")) {
					prefName = "created_database_defaults";
				} else {
					prefName = "created_database_defaults_" + BooxFlags.databasePath;
				}
				if (pref.contains(prefName)) {
					prefSet = pref.getBoolean(prefName, false);
					pref.edit().remove(prefName).apply();
				}

				ContentValues initVal = new ContentValues();
				initVal.put("Initialized", prefSet ? 1 : 0);
				db.insert("Defaults", null, initVal);
			} catch (Exception ex) {
			}
			initialized = prefSet;

		}

		return initialized;
	}

    /**
     * Reads size, font name, bold, italic and color in that order, then an optional highlight
     * color and an optional visibility flag. Returns the index of the next unread column, so calls
     * can be chained.
     */
    public static int readFontSpecColumns(FontSpec sp, Cursor c, boolean readHighlightColor, boolean readVisible, int colIdx) {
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

	public SongRepository(Context ctx, LoadListener listener) {
		this.contextRef = new WeakReference<>(ctx);
		this.listener = listener;
		// blankName marks placeholder entries such as the years that loadYears removes.
		this.blankName = "<" + ctx.getString(R.string.blank) + ">";
		defaultLabel = ctx.getString(R.string.layer, 1);
	}

	public static String defaultLabel;

	public static void addSongToLists(FilterOption[] lp, Song b) {
		if (lp != null) {
			for (FilterOption l : lp) {
				if (!l.songs.contains(b)) {
					l.songs.add(b);
				}
			}
		}
	}

	/**
	 * The name is matched with LIKE, so '%' and '_' in it act as wildcards, and only the first
	 * matching row is used. Returns null when nothing matches, when the id is not present in coll,
	 * or when the query fails.
	 */
	public final FilterOption findSortableListBy(FieldAccessor acc, String name, SparseArray coll) {
		FilterOption result = null;

		try {
			Cursor s = this.database.query(acc.tableName, new String[]{"Id"}, acc.columnName.concat(" LIKE ?"), new String[]{name}, null, null, null);

			try {
				if (s.moveToFirst()) {
					int id = s.getInt(0);
					result = (FilterOption) coll.get(id);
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
	 * Rows for pages the song does not have are ignored; one bad row is printed and skipped.
	 */
	public final void loadZoomPerPage(Song s, Object[] phraseArgs) {


		Cursor c = this.database.query("ZoomPerPage", new String[]{"Page", "Zoom", "PortPanX", "PortPanY", "LandZoom", "LandPanX", "LandPanY", "FirstHalfY", "SecondHalfY"}, "SongId = ?", phraseArgs, null, null, null);

		try {
			if (c.moveToFirst()) {
				do {

					try {
						int page = c.getInt(0);
						PageLayout layout = s.getPage(page);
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
	 * The bookmark is cleared both on the cached song with the same id and on the given instance,
	 * when they differ, so neither copy keeps a deleted bookmark. Returns true only when exactly
	 * one row was deleted.
	 */
	public final boolean deleteBookmark(Song s, Bookmark ann) {
		if (ann != null) {

			int deleted = this.database.delete("Bookmarks", "Id = ?", new String[]{String.valueOf(ann.id)});
			if (deleted > 0 && s != null) {
				Song ref = (Song) this.songsById.get(s.id);
				if (ref != null) {
					PageLayout pl = ref.getPage(ann.page);
					if (pl != null) {
						pl.bookmark = null;
					}
				}

				if (s != ref) {
					PageLayout pl = s.getPage(ann.page);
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
	 * MIDI rows are deleted only when the button has children, and sysex rows are deleted only for
	 * children whose messageType is 3; the button row itself is always deleted.
	 */
	public final void deleteSmartButton(SmartButton b) {
		String[] deleteArgs = new String[]{String.valueOf(b.id)};
		if (b.children != null && b.children.size() > 0) {
			this.database.delete("SmartButtonMIDI", "ButtonId = ?", deleteArgs);
			Iterator it = b.children.iterator();

			while (it.hasNext()) {
				MidiCommand mdc = (MidiCommand) it.next();
				if (mdc.messageType == 3) {
					this.database.delete("SmartMidiSysex", "MidiId = ?", new String[]{String.valueOf(mdc.id)});
				}
			}
		}

		this.database.delete("SmartButtons", "Id = ?", deleteArgs);
	}

	/**
	 * transact true means the caller already holds a transaction, so none is started or ended
	 * here. Otherwise a transaction is opened and always committed, even after a caught error,
	 * provided the database is still open.
	 */
	public final void deleteSongAnnotations(Song s, String[] songid, boolean transact) {
		if (!transact) {
			this.database.beginTransaction();
		}

		try {
			this.database.delete("AnnotationsBase", "SongId = ?", songid);
			Iterator it = s.pages.iterator();

			while (it.hasNext()) {
				PageLayout page = (PageLayout) it.next();
				AnnotationList list = page.annotations;
				if (list != null) {
					this.removeAnnotations(list, false);
				}
			}
		} catch (Exception e) {
			e.toString();
		}

		if (!transact && this.isDatabaseOpen() && this.database.inTransaction()) {
			this.database.setTransactionSuccessful();
			this.database.endTransaction();
		}

	}

	/**
	 * The related rows are deleted before the base row. Errors are swallowed, so a failure can
	 * leave the related rows deleted while the base row remains.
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
	 * Commits only when commit is true, and always ends the transaction. Errors, such as calling
	 * this with no transaction open, are swallowed.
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
	 * Deletes the point and type-specific rows for each annotation id. The AnnotationsBase rows
	 * themselves are not deleted here.
	 */
	public final void deleteAnnotationRows(IntList ann) {
		for (int i = 0; i < ann.size; ++i) {
			int id = ann.values[i];
			String[] idStr = new String[]{String.valueOf(id)};

			this.database.delete("AnnotationPoints", "AnnotationId = ?", idStr);
			this.database.delete("DrawAnnotations", "BaseId = ?", idStr);
			this.database.delete("StampAnnotations", "BaseId = ?", idStr);
			this.database.delete("TextboxAnnotations", "BaseId = ?", idStr);
		}

	}
}
