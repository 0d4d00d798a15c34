/*
 * Restores a library from a backup stream. readHeader picks the format version from the first int.
 * restoreBackup then reads the optional preference, filter, favorites, stamp-list and stamp
 * sections, replaces the database file with the stored copy, reopens it and hands over to
 * restoreLibrary. restoreLibrary walks the song blocks, using seekMarker to find each block and
 * restoreSongEntries and restoreListEntries to write each stored document and audio file to a path
 * chosen for this device, rewriting the song's paths as it goes. Stream lengths are charged
 * through accountBytes against sizeLimit, and the path maps, counters and scan window are state
 * shared by these calls in that order. The restore thread blocks in restoreBackup during a storage
 * prompt until onStorageUriPicked notifies it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.ClearLibraryActivity;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParserException;

public final class BackupArchiveRestorer
{
    /** What a restore reports to its screen; called from the restore's thread. */
    public interface ProgressListener {
        /**
         * Receives a localized message; at each call shown here the restore returns right after,
         * with 0 or -1.
         */
        void showError(String message);
        /**
         * Gets the song counter after it has been incremented, so the first song reports 1; blocks
         * whose song id is unknown report nothing.
         */
        void setSongProgress(int songIndex);
        /**
         * Called once, when the database save in restoreLibrary begins.
         */
        void showStatus(String status);
        /**
         * Raised by the non-legacy branch of seekMarker on the first mismatched 8 bytes of a scan,
         * so one stretch of unreadable bytes reports once per scan.
         */
        void onCorrupted();
        /** Storage access is needed: the screen asks for it, then calls onStorageUriPicked. */
        void promptStorage();
        /**
         * Called after the stored database has been reopened and checked, and before any song data
         * is read.
         */
        void onDatabaseReady();
    }

    /**
     * Maps a cleaned path from resolveAlternatePath to the original path that first claimed it. A
     * second original that cleans to the same path then keeps its own name and does not overwrite
     * the first file.
     */
    public final TreeMap<String,String> renamedPaths;
    /**
     * Maps a document's translated path to the path its bytes were finally written to. Later
     * entries for that path with no stored bytes (size 0) follow the same rename.
     */
    public final TreeMap<String,String> pathRemap;
    /**
     * Every final document path handed out so far. A cleaned name already in here is refused,
     * because another entry already owns that file.
     */
    public final TreeMap<String,Boolean> seenPaths;
    /**
     * Filled by restoreLibrary before any song data is read. It holds the names of library files
     * whose paths resolveAlternatePath leaves unchanged, prefixed with the song folder when
     * relative is set, so no cleaned name may take them.
     */
    public final TreeMap<String,Boolean> songPaths;
    /**
     * Only filled when relative is set. It holds the first document or audio entry written to each
     * path, so a later entry for the same path copies that entry's source, type and path and skips
     * its own bytes.
     */
    public final TreeMap<String,FileEntry> entriesByPath;
    /**
     * Held weakly so the restore does not keep the screen's context alive; restoreBackup returns
     * -1 if it is already gone when the restore starts.
     */
    public final WeakReference<Context> contextRef;
    public final SheetsApplication host;
    public final ProgressListener progressListener;
    /**
     * Set in restoreBackup only when an SD-card tree URI is in use, otherwise null. It is passed
     * to each file write, cleanup and folder probe.
     */
    public StorageHandle documentHandle;
    /**
     * Allocated once in restoreBackup and reused by every stream-to-file copy and every skip.
     */
    public byte[] copyBuffer;
    /**
     * The current storage folder with a trailing '/', where restored files go. It is recomputed
     * whenever restoreBackup changes the storage folder or rolls it back.
     */
    public String rootDir;

    public boolean corrupted = false;
    public boolean cancelled = false;
    /**
     * Placement mode from readHeader. With 0, paths that already fit this device are kept. Above
     * 0, every path not translated from the backup's storage folder goes through the fallback
     * placement. At 3 or more that fallback is app-internal storage.
     */
    public int mode;
    /**
     * When set, files are placed under a folder per song and paths written twice are shared
     * through entriesByPath. restoreBackup replaces it with the restored createSubdirs setting
     * when it restores preferences.
     */
    public boolean relative;
    /**
     * The storage folder the backup was made on, read from its preferences, or else the current
     * one. Stored paths that start with it are translated to rootDir. After the database is
     * reopened it is made to end in its own separator.
     */
    public String storageDir;
    /**
     * Number of songs in the reopened database, for the caller to read.
     */
    public int libraryCount;
    /**
     * When set, deleteStaleFiles runs after the current database is closed and before it is
     * replaced.
     */
    public boolean restoreCaches;

    /**
     * Selects the windowed byte-by-byte scan in seekMarker instead of the mark-and-reset scan.
     */
    public boolean legacyFormat;

    public DataInputStream input;
    /**
     * True when the current storage folder exists on this device. Files whose chosen folder is
     * unusable then go there, instead of into internal storage.
     */
    public boolean external;
    /**
     * Per document, whether restoreSongEntries writes the current file into app-internal storage.
     * It is reset at the start of each entry.
     */
    public boolean internalFile;
    /**
     * 0 to 5, from the header value. It decides which sections are read: 2 and up has song
     * markers, 3 and up has preference files and turns off name cleaning in resolveAlternatePath,
     * 4 and up has user filters, and 5 adds favorites, stamp lists and stamps.
     */
    public int formatVersion;
    /**
     * Number of song blocks taken so far in restoreLibrary. It drives progress and stops the loop
     * at the library size.
     */
    public int index;
    /**
     * Song id read from the stream ahead of each song block. For formats other than 0, a value of
     * -1 ends the restoreLibrary loop.
     */
    public int dataIndex;
    /**
     * True for every format except 0. Songs are then found by the id in dataIndex rather than by
     * position in the library.
     */
    public boolean hasBackupData;
    /**
     * Set per song only by restoreListEntries when an audio path changes, so restoreLibrary also
     * saves that song's audio list.
     */
    public boolean pathsChanged;
    /**
     * When set, the backup's preferences, filters, favorites, stamp lists and stamps replace the
     * current ones. Without it they are skipped, except where they are read to learn the backup's
     * storage folder.
     */
    public boolean overwrite;

    /**
     * Sanitized folder name of the song being restored, with '/' appended when mode is above 0. It
     * is used for per-song paths and songPaths keys.
     */
    public String relativeDir;
    /**
     * Set by onStorageUriPicked when the picker returns nothing. restoreBackup then rolls back the
     * storage settings.
     */
    public boolean userCancelled;
    /**
     * Cap on the bytes counted in bytesRead. accountBytes ignores a negative value, while the
     * scans in seekMarker only check it when it is above 0.
     */
    public long sizeLimit;
    public long bytesRead;
    /**
     * Legacy scan buffer. Bytes from windowStart up to windowEnd have been read but not yet ruled
     * out as the start of a marker.
     */
    public final byte[] window = new byte[1024];
    public int windowStart;
    public int windowEnd;

    public BackupArchiveRestorer(Context context, SheetsApplication host, ProgressListener progressListener) {
        this.copyBuffer = null;
        this.corrupted = false;
        this.cancelled = false;
        this.mode = 0;
        this.relative = false;
        this.libraryCount = 0;
        this.restoreCaches = true;
        this.legacyFormat = false;
        this.input = null;
        this.internalFile = false;
        this.formatVersion = 0;
        this.index = 0;
        this.dataIndex = -1;
        this.hasBackupData = false;
        this.pathsChanged = false;
        this.overwrite = false;
        this.relativeDir = null;
        this.userCancelled = false;
        // All five maps compare keys ignoring case, so Bach/A.pdf and bach/a.pdf are the same
        // entry.
        Comparator<String> insensitiveOrder = String.CASE_INSENSITIVE_ORDER;
        this.renamedPaths = new TreeMap(insensitiveOrder);
        this.pathRemap = new TreeMap(insensitiveOrder);
        this.seenPaths = new TreeMap(insensitiveOrder);
        this.songPaths = new TreeMap(insensitiveOrder);
        this.entriesByPath = new TreeMap(insensitiveOrder);
        this.windowStart = 0;
        this.windowEnd = 0;
        this.sizeLimit = 0L;
        this.bytesRead = 0L;
        // The storage folder as it stands now. restoreBackup may change it after restoring
        // preferences.
        this.rootDir = PathUtils.joinPath(new StringBuilder(), StoragePaths.storageDir, "/");
        this.contextRef = new WeakReference<Context>(context);
        this.host = host;
        this.progressListener = progressListener;
    }

    /**
     * Charges delta bytes to bytesRead when the new total stays within sizeLimit. A refused charge
     * leaves bytesRead unchanged and returns false, which callers turn into -1 or -2. Example:
     * with limit 100 and 96 read, a delta of 8 gives 104 > 100, so the result is false. A negative
     * limit never refuses, and a limit of 0 refuses any positive delta.
     */
    public final boolean accountBytes(long delta) {
        if (this.sizeLimit >= 0L && this.bytesRead + delta > this.sizeLimit) {
            return false;
        }
        this.bytesRead += delta;
        return true;
    }

    /**
     * Removes the current library's own files before the database is replaced. It takes each
     * song's non-linked, non-shared documents, plus audio files whose canonical path contains the
     * storage folder, and skips any path counted more than once in the library. When recentFiles
     * holds exactly one entry, it then clears the external root as well.
     */
    public final void deleteStaleFiles() {
        String externalRoot = FileHelper.getExternalStorageRoot(this.contextRef.get());
        HashMap fileRefCounts = new HashMap<>();
        // Counts references per path across the songs. A path referenced more than once is kept.
        // fileRefCounts is handed to showFailures afterwards.
        HashMap refCounts = AppUtils.countFileReferences(this.contextRef.get(), this.host.database.songs.size(), null, LocaleSettings.exportPath, fileRefCounts);
        try {
            // Holds the database lock while the song list is iterated.
            synchronized (this.host.database) {
                for (Song song : this.host.database.songs) {
                    // A failure on one song is printed, and the loop moves on to the next song.
                    try {
                        for (PdfDocumentState sf : (ArrayList<PdfDocumentState>) song.files) {
                            if (sf.isLinked()) {
                                continue;
                            }
                            if (sf.isShared()) {
                                continue;
                            }
                            Integer count = (Integer) refCounts.get(sf.path);
                            if (count != null && count > 1) {
                                continue;
                            }
                            // The file is removed through the document handle. The handle returned
                            // by copy() is removed too when it is not the external root and
                            // isEmptyDirectory reports it empty.
                            StorageFile fh = new StorageFile(sf.getFile(), this.documentHandle);
                            FileHelper.cleanupCachedFile(fh);
                            StorageFile parentHandle = fh.copy();
                            if (!((File)parentHandle.target).getAbsolutePath().equalsIgnoreCase(externalRoot)) {
                                if (FileHelper.isEmptyDirectory(parentHandle)) {
                                    FileHelper.cleanupCachedFile(parentHandle);
                                }
                            }
                        }
                        // Audio is only touched when the storage folder is set and the file's
                        // canonical path contains it, so audio kept outside the storage folder
                        // stays.
                        if (StoragePaths.storageDir.length() > 0) {
                            for (AudioFile af : (ArrayList<AudioFile>) song.audioFiles) {
                                String canonical = FileHelper.canonicalPathOf(af.path);
                                if (canonical.contains(StoragePaths.storageDir)) {
                                    Integer count = (Integer) refCounts.get(af.path);
                                    if (count != null && count > 1) {
                                        continue;
                                    }
                                    StorageFile fh = new StorageFile(af.getFile(), this.documentHandle);
                                    FileHelper.cleanupCachedFile(fh);
                                    StorageFile parentHandle = fh.copy();
                                    if (!((File)parentHandle.target).getAbsolutePath().equalsIgnoreCase(externalRoot)) {
                                        if (FileHelper.isEmptyDirectory(parentHandle)) {
                                            FileHelper.cleanupCachedFile(parentHandle);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ignored) { }
        // Reached even if the loop above throws, because errors outside the per-song handler are
        // dropped.
        ClearLibraryActivity.showFailures(fileRefCounts);
        // With exactly one entry in recentFiles, everything under the external root is deleted
        // recursively. Without overwrite, the stamps folder under the storage folder is excluded.
        if (LocaleSettings.recentFiles.size() == 1 && externalRoot.length() > 0) {
            File rootFile = new File(externalRoot);
            if (rootFile.exists()) {
                if (this.overwrite) {
                    FileHelper.deleteFilesRecursive(rootFile, false, null);
                } else {
                    ArrayList<String> excludePaths = new ArrayList<>();
                    excludePaths.add(StoragePaths.storageDir + "/stamps");
                    FileHelper.deleteFilesRecursive(rootFile, false, excludePaths);
                }
            }
        }
    }

    /**
     * Walks the song blocks after the stored database has been reopened, restoring each song's
     * documents and then its audio files. It returns 1 on a normal end or when a marker search
     * fails, 0 when the first block is unusable in a format below 2, -2 when the size limit
     * refuses a read, and -5 when cancelled. However it ends, the finally block saves every song's
     * file list.
     */
    public final int restoreLibrary()
        throws IOException
    {
        synchronized (this.host.database) {
            for (Song song : this.host.database.songs) {
                // In relative mode, the sanitized song folder prefixes each songPaths key.
                String relativePath = this.relative ? FileHelper.sanitizeFileName(song.folder, true, true) : null;
                for (PdfDocumentState sf : (ArrayList<PdfDocumentState>) song.files) {
                    if (sf.isLinked()) {
                        continue;
                    }
                    String normalized = FileHelper.canonicalPathOf(sf.path);
                    // Only names that resolveAlternatePath leaves unchanged are recorded. Example:
                    // relative, folder Bach, path .../Bach/a.pdf gives the key Bach/a.pdf. The
                    // later rename step then refuses to clean another file into that name.
                    String remapped = this.resolveAlternatePath(song.id, normalized);
                    if (remapped.equalsIgnoreCase(normalized)) {
                        StringBuilder key = new StringBuilder(256);
                        if (this.relative) {
                            key.append(relativePath);
                            key.append("/");
                        }
                        key.append(FileHelper.getFileNameFromPath(sf.path));
                        this.songPaths.put(key.toString(), true);
                    }
                }
            }
            // Ids of songs whose audio paths changed. Only these get saveAudioFiles below.
            SparseBooleanArray changedSongs = new SparseBooleanArray();
            try {
                // Runs until every song slot has been used or, in formats other than 0, the id
                // read from the stream is -1.
                while (this.index < this.host.database.songs.size() && (this.formatVersion == 0 || this.dataIndex >= 0)) {
                    // With backup data, the stream names the song by id. Format 0 blocks follow
                    // the library order.
                    Song bookmarkSong = this.hasBackupData ? (Song) this.host.database.songsById.get(this.dataIndex) : (Song) this.host.database.songs.get(this.index);
                    this.index = this.index + 1;
                    // The id is not in the library, so the backup is marked corrupted. In formats
                    // 2 and up, the block is skipped by seeking the next marker and reading the
                    // next id. In formats below 2, an unknown song in the very first block stops
                    // the restore with an error.
                    if (bookmarkSong == null) {
                        this.corrupted = true;
                        if (this.hasBackupData) {
                            if (this.formatVersion >= 2 && !this.seekMarker()) {
                                return 1;
                            }
                            if (!this.accountBytes(8L)) {
                                return -2;
                            }
                            this.dataIndex = (int)this.input.readLong();
                        }
                        if (this.index == 1 && this.formatVersion < 2) {
                            this.progressListener.showError(this.contextRef.get().getString(R.string.invalid_backup));
                            return 0;
                        }
                        continue;
                    }
                    // index has already been incremented, so progress counts from 1.
                    this.progressListener.setSongProgress(this.index);
                    this.pathsChanged = false;
                    this.relativeDir = FileHelper.sanitizeFileName(bookmarkSong.folder, true, true);
                    // With mode above 0, a trailing '/' lets relativeDir be joined directly in
                    // front of file names.
                    if (this.mode > 0) {
                        this.relativeDir = this.relativeDir.concat("/");
                    }
                    // Both passes read this song's data in stream order. Any result other than 1
                    // ends the whole restore, and the finally block still saves.
                    int result = this.restoreSongEntries(bookmarkSong);
                    if (result != 1) {
                        return result;
                    }
                    if (bookmarkSong.audioFiles.size() > 0) {
                        result = this.restoreListEntries(bookmarkSong);
                        if (result != 1) {
                            return result;
                        }
                    }
                    if (this.pathsChanged) {
                        changedSongs.put(bookmarkSong.id, true);
                    }
                    // After the last song, no marker or id is read.
                    if (this.index >= this.host.database.songs.size()) {
                        continue;
                    }
                    // When no further marker is found, the restore ends as if complete.
                    if (this.formatVersion >= 2 && !this.seekMarker()) {
                        return 1;
                    }
                    if (!this.hasBackupData) {
                        continue;
                    }
                    // A read error on the next id sets -1, which the loop condition treats as the
                    // end. A refused byte charge falls through to return -2.
                    try {
                        if (this.accountBytes(8L)) {
                            this.dataIndex = (int)this.input.readLong();
                            continue;
                        }
                    } catch (Exception e) {
                        this.dataIndex = -1;
                        continue;
                    }
                    return -2;
                }
            } finally {
                // Always save the restored songs, whatever way the loop ended
                this.progressListener.showStatus(this.contextRef.get().getString(R.string.updating_database));
                // Runs on every exit, including early returns and exceptions. All songs' documents
                // are saved in one transaction, but audio only for the songs in changedSongs.
                this.host.database.beginTransaction();
                for (Song s : this.host.database.songs) {
                    this.host.database.saveSongFiles(s, false);
                    if (changedSongs.get(s.id)) {
                        this.host.database.saveAudioFiles(s, false, true);
                    }
                }
                this.host.database.endTransactionSafely(true);
            }
            return 1;
        }
    }

    /**
     * Stores the restore options, resets bytesRead and reads the 4-byte header value that selects
     * formatVersion 0 to 5. It returns false when the limit refuses 4 bytes, when the read fails,
     * or when the value matches none of the six. In the last two cases formatVersion is left at 3.
     */
    public final boolean readHeader(DataInputStream in, int mode, boolean relative, boolean restoreCaches, long sizeLimit, boolean overwrite) {
        this.input = in;
        this.mode = mode;
        this.relative = relative;
        this.restoreCaches = restoreCaches;
        this.sizeLimit = sizeLimit;
        this.overwrite = overwrite;
        this.bytesRead = 0L;
        if (this.accountBytes(4L)) {
            this.formatVersion = 3;
            try {
                int magic = this.input.readInt();
                if (magic == 1234567890) {
                    this.formatVersion = 0;
                    return true;
                } else if (magic == 1234567891) {
                    this.formatVersion = 1;
                    return true;
                } else if (magic == 1234567892) {
                    this.formatVersion = 2;
                    return true;
                } else if (magic == 1234567893) {
                    this.formatVersion = 3;
                    return true;
                } else if (magic == 1234567894) {
                    this.formatVersion = 4;
                    return true;
                }
                else if (magic == 1234567895) {
                    this.formatVersion = 5;
                    return true;
                }
            }
            catch (IOException ignored) { }
        }
        return false;
    }

    // Scans the input until the 8-byte song marker is found
    public final boolean seekMarker() {
        // Both branches slide through the stream one byte at a time, comparing 8 bytes with the
        // marker, and mark the backup corrupted on the first mismatch. True means the marker was
        // just consumed, so the next read starts right after it. False means a read error,
        // cancellation in the second branch, or bytesRead passing a positive sizeLimit. The first
        // accountBytes charges the marker, and each slide adds one byte.
        if (this.legacyFormat) {
            this.windowStart = 0;
            this.windowEnd = 0;
            if (this.accountBytes(8L)) {
                boolean first = true;
                try {
                    while (true) {
                        int end = this.windowEnd;
                        int start = this.windowStart;
                        // Tops the window up to 8 unread bytes, one readByte at a time. End of
                        // stream throws, which ends the scan with false.
                        if (end - start < 8) {
                            this.windowEnd = end + 1;
                            this.window[end] = this.input.readByte();
                            continue;
                        }
                        // Builds a big-endian long from the 8 bytes at windowStart, the same byte
                        // order readLong uses, so both branches look for the same value.
                        long value = ((long)this.window[start] & 255L) << 56
                             | ((long)this.window[start + 1] & 255L) << 48
                             | ((long)this.window[start + 2] & 255L) << 40
                             | ((long)this.window[start + 3] & 255L) << 32
                             | ((long)this.window[start + 4] & 255L) << 24
                             | ((long)this.window[start + 5] & 255L) << 16
                             | ((long)this.window[start + 6] & 255L) << 8
                             | ((long)this.window[start + 7] & 255L);
                        if (value == 1287706427353294236L) {
                            return true;
                        }
                        if (first) {
                            this.corrupted = true;
                            first = false;
                        }
                        // Rules out the byte at windowStart and counts it.
                        int next = start + 1;
                        this.windowStart = next;
                        this.bytesRead++;
                        // When windowStart reaches 1015 (1024 minus 9), the 7 unread bytes move to
                        // index 0. The highest start before that is 1014, which fills indices up
                        // to 1021, so windowEnd stays below the 1024-byte array.
                        if (next >= this.window.length - 9) {
                            // Move the unread bytes back to the front of the window
                            for (int pos = next; pos < this.windowEnd; pos++) {
                                this.window[pos - this.windowStart] = this.window[pos];
                            }
                            this.windowEnd -= this.windowStart;
                            this.windowStart = 0;
                        }
                        if (this.sizeLimit > 0L && this.bytesRead > this.sizeLimit) {
                            return false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        } else {
            // mark lets reset return to a base position p. Each miss rewinds to p and skips one
            // byte more than before, so successive 8-byte reads start at p, p+1, p+2 and so on.
            this.input.mark(1024);
            if (this.accountBytes(8L)) {
                boolean first = true;
                int skipCount = 1;
                try {
                    long value;
                    do {
                        // Checked before every try, so a long scan can be stopped.
                        if (this.cancelled) {
                            return false;
                        }
                        value = this.input.readLong();
                        if (value != 1287706427353294236L) {
                            if (first) {
                                this.corrupted = true;
                                this.progressListener.onCorrupted();
                                first = false;
                            }
                            this.input.reset();
                            this.input.skipBytes(skipCount);
                            skipCount++;
                            this.bytesRead++;
                            // Once 1015 bytes have been skipped, the base moves to p+1015 and the
                            // count restarts at 1. Reads never reach more than 1022 bytes past a
                            // mark, which stays under its 1024-byte limit.
                            if (skipCount >= 1016) {
                                this.input.mark(1024);
                                skipCount = 1;
                            }
                            if (this.sizeLimit > 0L && this.bytesRead > this.sizeLimit) {
                                return false;
                            }
                        }
                    } while (value != 1287706427353294236L);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * Restores one song's audio files in list order. For each entry with source 0 or 1, it chooses
     * a target path on this device, updates the entry and sets pathsChanged when the path moves.
     * It then reads the entry's 8-byte size and writes or skips that many bytes. Entries with
     * other sources read nothing. It returns 1 when done, -2 when a byte charge is refused and -5
     * when cancelled.
     */
    public final int restoreListEntries(Song song)
        throws IOException
    {
        for (AudioFile af : (ArrayList<AudioFile>) song.audioFiles) {
            if (af.source == 0 || af.source == 1) {
                boolean fallbackToHome = true;
                String source = af.path;
                String candidatePath;
                // A path that does not start with '/' and has a ':' or '\\' comes from another
                // platform. Any such path changes, so pathsChanged is set.
                if (!source.startsWith("/") && (source.contains(":") || source.contains("\\"))) {
                    this.pathsChanged = true;
                    if (this.storageDir != null && this.storageDir.length() > 0 && source.startsWith(this.storageDir)) {
                        // Swaps the backup's storage prefix for rootDir and turns '\\' into '/'. A
                        // result that lands outside rootDir, for example through '..', goes
                        // through the fallback placement instead.
                        candidatePath = FileHelper.canonicalPathOf(source.replace(this.storageDir, this.rootDir).replace('\\', '/'));
                        fallbackToHome = !isWithinDirectory(new File(this.rootDir), new File(candidatePath));
                    } else {
                        // Other foreign paths are rebuilt under rootDir plus the library
                        // subfolder, taking the part from the song folder onward when the folder
                        // appears in the path, or else only the file name. Example: folder Bach
                        // and X:\\Music\\Bach\\a.mp3 give root, subfolder, then Bach/a.mp3.
                        String separator = source.replace("\\", "/");
                        int songPathIndex = separator.indexOf(song.folder);
                        if (songPathIndex >= 0) {
                            separator = this.rootDir + StoragePaths.librarySubfolder() + separator.substring(songPathIndex);
                        } else {
                            separator = this.rootDir + StoragePaths.librarySubfolder() + FileHelper.getFileNameFromPath(separator);
                        }
                        candidatePath = FileHelper.canonicalPathOf(separator);
                    }
                } else {
                    candidatePath = FileHelper.canonicalPathOf(source);
                }
                if (this.cancelled) {
                    return -5;
                }
                // An unrecognised file type ends this song's audio pass with 1, before the entry's
                // size is read.
                if (FileEntry.getFileType(candidatePath) == -1) {
                    return 1;
                }
                // In relative mode, an entry whose path was already written copies that entry,
                // skips its own bytes, and takes its size and time from the existing file.
                if (this.relative) {
                    FileEntry existing = this.entriesByPath.get(candidatePath);
                    if (existing != null) {
                        af.update(existing.source, existing.type, existing.path);
                        if (!this.accountBytes(8L)) {
                            return -2;
                        }
                        long fileSize = this.input.readLong();
                        if (fileSize != 0L) {
                            if (!this.accountBytes(fileSize)) {
                                return -2;
                            }
                            SongFileUtils.skipFully(this.input, this.copyBuffer, fileSize);
                        }
                        this.pathsChanged = true;
                        File restoredFile = new File(existing.path);
                        af.fileSize = restoredFile.length();
                        af.lastModified = restoredFile.lastModified();
                        continue;
                    }
                }
                boolean useInternal = false;
                File targetFile = null;
                boolean fileReady = true;
                // Mode 0 keeps a path when it can be used here. Paths inside the app's package
                // folder move under rootDir, bare names are internal files, paths outside rootDir
                // go to the fallback, and paths inside rootDir are kept once their folder can be
                // written.
                if (this.mode == 0) {
                    if (candidatePath.contains("com.quabevel.mobilesheets/") && this.external) {
                        // The part after 'files/' (6 characters) is placed under rootDir, so
                        // .../files/Bach/a.mp3 becomes rootDir plus Bach/a.mp3. Without 'files/'
                        // this branch sets no target.
                        int androidPathIndex = candidatePath.indexOf("files/");
                        if (androidPathIndex >= 0) {
                            String internalPath = this.rootDir.concat(candidatePath.substring(androidPathIndex + 6));
                            targetFile = new File(internalPath);
                            targetFile.getParentFile().mkdirs();
                            if (FileHelper.canWriteToFile(targetFile)) {
                                candidatePath = internalPath;
                                af.update(1, 6, internalPath);
                                this.pathsChanged = true;
                            } else {
                                fileReady = false;
                            }
                        }
                    } else if (!candidatePath.contains("/")) {
                        // A name with no '/' is an app-internal file, opened through
                        // getFileStreamPath.
                        useInternal = true;
                        targetFile = this.contextRef.get().getFileStreamPath(candidatePath);
                    } else if (!isWithinDirectory(new File(this.rootDir), new File(candidatePath))) {
                        // Outside the storage folder: restored into it below
                        fileReady = false;
                    } else {
                        // Inside rootDir the path is kept, provided its parent folder can be
                        // created and written.
                        targetFile = new File(candidatePath);
                        File parent = targetFile.getParentFile();
                        parent.mkdirs();
                        if (FileHelper.canWriteToFile(parent)) {
                            if (!candidatePath.equals(af.path)) {
                                af.update(1, 6, candidatePath);
                                this.pathsChanged = true;
                            }
                        } else {
                            fileReady = false;
                        }
                    }
                }
                String fileName = FileHelper.getFileNameFromPath(candidatePath);
                // fallbackToHome is false only for paths translated from the backup's storage
                // folder into rootDir. The else branch below handles those.
                if (fallbackToHome) {
                    // Fallback placement, used when the path could not be kept, and in every mode
                    // above 0.
                    if (!fileReady || this.mode > 0) {
                        boolean inStorageDir = this.storageDir != null && candidatePath.startsWith(this.storageDir);
                        String fallbackPath = "";
                        boolean storageReady;
                        // Only paths under the backup's storage folder or the current one keep
                        // their folders. Other paths go straight to the not-ready case below.
                        if (!inStorageDir && !candidatePath.startsWith(StoragePaths.storageDir)) {
                            storageReady = false;
                        } else {
                            // The storage prefix and library subfolder are removed. Example:
                            // /old/Sheets/Bach/a.mp3 under /old/Sheets/ gives Bach/a.mp3.
                            String relativePath = inStorageDir
                                ? candidatePath.replace(this.storageDir, "")
                                : candidatePath.replace(this.rootDir, "");
                            if (StoragePaths.librarySubfolder().length() > 0) {
                                relativePath = relativePath.replace(StoragePaths.librarySubfolder(), "");
                            }
                            if (relativePath.contains("/")) {
                                // Relative mode keeps the folder part. Otherwise the folder is
                                // kept only when it is itself nested (contains a separator), so a
                                // single folder level is dropped.
                                String parentPath = FileHelper.getParentPath(relativePath);
                                boolean nestedPath = false;
                                if (this.relative) {
                                    fallbackPath = parentPath;
                                } else if (parentPath.contains("/") || parentPath.contains("\\")) {
                                    nestedPath = true;
                                    fallbackPath = parentPath;
                                }
                                String absoluteParent = this.rootDir.concat(fallbackPath);
                                File parentDir = new File(absoluteParent);
                                StorageHandle handle = this.documentHandle;
                                // Folders under the SD-card tree or a document root are created
                                // through FileOpener with the document handle. Other folders are
                                // created with mkdirs.
                                boolean parentReady = StoragePaths.useSdCardUri && FileHelper.getCanonicalPathSafe(parentDir).startsWith(StoragePaths.sdCardRoot)
                                    || FileOpener.isUnderDocumentRoot(parentDir);
                                if (parentReady) {
                                    FileOpener.findHandle(parentDir, true, true, true, handle, StoragePaths.sdCardRoot);
                                } else {
                                    parentDir.mkdirs();
                                }
                                // Probe that the folder is writable with a temporary file
                                File dummyFile = new File(parentDir, String.valueOf(System.currentTimeMillis()));
                                // A probe file named after the current time shows whether the
                                // folder accepts new files. Once it exists, it is deleted, or its
                                // handle is closed when the handle is not open or has no content.
                                StorageHandle dummyHandle = null;
                                handle = this.documentHandle;
                                boolean dummyReady = StoragePaths.useSdCardUri && FileHelper.getCanonicalPathSafe(dummyFile).startsWith(StoragePaths.sdCardRoot)
                                    || FileOpener.isUnderDocumentRoot(dummyFile);
                                if (dummyReady) {
                                    dummyHandle = FileOpener.findHandle(dummyFile, false, true, true, handle, StoragePaths.sdCardRoot);
                                } else {
                                    try {
                                        dummyFile.createNewFile();
                                    } catch (IOException ignored) {
                                    }
                                }
                                if (dummyReady) {
                                    storageReady = dummyHandle != null;
                                } else {
                                    storageReady = dummyFile.exists();
                                }
                                if (storageReady) {
                                    try {
                                        if (dummyHandle != null) {
                                            if (!dummyHandle.isOpen() || dummyHandle.getContent().length <= 0) {
                                                dummyHandle.close();
                                            }
                                        } else {
                                            dummyFile.delete();
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                                // Both branches give the same join; the first only adds a missing
                                // '/' between the folder and the name.
                                if (this.relative || nestedPath) {
                                    if (!absoluteParent.endsWith("/")) {
                                        absoluteParent = absoluteParent.concat("/");
                                    }
                                    fallbackPath = absoluteParent.concat(fileName);
                                } else {
                                    fallbackPath = absoluteParent.concat(fileName);
                                }
                            } else {
                                if (!this.relative) {
                                    // A path with no folder part goes straight into the library
                                    // subfolder, under the song's folder in relative mode, and
                                    // counts as ready.
                                    fallbackPath = this.rootDir + StoragePaths.librarySubfolder() + fileName;
                                } else {
                                    fallbackPath = PathUtils.joinPath(
                                        new StringBuilder(this.rootDir).append(StoragePaths.librarySubfolder()), this.relativeDir, fileName);
                                }
                                storageReady = true;
                            }
                        }
                        // Every fallback changes the path, so this song's audio list will be
                        // saved.
                        this.pathsChanged = true;
                        // Below mode 3, an unusable folder falls back to the storage folder when
                        // it exists on this device, or else to internal storage by file name with
                        // source 0. Mode 3 or more always uses internal storage.
                        if (this.mode < 3) {
                            if (!storageReady) {
                                if (this.external) {
                                    if (this.relative) {
                                        String externalDir = this.rootDir + StoragePaths.librarySubfolder() + this.relativeDir;
                                        File externalDirFile = new File(externalDir);
                                        if (!externalDirFile.exists()) {
                                            externalDirFile.mkdirs();
                                        }
                                        fallbackPath = externalDir.concat(fileName);
                                    } else {
                                        fallbackPath = this.rootDir + StoragePaths.librarySubfolder() + fileName;
                                    }
                                    af.update(1, 6, fallbackPath);
                                } else {
                                    fallbackPath = FileHelper.getCanonicalPathSafe(this.contextRef.get().getFileStreamPath(fileName));
                                    af.update(0, 6, fileName);
                                    useInternal = true;
                                }
                            } else {
                                af.update(1, 6, fallbackPath);
                            }
                        } else {
                            fallbackPath = FileHelper.getCanonicalPathSafe(this.contextRef.get().getFileStreamPath(fileName));
                            af.update(0, 6, fileName);
                            useInternal = true;
                        }
                        targetFile = new File(fallbackPath);
                    }
                } else {
                    // For translated paths outside relative mode, a file in its song's folder, or
                    // in a folder named after its own sanitized title, is flattened into the
                    // library subfolder. Other paths stay. The entry keeps its type here.
                    if (!this.relative && candidatePath.endsWith(this.relativeDir + fileName)) {
                        candidatePath = this.rootDir + StoragePaths.librarySubfolder() + fileName;
                    } else if (!this.relative && candidatePath.endsWith(FileHelper.sanitizeFileName(AppUtils.formatFileTitle(fileName, false), true, true) + "/" + fileName)) {
                        candidatePath = this.rootDir + StoragePaths.librarySubfolder() + fileName;
                    }
                    targetFile = new File(candidatePath);
                    af.update(1, af.type, candidatePath);
                }
                // Records the first writer of this path for later entries in relative mode.
                if (this.relative) {
                    this.entriesByPath.put(candidatePath, af);
                }
                // Every entry carries an 8-byte size. A failed read counts as 0, so no data bytes
                // are consumed.
                if (!this.accountBytes(8L)) {
                    return -2;
                }
                long fileSize;
                try {
                    fileSize = this.input.readLong();
                } catch (Exception e) {
                    e.printStackTrace();
                    fileSize = 0L;
                }
                // With a target the bytes are written. Without one they are still skipped, so the
                // next entry's size is read from the right place.
                if (targetFile != null) {
                    if (fileSize <= 0L) {
                        continue;
                    }
                    // An existing file is passed to cleanupCachedFile before the new bytes are
                    // written.
                    if (targetFile.exists()) {
                        StorageFile fh = new StorageFile(targetFile, this.documentHandle);
                        FileHelper.cleanupCachedFile(fh);
                    }
                    if (this.accountBytes(fileSize)) {
                        // A failed write marks the backup corrupted, but the restore goes on. The
                        // stored modification time is applied when set, and the entry then records
                        // the size and time the file really has.
                        boolean restored = SongFileUtils.readStreamToFileInternal(this.contextRef.get(), this.copyBuffer, fileSize, targetFile, this.input, useInternal, this.documentHandle);
                        if (!restored) {
                            this.corrupted = true;
                        }
                        af.fileSize = targetFile.length();
                        if (af.lastModified > 0L) {
                            targetFile.setLastModified(af.lastModified);
                        }
                        af.lastModified = targetFile.lastModified();
                        continue;
                    }
                    return -2;
                } else {
                    if (fileSize <= 0L) {
                        continue;
                    }
                    if (this.accountBytes(fileSize)) {
                        SongFileUtils.skipFully(this.input, this.copyBuffer, fileSize);
                        continue;
                    }
                    return -2;
                }
            }
        }
        return 1;
    }

    /**
     * Restores one song's non-linked documents in list order, writing each stored file to a path
     * chosen for this device and updating the entry's source and path while keeping its type.
     * Unlike the audio pass, the size is read before any path choice. That lets entries with bytes
     * take a cleaned name from resolveAlternatePath and lets entries without bytes follow
     * pathRemap. It returns 1 when done, -2 when a byte charge is refused and -5 when cancelled.
     */
    public final int restoreSongEntries(Song song)
        throws IOException
    {
        for (PdfDocumentState sf : (ArrayList<PdfDocumentState>) song.files) {
            if (sf.isLinked()) {
                continue;
            }
            if (sf.source == 0 || sf.source == 1) {
                boolean fallbackToHome = true;
                String source = sf.path;
                String candidatePath;
                // Foreign paths such as C:\\Sheets\\Bach\\a.pdf are recognised by a ':' or '\\' in
                // a path not starting with '/'. With storageDir C:\\Sheets\\ and rootDir
                // /data/Sheets/, the prefix swap gives /data/Sheets/Bach\\a.pdf, and the separator
                // change gives /data/Sheets/Bach/a.pdf.
                if (!source.startsWith("/") && (source.contains(":") || source.contains("\\"))) {
                    if (this.storageDir != null && this.storageDir.length() > 0 && source.startsWith(this.storageDir)) {
                        candidatePath = FileHelper.canonicalPathOf(source.replace(this.storageDir, this.rootDir).replace('\\', '/'));
                        fallbackToHome = !isWithinDirectory(new File(this.rootDir), new File(candidatePath));
                    } else {
                        String separator = source.replace("\\", "/");
                        // Paths outside the backup's storage folder are rebuilt from the song
                        // folder onward, or from the bare file name when the folder is not in the
                        // path.
                        int songPathIndex = separator.indexOf(song.folder);
                        if (songPathIndex >= 0) {
                            separator = this.rootDir + StoragePaths.librarySubfolder() + separator.substring(songPathIndex);
                        } else {
                            separator = this.rootDir + StoragePaths.librarySubfolder() + FileHelper.getFileNameFromPath(separator);
                        }
                        candidatePath = FileHelper.canonicalPathOf(separator);
                    }
                } else {
                    candidatePath = FileHelper.canonicalPathOf(source);
                }
                // Reset per entry, because only some of the branches below write into internal
                // storage.
                this.internalFile = false;
                if (this.cancelled) {
                    return -5;
                }
                if (!this.accountBytes(8L)) {
                    return -2;
                }
                // Read before any path choice, because renaming is only tried for entries that
                // carry bytes.
                long entrySize = this.input.readLong();
                if (entrySize > 0L) {
                    String resolvedPath = this.resolveAlternatePath(song.id, candidatePath);
                    // A cleaned name is taken only when no library file keeps it (songPaths), no
                    // other original holds it (renamedPaths) and it has not been handed out
                    // (seenPaths); otherwise the original stays. Example: songs 7 and 9 with
                    // /x/7_a.pdf and /x/9_a.pdf both clean to /x/a.pdf. The first claims it, and
                    // the second keeps /x/9_a.pdf.
                    if (!resolvedPath.equalsIgnoreCase(candidatePath)) {
                        StringBuilder key = new StringBuilder(256);
                        if (this.relative) {
                            key.append(this.relativeDir);
                        }
                        key.append(FileHelper.getFileNameFromPath(resolvedPath));
                        if (!this.songPaths.containsKey(key.toString())) {
                            String existingPath = this.renamedPaths.get(resolvedPath);
                            if (existingPath != null) {
                                if (!existingPath.equalsIgnoreCase(candidatePath)) {
                                    resolvedPath = candidatePath;
                                }
                            } else if (!this.seenPaths.containsKey(resolvedPath)) {
                                this.renamedPaths.put(resolvedPath, candidatePath);
                            } else {
                                resolvedPath = candidatePath;
                            }
                        } else {
                            resolvedPath = candidatePath;
                        }
                        // Records the move, so later entries for the same translated path without
                        // bytes land on the same file.
                        if (!candidatePath.equals(resolvedPath)) {
                            this.pathRemap.put(candidatePath, resolvedPath);
                        }
                        candidatePath = resolvedPath;
                    }
                } else {
                    // An entry without bytes follows the path that an earlier entry with the same
                    // translated path was moved to.
                    String remapped = this.pathRemap.get(candidatePath);
                    if (remapped != null) {
                        candidatePath = remapped;
                    }
                }
                // Marks the final path as taken, so no later cleaned name can claim it.
                this.seenPaths.put(candidatePath, true);
                if (this.relative) {
                    // In relative mode, a path that was already written is shared: this entry
                    // copies it and skips its own bytes.
                    FileEntry existing = this.entriesByPath.get(candidatePath);
                    if (existing != null) {
                        sf.update(existing.source, existing.type, existing.path);
                        if (entrySize != 0L) {
                            if (this.accountBytes(entrySize)) {
                                SongFileUtils.skipFully(this.input, this.copyBuffer, entrySize);
                            } else {
                                return -2;
                            }
                        }
                        continue;
                    }
                }
                File targetFile = null;
                boolean fileReady = true;
                // Mode 0 checks differ in order from the audio pass. The package-folder check
                // comes first, then paths outside rootDir, then paths inside it, and only names
                // with no '/' become internal files.
                if (this.mode == 0) {
                    if (candidatePath.contains("com.quabevel.mobilesheets/") && this.external) {
                        int androidPathIndex = candidatePath.indexOf("files/");
                        // The part after 'files/' (6 characters) moves under rootDir. Without
                        // 'files/' no target is set here.
                        if (androidPathIndex >= 0) {
                            String internalPath = this.rootDir.concat(candidatePath.substring(androidPathIndex + 6));
                            targetFile = new File(internalPath);
                            targetFile.getParentFile().mkdirs();
                            if (FileHelper.canWriteToFile(targetFile)) {
                                sf.update(1, sf.type, internalPath);
                            } else {
                                fileReady = false;
                            }
                        }
                    } else if (candidatePath.contains("/") && !isWithinDirectory(new File(this.rootDir), new File(candidatePath))) {
                        // Outside the storage folder: restored into it below
                        fileReady = false;
                    } else if (candidatePath.contains("/")) {
                        targetFile = new File(candidatePath);
                        File parent = targetFile.getParentFile();
                        parent.mkdirs();
                        if (FileHelper.canWriteToFile(parent)) {
                            if (!candidatePath.equals(sf.path)) {
                                sf.update(1, sf.type, candidatePath);
                            }
                        } else {
                            fileReady = false;
                        }
                    } else {
                        // A bare name is an app-internal file.
                        this.internalFile = true;
                        targetFile = this.contextRef.get().getFileStreamPath(candidatePath);
                    }
                }
                String fileName = FileHelper.getFileNameFromPath(candidatePath);
                if (fallbackToHome) {
                    // Fallback placement, used when the path could not be kept, and in every mode
                    // above 0.
                    if (!fileReady || this.mode > 0) {
                        String fallbackPath = "";
                        // Mode 3 or more always stores the document in internal storage under its
                        // file name, with source 0.
                        if (this.mode >= 3) {
                            this.internalFile = true;
                            fallbackPath = FileHelper.getCanonicalPathSafe(this.contextRef.get().getFileStreamPath(fileName));
                            sf.update(0, sf.type, fileName);
                        } else {
                            boolean storageReady;
                            boolean inStorageDir = this.storageDir != null && candidatePath.startsWith(this.storageDir);
                            // Only paths under the backup's storage folder or the current one keep
                            // their folders. Other paths are treated as not ready.
                            if (!inStorageDir && !candidatePath.startsWith(StoragePaths.storageDir)) {
                                storageReady = false;
                            } else {
                                String relativePath = inStorageDir
                                    ? candidatePath.replace(this.storageDir, "")
                                    : candidatePath.replace(this.rootDir, "");
                                if (StoragePaths.librarySubfolder().length() > 0) {
                                    relativePath = relativePath.replace(StoragePaths.librarySubfolder(), "");
                                }
                                if (relativePath.contains("/")) {
                                    // Relative mode keeps the folder part. Otherwise only a nested
                                    // folder part is kept. The kept part goes under rootDir plus
                                    // the library subfolder.
                                    String parentPath = FileHelper.getParentPath(relativePath);
                                    boolean nestedPath = false;
                                    if (this.relative) {
                                        fallbackPath = parentPath;
                                    } else if (parentPath.contains("/") || parentPath.contains("\\")) {
                                        nestedPath = true;
                                        fallbackPath = parentPath;
                                    }
                                    String absoluteParent = this.rootDir + StoragePaths.librarySubfolder() + fallbackPath;
                                    File parentDir = new File(absoluteParent);
                                    StorageHandle handle = this.documentHandle;
                                    boolean parentReady = StoragePaths.useSdCardUri && FileHelper.getCanonicalPathSafe(parentDir).startsWith(StoragePaths.sdCardRoot)
                                        || FileOpener.isUnderDocumentRoot(parentDir);
                                    if (parentReady) {
                                        FileOpener.findHandle(parentDir, true, true, true, handle, StoragePaths.sdCardRoot);
                                    } else {
                                        parentDir.mkdirs();
                                    }
                                    // Probe that the folder is writable with a temporary file
                                    File dummyFile = new File(parentDir, String.valueOf(System.currentTimeMillis()));
                                    // A probe file named after the current time shows whether the
                                    // folder accepts new files, and is removed again once it
                                    // exists.
                                    StorageHandle dummyHandle = null;
                                    handle = this.documentHandle;
                                    boolean dummyReady = StoragePaths.useSdCardUri && FileHelper.getCanonicalPathSafe(dummyFile).startsWith(StoragePaths.sdCardRoot)
                                        || FileOpener.isUnderDocumentRoot(dummyFile);
                                    if (dummyReady) {
                                        dummyHandle = FileOpener.findHandle(dummyFile, false, true, true, handle, StoragePaths.sdCardRoot);
                                    } else {
                                        try {
                                            dummyFile.createNewFile();
                                        } catch (IOException ignored) {
                                        }
                                    }
                                    if (dummyReady) {
                                        storageReady = dummyHandle != null;
                                    } else {
                                        storageReady = dummyFile.exists();
                                    }
                                    if (storageReady) {
                                        try {
                                            if (dummyHandle != null) {
                                                if (!dummyHandle.isOpen() || dummyHandle.getContent().length <= 0) {
                                                    dummyHandle.close();
                                                }
                                            } else {
                                                dummyFile.delete();
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    if (this.relative || nestedPath) {
                                        if (!absoluteParent.endsWith("/")) {
                                            absoluteParent = absoluteParent.concat("/");
                                        }
                                        fallbackPath = absoluteParent.concat(fileName);
                                    } else {
                                        fallbackPath = absoluteParent.concat(fileName);
                                    }
                                } else {
                                    // With no folder part, the file goes into the library
                                    // subfolder, under the song's folder in relative mode, and
                                    // counts as ready.
                                    if (!this.relative) {
                                        fallbackPath = this.rootDir + StoragePaths.librarySubfolder() + fileName;
                                    } else {
                                        fallbackPath = PathUtils.joinPath(
                                            new StringBuilder(this.rootDir).append(StoragePaths.librarySubfolder()), this.relativeDir, fileName);
                                    }
                                    storageReady = true;
                                }
                            }
                            // The folder was unusable, so the file goes to the storage folder when
                            // it exists on this device, or else to internal storage by name.
                            if (!storageReady) {
                                if (this.external) {
                                    if (this.relative) {
                                        String externalDir = this.rootDir + StoragePaths.librarySubfolder() + this.relativeDir;
                                        File externalDirFile = new File(externalDir);
                                        if (!externalDirFile.exists()) {
                                            externalDirFile.mkdirs();
                                        }
                                        fallbackPath = externalDir.concat(fileName);
                                    } else {
                                        fallbackPath = this.rootDir + StoragePaths.librarySubfolder() + fileName;
                                    }
                                    sf.update(1, sf.type, fallbackPath);
                                } else {
                                    this.internalFile = true;
                                    fallbackPath = FileHelper.getCanonicalPathSafe(this.contextRef.get().getFileStreamPath(fileName));
                                    sf.update(0, sf.type, fileName);
                                }
                            } else {
                                sf.update(1, sf.type, fallbackPath);
                            }
                        }
                        targetFile = new File(fallbackPath);
                    }
                } else {
                    // For translated paths with bytes outside relative mode, files in their song's
                    // folder, or in a folder named after their own sanitized title, are flattened
                    // into the library subfolder. Every such path goes into pathRemap, even
                    // unchanged, so later entries without bytes follow it.
                    if (!this.relative && entrySize > 0L && candidatePath.endsWith(this.relativeDir + fileName)) {
                        String storagePath = this.rootDir + StoragePaths.librarySubfolder() + fileName;
                        this.pathRemap.put(candidatePath, storagePath);
                        candidatePath = storagePath;
                    } else if (!this.relative && entrySize > 0L) {
                        if (candidatePath.endsWith(FileHelper.sanitizeFileName(AppUtils.formatFileTitle(fileName, false), true, true) + "/" + fileName)) {
                            String storagePath = this.rootDir + StoragePaths.librarySubfolder() + fileName;
                            this.pathRemap.put(candidatePath, storagePath);
                            candidatePath = storagePath;
                        } else {
                            this.pathRemap.put(candidatePath, candidatePath);
                        }
                    }
                    targetFile = new File(candidatePath);
                    sf.update(1, sf.type, candidatePath);
                }
                // Only entries that received a target are shared with later entries in relative
                // mode.
                if (this.relative && targetFile != null) {
                    this.entriesByPath.put(candidatePath, sf);
                }
                // Each branch consumes exactly entrySize bytes after the size, either by writing
                // or by skipping, so the next entry starts at the right place.
                if (targetFile != null) {
                    if (entrySize <= 0L) {
                        continue;
                    }
                    // An existing file is passed to cleanupCachedFile before it is rewritten.
                    if (targetFile.exists()) {
                        StorageFile fh = new StorageFile(targetFile, this.documentHandle);
                        FileHelper.cleanupCachedFile(fh);
                    }
                    if (!this.accountBytes(entrySize)) {
                        return -2;
                    }
                    // A failed write marks the backup corrupted, but the restore continues. The
                    // stored modification time is reapplied when set, then read back together with
                    // the real size.
                    boolean restored = SongFileUtils.readStreamToFileInternal(this.contextRef.get(), this.copyBuffer, entrySize, targetFile, this.input, this.internalFile, this.documentHandle);
                    if (!restored) {
                        this.corrupted = true;
                    }
                    sf.fileSize = targetFile.length();
                    if (sf.lastModified > 0L) {
                        targetFile.setLastModified(sf.lastModified);
                    }
                    sf.lastModified = targetFile.lastModified();
                } else if (entrySize > 0L) {
                    if (this.accountBytes(entrySize)) {
                        SongFileUtils.skipFully(this.input, this.copyBuffer, entrySize);
                    } else {
                        return -2;
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Finishes a storage prompt. It stores the picked tree URI, its resolved root path and its
     * document in StoragePaths, takes persistent read and write permission (flags 1 and 2,
     * together 3), and saves the settings to the default preferences under both key sets. A null
     * activity or intent counts as the user cancelling. Errors are dropped so the notify below
     * always runs.
     */
    public final void onStorageUriPicked(Activity activity, Intent intent) {
        try {
            if (activity != null && intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    StoragePaths.sdCardUriString = uri.toString();
                    StoragePaths.sdCardRoot = DisplayUtils.resolveRootPath(activity, uri);
                    StoragePaths.useSdCardUri = true;
                    try {
                        StoragePaths.sdCardUri = Uri.parse(StoragePaths.sdCardUriString);
                    } catch (Exception ignored) {
                    }

                    StoragePaths.sdCardDocument = DriveConfig.resolveDocumentFile(activity, StoragePaths.sdCardUri);
                    activity.getContentResolver().takePersistableUriPermission(uri, 3);

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("sd_card_uri", StoragePaths.sdCardUriString);
                    editor.putString("sd_card_root", StoragePaths.sdCardRoot);
                    editor.putString("storage_sd_card_uri", StoragePaths.sdCardUriString);
                    editor.putBoolean("use_sd_card_uri", StoragePaths.useSdCardUri);
                    editor.putString("storage_sd_card_root", StoragePaths.sdCardRoot);
                    editor.commit();
                }
            } else {
                this.userCancelled = true;
            }
        } catch (Exception ignored) {
        }
        // Wakes the restore thread waiting in restoreBackup; both synchronize on this instance.
        // Without this, that thread would stay blocked.
        synchronized (this) {
            this.notify();
        }
    }

    /**
     * Compares canonical paths, so '..' parts are resolved before the prefix test. The added
     * separator keeps a sibling such as /a/bc from counting as inside /a/b. A null base means the
     * current directory, and a canonicalisation error counts as outside.
     */
    private static boolean isWithinDirectory(File baseDir, File file) {
        try {
            String basePath = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only for formats below 3: strips a leading id prefix and any number of trailing id suffixes
     * from a file's base name, and returns the path unchanged otherwise or on error. Example for
     * song 42 with base 42_song_42 and extension pdf: the prefix goes, giving song_42, then the
     * suffix loop gives song. The result is the parent plus /song.pdf.
     */
    public final String resolveAlternatePath(int songId, String path) {
        if (this.formatVersion < 3) {
            try {
                String idPrefix = songId + "_";
                String idSuffix = "_" + songId;
                File file = new File(path);
                String name = FileHelper.getFileNameFromPath(path);
                String base = FileHelper.removeExtension(name, false);
                String ext = FileHelper.getFileExtension(name);
                // A '_id' suffix on the extension is removed here. The trimmed extension is only
                // used when the suffix loop below rebuilds the path.
                if (ext.endsWith(idSuffix)) {
                    ext = ext.substring(0, ext.length() - idSuffix.length());
                }
                String candidate = path;
                if (base.startsWith(idPrefix)) {
                    base = base.substring(idPrefix.length());
                    candidate = file.getParent() + "/" + base + "." + FileHelper.getFileExtension(name);
                }
                boolean changed;
                do {
                    changed = false;
                    if (base.endsWith(idSuffix)) {
                        // 95 is the code of '_'. Cutting at the last underscore removes exactly
                        // the '_id' just matched, and the loop repeats while stacked suffixes
                        // remain.
                        base = base.substring(0, base.lastIndexOf(95));
                        candidate = file.getParent() + "/" + base + "." + ext;
                        changed = true;
                    }
                } while (changed);

                return candidate;
            } catch (Exception ignored) {
            }
        }
        return path;
    }

    /**
     * Reads everything after the header and then runs restoreLibrary. In formats 3 and up it first
     * reads the preference files, and with overwrite applies them, which may move the storage
     * folder and prompt for SD-card access. It then closes the database, optionally deletes stale
     * files, reads the filter, favorites, stamp-list and stamp sections, writes the stored
     * database file and reopens it. Results are -1 without a context or on a database or
     * late-section failure, -2 when the limit refuses a preference read, -5 when cancelled during
     * the prompt, and 0 when no song marker is found. Otherwise it returns restoreLibrary's
     * result.
     */
    public final int restoreBackup() throws IOException {
        Context ctx = this.contextRef.get();
        if (ctx == null)
            return -1;

        this.bytesRead = 0L;
        // Snapshot of the storage settings, put back further down when the restored storage folder
        // proves unusable.
        String rollbackStorageDir = StoragePaths.storageDir;
        boolean rollbackUseSdCard = StoragePaths.useSdCardUri;
        String rollbackSdCardUri = StoragePaths.sdCardUriString;
        Uri rollbackSdCardUriObj = StoragePaths.sdCardUri;
        DriveConfig rollbackSdCardConfig = StoragePaths.sdCardDocument;
        String rollbackSdCardRootPath = StoragePaths.sdCardRoot;
        // Checked against the storage folder as it was before the restore.
        this.external = FileHelper.pathExists(ctx, rollbackStorageDir);
        // One buffer for every copy and skip during this restore.
        this.copyBuffer = new byte[10485760];
        // Preference section: an int count, then for each file a UTF name, an 8-byte size and that
        // many bytes.
        if (this.formatVersion >= 3) {
            if (!this.accountBytes(4L)) {
                return -2;
            }
            int fileCount = this.input.readInt();
            File prefsDir = FileHelper.getCacheDirectory(ctx, false);
            for (int index = 0; index < fileCount; ++index) {
                if (!this.accountBytes(2L)) {
                    return -2;
                }
                String prefName = this.input.readUTF();
                // The 2-byte UTF length was charged just above; the name's character count is
                // added straight to bytesRead.
                this.bytesRead += prefName.length();
                if (!this.accountBytes(8L)) {
                    return -2;
                }
                long fileSize = this.input.readLong();
                if (!this.accountBytes(fileSize)) {
                    return -2;
                }

                // With overwrite, each named file except not_included is written to the cache
                // folder as name.xml, and the live preferences of that name are rebuilt from it.
                // The name default stands for the default preferences.
                if (this.overwrite && !prefName.equals("not_included")) {
                    File prefFile = new File(prefsDir, prefName.concat(".xml"));
                    // A name that would resolve outside the cache folder has its bytes skipped.
                    if (!isWithinDirectory(prefsDir, prefFile)) {
                        SongFileUtils.skipFully(this.input, this.copyBuffer, fileSize);
                        continue;
                    }
                    prefFile.delete();
                    if (SongFileUtils.readStreamToFile(ctx, this.copyBuffer, fileSize, prefFile, this.input)) {
                        SharedPreferences restoredPrefs;
                        if (prefName.equals("default")) {
                            restoredPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                        } else {
                            restoredPrefs = ctx.getSharedPreferences(prefName, 0);
                        }
                        // The live preferences are cleared first, then importPreferences loads the
                        // written file into them.
                        restoredPrefs.edit().clear().apply();
                        OverrideCache.importPreferences(restoredPrefs, prefFile.getAbsolutePath());
                    }
                } else if (!prefName.equals("default") && !prefName.equals("not_included")) {
                    SongFileUtils.skipFully(this.input, this.copyBuffer, fileSize);
                } else {
                    File nameFile = new File(prefsDir, prefName.concat(".xml"));
                    nameFile.delete();
                    if (SongFileUtils.readStreamToFile(ctx, this.copyBuffer, fileSize, nameFile, this.input)) {
                        try (FileInputStream nameFis = new FileInputStream(nameFile)) {
                            this.storageDir = (String) XmlPrefsReader.readPreferences(nameFis).get("storage_dir");
                        } catch (IOException | XmlPullParserException ex) {
                        }
                    }
                }
            }
            // Without a storage_dir from the backup, stored paths are matched against the current
            // storage folder.
            if (this.storageDir == null) {
                this.storageDir = StoragePaths.storageDir;
            }
            // When preferences were restored, the backup's storage folder and settings take effect
            // now. database_file and library_name keep their running values when the restored
            // libraries preferences name no database file.
            if (fileCount > 0 && this.overwrite) {
                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
                this.storageDir = AppUtils.getStringPref(defaultPrefs, "storage_dir", "");
                String rollbackDbFile = LocaleSettings.databaseName;
                String rollbackLibName = LocaleSettings.exportPath;
                SharedPreferences libPrefs = ctx.getSharedPreferences("libraries", 0);
                if (!libPrefs.contains("database_file")) {
                    LocaleSettings.databaseName = rollbackDbFile;
                    LocaleSettings.exportPath = rollbackLibName;
                    SharedPreferences.Editor editor = defaultPrefs.edit();
                    editor.putString("database_file", rollbackDbFile);
                    editor.putString("library_name", rollbackLibName);
                    editor.apply();
                }
                PreferenceLoader.applyPreferences(ctx, false);
                // Resets the last sync time, the current folder and the last backup time.
                LocaleSettings.lastSyncTime = 0L;
                LocaleSettings.currentFolder = "";
                PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong("last_backup_time", 0L).apply();
                this.relative = StoragePaths.createSubdirs;
                PedalKeyHandler pkh = this.host.sessionState;
                if (pkh != null) {
                    pkh.loadPedalSettings();
                }
                // A restored storage folder whose path contains this folder name, while the
                // device's external root does not, is replaced by the external root, and SD-card
                // URI use is turned off.
                if (StoragePaths.storageDir.contains("mobilesheetsfree") && !FileHelper.getExternalStorageRoot(ctx).contains("mobilesheetsfree")) {
                    StoragePaths.sdCardUriString = "";
                    StoragePaths.useSdCardUri = false;
                    StoragePaths.setStorageDir(ctx, FileHelper.getExternalStorageRoot(ctx));
                    SharedPreferences.Editor editor = defaultPrefs.edit();
                    editor.putString("storage_dir", StoragePaths.storageDir);
                    editor.apply();
                }
                // rootDir follows the restored storage folder, so restored files go there.
                this.rootDir = PathUtils.joinPath(new StringBuilder(), StoragePaths.storageDir, "/");
                boolean pathValidated = false;
                try {
                    // With SD-card URI access, a probe file tmp.txt is opened for writing. Success
                    // validates the folder, and the CreateGroupListener is finished either way.
                    if (StoragePaths.useSdCardUri) {
                        // Check that the SD card folder can be written to, otherwise ask for access
                        File probeFile = new File(StoragePaths.storageDir, "tmp.txt");
                        CreateGroupListener mgl = null;
                        if (StoragePaths.sdCardDocument != null) {
                            mgl = new CreateGroupListener(probeFile);
                        }
                        if (mgl != null) {
                            try {
                                Context appContext = this.contextRef.get();
                                OutputStream os;
                                if (mgl.key != null) {
                                    try {
                                        os = appContext.getContentResolver().openOutputStream(mgl.key.getUri());
                                    } catch (FileNotFoundException ex2) {
                                        os = new FileOutputStream((File) mgl.file, false);
                                    }
                                } else {
                                    os = new FileOutputStream((File) mgl.file, false);
                                }
                                os.close();
                                pathValidated = true;
                            } catch (Exception ex2) {
                            }
                            mgl.finish();
                        }
                        // Otherwise the screen is asked for access, and this thread waits until
                        // onStorageUriPicked calls notify.
                        if (!pathValidated) {
                            this.userCancelled = false;
                            this.progressListener.promptStorage();
                            synchronized (this) {
                                try {
                                    this.wait();
                                } catch (InterruptedException ex2) {
                                }
                            }
                            if (this.cancelled) {
                                return -5;
                            }
                            // After a pick, the storage folder is created, through the document
                            // tree when it lies under it, and validated by whether it now exists.
                            if (!this.userCancelled && !StoragePaths.storageDir.equals(StoragePaths.sdCardRoot)) {
                                File storageDirFile = new File(StoragePaths.storageDir);
                                boolean onSafRoot = StoragePaths.useSdCardUri && FileHelper.getCanonicalPathSafe(storageDirFile).startsWith(StoragePaths.sdCardRoot)
                                    || FileOpener.isUnderDocumentRoot(storageDirFile);
                                DriveConfig dirKey = null;
                                if (onSafRoot) {
                                    dirKey = FileOpener.findDocument(storageDirFile, true, true, true, StoragePaths.sdCardDocument, StoragePaths.sdCardRoot);
                                } else {
                                    storageDirFile.mkdirs();
                                }
                                if (!onSafRoot) {
                                    pathValidated = storageDirFile.exists();
                                } else {
                                    pathValidated = dirKey != null && dirKey.exists();
                                }
                            }
                        }
                    }
                } catch (Exception ex2) {
                }
                File file = null;
                try {
                    file = new File(StoragePaths.storageDir);
                } catch (Exception ex2) {
                }
                // Rolls back when nothing was validated and the user cancelled, the folder is
                // missing and cannot be created, or the folder cannot be written without a URI.
                // The saved settings are restored, rootDir is recomputed and the old values are
                // saved again.
                if (!pathValidated && (this.userCancelled || file == null || !file.exists() && !file.mkdirs() || !StoragePaths.useSdCardUri && !FileHelper.canWriteToFile(file))) {
                    StoragePaths.storageDir = rollbackStorageDir;
                    StoragePaths.useSdCardUri = rollbackUseSdCard;
                    StoragePaths.sdCardUriString = rollbackSdCardUri;
                    StoragePaths.sdCardUri = rollbackSdCardUriObj;
                    StoragePaths.sdCardDocument = rollbackSdCardConfig;
                    StoragePaths.sdCardRoot = rollbackSdCardRootPath;
                    this.rootDir = PathUtils.joinPath(new StringBuilder(), StoragePaths.storageDir, "/");
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
                    editor.putString("storage_dir", StoragePaths.storageDir);
                    editor.putString("storage_sd_card_uri", StoragePaths.sdCardUriString);
                    editor.putBoolean("use_sd_card_uri", StoragePaths.useSdCardUri);
                    editor.putString("storage_sd_card_root", StoragePaths.sdCardRoot);
                    editor.apply();
                }
            }
        }
        // From here on, file writes can go through the SD-card document tree.
        if (StoragePaths.useSdCardUri && StoragePaths.sdCardDocument != null) {
            this.documentHandle = new StorageHandle(StoragePaths.sdCardDocument, true);
        }
        Context appCtx = this.contextRef.get();
        File databaseFiles = AppUtils.getDatabaseFile(appCtx, LocaleSettings.databaseName);
        if (databaseFiles != null) {
            // 8 bytes are charged before the current database is closed, so a refused charge
            // leaves it open and returns -1.
            if (!this.cancelled && this.accountBytes(8L)) {
                if (this.host.database != null) {
                    this.host.database.closeDatabase();
                }
                // Runs after the database is closed, using the song list still held in memory.
                if (this.restoreCaches) {
                    try {
                        this.deleteStaleFiles();
                    } catch (Exception ex) {
                    }
                }
                // Format 4 and up: user_filters.xml as an 8-byte size and bytes, written only with
                // overwrite and skipped otherwise.
                if (this.formatVersion >= 4) {
                    if (!this.accountBytes(8L)) {
                        return -1;
                    }
                    long filterSize = this.input.readLong();
                    if (filterSize > 0L) {
                        if (!this.accountBytes(filterSize)) {
                            return -1;
                        }
                        if (this.overwrite) {
                            File filterFile = new File(StoragePaths.storageDir, "user_filters.xml");
                            filterFile.delete();
                            SongFileUtils.readStreamToFile(appCtx, this.copyBuffer, filterSize, filterFile, this.input);
                        } else {
                            SongFileUtils.skipFully(this.input, this.copyBuffer, filterSize);
                        }
                    }
                }
                // Format 5 and up: annotation_favorites.xml, stamplists.json and a stamps list,
                // each written only with overwrite, except stamps, which are always written.
                if (this.formatVersion >= 5) {
                    if (!this.accountBytes(8L)) {
                        return -1;
                    }
                    long xmlCount = this.input.readLong();
                    if (xmlCount > 0L) {
                        if (this.accountBytes(xmlCount)) {
                            if (this.overwrite) {
                                File xmlFile = new File(StoragePaths.storageDir, "annotation_favorites.xml");
                                xmlFile.delete();
                                SongFileUtils.readStreamToFile(appCtx, this.copyBuffer, xmlCount, xmlFile, this.input);
                            } else {
                                SongFileUtils.skipFully(this.input, this.copyBuffer, xmlCount);
                            }
                        } else {
                            return -1;
                        }
                    }
                    long jsonCount = this.input.readLong();
                    if (jsonCount > 0L) {
                        if (this.accountBytes(jsonCount)) {
                            if (this.overwrite) {
                                File jsonFile = new File(StoragePaths.storageDir, "stamplists.json");
                                jsonFile.delete();
                                SongFileUtils.readStreamToFile(appCtx, this.copyBuffer, jsonCount, jsonFile, this.input);
                            } else {
                                SongFileUtils.skipFully(this.input, this.copyBuffer, jsonCount);
                            }
                        } else {
                            return -1;
                        }
                    }
                    if (!this.accountBytes(4L)) {
                        return -1;
                    }
                    // Each stamp is a UTF name, an 8-byte size and its bytes. A zero size writes
                    // nothing, and a name resolving outside the stamps folder has its bytes
                    // skipped.
                    int stampCount = this.input.readInt();
                    if (stampCount > 0) {
                        File stampsDir = new File(PathUtils.joinPath(new StringBuilder(), StoragePaths.storageDir, "/stamps"));
                        stampsDir.mkdirs();
                        for (int index = 0; index < stampCount; ++index) {
                            if (!this.accountBytes(2L)) {
                                return -1;
                            }
                            String stampName = this.input.readUTF();
                            if (!this.accountBytes(8L)) {
                                return -1;
                            }
                            long stampSize = this.input.readLong();
                            if (stampSize != 0L) {
                                if (!this.accountBytes(stampSize)) {
                                    return -1;
                                }
                                File stampFile = new File(stampsDir, stampName);
                                if (!isWithinDirectory(stampsDir, stampFile)) {
                                    SongFileUtils.skipFully(this.input, this.copyBuffer, stampSize);
                                    continue;
                                }
                                stampFile.delete();
                                SongFileUtils.readStreamToFile(appCtx, this.copyBuffer, stampSize, stampFile, this.input);
                            }
                        }
                    }
                }
                // The old database file is removed before the stored copy is written in its place.
                FileHelper.deleteFile(databaseFiles);
                try {
                    SQLiteDatabase.deleteDatabase(databaseFiles);
                } catch (Exception ex) {
                }
                // The database size comes right before its bytes. A refused charge or failed write
                // shows an error and returns -1.
                long databaseDataSize = this.input.readLong();
                if (!this.accountBytes(databaseDataSize) || !SongFileUtils.readStreamToFile(appCtx, this.copyBuffer, databaseDataSize, databaseFiles, this.input)) {
                    this.progressListener.showError(appCtx.getString(R.string.cant_write_db));
                    return -1;
                }
                // The storage folder is set to the backup's value while the database reopens, then
                // restored below.
                StoragePaths.previousStorageDir = StoragePaths.storageDir;
                StoragePaths.storageDir = this.storageDir;
                this.host.reopenDatabase(appCtx, false);
                this.libraryCount = this.host.database.songs.size();
                // A database the reopen reports as dirty is rejected, and the storage folder is
                // restored first.
                if (this.host.database.dirty) {
                    StoragePaths.storageDir = StoragePaths.previousStorageDir;
                    StoragePaths.previousStorageDir = null;
                    this.progressListener.showError(appCtx.getString(R.string.db_is_corrupted));
                    return -1;
                }
                // Makes storageDir end in its own separator so prefix swaps join cleanly. With no
                // value the previous folder is used. Example: /old/Sheets becomes /old/Sheets/ and
                // C:\\Sheets becomes C:\\Sheets\\, then any // becomes /.
                if (this.storageDir == null || this.storageDir.length() == 0) {
                    this.storageDir = StoragePaths.previousStorageDir;
                    if (this.storageDir.startsWith("/")) {
                        if (!this.storageDir.endsWith("/")) {
                            this.storageDir = PathUtils.joinPath(new StringBuilder(), this.storageDir, "/");
                        }
                    } else if (!this.storageDir.endsWith("\\")) {
                        this.storageDir = PathUtils.joinPath(new StringBuilder(), this.storageDir, "\\");
                    }
                } else if (this.storageDir.startsWith("/")) {
                    this.storageDir = PathUtils.ensureTrailingSlash(this.storageDir, "/");
                } else {
                    this.storageDir = PathUtils.ensureTrailingSlash(this.storageDir, "\\");
                }
                this.storageDir = this.storageDir.replace("//", "/");
                // The device's own storage folder is back in place before the song data is placed.
                StoragePaths.storageDir = StoragePaths.previousStorageDir;
                StoragePaths.previousStorageDir = null;
                // Deletes the files AppState.getDatabaseFiles lists for the current database name.
                File[] filesToDelete = AppState.getDatabaseFiles(appCtx, LocaleSettings.databaseName);
                if (filesToDelete != null) {
                    for (File f : filesToDelete) {
                        f.delete();
                    }
                }
                this.progressListener.onDatabaseReady();
                this.dataIndex = -1;
                // Formats above 0 start with a marker (in 2 and up) and the first song id. If no
                // marker is found, there are no songs to restore, which returns 0.
                this.hasBackupData = this.formatVersion != 0;
                if (this.hasBackupData) {
                    if (this.formatVersion >= 2 && !this.seekMarker()) {
                        this.progressListener.showError(ctx.getString(R.string.no_backup_songs));
                        return 0;
                    }
                    if (!this.accountBytes(8L)) {
                        return -2;
                    }
                    this.dataIndex = (int)this.input.readLong();
                }
                // The stream now sits at the first song block.
                return this.restoreLibrary();
            }
            return -1;
        }
        if (appCtx != null) {
            this.progressListener.showError(appCtx.getString(R.string.sd_cant_access));
        }
        return -1;
    }

}
