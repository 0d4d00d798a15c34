package unnamed;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.quabevel.mobilesheetsfree.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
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

    public final ImportCallback callback;
    public final WeakReference contextRef;
    public final SheetsApplication app;
    public final SheetsApplication library;
    public final int importType;
    public final boolean autoCrop;
    public final boolean fromShare;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final PageRenderer3 renderer;
    public final PageRenderer3 thumbnailer;
    public final float density;

    public WeakReference controllerRef;
    public ImporterHandler handler;
    public volatile boolean cancelled = false;
    public boolean done = false;
    public boolean running = false;
    public boolean aborted = false;
    public boolean editAfterImport = false;
    public boolean dedupEnabled = false;
    // Files stay where they are unless a copy or move on import is asked for.
    public boolean copyOnImport = false;
    public int copyMode = 0;
    public boolean keepOriginal = true;
    public boolean renderThumbnails;
    public FileEntry currentFile;

    public StringBuilder logBuilder = new StringBuilder();
    public StringBuilder log = new StringBuilder();
    public final ArrayList failedNames = new ArrayList();
    // Songs this helper created, in order.
    public final ArrayList duplicates = new ArrayList();
    // Songs read from archives whose tag lists are attached after the import.
    public final ArrayList pendingDuplicates = new ArrayList();
    public HashMap pathMap = new HashMap();
    public int songIndex = -1;
    public int pendingAction = -1;
    public int skippedCount = 0;
    public int failureCount = 0;
    public int fileVersion = 0;
    public boolean hasSongData = true;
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
        this.renderer = autoCrop ? new PageRenderer3(context) : null;
        this.thumbnailer = this.renderer;
    }

    public final boolean isCancelled() {
        return cancelled || (callback != null && callback.isCancelled());
    }

    /**
     * Reads on from the stream until the four bytes just read equal marker. False when the stream
     * ends first.
     */
    public final boolean seekMarker(DataInputStream dis, int marker) throws IOException {
        int window = 0;
        int read = 0;
        try {
            while (true) {
                window = (window << 8) | dis.readUnsignedByte();
                read++;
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
        if (dis.readInt() != -65535) {
            return false;
        }
        int version = dis.readInt();
        if (version < 0 || version > 29) {
            return false;
        }
        if (version >= 5) {
            dis.readInt();
        }
        return dis.readInt() == -65383 && dis.readInt() == -65280;
    }

    /**
     * Song entries of an archive. Archive records are not read by this build: the archive is
     * logged as one that could not be read.
     */
    public final void readSongEntries(DataInputStream dis, int count, String path, TagLists results, Setlist setlist) {
        logFailure(R.string.msf_import_error, path);
    }

    /**
     * Setlist entries of an archive; read like song entries.
     */
    public final void readSetlistEntries(DataInputStream dis, int count, String path) {
        logFailure(R.string.msf_import_error, path);
    }

    public final void logFailure(int messageId, String path) {
        Context context = (Context) contextRef.get();
        if (context != null) {
            logBuilder.append(context.getString(messageId, path));
            logBuilder.append("\n");
        }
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
        int type = FileEntry.getFileType(path);
        if (type < 0 || type == 6 || !file.exists()) {
            logFailure(R.string.file_import_failed, file.getName());
            return false;
        }
        if (dedupEnabled && app.database.findSongsByFile(path).size() > 0) {
            skippedCount++;
            return false;
        }
        String title = file.getName();
        int dot = title.lastIndexOf('.');
        if (dot > 0) {
            title = title.substring(0, dot);
        }
        Matcher matcher = PAGE_SUFFIX.matcher(title);
        String key = (matcher.matches() && matcher.group(1).length() > 0 ? matcher.group(1) : title).toLowerCase();
        if (session.pendingSong == null || !key.equals(session.groupKey)) {
            flushPending(session);
            Song song = new Song();
            song.title = title;
            song.sortTitle = title;
            song.dateCreated = System.currentTimeMillis();
            song.lastModified = song.dateCreated;
            session.pendingSong = song;
            session.groupKey = key;
            if (sourceName != null && sourceName.length() > 0) {
                session.sourceNames.add(sourceName);
            }
        }
        int pages = Math.max(1, FileHelper.getDocumentPageCount(file));
        session.pendingSong.addFile(new PdfDocumentState(path, 1, type, "1-" + pages, 0, pages, -1, -1), true);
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
        for (Object names : session.sourceNames) {
            sourceTypes.addAll(lookupItems((String) names, SourceType.COLUMNS, 6));
        }
        session.pendingSong = null;
        session.groupKey = null;
        session.sourceNames.clear();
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
        if (!(currentFile instanceof AudioFile) || !file.exists()) {
            return;
        }
        AudioFile audio = (AudioFile) currentFile;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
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
        if (!copyOnImport || context == null) {
            return "";
        }
        return FileHelper.getRootPath(context) + "/" + new File(path).getName();
    }
}
