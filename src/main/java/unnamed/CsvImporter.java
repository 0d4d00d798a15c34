/*
 * Imports songs from delimited text: parseHeader maps the header row's column names to numeric
 * column types through the case-insensitive columnAliases table and detects the delimiter.
 * readSongs then splits each later line into fields and builds a Song from them. The two calls
 * share state through the instance fields: parseHeader fills columns, delimiter and
 * delimiter_char, which readSongs depends on, so parseHeader must run first. A rejected header is
 * explained in errorMessage, and audio files that cannot be found are listed in messages. Setlist
 * names are not put on the songs but collected in setlistsByRow, keyed by song.
 */
package unnamed;

import android.content.Context;

import com.quabevel.mobilesheetsfree.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

public final class CsvImporter {

    /**
     * Case-insensitive lookup from header column names to column type numbers 0 to 21; the numbers
     * are the ones the switch in readSongs acts on, so a new alias must reuse an existing number
     * or get a matching case there.
     */
    public static final TreeMap columnAliases = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    /**
     * Set by parseHeader to the character right after "title" or "pages" in the header, or forced
     * to a comma in its fallback; readSongs compares every character of a row against it.
     */
    public char delimiter_char;
    /**
     * The same delimiter as a one-character string, used to split the header line.
     */
    public String delimiter;
    public String filePath;
    /**
     * One ColumnInfo per header field, in field order; unknown names get type -1 so later fields
     * keep their positions. parseHeader appends to it, and readSongs sizes its per-row array from
     * it.
     */
    public ArrayList columns;
    /**
     * Filled by readSongs with each song mapped to the Setlist objects named in its setlist
     * column.
     */
    public HashMap setlistsByRow;
    public WeakReference<Context> contextRef;
    /**
     * Collects one line per audio file that readSongs could not find.
     */
    public StringBuilder messages;
    /**
     * Holds a message from a string resource whenever parseHeader returns false.
     */
    public String errorMessage;
    /**
     * Computed at the start of readSongs by FileHelper.getDocumentPageCount and passed unchanged
     * into every PdfDocumentState it builds.
     */
    public int fileLength;

    static {
        // each putAliases call maps its key to the given index and returns the next index,
        // which the call also maps to its trailing alias
        columnAliases.put("title", 0);
        Integer artists = 1;
        columnAliases.put("artists", artists);
        // Traced through, the nested calls map "artist" to 1, "albums" and "album" to 2, "genres"
        // and "genre" to 3, "composers" and "composer" to 4, and "source types" to 5, returning 5
        // for the source type aliases below.
        Integer sourceTypes = ArtistAlias.putAliases(columnAliases, "composer",
                ArtistAlias.putAliases(columnAliases, "genre", ArtistAlias.putAliases(columnAliases, "album",
                        ArtistAlias.putAliases(columnAliases, "artist", artists, 2, "albums"), 3, "genres"), 4,
                        "composers"), 5, "source types");
        columnAliases.put("source type", sourceTypes);
        columnAliases.put("sourcetypes", sourceTypes);
        // Maps "sourcetype" to 5 and "custom groups" to 6, returning 6.
        Integer customGroups = ArtistAlias.putAliases(columnAliases, "sourcetype", sourceTypes, 6, "custom groups");
        columnAliases.put("custom group", customGroups);
        columnAliases.put("customgroups", customGroups);
        columnAliases.put("customgroup", customGroups);
        // Also accepts the app's configured display name for custom groups, lowercased with the
        // app locale.
        columnAliases.put(AppFlags.customGroupName.toLowerCase(LocaleSettings.getLocale()), customGroups);
        Integer keys = 7;
        columnAliases.put("keys", keys);
        // Maps "key" to 7, and "signatures" and "signature" to 8.
        columnAliases.put("signature", ArtistAlias.putAliases(columnAliases, "key", keys, 8, "signatures"));
        columnAliases.put("custom", 9);
        columnAliases.put("custom2", 10);
        Integer tempos = 11;
        columnAliases.put("tempos", tempos);
        columnAliases.put("tempo", tempos);
        columnAliases.put("difficulty", 12);
        columnAliases.put("duration", 13);
        columnAliases.put("rating", 14);
        Integer years = 15;
        columnAliases.put("years", years);
        columnAliases.put("year", years);
        Integer sortTitle = 16;
        columnAliases.put("sort title", sortTitle);
        // Maps "sorttitle" to 16, "audio files" and "audiofiles" to 17, and "pages" to 18, so
        // pages holds 18, the type both methods treat as the page column.
        Integer pages = ArtistAlias.putAliases(columnAliases, "audiofiles",
                ArtistAlias.putAliases(columnAliases, "sorttitle", sortTitle, 17, "audio files"), 18, "pages");
        Integer keywords = 19;
        columnAliases.put("keywords", keywords);
        columnAliases.put("keyword", keywords);
        Integer setlists = 20;
        columnAliases.put("setlists", setlists);
        // Maps "setlist" to 20, and "collections" and "collection" to 21.
        columnAliases.put("collection", ArtistAlias.putAliases(columnAliases, "setlist", setlists, 21, "collections"));
        // The underscore spellings below let headers whose words are joined by underscores match
        // the same types.
        columnAliases.put("page_order", pages);
        columnAliases.put("source_types", sourceTypes);
        columnAliases.put("source_type", sourceTypes);
        columnAliases.put("custom_groups", customGroups);
        columnAliases.put("custom_group", customGroups);
    }

    /**
     * Returns true only when both a title (type 0) and a pages (type 18) column are found;
     * otherwise errorMessage says which is missing or that no column was recognized. Example:
     * "Title;Artist;Pages" gives delimiter ';' and column types 0, 1 and 18.
     */
    public final boolean parseHeader(String header) {
        Context context = contextRef.get();
        ArrayList columns = this.columns;
        // Percent signs are removed from the whole header before any matching or splitting.
        String line = header.replace("%", "");
        String lowerLine = line.toLowerCase(LocaleSettings.getLocale());
        boolean foundTitle = false;
        boolean foundPages = false;
        boolean foundAny = false;

        // the delimiter is the character following the title or pages column name
        int idx = lowerLine.indexOf("title");
        // The second condition requires at least one character after the delimiter, so "title," at
        // the very end is rejected and "pages" is tried instead; if neither word qualifies, the
        // delimiter keeps whatever value it had before.
        if (idx < 0 || idx + 5 >= lowerLine.length() - 1) {
            idx = lowerLine.indexOf("pages");
            if (idx >= 0 && idx + 5 < lowerLine.length() - 1) {
                delimiter_char = line.charAt(idx + 5);
                delimiter = Character.toString(delimiter_char);
            }
        } else {
            delimiter_char = line.charAt(idx + 5);
            delimiter = Character.toString(delimiter_char);
        }

        // Trimming first keeps stray whitespace off the first and last names.
        String[] headers = line.trim().split(delimiter);
        if (headers.length == 0) {
            return false;
        }

        for (String rawHeader : headers) {
            String columnName;
            columnName = rawHeader.trim();
            columnName = columnName.replace("\"", "");
            // Quotes are stripped so a quoted column name still finds its alias.
            columnName = columnName.toLowerCase(Locale.US);

            Integer columnType = (Integer) columnAliases.get(columnName);
            if (columnType == null) {
                // Unrecognized names still take a slot, keeping each ColumnInfo at the index of
                // its field in the data rows.
                columns.add(new ColumnInfo(-1));
                continue;
            }

            if (columnType.intValue() == 0) {
                foundTitle = true;
            } else if (columnType.intValue() == 18) {
                foundPages = true;
            }
            columns.add(new ColumnInfo(columnType.intValue()));
            foundAny = true;
        }

        // no known column names: assume a title column first and the last numeric column as pages
        if (!foundAny && columns.size() == 1 && ((ColumnInfo) columns.get(0)).type == -1) {
            columns.clear();
            delimiter_char = ',';
            delimiter = ",";
            if (headers.length == 1) {
                // Re-splits on commas only when the first split produced a single piece.
                headers = line.trim().split(delimiter);
            }
            int pagesCol = -1;

            // Scans from the last field backward for the first cell that parses to a positive
            // integer; that field becomes the pages column.
            for (int i = headers.length - 1; i >= 0; --i) {
                String cell = headers[i];
                cell = cell.replace("\"", "");
                if (AppUtils.parseIntOr(-1, cell) > 0) {
                    pagesCol = i;
                    foundAny = true;
                    foundPages = true;
                    break;
                }
            }

            // Columns become title at 0, ignored up to the pages field, and pages there. Example:
            // "Song A,Bach,12" gives pagesCol 2 and types 0, -1, 18. When pagesCol is 0 or 1 the
            // pages column lands at index 1.
            if (foundAny) {
                int columnIndex = 0;
                columns.add(new ColumnInfo(0));

                while (true) {
                    if (++columnIndex >= pagesCol) {
                        columns.add(new ColumnInfo(18));
                        foundTitle = true;
                        break;
                    }
                    columns.add(new ColumnInfo(-1));
                }
            }
        }

        // If no positive number was found, foundAny stays false and the invalid-columns message is
        // used.
        if (columns.size() != 0 && foundAny) {
            if (!foundTitle) {
                errorMessage = context.getString(R.string.csv_title_not_found);
                return false;
            } else if (!foundPages) {
                errorMessage = context.getString(R.string.csv_pages_not_found);
                return false;
            } else {
                return true;
            }
        } else {
            errorMessage = context.getString(R.string.csv_invalid_columns);
            return false;
        }
    }

    /**
     * Reads from the reader's current position until readLine returns null, adding to songs only
     * rows with a non-empty title. Each row's text is first split into one string per column, then
     * each string is applied to the Song according to its column type.
     */
    public final void readSongs(BufferedReader reader, ArrayList songs) throws IOException {

        fileLength = FileHelper.getDocumentPageCount(new File(filePath));
        String line = reader.readLine();
        ArrayList columns = this.columns;
        int columnCount = columns.size();
        String[] parts = new String[columnCount];
        Context context = contextRef.get();
        // pageCount both replaces "*" in page ranges and limits which page values are kept.
        int pageCount = SongFileUtils.getPageCount(context, filePath, "");

        while (line != null) {
            line = line.trim();
            // Strips byte order marks, U+FEFF and its byte-swapped form U+FFFE, that may precede
            // the text.
            while (line.length() > 0 && (line.charAt(0) == 65279 || line.charAt(0) == '\uFFFE')) {
                line = line.substring(1);
            }

            int lineLen = line.length();
            // Blank lines produce no song and are skipped.
            if (lineLen == 0) {
                line = reader.readLine();
                continue;
            }

            // lineIndex and inQuotes carry over from one column to the next, so each field starts
            // where the previous one stopped; fields past the end of the line come out empty.
            int lineIndex = 0;
            boolean inQuotes = false;

            for (int colIndex = 0; colIndex < columns.size(); ++colIndex) {
                // parts is reused for every row; each slot is overwritten here, with an empty
                // string once the line has run out.
                StringBuilder value = new StringBuilder(lineLen);
                boolean seenQuote = false;
                int quoteEnd = -1;

                while (line != null && lineIndex < lineLen) {
                    char ch = line.charAt(lineIndex);
                    // A delimiter ends the field outside quotes, or, for a quoted field whose end
                    // was found ahead, only at that precomputed quoteEnd, so delimiters inside the
                    // quotes are kept as text.
                    if ((!seenQuote && !inQuotes || seenQuote && quoteEnd == lineIndex) && ch == delimiter_char) {
                        ++lineIndex;
                        break;
                    }

                    // Only a quote at the start of a field, or one met while already inside
                    // quotes, is treated as a quote mark; a quote in the middle of an unquoted
                    // field is kept as a character.
                    if (ch == '"' && (inQuotes || lineIndex == 0 || line.charAt(lineIndex - 1) == delimiter_char)
                            && !seenQuote) {
                        inQuotes = !inQuotes;
                        if (lineIndex == 0 || line.charAt(lineIndex - 1) == delimiter_char) {
                            quoteEnd = -1;
                            // Looks ahead on this line for the delimiter that closes the quoted
                            // field: the first delimiter after an even number of quotes, counting
                            // the opening one, where either the pairing toggle is off or the
                            // previous character is a quote.
                            int k = lineIndex + 1;

                            int quoteCount = 1;
                            for (boolean hasTwoQuotes = false; k < line.length(); ++k) {
                                char qc = line.charAt(k);
                                if (qc == '"') {
                                    ++quoteCount;
                                    hasTwoQuotes = !hasTwoQuotes;
                                } else if (qc == delimiter_char && quoteCount % 2 == 0) {
                                    if (!hasTwoQuotes) {
                                        quoteEnd = k;
                                        break;
                                    }
                                    if (k > 0 && line.charAt(k - 1) == '"') {
                                        quoteEnd = k;
                                        break;
                                    }
                                }
                            }

                            // When the closing delimiter directly follows a quote other than the
                            // opening one, the field is fixed to end at quoteEnd: inner quotes are
                            // then appended as they stand and only the quote at quoteEnd - 1 is
                            // skipped. Example: for a line holding "a, b",c this finds quoteEnd 6
                            // and the value a, b.
                            if (quoteEnd > 0 && line.charAt(quoteEnd - 1) == '"' && quoteEnd - 1 != lineIndex) {
                                seenQuote = true;
                                inQuotes = false;
                            }
                        }
                    } else if (!seenQuote || lineIndex != quoteEnd - 1) {
                        value.append(ch);
                    }

                    ++lineIndex;
                    // a quoted value continues on the next line
                    if (inQuotes && lineIndex >= lineLen) {
                        // The next line is joined directly, with no separator between the two
                        // parts, and the field ends once the reader is exhausted.
                        line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        lineLen = line.length();
                        lineIndex = 0;
                    }
                }

                // Trimming also drops spaces that sat just inside the quotes.
                parts[colIndex] = value.toString().trim();
            }

            Song song;
            // With no columns there is nothing to fill, and the null song is dropped below.
            if (columnCount == 0) {
                song = null;
            } else {
                song = new Song();
                int numCols = columns.size();

                for (int col = 0; col < columnCount && col < numCols; ++col) {
                    ColumnInfo col1 = (ColumnInfo) columns.get(col);
                    if (col1.type != -1) {
                        String value = parts[col].trim();
                        // Empty fields are skipped, leaving the Song's defaults in place.
                        if (value.length() != 0) {
                            String[] elements;
                            ArrayList list;
                            int duration;
                            switch (col1.type) {
                                case 0: // TITLE
                                    song.title = value.replace("\t", " ");
                                    break;
                                case 1: // ARTISTS
                                    list = new ArrayList();
                                    // List fields are split on '|' and each item is trimmed; the
                                    // same pattern repeats in the list cases below. Example: "Bach
                                    // | Handel" gives two artists.
                                    elements = value.split("\\|");

                                    for (String e : elements) {
                                        list.add(new Artist(-1, e.trim()));
                                    }

                                    song.setArtists(list);
                                    break;
                                case 2: // ALBUMS
                                    list = new ArrayList();
                                    elements = value.split("\\|");

                                    for (String e : elements) {
                                        list.add(new AlbumListItem(-1, e.trim()));
                                    }

                                    song.setBooks(list);
                                    break;
                                case 3: // GENRES
                                    list = new ArrayList();
                                    elements = value.split("\\|");

                                    for (String e : elements) {
                                        list.add(new GenreItem(-1, e.trim()));
                                    }

                                    song.setGenres(list);
                                    break;
                                case 4: // COMPOSERS
                                    list = new ArrayList();
                                    elements = value.split("\\|");

                                    for (String e : elements) {
                                        list.add(new ComposerItem(-1, e.trim()));
                                    }

                                    song.setComposers(list);
                                    break;
                                case 5: // SOURCE_TYPE
                                    list = new ArrayList();
                                    elements = value.split("\\|");

                                    for (String e : elements) {
                                        list.add(new SourceType(-1, e.trim()));
                                    }

                                    song.setSourceTypes(list);
                                    break;
                                case 6: // CUSTOM_GROUPS
                                    list = new ArrayList();
                                    elements = value.split("\\|");

                                    for (String e : elements) {
                                        list.add(new CustomGroupItem(-1, e.trim()));
                                    }

                                    song.setCustomGroups(list);
                                    break;
                                case 7: // KEYS
                                    list = new ArrayList();
                                    elements = value.split("\\|");

                                    for (String e : elements) {
                                        list.add(new Key(-1, e.trim()));
                                    }

                                    song.setKeys(list);
                                    break;
                                case 8: // SIGNATURES
                                    list = new ArrayList();
                                    elements = value.split("\\|");

                                    for (String e : elements) {
                                        list.add(new SignatureItem(-1, e.trim()));
                                    }

                                    song.setSignatures(list);
                                    break;
                                case 9: // CUSTOM
                                    song.custom = value;
                                    break;
                                case 10: // CUSTOM2
                                    song.custom2 = value;
                                    break;
                                case 11: // TEMPOS
                                    BeatCounter tempos = new BeatCounter();
                                    elements = value.split("\\|");

                                    for (String e : elements) {
                                        int tempo = AppUtils.parseIntOr(-1, e.trim());
                                        if (tempo > 0) {
                                            // Positive tempos are clamped to 10 through 280;
                                            // non-numbers and values of zero or less are skipped,
                                            // and tempos is set only if one survives.
                                            tempos.add(AppUtils.clampInt(tempo, 10, 280));
                                        }
                                    }

                                    if (tempos.size > 0) {
                                        song.tempos = tempos;
                                    }
                                    break;
                                case 12: // DIFFICULTY
                                    // The CSV value is one-based: 1 becomes 0, 3 becomes 2, and
                                    // the result is clamped to 0 through 14; a non-number parses
                                    // to 0 and also ends at 0.
                                    song.difficulty = AppUtils.parseIntOr(0, value) - 1;
                                    if (song.difficulty < 0) {
                                        song.difficulty = 0;
                                    } else if (song.difficulty > 14) {
                                        song.difficulty = 14;
                                    }
                                    break;
                                case 13: // DURATION
                                    // A value with a colon goes through Clock.parseDuration and
                                    // the result is divided by 1000; a plain number is stored as
                                    // given, and negative results become 0.
                                    if (value.contains(":")) {
                                        duration = Clock.parseDuration(value, true);
                                        song.duration = duration / 1000;
                                    } else {
                                        song.duration = AppUtils.parseIntOr(0, value);
                                    }

                                    if (song.duration < 0) {
                                        song.duration = 0;
                                    }
                                    break;
                                case 14: // RATING
                                    // Ratings are clamped to 0 through 5, with a non-number read
                                    // as 0.
                                    song.rating = AppUtils.parseIntOr(0, value);
                                    if (song.rating < 0) {
                                        song.rating = 0;
                                    } else if (song.rating > 5) {
                                        song.rating = 5;
                                    }
                                    break;
                                case 15: // YEARS
                                    list = new ArrayList();
                                    elements = value.split("\\|");

                                    for (String e : elements) {
                                        list.add(new Year(-1, e.trim()));
                                    }

                                    song.setYears(list);
                                    break;
                                case 16: // SORT_TITLE
                                    song.sortTitle = value;
                                    break;
                                case 17: // AUDIO_FILE
                                    elements = value.split("\\|");

                                    for (String e : elements) {
                                        // Backslashes become forward slashes so paths written with
                                        // backslash separators still resolve.
                                        String fileName = e.trim().replace('\\', '/');
                                        File f = new File(fileName);
                                        // relative paths are resolved against the CSV file's folder
                                        if (!(f.exists() || fileName.startsWith("/"))) {
                                            String p = FileHelper.getParentPath(this.filePath);
                                            p = CommonUtils.concat(new StringBuilder(p), "/", fileName);
                                            f = new File(p);
                                        }

                                        // Only files that exist are attached; the rest are listed
                                        // in messages, or skipped without a note if the context
                                        // has been released.
                                        if (f.exists()) {
                                            AudioFile audioFile = new AudioFile(-1, "", f.getAbsolutePath(),
                                                    1, 0L, 0L, 0, 0, 0,
                                                    0.75f, "", 0, 1.0f, 0);
                                            song.audioFiles.add(audioFile);
                                        } else {
                                            Context ctx = this.contextRef.get();
                                            if (ctx != null) {
                                                this.messages.append(ctx.getString(R.string.file_does_not_exist, fileName)).append('\n');
                                            }
                                        }
                                    }
                                    break;
                                case 18: // PAGES
                                    // An asterisk stands for the page count: with 10 pages, "1-*"
                                    // becomes "1-10" before parsing.
                                    value = value.replace("*", String.valueOf(pageCount));
                                    TypedHolder range = new TypedHolder(value);

                                    String pl;
                                    // A range that TypedHolder does not mark as parsed falls back
                                    // to "1-1".
                                    if (!range.flag) {
                                        pl = "1-1";
                                    } else {
                                        // drop pages beyond the document's page count
                                        BeatCounter rangePages = (BeatCounter) range.value;
                                        boolean removed = false;
                                        // Walks backward so removeAt does not shift entries still
                                        // to be checked; values of pageCount or more are removed,
                                        // and rebuildText runs only when something was removed.
                                        for (int p = rangePages.size - 1; p >= 0; --p) {
                                            if (rangePages.values[p] >= pageCount) {
                                                rangePages.removeAt(p);
                                                removed = true;
                                            }
                                        }
                                        if (removed) {
                                            range.rebuildText();
                                        }
                                        pl = (String) range.secondary;
                                    }
                                    PdfDocumentState sf;
                                    sf = new PdfDocumentState(filePath, 1, 1, pl, pageCount,
                                             fileLength, -1, -1);
                                    song.addFile(sf, false);
                                    break;
                                case 19: // KEYWORDS
                                    song.keywords = value;
                                    break;
                                case 20: // SETLIST
                                    list = new ArrayList();
                                    elements = value.split("\\|");

                                    for (String e : elements) {
                                        list.add(new Setlist(e.trim()));
                                    }

                                    // Setlists are kept outside the Song, keyed by it, for the
                                    // caller to apply.
                                    setlistsByRow.put(song, list);
                                    break;
                                case 21: // COLLECTIONS
                                    list = new ArrayList();
                                    elements = value.split("\\|");

                                    for (String e : elements) {
                                        list.add(new CollectionItem(e.trim()));
                                    }

                                    song.setCollections(list);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }

            // Rows without a title are dropped, even if other fields were filled.
            if (song != null && song.title.length() > 0) {
                // A titled row with no usable pages column still gets filePath with the range 1-1.
                if (song.files.size() == 0) {
                    song.addFile(new PdfDocumentState(filePath, 1, 1, "1-1",
                            pageCount, fileLength, -1, -1), false);
                }

                songs.add(song);
            }

            // Reading resumes after the last line consumed, including lines pulled in by a
            // multi-line quoted field.
            line = reader.readLine();
        }

    }

}
