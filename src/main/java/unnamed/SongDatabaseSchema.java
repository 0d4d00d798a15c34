/*
 * Creates every table and index of a song library in an SQLite database through the requery
 * SQLiteDatabase API, using one static method that issues CREATE statements in a fixed order. Each
 * statement uses IF NOT EXISTS, so the method can run on a new or an already populated database,
 * and a second run changes nothing. An existing table keeps its old column layout, because IF NOT
 * EXISTS skips the whole statement rather than adding missing columns. The statements run inside
 * one transaction, either the caller's or one opened here. When the method opens the transaction,
 * nothing is kept unless every statement succeeds.
 */
package unnamed;

import io.requery.android.database.sqlite.SQLiteDatabase;

// Implements SQL Schema for database
public abstract class SongDatabaseSchema {

    // Creates all tables and indexes; starts its own transaction only if none is active
    public static void createSchema(SQLiteDatabase db){
        // Records whether this method owns the transaction. If a caller already holds one, the
        // method neither begins nor ends one, and the caller's commit or rollback decides whether
        // these tables persist. SQLite rolls back CREATE statements along with the rest of a
        // transaction.
        boolean newTransaction = !db.inTransaction();
        // With no outer transaction, this opens one, so every table and index below is committed
        // together at the end of the method.
        if(newTransaction)
            db.beginTransaction();

        // Declaring Id as INTEGER PRIMARY KEY makes it SQLite's rowid alias. An insert that leaves
        // Id out gets a fresh id, normally one above the current largest. The same holds for every
        // table below.
        db.execSQL("CREATE TABLE IF NOT EXISTS Defaults(" +
                "Id INTEGER PRIMARY KEY," +
                "Initialized INTEGER)");

        // Song rows that other tables point back to through their own SongId columns. Columns with
        // a DEFAULT get that value when an insert omits them; others get NULL. For example,
        // inserting only Title yields Stars 0, VerticalZoom 1 and SharpenLevel 4, while Difficulty
        // stays NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS Songs(" +
                "Id INTEGER PRIMARY KEY," +
                "Title VARCHAR(255)," +
                "Difficulty INTEGER," +
                "Custom VARCHAR(255) DEFAULT ''," +
                "Custom2 VARCHAR(255) DEFAULT ''," +
                "LastPage INTEGER," +
                "OrientationLock INTEGER," +
                "Duration INTEGER," +
                "Stars INTEGER DEFAULT 0," +
                "VerticalZoom FLOAT DEFAULT 1," +
                "SortTitle VARCHAR(255) DEFAULT ''," +
                "Sharpen INTEGER DEFAULT 0," +
                "SharpenLevel INTEGER DEFAULT 4," +
                "CreationDate INTEGER DEFAULT 0," +
                "LastModified INTEGER DEFAULT 0," +
                "Keywords VARCHAR(255) DEFAULT ''," +
                "AutoStartAudio INTEGER," +
                "SongId INTEGER)");

        // Links to Songs only through the plain SongId integer. No REFERENCES clause is declared
        // here or in any other table, so the database itself checks no links and removes no
        // dependent rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS SongDisplaySettings(" +
                "Id INTEGER PRIMARY KEY," +
                "SongId INTEGER," +
                "UseDefaultAdapter INTEGER," +
                "PortraitAdapterType INTEGER," +
                "LandscapeAdapterType INTEGER," +
                "UseDefaultScaleMode INTEGER," +
                "PortraitScaleMode INTEGER," +
                "LandscapeScaleMode INTEGER)");

        // Lookups of display settings by song use this index. Without it, they would scan the
        // whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS song_ds_id_idx ON SongDisplaySettings(SongId)");

        // In SQLite, VARCHAR(255) only gives the column text affinity; the length is not enforced,
        // so longer strings are stored whole. The same applies to every VARCHAR column in this
        // method.
        db.execSQL("CREATE TABLE IF NOT EXISTS SourceType(" +
                "Id INTEGER PRIMARY KEY," +
                "Type VARCHAR(255)," +
                "SortBy INTEGER DEFAULT 1," +
                "Ascending INTEGER DEFAULT 1," +
                "DateCreated INTEGER DEFAULT 0," +
                "LastModified INTEGER DEFAULT 0)");

        // Join table between SourceType and Songs: one row per pairing. Nothing here prevents the
        // same pair from being inserted twice, because no UNIQUE constraint covers the two
        // columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS SourceTypeSongs(" +
                "Id INTEGER PRIMARY KEY," +
                "SourceTypeId INTEGER," +
                "SongId INTEGER)");

        // Index name and table name differ in spelling; any code that drops or recreates this
        // index must use the name exactly as written here.
        db.execSQL("CREATE INDEX IF NOT EXISTS scrtype_type_id_idx ON SourceTypeSongs(SourceTypeId)");
        // A second index on the other join column lets lookups run in both directions, from type
        // to songs and from song to types. Each join table below follows the same pattern.
        db.execSQL("CREATE INDEX IF NOT EXISTS srctype_song_id_idx ON SourceTypeSongs(SongId)");

        // Has the same six-column shape as SourceType, Composer, Books, Artists, Genres, Key,
        // Signature, Years and Collections, apart from the name of the text column. Sort settings
        // default to 1 and both dates default to 0 when an insert omits them.
        db.execSQL("CREATE TABLE IF NOT EXISTS CustomGroup(" +
                "Id INTEGER PRIMARY KEY," +
                "Name VARCHAR(255)," +
                "SortBy INTEGER DEFAULT 1," +
                "Ascending INTEGER DEFAULT 1," +
                "DateCreated INTEGER DEFAULT 0," +
                "LastModified INTEGER DEFAULT 0)");

        // Links CustomGroup to Songs through GroupId rather than a column named CustomGroupId;
        // queries must use the column names exactly as declared.
        db.execSQL("CREATE TABLE IF NOT EXISTS CustomGroupSongs(" +
                "Id INTEGER PRIMARY KEY," +
                "GroupId INTEGER," +
                "SongId INTEGER)");

        // Supports finding every song in one group.
        db.execSQL("CREATE INDEX IF NOT EXISTS cgroup_group_id_idx ON CustomGroupSongs(GroupId)");
        db.execSQL("CREATE INDEX IF NOT EXISTS cgroup_song_id_idx ON CustomGroupSongs(SongId)");

        // Composer grouping table; its text column is Name, while SourceType and Genres use Type
        // and Books uses Title.
        db.execSQL("CREATE TABLE IF NOT EXISTS Composer(" +
                "Id INTEGER PRIMARY KEY," +
                "Name VARCHAR(255)," +
                "SortBy INTEGER DEFAULT 1," +
                "Ascending INTEGER DEFAULT 1," +
                "DateCreated INTEGER DEFAULT 0," +
                "LastModified INTEGER DEFAULT 0)");

        // Pairs Composer rows with Songs.
        db.execSQL("CREATE TABLE IF NOT EXISTS ComposerSongs(" +
                "Id INTEGER PRIMARY KEY," +
                "ComposerId INTEGER," +
                "SongId INTEGER)");

        db.execSQL("CREATE INDEX IF NOT EXISTS composer_composer_id_idx ON ComposerSongs(ComposerId)");
        db.execSQL("CREATE INDEX IF NOT EXISTS composer_song_id_idx ON ComposerSongs(SongId)");

        // Each row ties one stored file to a song through SongId, and several rows may share a
        // SongId. PageOrder is stored as text, not as a number. Password defaults to an empty
        // string rather than NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS Files(" +
                "Id INTEGER PRIMARY KEY," +
                "SongId INTEGER," +
                "Path VARCHAR(255)," +
                "PageOrder VARCHAR(255)," +
                "FileSize INTEGER," +
                "LastModified INTEGER," +
                "Source INTEGER," +
                "Type INTEGER," +
                "Password VARCHAR(255) DEFAULT ''," +
                "SourceFilePageCount INTEGER," +
                "FileHash INTEGER," +
                "Width INTEGER," +
                "Height INTEGER)");

        // Lets all files of one song be fetched without scanning Files.
        db.execSQL("CREATE INDEX IF NOT EXISTS files_song_id_idx ON Files(SongId)");

        // Position is declared FLOAT, which SQLite stores with REAL affinity, so fractional values
        // are kept.
        db.execSQL("CREATE TABLE IF NOT EXISTS HalfPagePos(" +
                "Id INTEGER PRIMARY KEY," +
                "SongId INTEGER," +
                "Page INTEGER," +
                "Position FLOAT)");

        db.execSQL("CREATE INDEX IF NOT EXISTS half_page_song_id_idx ON HalfPagePos(SongId)");

        // A row refers to its subject only through EntryId. No SongId column exists, so any join
        // to a specific table depends on how callers read Type.
        db.execSQL("CREATE TABLE IF NOT EXISTS Metrics(" +
                "Id INTEGER PRIMARY KEY," +
                "Type INTEGER," +
                "EntryId INTEGER," +
                "Date INTEGER," +
                "TimeVisible INTEGER)");

        // Indexes only EntryId, so filtering by Type alone still scans the table.
        db.execSQL("CREATE INDEX IF NOT EXISTS metrics_id_idx ON Metrics(EntryId)");

        // Uses the same Type and EntryId pairing as Metrics.
        db.execSQL("CREATE TABLE IF NOT EXISTS Goals(" +
                "Id INTEGER PRIMARY KEY," +
                "Duration INTEGER," +
                "Views INTEGER," +
                "Type INTEGER," +
                "EntryId INTEGER)");

        // As with Metrics, only EntryId is indexed.
        db.execSQL("CREATE INDEX IF NOT EXISTS goals_id_idx ON Goals(EntryId)");

        // Books uses Title for its text column, unlike most grouping tables, which use Name.
        db.execSQL("CREATE TABLE IF NOT EXISTS Books(" +
                "Id INTEGER PRIMARY KEY," +
                "Title VARCHAR(255)," +
                "SortBy INTEGER DEFAULT 1," +
                "Ascending INTEGER DEFAULT 1," +
                "DateCreated INTEGER DEFAULT 0," +
                "LastModified INTEGER DEFAULT 0)");

        // Pairs Books with Songs through BookId and SongId.
        db.execSQL("CREATE TABLE IF NOT EXISTS BookSongs(" +
                "Id INTEGER PRIMARY KEY," +
                "BookId INTEGER," +
                "SongId INTEGER)");

        db.execSQL("CREATE INDEX IF NOT EXISTS book_book_id_idx ON BookSongs(BookId)");
        db.execSQL("CREATE INDEX IF NOT EXISTS book_song_id_idx ON BookSongs(SongId)");

        // The grouping table is named Artists, plural, and its join table ArtistsSongs. Queries
        // must match these exact names.
        db.execSQL("CREATE TABLE IF NOT EXISTS Artists(" +
                "Id INTEGER PRIMARY KEY," +
                "Name VARCHAR(255)," +
                "SortBy INTEGER DEFAULT 1," +
                "Ascending INTEGER DEFAULT 1," +
                "DateCreated INTEGER DEFAULT 0," +
                "LastModified INTEGER DEFAULT 0)");

        // Joins Artists to Songs.
        db.execSQL("CREATE TABLE IF NOT EXISTS ArtistsSongs(" +
                "Id INTEGER PRIMARY KEY," +
                "ArtistId INTEGER," +
                "SongId INTEGER)");

        db.execSQL("CREATE INDEX IF NOT EXISTS artist_artist_id_idx ON ArtistsSongs(ArtistId)");
        db.execSQL("CREATE INDEX IF NOT EXISTS artist_song_id_idx ON ArtistsSongs(SongId)");

        // Genres stores its label in Type, like SourceType.
        db.execSQL("CREATE TABLE IF NOT EXISTS Genres(" +
                "Id INTEGER PRIMARY KEY," +
                "Type VARCHAR(255)," +
                "SortBy INTEGER DEFAULT 1," +
                "Ascending INTEGER DEFAULT 1," +
                "DateCreated INTEGER DEFAULT 0," +
                "LastModified INTEGER DEFAULT 0)");

        // Joins Genres to Songs.
        db.execSQL("CREATE TABLE IF NOT EXISTS GenresSongs(" +
                "Id INTEGER PRIMARY KEY," +
                "GenreId INTEGER," +
                "SongId INTEGER)");

        db.execSQL("CREATE INDEX IF NOT EXISTS genre_genre_id_idx ON GenresSongs(GenreId)");
        db.execSQL("CREATE INDEX IF NOT EXISTS genre_song_id_idx ON GenresSongs(SongId)");

        // Creates a table whose name is the word Key. Queries that mention it by name must use
        // this spelling.
        db.execSQL("CREATE TABLE IF NOT EXISTS Key(" +
                "Id INTEGER PRIMARY KEY," +
                "Name VARCHAR(255)," +
                "SortBy INTEGER DEFAULT 1," +
                "Ascending INTEGER DEFAULT 1," +
                "DateCreated INTEGER DEFAULT 0," +
                "LastModified INTEGER DEFAULT 0)");

        // Joins Key rows to Songs through KeyId.
        db.execSQL("CREATE TABLE IF NOT EXISTS KeySongs(" +
                "Id INTEGER PRIMARY KEY," +
                "KeyId INTEGER," +
                "SongId INTEGER)");

        db.execSQL("CREATE INDEX IF NOT EXISTS key_key_id_idx ON KeySongs(KeyId)");
        db.execSQL("CREATE INDEX IF NOT EXISTS key_song_id_idx ON KeySongs(SongId)");

        // Grouping table with the standard Name, sort and date columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS Signature(" +
                "Id INTEGER PRIMARY KEY," +
                "Name VARCHAR(255)," +
                "SortBy INTEGER DEFAULT 1," +
                "Ascending INTEGER DEFAULT 1," +
                "DateCreated INTEGER DEFAULT 0," +
                "LastModified INTEGER DEFAULT 0)");

        // Joins Signature rows to Songs.
        db.execSQL("CREATE TABLE IF NOT EXISTS SignatureSongs(" +
                "Id INTEGER PRIMARY KEY," +
                "SignatureId INTEGER," +
                "SongId INTEGER)");

        db.execSQL("CREATE INDEX IF NOT EXISTS sig_sig_id_idx ON SignatureSongs(SignatureId)");
        db.execSQL("CREATE INDEX IF NOT EXISTS sig_song_id_idx ON SignatureSongs(SongId)");

        // Years keeps its value in a VARCHAR Name column, so values compare as text rather than as
        // numbers.
        db.execSQL("CREATE TABLE IF NOT EXISTS Years(" +
                "Id INTEGER PRIMARY KEY," +
                "Name VARCHAR(255)," +
                "SortBy INTEGER DEFAULT 1," +
                "Ascending INTEGER DEFAULT 1," +
                "DateCreated INTEGER DEFAULT 0," +
                "LastModified INTEGER DEFAULT 0)");

        // Joins Years to Songs through YearId.
        db.execSQL("CREATE TABLE IF NOT EXISTS YearsSongs(" +
                "Id INTEGER PRIMARY KEY," +
                "YearId INTEGER," +
                "SongId INTEGER)");

        // Supports listing the songs under one Years row.
        db.execSQL("CREATE INDEX IF NOT EXISTS year_year_id_idx ON YearsSongs(YearId)");
        db.execSQL("CREATE INDEX IF NOT EXISTS year_song_id_idx ON YearsSongs(SongId)");

        // Holds per-page values keyed by SongId and Page, with separate portrait and landscape
        // zoom and pan columns. No constraint keeps one row per song and page, so callers decide
        // how duplicates are handled.
        db.execSQL("CREATE TABLE IF NOT EXISTS ZoomPerPage(" +
                "Id INTEGER PRIMARY KEY," +
                "SongId INTEGER," +
                "Page INTEGER," +
                "Zoom FLOAT," +
                "PortPanX FLOAT," +
                "PortPanY FLOAT," +
                "LandZoom FLOAT," +
                "LandPanX FLOAT," +
                "LandPanY FLOAT," +
                "FirstHalfY INTEGER," +
                "SecondHalfY INTEGER)");

        // Only SongId is indexed; finding one page of a song scans that song's rows.
        db.execSQL("CREATE INDEX IF NOT EXISTS zoom_song_id_idx ON ZoomPerPage(SongId)");

        // Left, Top, Right and Bottom are INTEGER, so fractional crop values lose their fraction
        // under SQLite's integer affinity when the value has no exact integer form.
        db.execSQL("CREATE TABLE IF NOT EXISTS Crop(" +
                "Id INTEGER PRIMARY KEY," +
                "SongId INTEGER," +
                "Page INTEGER," +
                "Left INTEGER," +
                "Top INTEGER," +
                "Right INTEGER," +
                "Bottom INTEGER," +
                "Rotation INTEGER)");

        db.execSQL("CREATE INDEX IF NOT EXISTS crop_song_id_idx ON Crop(SongId)");

        // Song-level settings: one row per song is expected by SongId, but no UNIQUE constraint
        // enforces it.
        db.execSQL("CREATE TABLE IF NOT EXISTS AutoScroll(" +
                "Id INTEGER PRIMARY KEY," +
                "SongId INTEGER," +
                "Behavior INTEGER," +
                "PauseDuration INTEGER," +
                "Speed INTEGER," +
                "FixedDuration INTEGER," +
                "ScrollPercent INTEGER," +
                "ScrollOnLoad INTEGER," +
                "TimeBeforeScroll INTEGER)");

        db.execSQL("CREATE INDEX IF NOT EXISTS auto_scroll_song_id_idx ON AutoScroll(SongId)");

        // None of the first five value columns has a default, so an insert that omits them leaves
        // NULL. The last four columns default to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS MetronomeSettings(" +
                "Id INTEGER PRIMARY KEY," +
                "SongId INTEGER," +
                "Sig1 INTEGER," +
                "Sig2 INTEGER," +
                "Subdivision INTEGER," +
                "SoundFX INTEGER," +
                "AccentFirst INTEGER," +
                "AutoStart INTEGER DEFAULT 0," +
                "CountIn INTEGER DEFAULT 0," +
                "NumberCount INTEGER DEFAULT 0," +
                "AutoTurn INTEGER DEFAULT 0)");

        db.execSQL("CREATE INDEX IF NOT EXISTS metronome_song_id_idx ON MetronomeSettings(SongId)");

        // Each row gives a value for one page of one song.
        db.execSQL("CREATE TABLE IF NOT EXISTS MetronomeBeatsPerPage(" +
                "Id INTEGER PRIMARY KEY," +
                "SongId INTEGER," +
                "Page INTEGER," +
                "BeatsPerPage INTEGER)");

        // Lets all rows of a song be found without a full scan.
        db.execSQL("CREATE INDEX IF NOT EXISTS bpp_song_id_idx ON MetronomeBeatsPerPage(SongId)");
        // A separate single-column index on Page. A query filtering on both SongId and Page can
        // use only one of these two indexes at a time.
        db.execSQL("CREATE INDEX IF NOT EXISTS bpp_page_idx ON MetronomeBeatsPerPage(Page)");

        // TempoIndex is stored beside Tempo, so a song can hold several ordered tempo rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS Tempos(" +
                "Id INTEGER PRIMARY KEY," +
                "SongId INTEGER," +
                "Tempo INTEGER," +
                "TempoIndex INTEGER)");

        db.execSQL("CREATE INDEX IF NOT EXISTS tempo_song_id_idx ON Tempos(SongId)");

        // An insert that names only SongId and File gets APosition and BPosition -1, ABEnabled 0,
        // Volume 0.75, TempoSpeed 1.0, PitchShift 0 and empty Artist. StartPos, EndPos, FileSize
        // and LastModified stay NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS AudioFiles(" +
                "Id INTEGER PRIMARY KEY," +
                "SongId INTEGER," +
                "Title VARCHAR(255)," +
                "File VARCHAR(255)," +
                "FileSource INTEGER," +
                "StartPos INTEGER," +
                "EndPos INTEGER," +
                "FileSize INTEGER," +
                "LastModified INTEGER," +
                "APosition INTEGER DEFAULT -1," +
                "BPosition INTEGER DEFAULT -1," +
                "ABEnabled INTEGER DEFAULT 0," +
                "FullDuration INTEGER DEFAULT 0," +
                "Volume FLOAT DEFAULT 0.75," +
                "Artist VARCHAR(255) DEFAULT ''," +
                "PitchShift INTEGER DEFAULT 0," +
                "TempoSpeed FLOAT DEFAULT 1.0," +
                "AudioFileHash INTEGER DEFAULT 0)");

        db.execSQL("CREATE INDEX IF NOT EXISTS audio_song_id_idx ON AudioFiles(SongId)");

        // Notes is declared VARCHAR(1024), but SQLite enforces no length, as with every VARCHAR
        // here. TextSize defaults to 24 when omitted.
        db.execSQL("CREATE TABLE IF NOT EXISTS SongNotes(" +
                "Id INTEGER PRIMARY KEY," +
                "SongId INTEGER," +
                "ShowNotesOnLoad INTEGER," +
                "DisplayTime INTEGER," +
                "Notes VARCHAR(1024)," +
                "TextSize INTEGER DEFAULT 24," +
                "Alignment INTEGER DEFAULT 0)");

        db.execSQL("CREATE INDEX IF NOT EXISTS song_notes_id_idx ON SongNotes(SongId)");

        // Bookmarks carry their own page number and date columns, defaulting dates to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS Bookmarks(" +
                "Id INTEGER PRIMARY KEY," +
                "SongId INTEGER," +
                "Name VARCHAR(255)," +
                "PageNum INTEGER," +
                "ShowInLibrary INTEGER," +
                "DateCreated INTEGER DEFAULT 0," +
                "LastModified INTEGER DEFAULT 0)");

        // Lets the bookmarks of one song be listed without scanning the table.
        db.execSQL("CREATE INDEX IF NOT EXISTS bookmark_song_id_idx ON Bookmarks(SongId)");

        // The column is named Song, not SongId, and no index is created on it, so lookups by song
        // scan the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS Recent(" +
                "Id INTEGER PRIMARY KEY," +
                "Song INTEGER," +
                "RecentType INTEGER DEFAULT 0)");

        // Unlike the grouping tables, SortBy here has no default, so an omitted value is NULL
        // rather than 1.
        db.execSQL("CREATE TABLE IF NOT EXISTS Setlists(" +
                "Id INTEGER PRIMARY KEY," +
                "Name VARCHAR(255)," +
                "LastPage INTEGER," +
                "LastIndex INTEGER," +
                "SortBy INTEGER," +
                "Ascending INTEGER DEFAULT 1," +
                "DateCreated INTEGER DEFAULT 0," +
                "LastModified INTEGER DEFAULT 0)");

        // Join table between Setlists and Songs. It has no column for position within a setlist,
        // so any order must come from Id or from columns held elsewhere.
        db.execSQL("CREATE TABLE IF NOT EXISTS SetlistSong(" +
                "Id INTEGER PRIMARY KEY," +
                "SetlistId INTEGER," +
                "SongId INTEGER)");

        db.execSQL("CREATE INDEX IF NOT EXISTS setlist_setlist_id_idx ON SetlistSong(SetlistId)");
        db.execSQL("CREATE INDEX IF NOT EXISTS setlist_song_id_idx ON SetlistSong(SongId)");

        // Same note columns and defaults as SongNotes, scoped to a setlist and song pair.
        db.execSQL("CREATE TABLE IF NOT EXISTS SetlistSongNotes(" +
                "Id INTEGER PRIMARY KEY," +
                "SetlistId INTEGER," +
                "SongId INTEGER," +
                "ShowNotesOnLoad INTEGER," +
                "DisplayTime INTEGER," +
                "Notes VARCHAR(1024)," +
                "TextSize INTEGER DEFAULT 24," +
                "Alignment INTEGER DEFAULT 0)");

        // Both columns are indexed separately, so either side of the pair can be looked up.
        db.execSQL("CREATE INDEX IF NOT EXISTS setlist_notes_id_idx ON SetlistSongNotes(SetlistId)");
        db.execSQL("CREATE INDEX IF NOT EXISTS setlist_notes_song_id_idx ON SetlistSongNotes(SongId)");

        // Collections uses the common grouping layout with Name as its text column.
        db.execSQL("CREATE TABLE IF NOT EXISTS Collections(" +
                "Id INTEGER PRIMARY KEY," +
                "Name VARCHAR(255)," +
                "SortBy INTEGER DEFAULT 1," +
                "Ascending INTEGER DEFAULT 1," +
                "DateCreated INTEGER DEFAULT 0," +
                "LastModified INTEGER DEFAULT 0)");

        // Joins Collections to Songs through CollectionId.
        db.execSQL("CREATE TABLE IF NOT EXISTS CollectionSong(" +
                "Id INTEGER PRIMARY KEY," +
                "CollectionId INTEGER," +
                "SongId INTEGER)");

        // Supports listing songs per collection; the index below covers the reverse direction.
        db.execSQL("CREATE INDEX IF NOT EXISTS col_col_id_idx ON CollectionSong(CollectionId)");
        db.execSQL("CREATE INDEX IF NOT EXISTS col_song_id_idx ON CollectionSong(SongId)");

        // Start and end points, pages and zoom values describe both ends of a link within one
        // song. The Version column is stored as-is, and nothing in this method reads it.
        db.execSQL("CREATE TABLE IF NOT EXISTS Links(" +
                "Id INTEGER PRIMARY KEY," +
                "SongId INTEGER," +
                "StartPointX FLOAT," +
                "StartPointY FLOAT," +
                "EndPointX FLOAT," +
                "EndPointY FLOAT," +
                "StartPage INTEGER," +
                "EndPage INTEGER," +
                "ZoomXStart FLOAT," +
                "ZoomYStart FLOAT," +
                "ZoomXEnd FLOAT," +
                "ZoomYEnd FLOAT," +
                "Radius INTEGER," +
                "Version INTEGER)");

        db.execSQL("CREATE INDEX IF NOT EXISTS links_song_id_idx ON Links(SongId)");

        // Shared rows for every annotation kind. The Draw, Stamp and Textbox tables below point
        // back here through BaseId, and AnnotationPoints points here through AnnotationId.
        db.execSQL("CREATE TABLE IF NOT EXISTS AnnotationsBase(" +
                "Id INTEGER PRIMARY KEY," +
                "SongId INTEGER," +
                "Page INTEGER," +
                "Type INTEGER," +
                "Opacity INTEGER," +
                "Zoom FLOAT," +
                "ZoomY FLOAT," +
                "Version INTEGER," +
                "SourcePageWidth FLOAT," +
                "SourcePageHeight FLOAT," +
                "Layer INTEGER)");

        // Annotations are fetched by song through this index; filtering further by Page uses the
        // song's rows.
        db.execSQL("CREATE INDEX IF NOT EXISTS ann_song_id_idx ON AnnotationsBase(SongId)");

        // Name is declared INTEGER. SQLite's type affinity still stores text that cannot convert
        // to a number as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS Layers(" +
                "Id INTEGER PRIMARY KEY," +
                "SongId INTEGER," +
                "Page INTEGER," +
                "LayerIndex INTEGER," +
                "Name INTEGER," +
                "Visible INTEGER)");

        // Supports loading the layers of one song.
        db.execSQL("CREATE INDEX IF NOT EXISTS layers_song_id_idx ON Layers(SongId)");

        // Detail row for one AnnotationsBase row, joined through BaseId.
        db.execSQL("CREATE TABLE IF NOT EXISTS DrawAnnotations(" +
                "Id INTEGER PRIMARY KEY," +
                "BaseId INTEGER," +
                "LineColor INTEGER," +
                "FillColor INTEGER," +
                "LineWidth FLOAT," +
                "DrawMode INTEGER," +
                "PenMode INTEGER," +
                "SmoothMode INTEGER)");

        // Lets detail rows be fetched for a given base row.
        db.execSQL("CREATE INDEX IF NOT EXISTS draw_ann_id_idx ON DrawAnnotations(BaseId)");

        // Another detail table keyed by BaseId, with text columns for FilePath and Symbol.
        db.execSQL("CREATE TABLE IF NOT EXISTS StampAnnotations(" +
                "Id INTEGER PRIMARY KEY," +
                "BaseId INTEGER," +
                "Type INTEGER," +
                "Size FLOAT," +
                "FilePath VARCHAR(255)," +
                "Color INTEGER," +
                "Font INTEGER," +
                "Symbol VARCHAR(255))");

        // Index on BaseId for stamp detail lookups.
        db.execSQL("CREATE INDEX IF NOT EXISTS stamp_ann_id_idx ON StampAnnotations(BaseId)");

        // Text box detail keyed by BaseId; Text is VARCHAR(255) but not length-limited by SQLite.
        db.execSQL("CREATE TABLE IF NOT EXISTS TextboxAnnotations(" +
                "Id INTEGER PRIMARY KEY," +
                "BaseId INTEGER," +
                "TextColor INTEGER," +
                "Text VARCHAR(255)," +
                "FontFamily INTEGER," +
                "FontSize FLOAT," +
                "FontStyle INTEGER," +
                "FillColor INTEGER," +
                "BorderColor INTEGER," +
                "TextAlign INTEGER," +
                "HasBorder INTEGER," +
                "BorderWidth FLOAT," +
                "AutoSize INTEGER," +
                "LineSpacing FLOAT)");

        // Index on BaseId for text box lookups.
        db.execSQL("CREATE INDEX IF NOT EXISTS tb_ann_id_idx ON TextboxAnnotations(BaseId)");

        // Points is a BLOB stored byte for byte with no conversion; Count is kept beside it so
        // readers need not infer the number of points from the byte length.
        db.execSQL("CREATE TABLE IF NOT EXISTS AnnotationPoints(" +
                "Id INTEGER PRIMARY KEY," +
                "AnnotationId INTEGER," +
                "Points BLOB," +
                "Count INTEGER)");

        // Lets all point rows of one annotation be fetched by AnnotationId.
        db.execSQL("CREATE INDEX IF NOT EXISTS ann_ann_id_idx ON AnnotationPoints(AnnotationId)");

        // Holds one wide row of text display settings per song or file. Only UseSharps and
        // NumberOfSteps have defaults (0); every other omitted column is NULL. Column names,
        // including EnableTranpose, must be matched exactly by any query or insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS TextDisplaySettings(" +
                "Id INTEGER PRIMARY KEY," +
                "FileId INTEGER," +
                "SongId INTEGER," +
                "FontFamily INTEGER," +
                "DefaultFont VARCHAR(255)," +
                "TitleSize INTEGER," +
                "TitleFont VARCHAR(255)," +
                "TitleBold INTEGER," +
                "TitleItalic INTEGER," +
                "TitleColor INTEGER," +
                "ShowTitle INTEGER," +
                "SubtitleSize INTEGER," +
                "SubtitleFont VARCHAR(255)," +
                "SubtitleBold INTEGER," +
                "SubtitleItalic INTEGER," +
                "SubtitleColor INTEGER," +
                "ShowSubtitle INTEGER," +
                "MetaSize INTEGER," +
                "MetaFont VARCHAR(255)," +
                "MetaBold INTEGER," +
                "MetaItalic INTEGER," +
                "MetaColor INTEGER," +
                "ShowMeta INTEGER," +
                "LyricsSize INTEGER," +
                "LyricsFont VARCHAR(255)," +
                "LyricsBold INTEGER," +
                "LyricsItalic INTEGER," +
                "LyricsColor INTEGER," +
                "ShowLyrics INTEGER," +
                "ChordsSize INTEGER," +
                "ChordsFont VARCHAR(255)," +
                "ChordStyle INTEGER," +
                "ChordColor INTEGER," +
                "ChordHighlight INTEGER," +
                "ShowChords INTEGER," +
                "ChorusSize INTEGER," +
                "ChorusFont VARCHAR(255)," +
                "ChorusBold INTEGER," +
                "ChorusItalic INTEGER," +
                "ChorusColor INTEGER," +
                "TabSize INTEGER," +
                "TabFont VARCHAR(255)," +
                "TabBold INTEGER," +
                "TabItalic INTEGER," +
                "TabColor INTEGER," +
                "ShowTabs INTEGER," +
                "GridTextSize INTEGER," +
                "GridChordFont VARCHAR(255)," +
                "GridChordBold INTEGER," +
                "GridChordItalic INTEGER," +
                "GridChordColor INTEGER," +
                "ShowGrids INTEGER," +
                "GridCommentsSize INTEGER," +
                "GridCommentsFont VARCHAR(255)," +
                "GridCommentsBold INTEGER," +
                "GridCommentsItalic INTEGER," +
                "GridCommentsColor INTEGER," +
                "GridCommentsHighlight INTEGER," +
                "CommentsSize INTEGER," +
                "CommentsFont VARCHAR(255)," +
                "CommentsBold INTEGER," +
                "CommentsItalic INTEGER," +
                "CommentsColor INTEGER," +
                "ShowComments INTEGER," +
                "CommentsItalicSize INTEGER," +
                "CommentsItalicFont VARCHAR(255)," +
                "CommentsItalicBold INTEGER," +
                "CommentsItalicItalic INTEGER," +
                "CommentsItalicColor INTEGER," +
                "CommentsItalicHighlight INTEGER," +
                "ShowCommentsItalic INTEGER," +
                "CommentBoxSize INTEGER," +
                "CommentBoxFont VARCHAR(255)," +
                "CommentBoxBold INTEGER," +
                "CommentBoxItalic INTEGER," +
                "CommentBoxColor INTEGER," +
                "CommentBoxHighlight INTEGER," +
                "ShowCommentBox INTEGER," +
                "FooterSize INTEGER," +
                "FooterFont VARCHAR(255)," +
                "FooterBold INTEGER," +
                "FooterItalic INTEGER," +
                "FooterColor INTEGER," +
                "ShowFooter INTEGER," +
                "LabelsSize INTEGER," +
                "LabelsFont VARCHAR(255)," +
                "LabelsBold INTEGER," +
                "LabelsItalic INTEGER," +
                "LabelsColor INTEGER," +
                "LabelsUnderline INTEGER," +
                "ShowLabels INTEGER," +
                "DiagramTextSize INTEGER," +
                "DiagramTextFont VARCHAR(255)," +
                "DiagramTextBold INTEGER," +
                "DiagramTextItalic INTEGER," +
                "DiagramTextColor INTEGER," +
                "LineSpacing FLOAT," +
                "ChordLineSpacing FLOAT," +
                "UseImprovedSpacing INTEGER," +
                "GridLineColor INTEGER," +
                "GridLineThickness INTEGER," +
                "ShowDiagrams INTEGER," +
                "ShowChorusLabel INTEGER," +
                "SectionIndent INTEGER," +
                "DiagramScale FLOAT," +
                "Instrument VARCHAR(255)," +
                "Transpose INTEGER," +
                "TransposeKey INTEGER," +
                "Capo INTEGER," +
                "NumberChords INTEGER," +
                "EnableTranpose INTEGER," +
                "EnableCapo INTEGER," +
                "Structure VARCHAR(255)," +
                "Key INTEGER," +
                "Encoding INTEGER," +
                "RTL INTEGER," +
                "UseSharps INTEGER DEFAULT 0," +
                "NumberOfSteps INTEGER DEFAULT 0)");

        // Only SongId is indexed; lookups by FileId scan the table.
        db.execSQL("CREATE INDEX IF NOT EXISTS text_display_id_idx ON TextDisplaySettings(SongId)");

        // The four font columns and NumberOfSteps default to empty string and 0; the margins,
        // scale and Version default to NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS AbcSettings(" +
                "Id INTEGER PRIMARY KEY," +
                "FileId INTEGER," +
                "SongId INTEGER," +
                "TransposeLetter INTEGER," +
                "TransposeAccidentals INTEGER," +
                "Letter INTEGER," +
                "Accidentals INTEGER," +
                "PageScale FLOAT," +
                "LeftMargin INTEGER," +
                "TopMargin INTEGER," +
                "RightMargin INTEGER," +
                "BottomMargin INTEGER," +
                "Version INTEGER," +
                "TitleFont VARCHAR(255) DEFAULT ''," +
                "LyricsFont VARCHAR(255) DEFAULT ''," +
                "MusicFont VARCHAR(255) DEFAULT ''," +
                "ChordsFont VARCHAR(255) DEFAULT ''," +
                "NumberOfSteps INTEGER DEFAULT 0)");

        // Index on SongId; FileId has no index here either.
        db.execSQL("CREATE INDEX IF NOT EXISTS abc_id_idx ON AbcSettings(SongId)");

        // SendMSB, SendLSB and SendValue default to 1, so a row inserted without them is treated
        // as sending all three parts. Port names and Label default to empty strings.
        db.execSQL("CREATE TABLE IF NOT EXISTS MIDI(" +
                "Id INTEGER PRIMARY KEY," +
                "SongId INTEGER," +
                "CommandType INTEGER," +
                "Cable INTEGER," +
                "Channel INTEGER," +
                "MSB INTEGER," +
                "LSB INTEGER," +
                "Value INTEGER," +
                "CustomField INTEGER," +
                "SendOnLoad INTEGER," +
                "LoadOnRecv INTEGER," +
                "SendMSB INTEGER DEFAULT 1," +
                "SendLSB INTEGER DEFAULT 1," +
                "SendValue INTEGER DEFAULT 1," +
                "InputPort VARCHAR(255) DEFAULT ''," +
                "OutputPort VARCHAR(255) DEFAULT ''," +
                "Label VARCHAR(255) DEFAULT '')");

        // Lets the MIDI rows of one song be loaded through SongId.
        db.execSQL("CREATE INDEX IF NOT EXISTS midi_song_id_idx ON MIDI(SongId)");

        // Raw bytes for one MIDI row, linked through MidiId, with SongId repeated so the song's
        // rows can be selected without joining MIDI.
        db.execSQL("CREATE TABLE IF NOT EXISTS MidiSysex(" +
                "Id INTEGER PRIMARY KEY," +
                "MidiId INTEGER," +
                "SongId INTEGER," +
                "SysexBytes BLOB)");

        // Only MidiId is indexed; SongId here has no index.
        db.execSQL("CREATE INDEX IF NOT EXISTS midi_sysex_midi_id_idx ON MidiSysex(MidiId)");

        // Same command columns as MIDI plus ParentId, which groups rows under a parent. It has no
        // port or send-on-load columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS BatchMIDI(" +
                "Id INTEGER PRIMARY KEY," +
                "ParentId INTEGER," +
                "SongId INTEGER," +
                "CommandType INTEGER," +
                "Cable INTEGER," +
                "Channel INTEGER," +
                "MSB INTEGER," +
                "LSB INTEGER," +
                "Value INTEGER," +
                "CustomField INTEGER," +
                "SendMSB INTEGER DEFAULT 1," +
                "SendLSB INTEGER DEFAULT 1," +
                "SendValue INTEGER DEFAULT 1," +
                "Label VARCHAR(255) DEFAULT '')");

        // Index supporting per-song loads of batch rows.
        db.execSQL("CREATE INDEX IF NOT EXISTS batch_midi_song_id_idx ON BatchMIDI(SongId)");
        // Index supporting lookups of all children of one ParentId.
        db.execSQL("CREATE INDEX IF NOT EXISTS batch_midi_parent_id_idx ON BatchMIDI(ParentId)");

        // Byte payload table for BatchMIDI rows, same shape as MidiSysex.
        db.execSQL("CREATE TABLE IF NOT EXISTS BatchMidiSysex(" +
                "Id INTEGER PRIMARY KEY," +
                "MidiId INTEGER," +
                "SongId INTEGER," +
                "SysexBytes BLOB)");

        // Index on MidiId for batch byte lookups.
        db.execSQL("CREATE INDEX IF NOT EXISTS batch_midi_sysex_midi_id_idx ON BatchMidiSysex(MidiId)");

        // Each button belongs to a song and a page, with position and zoom as floats. MIDI rows
        // for a button live in SmartButtonMIDI.
        db.execSQL("CREATE TABLE IF NOT EXISTS SmartButtons(" +
                "Id INTEGER PRIMARY KEY," +
                "SongId INTEGER," +
                "Label VARCHAR(255)," +
                "Page INTEGER," +
                "Action INTEGER," +
                "Value INTEGER," +
                "Value2 INTEGER," +
                "XPos FLOAT," +
                "YPos FLOAT," +
                "ZoomX FLOAT," +
                "ZoomY FLOAT," +
                "File VARCHAR(255)," +
                "Size INTEGER," +
                "Version INTEGER)");

        // Supports loading a song's buttons.
        db.execSQL("CREATE INDEX IF NOT EXISTS smart_buttons_song_id_idx ON SmartButtons(SongId)");

        // Command rows linked to SmartButtons through ButtonId. Send flags default to 1 and
        // OutputPort to empty string; there is no InputPort column.
        db.execSQL("CREATE TABLE IF NOT EXISTS SmartButtonMIDI(" +
                "Id INTEGER PRIMARY KEY," +
                "ButtonId INTEGER," +
                "SongId INTEGER," +
                "CommandType INTEGER," +
                "Cable INTEGER," +
                "Channel INTEGER," +
                "MSB INTEGER," +
                "LSB INTEGER," +
                "Value INTEGER," +
                "CustomField INTEGER," +
                "SendMSB INTEGER DEFAULT 1," +
                "SendLSB INTEGER DEFAULT 1," +
                "SendValue INTEGER DEFAULT 1," +
                "OutputPort VARCHAR(255) DEFAULT ''," +
                "Label VARCHAR(255) DEFAULT '')");

        // Only ButtonId is indexed; per-song deletes through SongId scan the table.
        db.execSQL("CREATE INDEX IF NOT EXISTS smart_midi_button_id_idx ON SmartButtonMIDI(ButtonId)");

        // Byte payload for SmartButtonMIDI rows, linked through MidiId.
        db.execSQL("CREATE TABLE IF NOT EXISTS SmartMidiSysex(" +
                "Id INTEGER PRIMARY KEY," +
                "MidiId INTEGER," +
                "SongId INTEGER," +
                "SysexBytes BLOB)");

        // Index on MidiId for button payload lookups.
        db.execSQL("CREATE INDEX IF NOT EXISTS smart_midi_sysex_midi_id_idx ON SmartMidiSysex(MidiId)");

        // Two-column table: Id plus a text Action value, with no song link.
        db.execSQL("CREATE TABLE IF NOT EXISTS MidiAction(" +
                "Id INTEGER PRIMARY KEY," +
                "Action VARCHAR(255))");

        // Command rows grouped under ParentId, with InputPort but no OutputPort and no SongId
        // column.
        db.execSQL("CREATE TABLE IF NOT EXISTS BatchMidiAction(" +
                "Id INTEGER PRIMARY KEY," +
                "ParentId INTEGER," +
                "CommandType INTEGER," +
                "Cable INTEGER," +
                "Channel INTEGER," +
                "MSB INTEGER," +
                "LSB INTEGER," +
                "Value INTEGER," +
                "CustomField INTEGER," +
                "SendMSB INTEGER DEFAULT 1," +
                "SendLSB INTEGER DEFAULT 1," +
                "SendValue INTEGER DEFAULT 1," +
                "InputPort VARCHAR(255) DEFAULT ''," +
                "Label VARCHAR(255) DEFAULT '')");

        // Lets every command under one ParentId be fetched.
        db.execSQL("CREATE INDEX IF NOT EXISTS midi_action_commands_parent_id_idx ON BatchMidiAction(ParentId)");

        // Payload table without a SongId column; rows are reached only through MidiId.
        db.execSQL("CREATE TABLE IF NOT EXISTS MidiActionSysex(" +
                "Id INTEGER PRIMARY KEY," +
                "MidiId INTEGER," +
                "SysexBytes BLOB)");

        // Index on MidiId, the only link column in MidiActionSysex.
        db.execSQL("CREATE INDEX IF NOT EXISTS midi_action_sysex_midi_id_idx ON MidiActionSysex(MidiId)");
        // Ends only the transaction this method began, so a caller's outer transaction stays open
        // and under its control.
        if(newTransaction){
            // Marks the work for commit. Without this call, endTransaction would roll back and
            // discard every table and index created above.
            db.setTransactionSuccessful();
            // Commits and closes the transaction opened at the start of the method, making the
            // whole schema visible at once.
            db.endTransaction();
        }
    }
}
