/*
 * Imports archives and plain files into the library, keeping the state of one run on the helper.
 * isValidHeader checks an archive header, then readSongEntries or readSetlistEntries walk
 * marker-delimited records. They call readSong for each song, which extracts embedded files with
 * extractFile and reads past unkept blocks with the skip methods. Plain files go through
 * importFile, which gathers page files into a pending song on a ScanSession, and flushPending
 * saves it. Failures go through logFailure, saved songs into duplicates, and isCancelled is
 * checked between records.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.quabevel.mobilesheetsfree.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.DataInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The file import engine shared by the import screens: checks .msf archive headers, creates songs
 * from plain files (a run of files that differ only in a trailing page number becomes one song),
 * resolves setlist songs of .mss files, and holds the state and counts the import tasks
 * (MsfImportTask, ScanAndImportTask) and their dialogs read.
 */
public final class ImportHelper {
    // Trailing page number of a file title: "Song 2", "Song_02", "Song-3" group with "Song".
    public static final Pattern PAGE_SUFFIX = Pattern.compile("^(.*?)[ _\\-]*\\d+$");

    /**
     * May be null, in which case only the cancelled flag counts.
     */
    public final ImportCallback callback;
    /**
     * Held weakly so the helper does not keep the activity alive. Most uses check for null and
     * then skip log text or fall back to another folder.
     */
    public final WeakReference contextRef;
    public final SheetsApplication app;
    public final SheetsApplication library;
    public final int importType;
    public final boolean autoCrop;
    public final boolean fromShare;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final SongPageRenderer renderer;
    public final SongPageRenderer thumbnailer;
    public final float density;

    public WeakReference controllerRef;
    public ImporterHandler handler;
    /**
     * Volatile so that a write from another thread, such as ImportCancelListener's, is seen by the
     * running loops without locking.
     */
    public volatile boolean cancelled = false;
    public boolean done = false;
    public boolean running = false;
    public boolean aborted = false;
    public boolean editAfterImport = false;
    public boolean dedupEnabled = false;
    // "Replace existing songs" (ImportSettingsDialog): a song imported under the title of a
    // library song takes its place.
    public boolean replaceExisting = false;
    // Files stay where they are unless a copy or move on import is asked for.
    public boolean copyOnImport = false;
    public int copyMode = 0;
    public boolean keepOriginal = true;
    public boolean renderThumbnails;
    public FileEntry currentFile;

    /**
     * logBuilder gathers failures, created setlists and skipped-extras notes, while log gathers
     * per-song progress lines. Every entry ends with a newline.
     */
    public StringBuilder logBuilder = new StringBuilder();
    public StringBuilder log = new StringBuilder();
    /**
     * Holds file names, not paths, one per logFailure call, so a name may appear more than once.
     */
    public final ArrayList failedNames = new ArrayList();
    // Songs this helper created, in order.
    public final ArrayList duplicates = new ArrayList();
    // Songs read from archives whose tag lists are attached after the import.
    public final ArrayList pendingDuplicates = new ArrayList();
    /**
     * Maps an archive's original file path to its extracted local path. A file shared by several
     * songs is therefore written once, and the map lasts for the life of the helper.
     */
    public HashMap pathMap = new HashMap();
    public int songIndex = -1;
    public int pendingAction = -1;
    public int skippedCount = 0;
    public int failureCount = 0;
    /**
     * Must be set from the archive header before entries are read; the entry readers accept only
     * 29.
     */
    public int fileVersion = 0;
    /**
     * When false, song records are read in their short form, with no metadata, page view settings
     * or styles.
     */
    public boolean hasSongData = true;
    /**
     * A format string with one %s for the song title; when it is set, every song read adds a line
     * to log.
     */
    public String unknownFormat;
    public String setlistFormat;
    public String songFormat;

    public ImportHelper(ImportCallback callback, Context context, SheetsApplication app, int importType, boolean autoCrop, boolean fromShare) {
        this.callback = callback;
        this.contextRef = new WeakReference(context);
        this.app = app;
        this.library = app;
        this.importType = importType;
        this.autoCrop = autoCrop;
        this.fromShare = fromShare;
        this.renderThumbnails = autoCrop;
        this.density = context.getResources().getDisplayMetrics().density;
        // The renderer exists only when autoCrop is on, and thumbnailer is that same instance.
        this.renderer = autoCrop ? new SongPageRenderer(context) : null;
        this.thumbnailer = this.renderer;
    }

    /**
     * Either source stops the loops: this helper's own flag or the callback's answer.
     */
    public final boolean isCancelled() {
        return cancelled || (callback != null && callback.isCancelled());
    }

    /**
     * Reads on from the stream until the four bytes just read equal marker. False when the stream
     * ends first.
     */
    public final boolean seekMarker(DataInputStream dis, int marker) throws IOException {
        // Keeps a sliding window of the last four bytes, big-endian like readInt. For marker
        // 0x01020304 and bytes 00 01 02 03 04, the window is 0x00010203 after four bytes and
        // 0x01020304 after the fifth, so it returns true.
        int window = 0;
        int read = 0;
        try {
            while (true) {
                window = (window << 8) | dis.readUnsignedByte();
                read++;
                // The count check stops a match against the zero-filled window before four bytes
                // are in, for example a marker of 1 after the single byte 01.
                if (read >= 4 && window == marker) {
                    return true;
                }
            }
        } catch (EOFException e) {
            return false;
        }
    }

    /**
     * Reads an archive header after its magic number: the start marker, the format version (with
     * its flag bytes from version 5), the header end marker and the entry marker. True when all
     * are there and the version is one this build reads; the stream then stands at the entry type.
     */
    public static boolean isValidHeader(DataInputStream dis) throws IOException {
        // Each check fails fast, and the stream is left partly consumed after a false result.
        if (dis.readInt() != -65535) {
            return false;
        }
        int version = dis.readInt();
        // Versions 0 to 29 pass here, while readSongEntries and readSetlistEntries read only 29.
        if (version < 0 || version > 29) {
            return false;
        }
        // From version 5 on, an extra int sits before the end marker; it is read and ignored.
        if (version >= 5) {
            dis.readInt();
        }
        // The markers are read in order, and && stops at the first mismatch, so the second may
        // stay unread.
        return dis.readInt() == -65383 && dis.readInt() == -65280;
    }

    /**
     * The song records of an archive (as ShareFileWriter.writePage writes them): each becomes a
     * library song with its files and audio extracted into the storage folder. Groups named by the
     * songs are added to results. Archives of another format version are not read.
     */
    public final void readSongEntries(DataInputStream dis, int count, String path, TagLists results, Setlist setlist) {
        // Archives of another version are refused whole: one failure is logged for the path and
        // nothing is read.
        if (fileVersion != 29) {
            logFailure(R.string.msf_import_error, path);
            return;
        }
        try {
            // Cancellation is checked before each record, so a cancelled import stops between
            // songs, never inside one.
            for (int i = 0; i < count && !isCancelled(); i++) {
                Song song = readSong(dis, path, results);
                // A song skipped as a duplicate still comes back from readSong as the library's
                // song, so it is linked to the setlist too.
                if (song != null && setlist != null) {
                    library.database.insertSongItem(setlist, song, true);
                }
            }
        } catch (Exception e) {
            logFailure(R.string.msf_import_error, path);
        }
    }

    /**
     * The setlist records of an archive (as ShareFileWriter.writeSheet writes them): each setlist
     * is created (under a free name when one of that name exists) with its songs and their setlist
     * notes.
     */
    public final void readSetlistEntries(DataInputStream dis, int count, String path) {
        if (fileVersion != 29) {
            logFailure(R.string.msf_import_error, path);
            return;
        }
        // Fetched once; if the activity is gone, setlists are still created but not logged.
        Context context = (Context) contextRef.get();
        try {
            for (int i = 0; i < count && !isCancelled(); i++) {
                // Each setlist header is a marker, the name, the song count and three ignored
                // ints, closed by another marker.
                expect(dis, -65279);
                String name = dis.readUTF();
                int songCount = dis.readInt();
                dis.readInt();
                dis.readInt();
                dis.readInt();
                expect(dis, -65278);
                // Notes come before the songs in the stream, so they are held by index until the
                // songs exist and their ids are known.
                ImageEntry[] notes = new ImageEntry[songCount];
                for (int j = 0; j < songCount; j++) {
                    // A flag byte of 1 means notes follow for this slot; any other value leaves
                    // the slot null.
                    if (dis.read() == 1) {
                        dis.readInt();
                        String text = dis.readUTF();
                        boolean show = dis.read() > 0;
                        int displayTime = dis.readInt();
                        int textSize = dis.readInt();
                        int alignment = dis.readInt();
                        notes[j] = new ImageEntry(-1, -1, -1, displayTime, textSize, alignment, text, show);
                    }
                }
                expect(dis, -65277);
                String uniqueName = name;
                // Finds a free name by suffix. With "Gig" and "Gig_1" already present, the new
                // setlist is named "Gig_2".
                for (int suffix = 1; library.database.findSetlistByName(uniqueName) != null; suffix++) {
                    uniqueName = name + "_" + suffix;
                }
                Setlist setlist = library.database.createSetlist(uniqueName);
                if (context != null) {
                    logBuilder.append(context.getString(R.string.created_setlist, uniqueName)).append("\n");
                }
                // Songs come in the same order as the notes, so notes[j] belongs to the j-th song;
                // notes are stored only when that song was saved or found.
                for (int j = 0; j < songCount && !isCancelled(); j++) {
                    Song song = readSong(dis, path, null);
                    if (song != null && setlist != null) {
                        library.database.insertSongItem(setlist, song, true);
                        if (notes[j] != null) {
                            notes[j].songId = song.id;
                            notes[j].setlistId = setlist.id;
                            library.database.insertSetlistSongNotes(setlist, notes[j]);
                        }
                    }
                }
                // The closing marker must follow the last song; otherwise the catch logs a failure
                // and reading stops.
                expect(dis, -65255);
            }
        } catch (Exception e) {
            logFailure(R.string.msf_import_error, path);
        }
    }

    /**
     * Turns a misaligned stream into an IOException, which the entry readers catch and log.
     */
    public static void expect(DataInputStream dis, int marker) throws IOException {
        int value = dis.readInt();
        if (value != marker) {
            throw new IOException("Expected " + marker + " but read " + value);
        }
    }

    /**
     * A count followed by that many UTF strings. A count of 0 gives an empty array, and a negative
     * count throws on allocation.
     */
    public static String[] readStrings(DataInputStream dis) throws IOException {
        String[] values = new String[dis.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = dis.readUTF();
        }
        return values;
    }

    /**
     * The groups of one kind with the given names, created when missing.
     */
    public final ArrayList lookupNames(String[] names, ColumnSpec columns, int type, ArrayList results) {
        // Names are trimmed and blank ones skipped, and each name goes to addGroupByName with list
        // to fill.
        ArrayList list = new ArrayList();
        if (names != null) {
            for (String name : names) {
                if (name.trim().length() > 0) {
                    app.database.addGroupByName(columns, name.trim(), type, list);
                }
            }
        }
        // When results is given, the groups are also merged into it through AppUtils.addAllUnique.
        if (results != null) {
            AppUtils.addAllUnique(list, results);
        }
        return list;
    }

    /**
     * One song record. Embedded file contents are written to the storage folder the first time
     * their original path appears in the archive (pathMap maps it to the local copy). Annotations,
     * links, buttons, MIDI commands and text styles are read past and not kept; the log says so.
     * Returns the saved song, the library's song of that title when duplicates are checked, or
     * null when it could not be saved.
     */
    public final Song readSong(DataInputStream dis, String archivePath, TagLists results) throws IOException {
        // Record layout: opening marker, title, difficulty, optional metadata, external id,
        // optional page options, then page records and song blocks up to the end marker. Every
        // read must match the writer exactly, since the stream carries no block lengths to resync
        // on.
        Context context = (Context) contextRef.get();
        expect(dis, -65248);
        Song song = new Song();
        song.title = dis.readUTF();
        // The sort title defaults to the title and is overwritten when metadata is present.
        song.sortTitle = song.title;
        song.difficulty = dis.readInt();
        String[] artists = null, books = null, composers = null, collections = null, genres = null, customGroups = null,
                keys = null, years = null, signatures = null, sourceTypes = null;
        // In the short form the group arrays stay null, which lookupNames treats as no groups.
        if (hasSongData) {
            song.sortTitle = dis.readUTF();
            artists = readStrings(dis);
            books = readStrings(dis);
            composers = readStrings(dis);
            collections = readStrings(dis);
            song.keywords = dis.readUTF();
            song.custom = dis.readUTF();
            song.custom2 = dis.readUTF();
            genres = readStrings(dis);
            customGroups = readStrings(dis);
            song.rating = dis.readInt();
            keys = readStrings(dis);
            years = readStrings(dis);
            signatures = readStrings(dis);
            song.duration = dis.readInt();
            song.lastPage = dis.readInt();
            int tempoCount = dis.readInt();
            for (int i = 0; i < tempoCount; i++) {
                song.tempos.add(dis.readInt());
            }
            sourceTypes = readStrings(dis);
        }
        song.externalSongId = dis.readInt();
        if (hasSongData) {
            song.sharpenLevel = dis.readInt();
            song.verticalZoom = dis.readFloat();
            song.sharpen = dis.read() > 0;
            song.orientationLock = dis.readInt();
            song.autoStartAudio = dis.read() > 0;
            if (dis.read() == 1) {
                String text = dis.readUTF();
                boolean show = dis.read() > 0;
                int displayTime = dis.readInt();
                int textSize = dis.readInt();
                int alignment = dis.readInt();
                song.notes = new SongNotes(-1, -1, text, show, displayTime, textSize, alignment);
            }
            for (int i = 0; i < 8; i++) {
                dis.readInt();
            }
        }
        // unknownFormat must hold exactly one %s, which receives the title.
        if (context != null && unknownFormat != null) {
            log.append(String.format(unknownFormat, song.title)).append("\n");
        }
        // Set when any block is read past without being kept, so one summary line can go to the
        // log at the end.
        boolean dropped = false;
        // Page records: each is an Anchor built from two ints, then optional view settings, then
        // tagged sub-blocks up to the page end marker.
        int anchorCount = dis.readInt();
        ArrayList anchors = new ArrayList();
        for (int i = 0; i < anchorCount; i++) {
            expect(dis, -65247);
            Anchor anchor = new Anchor(dis.readInt(), dis.readInt());
            if (hasSongData) {
                anchor.zoom = dis.readFloat();
                anchor.portPanX = dis.readFloat();
                anchor.portPanY = dis.readFloat();
                anchor.landZoom = dis.readFloat();
                anchor.landPanX = dis.readFloat();
                anchor.landPanY = dis.readFloat();
                anchor.firstHalfY = dis.readInt();
                anchor.secondHalfY = dis.readInt();
                anchor.rotation = dis.readInt();
                anchor.beatsPerPage = dis.readInt();
            }
            int marker = dis.readInt();
            // Sub-blocks may come in any order and number, and a later bookmark or bounds block
            // replaces an earlier one. An unknown tag throws, since its length cannot be known.
            while (marker != -65223) {
                if (marker == -65246) {
                    String name = dis.readUTF();
                    int show = dis.read();
                    expect(dis, -65245);
                    anchor.bookmark = new Bookmark(-1, name, anchor.page, show, song);
                    marker = dis.readInt();
                } else if (marker == -65244) {
                    anchor.bounds = new Rect(dis.readInt(), dis.readInt(), dis.readInt(), dis.readInt());
                    expect(dis, -65243);
                    marker = dis.readInt();
                } else if (marker == -65226) {
                    anchor.halfPagePosition = new PagePosition(dis.readFloat());
                    expect(dis, -65225);
                    marker = dis.readInt();
                } else if (marker == -65152) {
                    dis.readUTF();
                    dis.readInt();
                    dis.read();
                    dis.readInt();
                    expect(dis, -65143);
                    marker = dis.readInt();
                    while (marker == -65242) {
                        skipAnnotation(dis);
                        dropped = true;
                        marker = dis.readInt();
                    }
                } else {
                    throw new IOException("Unknown page block " + marker);
                }
            }
            anchors.add(anchor);
        }
        // Song blocks run up to the end marker, and each case must consume exactly its block,
        // including its closing marker.
        ArrayList files = new ArrayList();
        int marker = dis.readInt();
        while (marker != -63079) {
            switch (marker) {
                // Audio block: its contents follow the fields directly. When there are none and
                // the path was not seen before, the audio is dropped.
                case -65216: {
                    dis.readInt();
                    String title = dis.readUTF();
                    int startPos = dis.readInt();
                    int endPos = dis.readInt();
                    int aPosition = dis.readInt();
                    int bPosition = dis.readInt();
                    boolean abEnabled = dis.read() > 0;
                    int fullDuration = dis.readInt();
                    float volume = dis.readFloat();
                    String artist = dis.readUTF();
                    int pitchShift = dis.readInt();
                    String name = dis.readUTF();
                    int fileHash = dis.readInt();
                    float tempoSpeed = dis.readFloat();
                    long length = dis.readLong();
                    String key = dis.readUTF();
                    String local = extractFile(dis, key, name, length, true);
                    expect(dis, -65212);
                    if (local != null) {
                        File file = new File(local);
                        // Size and modification time come from the extracted file, not from the
                        // archive.
                        AudioFile audio = new AudioFile(-1, title, local, 1, file.length(), file.lastModified(), startPos, endPos,
                                aPosition, bPosition, abEnabled, fullDuration, volume, artist, pitchShift, tempoSpeed, 0);
                        audio.fileHash = fileHash;
                        song.audioFiles.add(audio);
                    }
                    break;
                }
                // Read past without keeping any values.
                case -65211:
                    for (int i = 0; i < 3; i++) {
                        dis.readInt();
                    }
                    for (int i = 0; i < 8; i++) {
                        dis.readFloat();
                    }
                    dis.readInt();
                    dis.readInt();
                    expect(dis, -65209);
                    dropped = true;
                    break;
                case -65192: {
                    dis.readUTF();
                    dis.readInt();
                    int mode = dis.readInt();
                    dis.readInt();
                    dis.readInt();
                    for (int i = 0; i < 4; i++) {
                        dis.readFloat();
                    }
                    dis.readInt();
                    dis.readInt();
                    // Only mode 0 carries child commands, and only modes 9, 13 and 14 carry a
                    // string; other modes end after the common fields.
                    if (mode == 0) {
                        int children = dis.readInt();
                        for (int i = 0; i < children; i++) {
                            skipCommand(dis);
                        }
                    } else if (mode == 9 || mode == 13 || mode == 14) {
                        dis.readUTF();
                    }
                    expect(dis, -65183);
                    dropped = true;
                    break;
                }
                case -65208:
                    skipCommand(dis);
                    expect(dis, -65197);
                    dropped = true;
                    break;
                case -65196: {
                    MetronomeSettings metronome = new MetronomeSettings();
                    metronome.sig1 = dis.readInt();
                    metronome.sig2 = dis.readInt();
                    metronome.subdivision = dis.readInt();
                    metronome.soundFx = dis.readInt();
                    metronome.accentFirst = dis.read() > 0;
                    metronome.autoStart = dis.read() > 0;
                    metronome.countIn = dis.read() > 0;
                    metronome.numberCount = dis.readInt();
                    metronome.autoTurn = dis.read() > 0;
                    expect(dis, -65193);
                    song.metronome = metronome;
                    break;
                }
                case -65168: {
                    AutoScrollSettings scroll = new AutoScrollSettings();
                    scroll.behavior = dis.readInt();
                    scroll.speed = dis.readInt();
                    scroll.pauseDuration = dis.readInt();
                    // The value sits in the same place for every behavior: behavior 3 keeps it as
                    // the song-length duration, the others as the fixed duration.
                    if (scroll.behavior == 3) {
                        scroll.songLengthDuration = dis.readInt();
                    } else {
                        scroll.fixedDuration = dis.readInt();
                    }
                    scroll.scrollPercent = dis.readInt();
                    scroll.scrollOnLoad = dis.read() > 0;
                    scroll.timeBeforeScroll = dis.readInt();
                    expect(dis, -65159);
                    song.autoScroll = scroll;
                    break;
                }
                case -65136: {
                    boolean defaultAdapter = dis.read() > 0;
                    int portraitAdapter = dis.readInt();
                    int landscapeAdapter = dis.readInt();
                    boolean defaultScale = dis.read() > 0;
                    int portraitScale = dis.readInt();
                    int landscapeScale = dis.readInt();
                    expect(dis, -65127);
                    song.displaySettings = new SongDisplaySettings(-1, defaultAdapter, portraitAdapter, landscapeAdapter, defaultScale,
                            portraitScale, landscapeScale);
                    break;
                }
                case -64255: {
                    dis.readInt();
                    int type = dis.readInt();
                    String range = dis.readUTF();
                    String name = dis.readUTF();
                    String password = dis.readUTF();
                    int pageNumber = dis.readInt();
                    int flags = dis.readInt();
                    int width = dis.readInt();
                    int height = dis.readInt();
                    long length = dis.readLong();
                    String originalPath = dis.readUTF();
                    // For type 5 no contents are read and the original path is kept; other types
                    // are extracted, or mapped through pathMap when seen before.
                    String local = type == 5 ? originalPath : extractFile(dis, originalPath, name, length, false);
                    // Only in the full form, a text style (types 2 and 3) or bounds (type 11) may
                    // follow, each announced by a flag byte of 1. The && short-circuit reads that
                    // byte only for these types.
                    if (hasSongData) {
                        if ((type == 2 || type == 3) && dis.read() == 1) {
                            skipTextStyle(dis);
                            dropped = true;
                        } else if (type == 11 && dis.read() == 1) {
                            skipBounds(dis);
                            dropped = true;
                        }
                    }
                    expect(dis, -64215);
                    // A file with no contents and no earlier copy is left out; a song left with no
                    // files fails below.
                    if (local != null) {
                        PdfDocumentState state = new PdfDocumentState(local, 1, type, range, pageNumber, flags, width, height);
                        state.password = password;
                        files.add(state);
                    }
                    break;
                }
                default:
                    throw new IOException("Unknown song block " + marker);
            }
            marker = dis.readInt();
        }
        // Files already extracted for this song stay on disk even though the song is not saved.
        if (files.isEmpty()) {
            logFailure(R.string.file_import_failed, song.title);
            return null;
        }
        // The duplicate check runs only after the whole record is read, so the stream stays
        // aligned for the next record. The existing song is returned and not added to duplicates.
        if (dedupEnabled) {
            Song existing = library.database.findSongByTitle(song.title);
            if (existing != null) {
                skippedCount++;
                return existing;
            }
        }
        for (Object file : files) {
            song.addFile((PdfDocumentState) file, true);
        }
        // The pages laid out from the files take the page settings read from the archive.
        int pages = Math.min(anchors.size(), song.anchors.size());
        // Only pages present in both lists are matched. For example, 3 read pages onto 5 laid-out
        // pages set the first 3 and leave 2 with their defaults.
        for (int i = 0; i < pages; i++) {
            Anchor read = (Anchor) anchors.get(i);
            Anchor page = (Anchor) song.anchors.get(i);
            page.zoom = read.zoom;
            page.portPanX = read.portPanX;
            page.portPanY = read.portPanY;
            page.landZoom = read.landZoom;
            page.landPanX = read.landPanX;
            page.landPanY = read.landPanY;
            page.firstHalfY = read.firstHalfY;
            page.secondHalfY = read.secondHalfY;
            page.rotation = read.rotation;
            page.beatsPerPage = read.beatsPerPage;
            page.bookmark = read.bookmark;
            page.bounds = read.bounds;
            page.halfPagePosition = read.halfPagePosition;
        }
        song.dateCreated = System.currentTimeMillis();
        song.lastModified = song.dateCreated;
        // Each group kind is looked up by name with its own type number; only collections are also
        // reported to results.
        Song created = library.database.insertSong(lookupNames(books, AlbumListItem.COLUMNS, 3, null),
                lookupNames(artists, Artist.COLUMNS, 2, null), lookupNames(genres, GenreItem.COLUMNS, 4, null),
                lookupNames(composers, ComposerItem.COLUMNS, 8, null), lookupNames(customGroups, CustomGroupItem.COLUMNS, 7, null),
                lookupNames(keys, Key.COLUMNS, 5, null), song.files, song.audioFiles, song.anchors,
                lookupNames(signatures, SignatureItem.COLUMNS, 9, null), lookupNames(sourceTypes, SourceType.COLUMNS, 6, null),
                lookupNames(years, Year.COLUMNS, 10, null),
                lookupNames(collections, CollectionItem.COLUMNS, 1, results != null ? results.collections : null), song);
        if (created == null) {
            logFailure(R.string.file_import_failed, song.title);
            return null;
        }
        duplicates.add(created);
        // One log line per song, however many blocks were dropped.
        if (dropped && context != null) {
            logBuilder.append(context.getString(R.string.msf_extras_skipped, created.title)).append("\n");
        }
        return created;
    }

    /**
     * Writes an embedded file's bytes to the storage folder the first time its original path
     * appears (a file of the same name and length there is taken as it is); later records of the
     * same path carry no bytes and get the same copy. Null when the archive holds no contents for
     * the file.
     */
    public final String extractFile(DataInputStream dis, String originalPath, String name, long length, boolean audio) throws IOException {
        // A path seen before maps to its first copy, and no contents are read for it here.
        String known = (String) pathMap.get(originalPath);
        if (known != null) {
            return known;
        }
        // No contents and no earlier copy: there is nothing to read and nothing to return.
        if (length <= 0) {
            return null;
        }
        Context context = (Context) contextRef.get();
        String folder = context != null ? FileHelper.getRootPath(context) : null;
        if (folder == null) {
            folder = new File(originalPath).getParent();
        }
        File target = new File(folder, name);
        // A file already there with the same length is taken as the same file and kept. Its bytes
        // are still read so the stream moves past them.
        boolean same = target.exists() && target.length() == length;
        if (!same) {
            // Otherwise a free name is picked beside it: if song.pdf is taken, song_1.pdf is used.
            target = new File(resolvePath(folder, name, "", true, true));
        }
        OutputStream out = same ? null : new BufferedOutputStream(new FileOutputStream(target));
        byte[] buffer = new byte[65536];
        long remaining = length;
        try {
            while (remaining > 0) {
                // Reads at most 64 KiB or what is left, whichever is smaller, so no bytes of the
                // next record are consumed.
                int read = dis.read(buffer, 0, (int) Math.min(buffer.length, remaining));
                // A stream that ends early throws, and the entry reader logs the archive as
                // failed.
                if (read < 0) {
                    throw new EOFException();
                }
                if (out != null) {
                    out.write(buffer, 0, read);
                }
                remaining -= read;
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
        // Recorded only after the full copy succeeds, so an interrupted write is never handed out
        // as a known path.
        pathMap.put(originalPath, target.getPath());
        return target.getPath();
    }

    /**
     * Reads past one annotation record (ShareFileWriter.writePage's layout by annotation kind).
     */
    public static void skipAnnotation(DataInputStream dis) throws IOException {
        // Common fields come first. The kind byte decides which extra fields follow, and every
        // kind ends with a float list and the closing marker.
        dis.readInt();
        int kind = dis.read();
        dis.read();
        dis.readFloat();
        dis.readFloat();
        dis.readInt();
        dis.readFloat();
        dis.readFloat();
        if (kind == 1) {
            dis.read();
            dis.readInt();
            dis.readFloat();
            dis.readInt();
        } else if (kind == 0) {
            dis.readInt();
            dis.readUTF();
            dis.readInt();
            dis.read();
            dis.readFloat();
            dis.readInt();
            dis.readInt();
            dis.readInt();
            dis.read();
            dis.readFloat();
            dis.read();
            dis.readFloat();
        } else if (kind == 3) {
            int sourceType = dis.readInt();
            dis.readFloat();
            dis.readInt();
            if (sourceType == 2) {
                dis.readUTF();
                dis.readInt();
            } else {
                String name = dis.readUTF();
                // A name starting with raw: has no length or bytes after it; other names carry a
                // long length and that many bytes.
                if (!name.startsWith("raw:")) {
                    skipFully(dis, dis.readLong());
                }
            }
        } else if (kind == 2 || kind == 6) {
            int subtype = dis.read();
            dis.readInt();
            // Kind 6 always has the extra int; kind 2 has it unless its subtype is 2.
            if (kind == 6 || subtype != 2) {
                dis.readInt();
            }
            dis.readFloat();
            dis.readInt();
        }
        int points = dis.readInt();
        for (int i = 0; i < points; i++) {
            dis.readFloat();
        }
        expect(dis, -65227);
    }

    /**
     * Reads past one MIDI command and its children (ShareFileWriter.writeTreeNode).
     */
    public static void skipCommand(DataInputStream dis) throws IOException {
        // Type 3 carries a byte blob with an int length, and type 7 nests child commands, read
        // recursively. Other types end after the name string.
        int type = dis.read();
        for (int i = 0; i < 5; i++) {
            dis.read();
        }
        dis.readInt();
        for (int i = 0; i < 5; i++) {
            dis.read();
        }
        dis.readUTF();
        if (type == 3) {
            skipFully(dis, dis.readInt());
        } else if (type == 7) {
            int children = dis.readInt();
            for (int i = 0; i < children; i++) {
                skipCommand(dis);
            }
        }
    }

    public static void skipFully(DataInputStream dis, long count) throws IOException {
        while (count > 0) {
            int skipped = dis.skipBytes((int) Math.min(count, Integer.MAX_VALUE));
            // skipBytes may skip fewer bytes than asked, even none. Reading one byte instead keeps
            // progress and throws EOFException at the end of the stream rather than looping
            // forever.
            if (skipped <= 0) {
                dis.readByte();
                skipped = 1;
            }
            count -= skipped;
        }
    }

    /**
     * Font layout: a name, two bytes and two ints, then an int when spacing is set and a byte when
     * underline is set.
     */
    public static void skipFont(DataInputStream dis, boolean spacing, boolean underline) throws IOException {
        dis.readUTF();
        dis.read();
        dis.read();
        dis.readInt();
        dis.readInt();
        if (spacing) {
            dis.readInt();
        }
        if (underline) {
            dis.read();
        }
    }

    /**
     * Reads past a text style (ShareFileWriter.writeTextStyle).
     */
    public static void skipTextStyle(DataInputStream dis) throws IOException {
        expect(dis, -64254);
        dis.read();
        dis.read();
        dis.readUTF();
        // One row per font in stream order, as {has spacing, has underline}; the rows must match
        // the writer's order.
        boolean[][] fonts = {{false, true}, {false, true}, {false, true}, {false, true}, {true, true}, {false, false},
                {false, true}, {false, true}, {true, true}, {true, true}, {false, true}, {false, true}};
        for (boolean[] font : fonts) {
            skipFont(dis, font[0], font[1]);
        }
        dis.read();
        // Three more fonts, each with its own layout, after a single byte.
        skipFont(dis, true, false);
        skipFont(dis, false, true);
        skipFont(dis, false, false);
        dis.readInt();
        dis.readFloat();
        dis.readFloat();
        dis.readFloat();
        dis.readInt();
        dis.readFloat();
        dis.read();
        dis.read();
        dis.readInt();
        dis.readInt();
        dis.read();
        dis.read();
        dis.readUTF();
        dis.readInt();
        dis.readInt();
        dis.read();
        dis.read();
        dis.read();
        dis.readInt();
        expect(dis, -64231);
    }

    /**
     * Reads past page bounds (ShareFileWriter.writeBounds).
     */
    public static void skipBounds(DataInputStream dis) throws IOException {
        expect(dis, -64224);
        for (int i = 0; i < 4; i++) {
            dis.readFloat();
        }
        dis.readInt();
        dis.readInt();
        dis.readFloat();
        for (int i = 0; i < 4; i++) {
            dis.readInt();
        }
        expect(dis, -64223);
    }

    /**
     * The message goes to logBuilder only while the activity is alive. The name and count are
     * always recorded, so the totals hold after the screen is gone.
     */
    public final void logFailure(int messageId, String path) {
        Context context = (Context) contextRef.get();
        if (context != null) {
            logBuilder.append(context.getString(messageId, path));
            logBuilder.append("\n");
        }
        // Only the last path part is kept, so dir/Song 1.pdf gives Song 1.pdf and a bare title
        // stays as it is.
        failedNames.add(new File(path).getName());
        failureCount++;
    }

    /**
     * Takes one plain file into the import. Files of a kind the library does not keep fail;
     * with duplicate checks on, a file the library already holds is skipped. Otherwise the file
     * joins the session's pending song when its title differs from that song's only in a page
     * number, or starts a new pending song (the previous one is saved first). True when the file
     * was taken.
     */
    public final boolean importFile(File file, ScanSession session, String sourceName) {
        if (isCancelled()) {
            return false;
        }
        String path = file.getAbsolutePath();
        // Negative types are files of an unknown kind; type 6 is refused as well.
        int type = FileEntry.getFileType(path);
        if (type < 0 || type == 6 || !file.exists()) {
            logFailure(R.string.file_import_failed, file.getName());
            return false;
        }
        // A file that any library song already uses is skipped and counted, but not logged as a
        // failure.
        if (dedupEnabled && app.database.findSongsByFile(path).size() > 0) {
            skippedCount++;
            return false;
        }
        // The title is the file name without its last extension. A name whose only dot is at the
        // start keeps it, since dot must be above 0.
        String title = file.getName();
        int dot = title.lastIndexOf('.');
        if (dot > 0) {
            title = title.substring(0, dot);
        }
        Matcher matcher = PAGE_SUFFIX.matcher(title);
        // The group key is the title without its trailing number, lower-cased, so "Song_02" and
        // "song 3" both give "song". A title of only digits such as "12" leaves an empty group, so
        // it keys as "12" itself.
        String key = (matcher.matches() && matcher.group(1).length() > 0 ? matcher.group(1) : title).toLowerCase();
        // Grouping compares only with the current pending song, so page files must arrive one
        // after another. A different key saves the previous song and starts a new one titled after
        // this file.
        if (session.pendingSong == null || !key.equals(session.groupKey)) {
            flushPending(session);
            Song song = new Song();
            song.title = title;
            song.sortTitle = title;
            song.dateCreated = System.currentTimeMillis();
            song.lastModified = song.dateCreated;
            session.pendingSong = song;
            session.groupKey = key;
            // The source name is recorded once per song, at its first file; flushPending turns it
            // into source types.
            if (sourceName != null && sourceName.length() > 0) {
                session.sourceNames.add(sourceName);
            }
        }
        Context context = (Context) contextRef.get();
        // At least one page, even when the count is zero or unknown. The file covers pages 1 up to
        // that count, for example "1-4" for four pages.
        int pages = Math.max(1, SongFileUtils.getPageCount(context, path, ""));
        session.pendingSong.addFile(new PdfDocumentState(path, 1, type, "1-" + pages, pages, 0, -1, -1), true);
        return true;
    }

    /**
     * Saves the session's pending song, if any, with the source types named in the import (comma
     * separated), and clears the session.
     */
    public final void flushPending(ScanSession session) {
        Song song = session.pendingSong;
        if (song == null) {
            return;
        }
        ArrayList sourceTypes = new ArrayList();
        // Each recorded source name may itself be a comma-separated list.
        for (Object names : session.sourceNames) {
            sourceTypes.addAll(lookupItems((String) names, SourceType.COLUMNS, 6));
        }
        // The session is cleared before saving, so a failed save never leaves the song pending for
        // the next file.
        session.pendingSong = null;
        session.groupKey = null;
        session.sourceNames.clear();
        // Replace mode deletes the library song of the same title before the new one is inserted.
        if (replaceExisting) {
            Song existing = app.database.findSongByTitle(song.title);
            if (existing != null) {
                app.database.deleteSong((Context) contextRef.get(), null, null, existing, false, false, false);
            }
        }
        // Plain files bring source types but no other groups, so null is passed for the rest.
        Song created = app.database.insertSong(null, null, null, null, null, null, song.files, song.audioFiles, song.anchors,
                null, sourceTypes, null, null, song);
        if (created != null) {
            duplicates.add(created);
            Context context = (Context) contextRef.get();
            if (context != null) {
                log.append(context.getString(R.string.extracting_song, created.title)).append("\n");
            }
        } else {
            logFailure(R.string.file_import_failed, song.title);
        }
    }

    /**
     * The groups of one kind named in a comma-separated list, created when missing.
     */
    public final ArrayList lookupItems(String names, ColumnSpec columns, int type) {
        ArrayList list = new ArrayList();
        if (names == null) {
            return list;
        }
        // For example, " Book , ,Scan" gives Book and Scan; empty pieces are dropped.
        for (String name : names.split(",")) {
            name = name.trim();
            if (name.length() > 0) {
                app.database.addGroupByName(columns, name, type, list);
            }
        }
        return list;
    }

    /**
     * A Song element of a setlist file: its title (the Title child, or the element's own text) is
     * looked up in the library and the song added to songs. A title the library lacks is logged.
     */
    public final void parseSongXml(XmlPullParser xpp, ArrayList songs) throws Exception {
        String title = null;
        String tag = null;
        int eventType = xpp.next();
        // Reads events up to the end tag of Song or the end of the document, so the caller's
        // parser then stands on that end tag.
        while (eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.END_TAG && xpp.getName().equals("Song"))) {
            if (eventType == XmlPullParser.START_TAG) {
                tag = xpp.getName();
            } else if (eventType == XmlPullParser.END_TAG) {
                tag = null;
            } else if (eventType == XmlPullParser.TEXT && (tag == null || tag.equals("Title")) && xpp.getText().trim().length() > 0) {
                title = xpp.getText().trim();
            }
            eventType = xpp.next();
        }
        if (title == null) {
            return;
        }
        // Only existing songs are linked; a title with no match is logged as failed and no song is
        // created.
        Song song = library.database.findSongByTitle(title);
        if (song != null) {
            songs.add(song);
        } else {
            logFailure(R.string.file_import_failed, title);
        }
    }

    /**
     * Reads the length and title tags of the current audio file.
     */
    public final void scanFile(File file) {
        // Works on currentFile, which must be an AudioFile set beforehand; file only supplies the
        // path, size and date.
        if (!(currentFile instanceof AudioFile) || !file.exists()) {
            return;
        }
        AudioFile audio = (AudioFile) currentFile;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // The duration is in milliseconds. A non-numeric value throws, and the catch then
                // leaves title, size and date unset.
                audio.fullDuration = Integer.parseInt(duration);
            }
            String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            if (title != null && title.length() > 0) {
                audio.title = title;
            }
            audio.fileSize = file.length();
            audio.lastModified = file.lastModified();
        } catch (Exception e) {
        } finally {
            try {
                // release is always attempted, and any failure in it is ignored.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Where a document of the song goes: into the song's folder when it has one, else to the
     * default place. createParent makes the folder; unique picks a free name beside an existing
     * file.
     */
    public final String resolvePath(String folder, String path, String defaultPath, boolean createParent, boolean unique) {
        String target = defaultPath;
        // For example, folder /music and path a/b.pdf give /music/b.pdf. With no folder the
        // default is used, and an empty default is returned as it is.
        if (folder != null && folder.length() > 0) {
            target = folder + "/" + new File(path).getName();
        }
        if (target.length() == 0) {
            return target;
        }
        File file = new File(target);
        if (createParent && file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Nothing changes when the target is the file itself, so a file already in place keeps its
        // name. Otherwise suffixes count up from 1, as in b.pdf, b_1.pdf, b_2.pdf, until a free
        // name is found.
        if (unique && file.exists() && !target.equals(path)) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String base = dot > 0 ? name.substring(0, dot) : name;
            String ext = dot > 0 ? name.substring(dot) : "";
            for (int i = 1; file.exists(); i++) {
                file = new File(file.getParentFile(), base + "_" + i + ext);
            }
            target = file.getPath();
        }
        return target;
    }

    /**
     * The library storage place of a file when it is copied on import; "" (stay where it is)
     * otherwise.
     */
    public final String defaultPath(String path) {
        Context context = (Context) contextRef.get();
        // A lost context also means the file stays where it is.
        if (!copyOnImport || context == null) {
            return "";
        }
        return FileHelper.getRootPath(context) + "/" + new File(path).getName();
    }

    /**
     * The library's groups of one kind for the groups an imported song names (by their names),
     * created when missing.
     */
    public final ArrayList lookupItems(SortableSongList[] items, ColumnSpec columns, int type) {
        ArrayList list = new ArrayList();
        if (items == null) {
            return list;
        }
        for (SortableSongList item : items) {
            // Groups are matched by their toString name, trimmed, and blank names are skipped.
            String name = item.toString();
            if (name != null && name.trim().length() > 0) {
                app.database.addGroupByName(columns, name.trim(), type, list);
            }
        }
        return list;
    }
}
