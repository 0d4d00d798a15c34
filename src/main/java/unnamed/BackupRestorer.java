/*
 * Restores a music library from one backup file in two passes. A forward pass reads the header
 * sections, extracts and reopens the database, and indexes where each file's bytes sit. A merge
 * pass then lets the SyncBase callbacks seek back into the file and copy those bytes to local
 * paths. restoreBackup must run first, then readSongEntries, before any compare, merge or copy
 * callback, because those look up sizes and offsets the index pass fills in. Per-path maps carry
 * decisions across callbacks, and every failure goes through fail or abort, which set aborted and
 * tell the activity to stop.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.synclibrary.SyncToBackupActivity;

import io.requery.android.database.sqlite.SQLiteDatabase;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Keeps two views of the same backup. dataStream handles the forward read of headers and entry
 * sizes, and backupStream is used for seeking to an entry's recorded offset when its bytes are
 * copied out. bytesConsumed is both the read budget counter and the absolute offset used for those
 * seeks, so every byte read through dataStream has to be added to it.
 */
public final class BackupRestorer extends SyncBase {
    /**
     * Held weakly; abort and fail call onSyncStopped only when the activity is still reachable.
     */
    public final WeakReference<SyncToBackupActivity> activityRef;
    /**
     * Seekable source for copyFromBackup, isUnchanged and skipToMarker, which set its channel
     * position directly before reading.
     */
    public FileInputStream backupStream;
    public final String backupFileName;
    /**
     * Null unless the SD card URI mode and a drive configuration were both set when the restorer
     * was built; passed along to every output-opening call.
     */
    public StorageHandle storageHandle;
    /**
     * Sequential reader for header fields, entry sizes and extracted blobs; reads through it are
     * added to bytesConsumed by hand.
     */
    public DataInputStream dataStream;
    public final String deviceName;
    /**
     * Sliding window used only by skipToMarker while scanning for the song marker.
     */
    public final byte[] buffer = new byte[1024];
    public int bufferPos = 0;
    /**
     * Upper bound on bytesConsumed; a negative value turns the check in consumeBudget off.
     */
    public long sizeLimit = 0;
    /**
     * Bytes read from the start of the backup so far; recorded as the start offset of each entry
     * and used as the seek target in skipToMarker.
     */
    public long bytesConsumed = 0;

    /**
     * Selects which sections restoreBackup expects. 3 adds the preference blobs, 4 and 5 add
     * skipped blobs and stamp files, 2 and up put a marker before every song, and 0 means no song
     * index is stored.
     */
    public int formatVersion = 3;
    /**
     * Shared chunk buffer for writeEntry and copyFromBackup; it is never allocated in this class,
     * so it has to be assigned before a restore starts.
     */
    public byte[] copyBuffer = null;
    /**
     * When true, readSongEntries picks songs by the index stored in the backup instead of by
     * library order.
     */
    public boolean useIndex;
    /**
     * Library index of the next song in the backup; -1 means none is pending, which ends the index
     * pass.
     */
    public int currentSongIndex = -1;
    /**
     * Maps a local file path to the last conflict choice made for it, so a path met again in
     * comparePages or compareSongs reuses that outcome.
     */
    public final HashMap resolutions = new HashMap();
    /**
     * Maps a backup file path to the local path its bytes were already written to; another record
     * pointing at the same backup path is only relinked, not copied again.
     */
    public final HashMap renamedPaths = new HashMap();
    /**
     * Keyed by file id: offset of the first data byte of that song file in the backup, filled by
     * readSongEntries.
     */
    public final LongLongMap songOffsets = new LongLongMap();
    /**
     * Keyed by file id: byte count of that file's data; a later empty entry never replaces an
     * earlier non-empty one.
     */
    public final LongLongMap songSizes = new LongLongMap();
    /**
     * Audio-file counterparts of songOffsets and songSizes, read by restorePage and isUnchanged.
     */
    public final LongLongMap pageOffsets = new LongLongMap();
    public final LongLongMap pageSizes = new LongLongMap();
    /**
     * Maps a backup file path to its non-zero data length, the size comparePages and compareSongs
     * measure the local file against.
     */
    public final HashMap readLengths = new HashMap();
    /**
     * Set once the relative-or-absolute path style is known, either from the storage directory in
     * the preferences or from the first song file seen.
     */
    public boolean storageDirChecked = false;
    public boolean finished = false;

    /**
     * Passes the activity to SyncBase twice, and resolves the device and backup file labels from
     * resources once so the getters need no context.
     */
    public BackupRestorer(SyncToBackupActivity activity, SyncOptions options, SongLibrary lib) {
        super(activity, options, activity, lib);
        activityRef = new WeakReference<>(activity);
        // Without both settings storageHandle stays null.
        if (StoragePaths.useSdCardUri && StoragePaths.driveConfig != null) {
            storageHandle = new StorageHandle(StoragePaths.driveConfig, true);
        }
        deviceName = activity.getString(R.string.device);
        backupFileName = activity.getString(R.string.backup_file);
    }

    @Override
    public final void onPagesChanged(Song song1, Song song2, AudioFile track1, AudioFile track2) {

    }

    @Override
    public final void onSongsChanged(Song folder, Song song, PdfDocumentState file1, PdfDocumentState file2) {

    }

    /**
     * Charges size bytes against sizeLimit and returns false without charging anything if that
     * would go past it. For example, with sizeLimit 100 and bytesConsumed 96, consumeBudget(8)
     * returns false and bytesConsumed stays 96. With a negative limit every call succeeds and only
     * adds.
     */
    public final boolean consumeBudget(long size) {
        if (sizeLimit >= 0 && bytesConsumed + size > sizeLimit) return false;
        bytesConsumed += size;
        return true;
    }

    /**
     * Counts the bytes a string takes in the modified UTF-8 that DataInputStream.readUTF decodes.
     * Characters 0x01 to 0x7F take one byte, those above 0x7FF take three, and the rest, including
     * the zero character, take two. For example "aé€" gives 1 + 2 + 3 = 6. Callers add this to
     * bytesConsumed after charging the two-byte length prefix.
     */
    private static int utfLength(String s) {
        int len = 0;
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            len += (c >= 0x0001 && c <= 0x007F) ? 1 : (c > 0x07FF ? 3 : 2);
        }
        return len;
    }

    /**
     * Compares canonical paths, so ".", ".." and symbolic links are resolved before the check. The
     * appended separator keeps a sibling such as stamps2 from passing for stamps, and the
     * directory itself does not count as inside. An IOException while resolving counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Decides whether the local file at path already holds the same bytes as backup entry id. A
     * matching non-zero pair of cached hashes from localIds and remoteIds answers at once.
     * Otherwise the local file and checkSize bytes of the backup entry are hashed and compared. A
     * missing local file, a zero offset or any error while seeking returns false. This moves
     * backupStream's position, so callers that copy afterwards seek again first.
     */
    public final boolean isUnchanged(String path, int id, boolean isAudio, long checkSize, String remotePath) {
        Integer localHash = (Integer) localIds.get(path);
        Integer remoteHash = (Integer) remoteIds.get(remotePath);
        if (localHash != null && remoteHash != null && localHash.intValue() == remoteHash.intValue()
                && localHash.intValue() != 0)
            return true;
        File f = new File(path);
        if (!f.exists()) {
            return false;
        }
        // Hash the local file and the backed up entry with the same seed and compare them
        int cb;
        ComplexBuffer cbos;
        int copiedHash;
        try {
            cb = ChecksumConfig.compute(f, new SeededHash(-980477317)).value;
            // isAudio selects the audio-file table, otherwise the song-file table; both are keyed
            // by the backup file id, and 0 means no entry was recorded.
            long offset = isAudio ? (Long) pageOffsets.get(id) : (Long) songOffsets.get(id);
            if (offset == 0) {
                return false;
            }
            backupStream.getChannel().position(offset);
            cbos = new ComplexBuffer(-980477317, 5, false);
            copiedHash = 0;
        } catch (Exception e) {
            return false;
        }
        try {
            // Reads checkSize bytes from the entry's start through a checksum sink; if that read
            // throws, copiedHash keeps its initial 0 for the comparison below.
            StreamCopier.copy(backupStream, new ChecksumSink(cbos, 1), (int) checkSize);
            copiedHash = cbos.hash().value;
        } catch (Throwable e) {
        }
        return cb == copiedHash;
    }

    /**
     * Copies one audio file's bytes from the backup to the local library and relinks the
     * destination record. It returns false when a record cannot be found, the context is gone, or
     * an IOException occurs; the IOException case also calls fail. Source records come from
     * library with sourceOverrides applied, destination records from songLibrary with
     * songOverrides applied, and files are matched by id. Targets are tried in order: a path
     * already written for this backup file, a document-API path, a writable plain path, then a
     * relocated path under the storage root.
     */
    public final boolean restorePage(int destSongId, int origSongId, int destFileId, int origFileId) {
        HashMap renamedPaths = this.renamedPaths;
        SparseArray<Song> songRemap = songOverrides;

        Context context = contextRef.get();
        if (context == null) {
            return false;
        }
        // Unless the options are bidirectional, audio files are left alone and true lets callers
        // continue as if the copy succeeded.
        if (!options.isBidirectional())
            return true;

        try {
            Song origSong = library.getSong(origSongId);
            if (origSong == null) return false;
            Song remapped = (Song) sourceOverrides.get(origSong.id);
            if (remapped != null) origSong = remapped;
            AudioFile tempOrigFile = findAudioFile(origFileId, origSong);
            if (tempOrigFile == null) return false;

            Song destSong = songLibrary.getSong(destSongId);
            if (destSong == null) return false;
            Song destination = songRemap.get(destSong.id);
            if (destination != null) destSong = destination;
            AudioFile tempDestFile = findAudioFile(destFileId, destSong);
            if (tempDestFile == null) return false;

            // Size recorded by readSongEntries for the backup's copy of this file; it bounds every
            // copy below.
            long entrySize = (Long) pageSizes.get(origFileId);
            tempDestFile.flags = tempOrigFile.flags;

            // If another record already caused this backup path to be written, only point the
            // destination at that path so the same bytes are not written twice.
            String existingPath = (String) renamedPaths.get(tempOrigFile.path);
            if (existingPath != null && existingPath.length() > 0) {
                AudioFile resolvedFile = findAudioFile(destFileId, resolveSong(destSong, songRemap));
                if (!existingPath.equals(resolvedFile.path)) {
                    resolvedFile.path = existingPath;
                    songLibrary.updateAudioFilePath(resolvedFile);
                }
                markAudioFile(resolvedFile, songLibrary, existingPath);
                return true;
            }

            String destPath = resolveLocalPath(origSong, tempOrigFile.path);
            // Paths FileOpener treats as remote are written through its output stream. When no
            // stream opens, fileWritten blocks the direct-file branch so the relocation branch
            // below handles it.
            boolean useDocApi = FileOpener.isRemotePath(destPath);
            StorageHandle storageHandle = this.storageHandle;

            boolean fileWritten = false;
            if (useDocApi) {
                destSong = resolveSong(destSong, songRemap);
                tempDestFile = findAudioFile(destFileId, destSong);
                if (!destPath.equals(tempDestFile.path)) {
                    tempDestFile.path = destPath;
                    songLibrary.updateAudioFilePath(tempDestFile);
                }
                renamedPaths.put(tempOrigFile.path, destPath);
                OutputStream writer = FileOpener.openOutputStream(context,
                        destPath, storageHandle);
                if (writer != null) {
                    // copyFromBackup reads from backupStream at its current position, so the
                    // entry's offset has to be set first.
                    backupStream.getChannel().position((Long) pageOffsets.get(origFileId));
                    copyFromBackup(writer, destPath, (int) entrySize);
                    markAudioFile(tempDestFile, songLibrary, destPath);
                    return true;
                }
                fileWritten = true;
            }

            File destOutFile = new File(destPath);
            File parentDir = destOutFile.getParentFile();
            if (parentDir != null) {
                parentDir.mkdirs();
            }

            // Both write branches below copy from this position, so it is set once here.
            long entryOffset = (Long) pageOffsets.get(origFileId);
            backupStream.getChannel().position(entryOffset);

            // Writes straight to destPath when that file can be written, then copies the record's
            // modification time onto the file so later size-and-time checks see it as current.
            if (!fileWritten && FileHelper.canWriteToFile(destOutFile)) {
                AudioFile resolvedFile = findAudioFile(destFileId, resolveSong(destSong, songRemap));
                if (!destPath.equals(resolvedFile.path)) {
                    resolvedFile.path = destPath;
                    songLibrary.updateAudioFilePath(resolvedFile);
                }
                renamedPaths.put(tempOrigFile.path, destPath);
                OutputStream writer = FileOpener.openFileStream(context,
                        destOutFile, storageHandle);
                copyFromBackup(writer, destPath, (int) entrySize);
                if (!aborted) {
                    destOutFile.setLastModified(resolvedFile.lastModified);
                    markAudioFileTimestamp(resolvedFile, songLibrary, destOutFile);
                    return true;
                }
                return true;
            }

            // Last resort: keep the destination record's path, or relocate it under the storage
            // root when that file cannot be written either.
            String cachePath = tempDestFile.path;
            File origFile = tempDestFile.getFile();
            if (!FileHelper.canWriteToFile(origFile)) {
                // If we cannot write to the original file
                if (StoragePaths.useSubfolder) {
                    cachePath = StoragePaths.rootPath + "/" + StoragePaths.librarySubfolder()
                            + FileHelper.sanitizeFileName(destSong.title, true, true) + "/"
                            + SyncBase.toRelativePath(origFile.getPath());
                } else {
                    cachePath = StoragePaths.rootPath + "/" + StoragePaths.librarySubfolder()
                            + SyncBase.toRelativePath(origFile.getPath());
                }
                File parent = new File(cachePath).getParentFile();
                if (parent != null)
                    parent.mkdirs();

                tempDestFile = findAudioFile(destFileId, resolveSong(destSong, songRemap));
                tempDestFile.path = cachePath;
                songLibrary.updateAudioFilePath(tempDestFile);
                // Record the relocation so other records for this backup file link to the same
                // copy.
                renamedPaths.put(tempOrigFile.path, cachePath);
            }

            // An empty entry writes nothing and still counts as restored.
            if (entrySize > 0) {
                OutputStream writer = FileOpener.openOutputStream(context,
                        cachePath, storageHandle);
                copyFromBackup(writer, cachePath, (int) entrySize);
                if (!aborted) {
                    destOutFile.setLastModified(tempDestFile.lastModified);
                    markAudioFileTimestamp(tempDestFile, songLibrary, destOutFile);
                    return true;
                }
            }

        } catch (IOException e) {
            // fail sets aborted and stops the activity; the false return makes callers stop their
            // loops.
            fail(context.getString(R.string.error_str, e.toString()),
                    context.getString(R.string.failed_sync_backup));
            return false;
        }
        return true;
    }

    /**
     * Resource string resolved once in the constructor.
     */
    @Override
    public final String getBackupFileName() {
        return backupFileName;
    }

    /**
     * Song-file counterpart of restorePage, working on PdfDocumentState records with songOffsets
     * and songSizes. It runs whatever the bidirectional option says and also refuses a destination
     * record marked deleted. The same target order applies: an already written path, a
     * document-API path, a writable plain path, then a relocated copy under the storage root.
     */
    public final boolean restoreSong(int destSongId, int origSongId, int destFileId, int origFileId) {
        HashMap renamedPaths = this.renamedPaths;
        SparseArray<Song> songRemap = songOverrides;

        Context context = contextRef.get();
        if (context == null) return false;

        try {
            Song origSong = library.getSong(origSongId);
            if (origSong == null) return false;
            Song origRemap = (Song) sourceOverrides.get(origSong.id);
            if (origRemap != null) origSong = origRemap;
            PdfDocumentState tempOrigFile = findSongFile(origFileId, origSong);
            if (tempOrigFile == null) return false;

            Song destSong = songLibrary.getSong(destSongId);
            if (destSong == null) return false;
            Song destRemap = songRemap.get(destSong.id);
            if (destRemap != null) destSong = destRemap;
            PdfDocumentState tempDestFile = findSongFile(destFileId, destSong);
            if (tempDestFile == null || tempDestFile.isDeleted()) return false;

            // Size recorded for the backup's copy; 0 means no data was stored for it.
            long entrySize = (Long) songSizes.get(origFileId);
            tempDestFile.flags = tempOrigFile.flags;

            // A path already in renamedPaths means this backup file was restored for another
            // record, so the destination just links to it.
            String existingPath = (String) renamedPaths.get(tempOrigFile.path);
            if (existingPath != null && existingPath.length() > 0) {
                PdfDocumentState resolvedFile = findSongFile(destFileId,
                        resolveSong(destSong, songRemap));
                if (!existingPath.equals(resolvedFile.path)) {
                    resolvedFile.path = existingPath;
                    songLibrary.updateFilePath(resolvedFile);
                }
                markSongFile(resolvedFile, songLibrary, existingPath);
                return true;
            }

            String destPath = resolveLocalPath(origSong, tempOrigFile.path);
            boolean useDocApi = FileOpener.isRemotePath(destPath);
            StorageHandle storageHandle = this.storageHandle;

            boolean fileWritten = false;
            // The document-API branch returns as soon as a stream opens; otherwise it falls
            // through with fileWritten set, so only the relocation branch can write.
            if (useDocApi) {
                destSong = resolveSong(destSong, songRemap);
                tempDestFile = findSongFile(destFileId, destSong);
                if (!destPath.equals(tempDestFile.path)) {
                    tempDestFile.path = destPath;
                    songLibrary.updateFilePath(tempDestFile);
                }
                renamedPaths.put(tempOrigFile.path, destPath);
                OutputStream writer = FileOpener.openOutputStream(context,
                        destPath, storageHandle);
                if (writer != null) {
                    backupStream.getChannel().position((Long) songOffsets.get(origFileId));
                    copyFromBackup(writer, destPath, (int) entrySize);
                    markSongFile(tempDestFile, songLibrary, destPath);
                    return true;
                }
                fileWritten = true;
            }

            File destOutFile = new File(destPath);
            File parentDir = destOutFile.getParentFile();
            if (parentDir != null) {
                parentDir.mkdirs();
            }

            long entryOffset = (Long) songOffsets.get(origFileId);
            backupStream.getChannel().position(entryOffset);

            // A direct write returns true here even when the copy was aborted; the file time is
            // set only on a complete copy.
            if (!fileWritten && FileHelper.canWriteToFile(destOutFile)) {
                PdfDocumentState resolvedFile = findSongFile(destFileId,
                        resolveSong(destSong, songRemap));
                if (!destPath.equals(resolvedFile.path)) {
                    resolvedFile.path = destPath;
                    songLibrary.updateFilePath(resolvedFile);
                }
                renamedPaths.put(tempOrigFile.path, destPath);
                OutputStream writer = FileOpener.openFileStream(context,
                        destOutFile, storageHandle);
                copyFromBackup(writer, destPath, (int) entrySize);
                if (!aborted) {
                    destOutFile.setLastModified(resolvedFile.lastModified);
                    markSongFileTimestamp(resolvedFile, songLibrary, destOutFile);
                    return true;
                }
                return true;
            }

            // Reached when the direct path cannot be written or the document stream failed;
            // cachePath starts as the destination record's current path.
            String cachePath = tempDestFile.path;
            File origFile = tempDestFile.getFile();
            if (!FileHelper.canWriteToFile(origFile)) {
                // If we cannot write to the original file
                if (StoragePaths.useSubfolder) {
                    cachePath = StoragePaths.rootPath + "/" + StoragePaths.librarySubfolder()
                            + FileHelper.sanitizeFileName(destSong.title, true, true) + "/"
                            + SyncBase.toRelativePath(origFile.getPath());
                } else {
                    cachePath = StoragePaths.rootPath + "/" + StoragePaths.librarySubfolder()
                            + SyncBase.toRelativePath(origFile.getPath());
                }
                File parent = new File(cachePath).getParentFile();
                if (parent != null)
                    parent.mkdirs();

                tempDestFile = findSongFile(destFileId, resolveSong(destSong, songRemap));
                tempDestFile.path = cachePath;
                songLibrary.updateFilePath(tempDestFile);
                renamedPaths.put(tempOrigFile.path, cachePath);
            }

            // No early return here, so the method reaches its final true whether or not this copy
            // finished.
            if (entrySize > 0) {
                OutputStream writer = FileOpener.openOutputStream(context,
                        cachePath, storageHandle);
                copyFromBackup(writer, cachePath, (int) entrySize);
                if (!aborted) {
                    destOutFile.setLastModified(tempDestFile.lastModified);
                    markSongFileTimestamp(tempDestFile, songLibrary, destOutFile);
                }
            }
        } catch (IOException e) {
            fail(context.getString(R.string.error_str, e.toString()),
                    context.getString(R.string.failed_sync_backup));
            return false;
        }
        return true;
    }

    /**
     * Positions the reader just past the next song marker. It returns false when fewer than 8
     * bytes of budget remain, the data runs out, or an error occurs. The fast path reads one long
     * and accepts it if it matches. Otherwise it seeks backupStream one byte further and scans a
     * 1024-byte window byte by byte, reporting skip_bad_data once. bytesConsumed tracks the file
     * offset of buffer[bufferPos] throughout, so after a match at offset P it ends at P + 8.
     */
    public final boolean skipToMarker() throws IOException {
        bufferPos = 0;
        // When entering this function, dataStream must be at the correct
        // position
        long length = sizeLimit - bytesConsumed;
        int toRead = (int) Math.min(length, buffer.length);
        // Eight bytes is the length of the marker itself.
        if (toRead < 8) {
            return false;
        }
        // 1287706427353294236L marks the start of the data of a song
        long value = dataStream.readLong();
        if (value == 1287706427353294236L) {
            bytesConsumed += 8;
            return true;
        }
        // The long just read was not the marker; restart the search one byte after where it began,
        // without charging the other seven.
        bytesConsumed++;
        boolean foundIndexError = false;
        // Treats bytesConsumed as the absolute file position, so the backup data is taken to begin
        // at offset 0 of the file.
        backupStream.getChannel().position(bytesConsumed);
        int read = dataStream.read(buffer, 0, toRead);
        if (read < 8) {
            return false;
        }
        try {
            do {
                int offset = bufferPos;
                // Assembles eight bytes big-endian, the byte order DataInputStream.readLong uses,
                // so the marker compares equal to the value read as a long.
                value = ((long) (buffer[offset] & 0xFF) << 56)
                        | ((long) (buffer[offset + 1] & 0xFF) << 48)
                        | ((long) (buffer[offset + 2] & 0xFF) << 40)
                        | ((long) (buffer[offset + 3] & 0xFF) << 32)
                        | ((long) (buffer[offset + 4] & 0xFF) << 24)
                        | ((long) (buffer[offset + 5] & 0xFF) << 16)
                        | ((long) (buffer[offset + 6] & 0xFF) << 8)
                        | ((long) (buffer[offset + 7] & 0xFF) << 0);
                if (value == 1287706427353294236L) {
                    break;
                }
                if (!foundIndexError) {
                    progress.report(activityRef.get().getString(R.string.skip_bad_data));
                    foundIndexError = true;
                }
                bufferPos++;
                bytesConsumed++;
                int avail = read - bufferPos;
                // When fewer than 8 unscanned bytes are left, the tail moves to the front and the
                // rest of the window is refilled from the file. For example, with read 1024 and
                // bufferPos 1020, four bytes move to the front and up to 1020 more are read behind
                // them.
                if (avail < 8) {
                    // Shift the buffer to make room for the read
                    System.arraycopy(buffer, bufferPos, buffer, 0, avail);
                    // Give the read a chance to fill up the buffer
                    int toRead2 = (int) Math.min(sizeLimit - bytesConsumed,
                            buffer.length - (read - bufferPos));
                    read = backupStream.read(buffer, avail, toRead2) + avail;
                    bufferPos = 0;
                }
                // A zero or negative limit never stops the scan at this check.
                if (sizeLimit > 0 && bytesConsumed > sizeLimit) {
                    // Give up once the end of the data is reached
                    return false;
                }
            } while (value != 1287706427353294236L);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // bytesConsumed points at the marker's first byte; move past all eight and realign the
        // channel for the next read.
        bytesConsumed += 8;
        backupStream.getChannel().position(bytesConsumed);
        return true;
    }

    /**
     * Walks the backup's song sections once, in stored order, recording the data size and start
     * offset of every song file and audio file without copying any bytes. Each file entry is a
     * long size followed by that many bytes. Only records of type 0 or 1 have an entry, and for
     * song files only non-deleted ones. The loop runs at most library.songs.size() times and stops
     * when the index is exhausted or a marker cannot be found. It returns false only after calling
     * fail for a truncated or oversized entry.
     */
    public final boolean readSongEntries() throws IOException {
        int index = 0;
        while (index < library.songs.size()) {
            // With an index, a currentSongIndex of -1 means no further song follows.
            if (formatVersion != 0 && currentSongIndex < 0) break;
            Song srcSong = (Song) (useIndex ? library.songsByIndex.get(currentSongIndex) : library.songs.get(index));
            ++index;
            // The song from the index could not be found in the DB
            if (srcSong == null) {
                // Entries of an unknown song cannot be sized, so the reader resyncs on the next
                // marker (format 2 and up) and then reads the following index.
                if (useIndex) {
                    if (formatVersion >= 2 && !skipToMarker()) break;
                    if (!consumeBudget(8)) {
                        fail(contextRef.get().getString(R.string.invalid_backup),
                                contextRef.get().getString(R.string.failed_sync_backup));
                        return false;
                    }
                    currentSongIndex = (int) dataStream.readLong();
                }
                // The old format cannot recover from a missing first song
                if (index == 1 && formatVersion < 2) {
                    fail(contextRef.get().getString(R.string.invalid_backup),
                            contextRef.get().getString(R.string.failed_sync_backup));
                    return false;
                }
                continue;
            }
            // Record the size and position of all song file entries
            for (final PdfDocumentState fileRecord : srcSong.anchors) {
                if (fileRecord.isDeleted()) continue;
                final int type = fileRecord.type;
                if (type != 0 && type != 1) continue;
                // The first file path decides relative paths unless the preferences already did.
                if (!storageDirChecked) {
                    usesRelativePaths = !fileRecord.path.startsWith("/");
                    storageDirChecked = true;
                }
                if (!consumeBudget(8)) {
                    fail(contextRef.get().getString(R.string.invalid_backup),
                            contextRef.get().getString(R.string.failed_sync_backup));
                    return false;
                }
                long entrySize = dataStream.readLong();
                // Keep an earlier non-empty record for the same id; an empty one only fills a slot
                // still at 0. The offset is bytesConsumed after the size field, which is the first
                // data byte.
                if (entrySize > 0 || (Long) songSizes.get(fileRecord.id) == 0) {
                    songSizes.put(fileRecord.id, entrySize);
                    songOffsets.put(fileRecord.id, bytesConsumed);
                }
                if (entrySize > 0) {
                    readLengths.put(fileRecord.path, entrySize);
                }
                // The data itself is skipped here; restorePage and restoreSong seek back to it
                // later.
                if (!consumeBudget(entrySize)) {
                    fail(contextRef.get().getString(R.string.invalid_backup),
                            contextRef.get().getString(R.string.failed_sync_backup));
                    return false;
                }
                dataStream.skipBytes((int) entrySize);
            }
            if (srcSong.audioFiles.size() > 0) {
                for (final AudioFile fileRecord : srcSong.audioFiles) {
                    final int type = fileRecord.type;
                    if (type != 0 && type != 1) continue;
                    if (!consumeBudget(8)) {
                        fail(contextRef.get().getString(R.string.invalid_backup),
                                contextRef.get().getString(R.string.failed_sync_backup));
                        return false;
                    }
                    long entrySize = dataStream.readLong();
                    // Same rule as for song files: a later empty entry never replaces a recorded
                    // size.
                    if (entrySize > 0 || (Long) pageSizes.get(fileRecord.id) == 0) {
                        pageSizes.put(fileRecord.id, entrySize);
                        pageOffsets.put(fileRecord.id, bytesConsumed);
                    }
                    if (entrySize > 0) {
                        readLengths.put(fileRecord.path, entrySize);
                    }
                    if (!consumeBudget(entrySize)) {
                        fail(contextRef.get().getString(R.string.invalid_backup),
                                contextRef.get().getString(R.string.failed_sync_backup));
                        return false;
                    }
                    dataStream.skipBytes((int) entrySize);
                }
            }
            // Do nothing if this was the last song
            if (index >= this.library.songs.size()) {
                continue;
            }
            if (formatVersion >= 2) {
                if (!skipToMarker()) break;
            }
            // A failed index read ends the pass quietly by setting -1 rather than failing the
            // restore.
            if (useIndex) {
                try {
                    if (!consumeBudget(8)) {
                        fail(contextRef.get().getString(R.string.invalid_backup),
                                contextRef.get().getString(R.string.failed_sync_backup));
                        return false;
                    }
                    currentSongIndex = (int) dataStream.readLong();
                } catch (final Exception e) {
                    currentSongIndex = -1;
                }
            }
        }
        return true;
    }

    /**
     * Reads the backup header in the order the format version dictates, rebuilds the database from
     * it, and leaves the reader on the first song's entries with currentSongIndex set, ready for
     * readSongEntries. Every length is charged to consumeBudget before use; going past the budget
     * calls fail and returns. The sections are preference blobs (version 3 and up), one skipped
     * blob (4), two more skipped blobs and the stamp files (5), the database, and then the first
     * song index.
     */
    public final void restoreBackup() throws IOException {
        super.resetState();
        // Clears the per-restore maps so a second run starts from an empty index.
        songOffsets.clear();
        songSizes.clear();
        resolutions.clear();
        pageOffsets.clear();
        pageSizes.clear();
        renamedPaths.clear();
        storageDirChecked = false;

        Context context = contextRef.get();
        if (context == null) return;
        // The database is extracted to a fixed name in the cache directory and replaced on every
        // restore.
        tempDbPath = FileHelper.getCacheDirectoryPath(context, false) + "/" + "temp_mobilesheets" + ".db";

        if (formatVersion >= 3) {
            if (!consumeBudget(4)) {
                fail(contextRef.get().getString(R.string.invalid_backup),
                        contextRef.get().getString(R.string.failed_sync_backup));
                return;
            }
            // Each blob is a UTF name, a long length and that many bytes; only the two names
            // checked below are extracted, and the rest are skipped.
            int numPrefs = dataStream.readInt();
            File backupDir = FileHelper.getCacheDirectory(context, false);
            // The storage directory is read from the backed up shared prefs
            for (int i = 0; i < numPrefs; ++i) {
                if (!consumeBudget(2)) {
                    fail(contextRef.get().getString(R.string.invalid_backup),
                            contextRef.get().getString(R.string.failed_sync_backup));
                    return;
                }
                String prefName = dataStream.readUTF();
                bytesConsumed += utfLength(prefName);
                if (!consumeBudget(8)) {
                    fail(contextRef.get().getString(R.string.invalid_backup),
                            contextRef.get().getString(R.string.failed_sync_backup));
                    return;
                }
                long prefLength = dataStream.readLong();
                if (!consumeBudget(prefLength)) {
                    fail(contextRef.get().getString(R.string.invalid_backup),
                            contextRef.get().getString(R.string.failed_sync_backup));
                    return;
                }
                // These two blobs are written as XML files in the cache directory and parsed for
                // storage_dir; a parse failure leaves storageDir as it was.
                if ((prefName.equals("default")
                        || prefName.equals("not_included"))) {
                    File prefsFile = new File(backupDir, prefName + ".xml");
                    prefsFile.delete();
                    if (writeEntry(context, copyBuffer, prefLength, prefsFile)) {
                        FileInputStream fin = null;
                        try {
                            fin = new FileInputStream(prefsFile.getAbsolutePath());
                            storageDir = (String) XmlPrefsReader.readPreferences(fin).get("storage_dir");
                            if (storageDir == null)
                                storageDir = "";
                        } catch (IOException | XmlPullParserException e) {

                        } finally {
                            try {
                                if (fin != null)
                                    fin.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    dataStream.skipBytes((int) prefLength);
                }
            }
            // With no storage directory found, the device's external storage root is used. The
            // missing-directory message is reported only when storageDir is null, not when it is
            // empty.
            if (storageDir == null || storageDir.length() == 0) {
                if (storageDir == null)
                    progress.report(context.getString(R.string.merge_no_storage_dir));
                storageDir = FileHelper.getExternalStorageRoot(context);
            } else {
                // A stored directory not starting with / means the backup used relative paths.
                usesRelativePaths = !storageDir.startsWith("/");
                storageDirChecked = true;
            }
        }

        // Case-insensitive comparison of the current storage root with the backed-up directory.
        storageDirChanged = !StoragePaths.rootPath.equalsIgnoreCase(storageDir);

        // Version 4 adds a length-prefixed blob that this restore reads past without using.
        if (formatVersion >= 4) {
            if (!consumeBudget(8)) {
                fail(contextRef.get().getString(R.string.invalid_backup),
                        contextRef.get().getString(R.string.failed_sync_backup));
                return;
            }
            long prefsSize = dataStream.readLong();
            if (prefsSize > 0) {
                if (!consumeBudget(prefsSize)) {
                    fail(contextRef.get().getString(R.string.invalid_backup),
                            contextRef.get().getString(R.string.failed_sync_backup));
                    return;
                }
                ResourceIdResolver.skipFully(dataStream, copyBuffer, prefsSize);
            }
        }
        // Version 5 adds two more skipped blobs and then the stamp files.
        if (formatVersion >= 5) {
            if (!consumeBudget(8)) {
                fail(contextRef.get().getString(R.string.invalid_backup),
                        contextRef.get().getString(R.string.failed_sync_backup));
                return;
            }
            long prefsSize = dataStream.readLong();
            if (prefsSize > 0) {
                if (!consumeBudget(prefsSize)) {
                    fail(contextRef.get().getString(R.string.invalid_backup),
                            contextRef.get().getString(R.string.failed_sync_backup));
                    return;
                }
                ResourceIdResolver.skipFully(dataStream, copyBuffer, prefsSize);
            }
            if (!consumeBudget(8)) {
                fail(contextRef.get().getString(R.string.invalid_backup),
                        contextRef.get().getString(R.string.failed_sync_backup));
                return;
            }
            prefsSize = dataStream.readLong();
            if (prefsSize > 0) {
                if (!consumeBudget(prefsSize)) {
                    fail(contextRef.get().getString(R.string.invalid_backup),
                            contextRef.get().getString(R.string.failed_sync_backup));
                    return;
                }
                ResourceIdResolver.skipFully(dataStream, copyBuffer, prefsSize);
            }
            if (!consumeBudget(4)) {
                fail(contextRef.get().getString(R.string.invalid_backup),
                        contextRef.get().getString(R.string.failed_sync_backup));
                return;
            }
            // Stamps are a count followed by name, length and bytes for each one, written under
            // the current storage root's stamps folder.
            int numStamps = dataStream.readInt();
            if (numStamps > 0) {
                File stampDir = new File(StoragePaths.rootPath + "/stamps");
                stampDir.mkdirs();
                for (int i = 0; i < numStamps; ++i) {
                    if (!consumeBudget(2)) {
                        fail(contextRef.get().getString(R.string.invalid_backup),
                                contextRef.get().getString(R.string.failed_sync_backup));
                        return;
                    }
                    String prefName = dataStream.readUTF();
                    bytesConsumed += utfLength(prefName);
                    if (!consumeBudget(8)) {
                        fail(contextRef.get().getString(R.string.invalid_backup),
                                contextRef.get().getString(R.string.failed_sync_backup));
                        return;
                    }
                    long prefLength = dataStream.readLong();
                    // Zero-length stamps create no file.
                    if (prefLength != 0) {
                        if (!consumeBudget(prefLength)) {
                            fail(contextRef.get().getString(R.string.invalid_backup),
                                    contextRef.get().getString(R.string.failed_sync_backup));
                            return;
                        }
                        File prefsFile = new File(stampDir, prefName);
                        // A name that resolves outside the stamps folder is read past and not
                        // written, keeping the stream aligned for the next record.
                        if (!isInsideDirectory(stampDir, prefsFile)) {
                            dataStream.skipBytes((int) prefLength);
                            continue;
                        }
                        prefsFile.delete();
                        writeEntry(context, copyBuffer, prefLength, prefsFile);
                    }
                }
            }
        }

        Context currentContext = contextRef.get();
        boolean restored;
        // Read the database file from the backup
        if (!aborted && consumeBudget(8)) {
            File db = new File(tempDbPath);
            FileHelper.deleteFile(db);
            try {
                SQLiteDatabase.deleteDatabase(db);
            } catch (Exception e) {
            }
            long dbLength = dataStream.readLong();
            // Both the budget check and the extraction have to succeed before restoreDatabase runs
            // on the temp file.
            if (consumeBudget(dbLength) && writeEntry(currentContext, copyBuffer, dbLength, db)) {
                restored = restoreDatabase(true, true);
            } else {
                fail(currentContext.getString(R.string.cant_write_db),
                        currentContext.getString(R.string.failed_sync_backup));
                restored = false;
            }
        } else {
            fail(contextRef.get().getString(R.string.invalid_backup),
                    contextRef.get().getString(R.string.failed_sync_backup));
            restored = false;
        }

        if (!restored) {
            fail(contextRef.get().getString(R.string.invalid_backup),
                    contextRef.get().getString(R.string.failed_sync_backup));
            return;
        }

        // Reset before reading the first index, so an early return below leaves no song pending
        // and readSongEntries stops at once.
        currentSongIndex = -1;
        useIndex = formatVersion != 0;

        // Read the index of the first song
        if (useIndex) {
            if (formatVersion >= 2) {
                // A version 2 or later backup with no marker after the database has no songs; this
                // is reported rather than treated as a failure.
                if (!skipToMarker()) {
                    progress.report(context.getString(R.string.no_backup_songs));
                    return;
                }
            }
            if (!consumeBudget(8)) {
                fail(contextRef.get().getString(R.string.invalid_backup),
                        contextRef.get().getString(R.string.failed_sync_backup));
                return;
            }
            currentSongIndex = (int) dataStream.readLong();
        }
    }

    /**
     * Copies len bytes from backupStream's current position to os in chunks the size of
     * copyBuffer, then closes os. The caller has to position the channel at the entry's offset
     * first. A short backup ends the copy at end of stream without error. A FileNotFoundException
     * while writing calls abort, and any other IOException calls fail. For example, len 2500 with
     * a 1024-byte copyBuffer writes chunks of 1024, 1024 and 452.
     */
    public final void copyFromBackup(OutputStream os, String path, int len) {
        ProgressReporter progress = this.progress;
        Context context = contextRef.get();
        // Without a context no message can be built, so the stream is closed and nothing is
        // copied.
        if (context == null) {
            try {
                os.close();
            } catch (IOException e) {
            }
            return;
        }
        if (len == 0) return;
        try {
            try {
                File f = new File(path);
                File sdDir = f.getParentFile();
                if (sdDir != null && !sdDir.exists()) {
                    sdDir.mkdirs();
                }
                progress.report(context.getString(R.string.write_out_share, path));
                // Begin writing out the entry
                int written = 0;
                while (written < len) {
                    int available = len - written;
                    int toRead = Math.min(available, copyBuffer.length);
                    available = 0;
                    // read may return fewer bytes than asked, so keep reading until the chunk is
                    // full or the stream ends.
                    while (available < toRead) {
                        int read = backupStream.read(copyBuffer, available, toRead
                                - available);
                        if (read < 0) {
                            break;
                        }
                        available += read;
                    }
                    // End of stream with nothing new read: stop instead of looping forever.
                    if (available == 0) break;
                    os.write(copyBuffer, 0, available);
                    written += available;
                }
            } catch (FileNotFoundException e) {
                progress.report(context.getString(R.string.unable_write_file, path));
                abort(context.getString(R.string.unable_create_file, path));
            } finally {
                os.close();
            }
        } catch (IOException e) {
            fail(context.getString(R.string.error_str, e.toString()),
                    context.getString(R.string.unable_create_file, path));
        }
    }

    /**
     * Copies the next len bytes of dataStream into outFile and returns true only when all of them
     * were written. It reads sequentially, so it has to run exactly where the entry starts, and it
     * leaves the reader just after it. Files under the SD card root in SD card URI mode, or under
     * a document root, are written through a content resolver URI, falling back to a plain
     * FileOutputStream when that fails. Other files are created and written directly.
     */
    public final boolean writeEntry(Context context, byte[] buffer, long len,
                                    final File outFile) {
        if (context == null) return false;
        long totalRead = 0;
        try {
            File sdDir = outFile.getParentFile();
            if (sdDir != null) {
                sdDir.mkdirs();
            }
            OutputStream os;
            try {
                StorageHandle storageHandle = this.storageHandle;
                StorageHandle dirDoc = null;
                if ((StoragePaths.useSdCardUri && FileHelper.getCanonicalPathSafe(outFile).startsWith(StoragePaths.sdCardRoot)) ||
                        FileOpener.isUnderDocumentRoot(outFile)) {
                    dirDoc = FileOpener.findHandle(outFile, false, true, true, storageHandle, StoragePaths.sdCardRoot);
                } else
                    try {
                        outFile.createNewFile();
                    } catch (IOException e) {
                    }
                if (dirDoc != null) {
                    try {
                        os = context.getContentResolver()
                                .openOutputStream(dirDoc.document.getUri());
                    } catch (FileNotFoundException e1) {
                        os = new FileOutputStream(outFile, false);
                    }
                } else {
                    os = new FileOutputStream(outFile, false);
                }
            } catch (FileNotFoundException e) {
                // Clean up the cached file and try once more
                StorageHandle storageHandle = this.storageHandle;
                FileHelper.cleanupCachedFile(new StorageFile(outFile, storageHandle));
                // A second FileNotFoundException escapes to the outer catch, which skips the rest
                // of the entry.
                StorageHandle dirDoc = null;
                if ((StoragePaths.useSdCardUri && FileHelper.getCanonicalPathSafe(outFile).startsWith(StoragePaths.sdCardRoot)) ||
                        FileOpener.isUnderDocumentRoot(outFile)) {
                    dirDoc = FileOpener.findHandle(outFile, false, true, true, this.storageHandle, StoragePaths.sdCardRoot);
                } else
                    try {
                        outFile.createNewFile();
                    } catch (IOException e1) {
                    }
                if (dirDoc != null) {
                    try {
                        os = context.getContentResolver()
                                .openOutputStream(dirDoc.document.getUri());
                    } catch (FileNotFoundException e1) {
                        os = new FileOutputStream(outFile, false);
                    }
                } else {
                    os = new FileOutputStream(outFile, false);
                }
            }
            try {
                while (totalRead < len) {
                    int readOffset = 0;
                    // Chunk size is the remaining length capped at the buffer; for example, len
                    // 3000 with a 1024-byte buffer reads 1024, 1024, then 952.
                    int bytesToRead = (int) (len - totalRead);
                    if (bytesToRead > buffer.length) {
                        bytesToRead = buffer.length;
                    }
                    int lastRead = 0;
                    // read the buffer
                    while (readOffset < bytesToRead) {
                        lastRead = dataStream.read(buffer, readOffset,
                                bytesToRead - readOffset);
                        if (lastRead < 0)
                            break;
                        readOffset += lastRead;
                    }
                    // A partial final chunk is still written; only a chunk that read nothing ends
                    // the copy.
                    if (lastRead == -1 && readOffset == 0) {
                        // End of the stream reached before the entry was complete
                        return false;
                    }
                    os.write(buffer, 0, readOffset);
                    totalRead += readOffset;
                }
            } finally {
                os.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After an error, skip whatever part of the entry was not read so the next header field
        // starts where expected.
        try {
            dataStream.skipBytes((int) (len - totalRead));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final String getDeviceName() {
        return deviceName;
    }

    /**
     * Always false, whatever the folder and check arrays hold.
     */
    @Override
    public final boolean allowsFolder(Context context, Song folder,
                                      final boolean[] arrChk1, final boolean[] arrChk2) {
        return false;
    }

    /**
     * Runs the base merge, then restores file bytes for the entries the check arrays select,
     * pairing merged and folder entries by position. Bytes are copied only when sourceLib is
     * songLibrary. Song files also need a true folderChk slot and a non-deleted merged entry;
     * audio files need a true songChk slot and bidirectional options. Returns the base merge's
     * result, including null.
     */
    @Override
    public final Song mergeFolder(Song folder, SongLibrary sourceLib, SparseBooleanArray checked, boolean[] folderChk, boolean[] songChk) {
        boolean restorePages = sourceLib == songLibrary;
        Song merged = super.mergeFolder(folder, sourceLib, checked, folderChk, songChk);
        if (merged == null) {
            return null;
        }
        int i = 0;
        final int total1 = merged.anchors.size();
        while (i < total1) {
            final PdfDocumentState file1 = merged.anchors.get(i);
            if (!file1.isDeleted()) {
                if (folderChk[i] && restorePages) {
                    PdfDocumentState file2 = folder.anchors.get(i);
                    // merged is the destination and folder the source, so their ids go in that
                    // order.
                    restoreSong(merged.id, folder.id,
                            file1.id, file2.id);
                }
            }
            ++i;
        }
        if (options.isBidirectional()) {
            i = 0;
            final int total2 = merged.audioFiles.size();
            while (i < total2) {
                final AudioFile file1 = merged.audioFiles.get(i);
                if (songChk[i] && restorePages) {
                    AudioFile file2 = folder.audioFiles.get(i);
                    restorePage(merged.id, folder.id,
                            file1.id, file2.id);
                }
                ++i;
            }
        }
        return merged;
    }

    /**
     * Walks the target folder's song files, then its audio files, setting each check slot to
     * whether its bytes should be restored. The user is asked only when a different file already
     * exists locally. Entries already written in this restore, and files whose size and content
     * match the backup, are unchecked; missing local files are checked. Choice 3 stops both walks
     * and returns false, choice 4 aborts, and only choice 2 checks a conflicting entry.
     */
    @Override
    public final boolean resolveConflicts(Context context, Song targetFolder, boolean[] folderChk, boolean[] songChk) {
        boolean cancel = false;

        int i = 0;
        // Check for conflicts in existing song files
        final HashMap renamedMap = this.renamedPaths;
        final SimpleDateFormat df = dateFormat;
        final String mod = modifiedLabel, sizeLab = sizeLabel, pathLab = pathLabel;
        while (i < folderChk.length) {
            PdfDocumentState targetSong = targetFolder.anchors.get(i);
            if (!targetSong.isDeleted()) {
                // Already restored under this backup path in this run, so there is nothing more to
                // copy.
                if (renamedMap.get(targetSong.path) != null) {
                    folderChk[i] = false;
                } else {
                    String destPath = resolveLocalPath(targetFolder, targetSong.path);
                    File destFile = new File(destPath);
                    // Equal size alone is not enough; isUnchanged also compares hashes of the two
                    // copies.
                    if (destFile.exists()) {
                        if (destFile.length() == targetSong.fileSize
                                && isUnchanged(destPath, targetSong.id, false, targetSong.fileSize, targetSong.path)) {
                            folderChk[i] = false;
                        } else {
                            // A remembered choice replaces the dialog for every later conflict.
                            if (rememberedChoice < 0) {
                                String msg1 = pathLab + " " + destPath + "\n" +
                                        StringUtils.newBuilder(sizeLab, " ").append(destFile.length()).append("\n").toString() +
                                        DateFormatter.formatDate(df,
                                                new Date(destFile.lastModified()), StringUtils.newBuilder(mod, " "));

                                String msg2 = StringUtils.appendAll(StringUtils.newBuilder(pathLab, " "), targetSong.path, "\n") +
                                        StringUtils.appendLong(StringUtils.newBuilder(sizeLab, " "), targetSong.fileSize, "\n") +
                                        DateFormatter.formatDate(df,
                                                new Date(targetSong.lastModified), StringUtils.newBuilder(mod, " "));

                                showConflictDialog(context, context.getString(R.string.server_file_conflict), msg1, msg2);
                            } else {
                                choice = rememberedChoice;
                            }
                            if (choice == 3) {
                                cancel = true;
                                break;
                            }
                            if (choice == 4) {
                                aborted = true;
                                return false;
                            }
                            folderChk[i] = choice == 2;
                        }
                    } else {
                        // No local copy exists, so the entry is always restored.
                        folderChk[i] = true;
                    }
                }
            }
            ++i;
        }

        // Audio files are checked only when the options are not one-way, and a cancel in the first
        // walk skips this one.
        if (!options.isOneWay()) {
            i = 0;
            // Now check for conflicts in existing audio files
            while (i < songChk.length && !cancel) {
                AudioFile localFile = targetFolder.audioFiles.get(i);
                String destPath = resolveLocalPath(targetFolder, localFile.path);
                if (renamedMap.get(localFile.path) != null) {
                    songChk[i] = false;
                } else {
                    File destFile = new File(destPath);
                    if (destFile.exists()) {
                        if (destFile.length() == localFile.fileSize
                                && isUnchanged(destPath, localFile.id, true, localFile.fileSize, localFile.path)) {
                            songChk[i] = false;
                            ++i;
                            continue;
                        }
                        if (rememberedChoice < 0) {
                            String msg1 = pathLab + " " + destPath + "\n" +
                                    StringUtils.newBuilder(sizeLab, " ").append(destFile.length()).append("\n").toString() +
                                    DateFormatter.formatDate(df,
                                            new Date(destFile.lastModified()), StringUtils.newBuilder(mod, " "));

                            String msg2 = StringUtils.appendAll(StringUtils.newBuilder(pathLab, " "), localFile.path, "\n") +
                                    StringUtils.appendLong(StringUtils.newBuilder(sizeLab, " "), localFile.fileSize, "\n") +
                                    DateFormatter.formatDate(df,
                                            new Date(localFile.lastModified), StringUtils.newBuilder(mod, " "));

                            showConflictDialog(context, context.getString(R.string.server_file_conflict), msg1, msg2);
                        } else {
                            choice = rememberedChoice;
                        }
                        if (choice == 3) {
                            cancel = true;
                            break;
                        }
                        if (choice == 4) {
                            aborted = true;
                            return false;
                        }
                        songChk[i] = choice == 2;
                    } else {
                        songChk[i] = true;
                    }
                }
                ++i;
            }
        }
        return !cancel;
    }

    /**
     * Marks the restore aborted, shows msg if it has text, and tells the activity the sync has
     * stopped; later loops check aborted and return.
     */
    @Override
    public final void abort(String msg) {
        aborted = true;
        if (msg != null && msg.length() > 0) {
            progress.report(msg);
        }
        final SyncToBackupActivity activity = activityRef.get();
        if (activity != null) {
            activity.onSyncStopped();
        }
    }

    /**
     * Adds to the destination any backup audio files with no local counterpart and restores their
     * bytes. Remote and local entries are paired by display name, each local entry at most once.
     * For example, two remote files named a.mp3 against one local a.mp3 leave the second to be
     * added. The user's choice decides when applyToAll is set, the mode decides when it is 4 or
     * more, and otherwise it depends on which folder changed last.
     */
    @Override
    public final void copyMissingPages(Context context, Song destFolder, Song sourceFolder, int localPageCount, int remotePageCount, BeatCounter beatCounter) {
        final SyncOptions options = this.options;
        if (options.isOneWay()) {
            return;
        }
        SparseBooleanArray localMatches = new SparseBooleanArray();
        int restorePageToIndex = 0;
        while (restorePageToIndex < remotePageCount && !aborted) {
            final AudioFile remotePage = sourceFolder.audioFiles.get(restorePageToIndex);
            String remoteName = getAudioPath(remotePage);
            int localMatchCounter = 0;
            while (localMatchCounter < localPageCount) {
                if (aborted) return;
                final AudioFile localPage = destFolder.audioFiles.get(localMatchCounter);
                String localName = localPage.getDisplayName();
                if (remoteName.equals(localName)) {
                    // SparseBooleanArray.get returns false for unset slots, so each local entry
                    // pairs with at most one remote entry.
                    if (!localMatches.get(localMatchCounter)) {
                        localMatches.put(localMatchCounter, true);
                        break;
                    }
                }
                ++localMatchCounter;
            }

            // Not found locally, so decide whether to add it
            if (localMatchCounter >= localPageCount) {
                String msg = String.format(progressFormat,
                        remoteName);
                progress.report(msg);
                int mode = options.mode;
                boolean overwrite = true;
                if (applyToAll) {
                    if (rememberedChoice < 0) {
                        showConflictDialog(context, new StringBuilder(conflictTitle).append(destFolder.title).toString(),
                                context.getString(R.string.skip),
                                context.getString(R.string.add_data, remotePage.path));
                    } else {
                        choice = rememberedChoice;
                    }
                    // 1 skips this file, 2 adds it, 3 stops this folder, and anything else aborts
                    // the restore.
                    switch (choice) {
                        case 1:
                            overwrite = false;
                            break;
                        case 2:
                            overwrite = true;
                            break;
                        case 3:
                            return;
                        default:
                            aborted = true;
                            return;
                    }
                } else if (mode >= 4) {
                    overwrite = mode == 5;
                } else if (destFolder.lastModified >= sourceFolder.lastModified) {
                    overwrite = false;
                }

                // Only replace if the two files are different
                if (overwrite && shouldCopy()) {
                    Song merged = resolveSong(destFolder, songOverrides);

                    AudioFile copy = new AudioFile(remotePage);
                    merged.audioFiles.add(copy);
                    addAudioFile(merged, copy);
                    final File outFile = copy.getFile();
                    // Bytes are copied only when the local file is missing or differs in size or
                    // time, and a failed copy ends this folder.
                    if ((!outFile.exists() || outFile.length() != copy.fileSize
                            || outFile.lastModified() != copy.lastModified)
                            && options.isBidirectional()
                            && !restorePage(destFolder.id, sourceFolder.id,
                            copy.id, remotePage.id)) {
                        return;
                    }
                }
            }
            ++restorePageToIndex;
        }
    }

    /**
     * Like abort, but reports two messages, each only if it is non-empty, before stopping the
     * activity.
     */
    @Override
    public final void fail(String msg, String detail) {
        aborted = true;
        ProgressReporter progress = this.progress;
        if (msg != null && msg.length() > 0) {
            progress.report(msg);
        }
        if (detail != null && detail.length() > 0) {
            progress.report(detail);
        }
        final SyncToBackupActivity activity = activityRef.get();
        if (activity != null) {
            activity.onSyncStopped();
        }
    }

    /**
     * Copies the first songCount song files of sourceFolder into the resolved target song. It
     * restores the bytes of each one whose local file is missing or differs in size or timestamp.
     * Deleted entries are added as records only. It stops at the first failed restore, or once
     * aborted is set.
     */
    @Override
    public final void copyMissingSongs(Song targetFolder, Song sourceFolder, int songCount, BeatCounter beatCounter) {
        int i = 0;
        // Now restore the songs in the library
        while (i < songCount) {
            if (aborted) return;
            PdfDocumentState sourceSong = sourceFolder.anchors.get(i);
            String msg = String.format(progressFormat,
                    SyncBase.toRelativePath(sourceSong.path));
            progress.report(msg);

            // Restore the song file
            if (shouldCopy()) {
                final Song merged = resolveSong(targetFolder, songOverrides);
                PdfDocumentState destSong;
                merged.addFile(destSong = new PdfDocumentState(sourceSong), true);
                addSongFile(merged, destSong);
                if (destSong.isDeleted()) {
                    ++i;
                    continue;
                }
                File outFile = destSong.getFile();
                if (!outFile.exists() || outFile.length() != destSong.fileSize
                        || outFile.lastModified() != destSong.lastModified) {
                    if (!restoreSong(targetFolder.id, sourceFolder.id,
                            destSong.id, sourceSong.id))
                        return;
                }
            }
            ++i;
        }
    }

    /**
     * Song-file counterpart of copyMissingPages, with two differences. A deleted remote entry
     * pairs with any unused deleted local entry whatever its name, and choice 3 drops the target
     * folder's entry from songOverrides before returning. Without applyToAll the mode decides: 5
     * adds, 4 skips, and lower modes add only when the backup folder is newer.
     */
    @Override
    public final void mergeSongs(Context context, Song destFolder, Song sourceFolder, int localSongCount, int remoteSongCount, BeatCounter beatCounter) {
        SparseBooleanArray localMatches = new SparseBooleanArray();
        int restorePageToIndex = 0;
        while (restorePageToIndex < remoteSongCount && !aborted) {
            PdfDocumentState remoteSong = sourceFolder.anchors.get(restorePageToIndex);
            String remoteName = getSongPath(remoteSong);
            int localMatchCounter = 0;
            while (localMatchCounter < localSongCount) {
                if (aborted) return;
                final PdfDocumentState localSong = destFolder.anchors.get(localMatchCounter);
                String localName = localSong.getName();
                // && binds tighter than ||, so this reads as both deleted, or names equal.
                if (remoteSong.isDeleted() && localSong.isDeleted() || remoteName.equals(localName)) {
                    if (!localMatches.get(localMatchCounter)) {
                        localMatches.put(localMatchCounter, true);
                        break;
                    }
                }
                ++localMatchCounter;
            }

            // Not found locally, so decide whether to add it
            if (localMatchCounter >= localSongCount) {
                final SyncOptions options = this.options;
                boolean overwrite = options.mode == 5;
                String msg = String.format(progressFormat,
                        remoteName);
                progress.report(msg);
                final SparseArray songRemap = songOverrides;
                if (applyToAll) {
                    if (rememberedChoice < 0) {
                        showConflictDialog(context, new StringBuilder(conflictTitle).append(destFolder.title).toString(),
                                context.getString(R.string.delete_data, remoteSong.path),
                                context.getString(R.string.add_data, remoteSong.path));
                    } else {
                        choice = rememberedChoice;
                    }
                    switch (choice) {
                        case 1:
                            overwrite = false;
                            break;
                        case 2:
                            overwrite = true;
                            break;
                        case 3:
                            songRemap.remove(destFolder.id);
                            return;
                        default:
                            aborted = true;
                            return;
                    }
                } else if (options.mode < 4) {
                    overwrite = destFolder.lastModified < sourceFolder.lastModified;
                }
                // Only replace if the two files are different
                if (overwrite && shouldCopy()) {
                    Song merged = resolveSong(destFolder, songRemap);

                    PdfDocumentState copy = new PdfDocumentState(remoteSong);
                    merged.addFile(copy, true);
                    addSongFile(merged, copy);
                    // Deleted copies are kept as records without touching any file.
                    if (!copy.isDeleted()) {
                        final File outFile = copy.getFile();
                        if ((!outFile.exists() || outFile.length() != copy.fileSize
                                || outFile.lastModified() != copy.lastModified)
                                && !restoreSong(destFolder.id, sourceFolder.id,
                                copy.id, remoteSong.id)) {
                            return;
                        }
                    }
                }
            }
            ++restorePageToIndex;
        }
    }

    // Resolution choices: 1 keep, 2 overwrite, 3 remove, 4 cancel, 5 unchanged
    @Override
    public final int comparePages(Context context, Song destFolder, Song sourceFolder, AudioFile localPage, AudioFile remotePage) {
        final SyncOptions options = this.options;
        boolean resolved = options.mode == 5 || options.mode < 4 && localPage.lastModified < remotePage.lastModified;

        final HashMap resolutions = this.resolutions;
        Integer resolution = (Integer) resolutions.get(localPage.path);
        if (resolution != null) {
            // Overwrite copies only when copying is allowed and the options are bidirectional;
            // otherwise it counts as kept.
            if (resolution == 2) {
                if (shouldCopy() && options.isBidirectional()) {
                    return !restorePage(destFolder.id, sourceFolder.id,
                            localPage.id, remotePage.id) ? -1 : 1;
                }
                return 1;
            } else if (resolution == 1) {
                return 1;
            } else if (resolution == 3) {
                return -1;
            } else if (resolution == 4) {
                aborted = true;
                return -1;
            } else if (resolution == 5) {
                return 0;
            }
        }
        // Backup size comes from the index pass, and a file with no recorded data counts as 0
        // bytes, as does a local file that cannot be read.
        Long backupLength = (Long) readLengths.get(remotePage.path);
        long backupSize = backupLength != null ? backupLength : 0;
        long localSize = 0;
        try {
            localSize = localPage.getFile().length();
        } catch (Exception e) {
        }
        // Two empty files match without further checks and are cached as unchanged.
        if (localSize == 0 && backupSize == 0) {
            resolutions.put(localPage.path, 5);
            return 0;
        }
        // Same size plus either the same timestamp or the same hash counts as unchanged. For
        // example, 2048 bytes on both sides with different timestamps still match if isUnchanged
        // finds equal hashes.
        if (localSize == backupSize && (localPage.lastModified == remotePage.lastModified ||
                isUnchanged(localPage.path, remotePage.id, true, backupSize, remotePage.path))) {
            resolutions.put(localPage.path, 5);
            return 0;
        }
        String msg = String.format(progressFormat,
                localPage.getDisplayName());
        progress.report(msg);
        // With applyToAll the dialog is always shown here, with no remembered-choice shortcut, and
        // the answer is cached for this path.
        if (applyToAll) {
            showAudioConflictDialog(context, new StringBuilder(conflictTitle).append(destFolder.title).toString(),
                    localPage, localSize, remotePage, backupSize);
            resolutions.put(localPage.path, choice);
            if (choice == 2) {
                if (!shouldCopy() || !options.isBidirectional()) {
                    return 1;
                }
                return !restorePage(destFolder.id, sourceFolder.id,
                        localPage.id, remotePage.id) ? -1 : 1;
            }
            else if (choice == 3)
                return -1;
            else if (choice != 1) {
                aborted = true;
                return -1;
            } else {
                resolutions.put(localPage.path, 1);
                return 1;
            }
        }
        // if no conflict or we should just overwrite
        if (!resolved) {
            resolutions.put(localPage.path, 1);
            return 1;
        }
        resolutions.put(localPage.path, 2);
        if (!shouldCopy() || !options.isBidirectional()) {
            return 1;
        }
        return !restorePage(destFolder.id, sourceFolder.id,
                localPage.id, remotePage.id) ? -1 : 1;
    }

    /**
     * Song-file counterpart of comparePages, with the same return values and caching. A deleted
     * record on either side returns 0 before any cache lookup. Overwrite does not depend on the
     * bidirectional option. Removal (3) also drops the target folder from songOverrides.
     */
    @Override
    public final int compareSongs(Context context, Song targetFolder, Song sourceFolder, PdfDocumentState localSong, PdfDocumentState remoteSong) {
        final SyncOptions options = this.options;
        boolean resolved = options.mode == 5 || options.mode < 4 && localSong.lastModified < remoteSong.lastModified;
        if (localSong.isDeleted() || remoteSong.isDeleted()) {
            return 0;
        }
        final HashMap resolutions = this.resolutions;
        // Check for conflicts in existing song files
        Integer resolution = (Integer) resolutions.get(localSong.path);
        final SparseArray songRemap = songOverrides;
        if (resolution != null) {
            if (resolution == 2) {
                if (shouldCopy()) {
                    return !restoreSong(targetFolder.id, sourceFolder.id,
                            localSong.id, remoteSong.id) ? -1 : 1;
                }
                return 1;
            } else if (resolution == 1) {
                return 1;
            } else if (resolution == 3) {
                songRemap.remove(targetFolder.id);
                return -1;
            } else if (resolution == 4) {
                aborted = true;
                return -1;
            } else if (resolution == 5) {
                return 0;
            }
        }
        // readLengths is keyed by the backup path, while resolutions is keyed by the local one.
        Long backupLength = (Long) readLengths.get(remoteSong.path);
        long backupSize = backupLength != null ? backupLength : 0;
        long localSize = 0;
        try {
            localSize = localSong.getFile().length();
        } catch (Exception e) {
        }
        if (localSize == 0 && backupSize == 0) {
            resolutions.put(localSong.path, 5);
            return 0;
        }
        // isUnchanged hashes backupSize bytes from the song-file entry of remoteSong.id.
        if (localSize == backupSize && (localSong.lastModified == remoteSong.lastModified ||
                isUnchanged(localSong.path, remoteSong.id, false, backupSize, remoteSong.path))) {
            resolutions.put(localSong.path, 5);
            return 0;
        }
        String msg = String.format(progressFormat,
                localSong.getName());
        progress.report(msg);
        int destSongId = targetFolder.id;
        if (applyToAll) {
            showSongConflictDialog(context, new StringBuilder(conflictTitle).append(targetFolder.title).toString(),
                    localSong, localSize, remoteSong, backupSize);
            resolutions.put(localSong.path, choice);
            if (choice == 2) {
                // Overwrite the local file with the backed up one
                if (!shouldCopy()) {
                    return 1;
                }
                return !restoreSong(destSongId, sourceFolder.id,
                        localSong.id, remoteSong.id) ? -1 : 1;
            } else if (choice == 3) {
                songRemap.remove(targetFolder.id);
                return -1;
            } else if (choice != 1) {
                aborted = true;
                return -1;
            } else {
                resolutions.put(localSong.path, 1);
                return 1;
            }
        }
        // if no conflict or we should just overwrite
        if (!resolved) {
            resolutions.put(localSong.path, 1);
            return 1;
        }
        // Cached before copying; a later lookup with resolution 2 calls restoreSong again, where
        // renamedPaths turns the repeat into a relink.
        resolutions.put(localSong.path, 2);
        if (!shouldCopy()) {
            return 1;
        }
        return !restoreSong(destSongId, sourceFolder.id,
                localSong.id, remoteSong.id) ? -1 : 1;
    }
}
