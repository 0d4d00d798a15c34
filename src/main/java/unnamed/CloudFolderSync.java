/*
 * Keeps the local song library and a copy in a cloud folder in step, using a CloudFileTransfer to
 * list, download, upload and delete remote files. prepareSync drives a run: it resets the per-run
 * maps, loads the remote hash list into fileHashes and remoteHashes and the remote database into
 * tempDbPath, then calls syncLibrary to merge both libraries, or uploadLocalLibrary when the
 * folder holds no library yet. During the merge, the SyncBase hooks overridden here decide per
 * file whether to download or upload. They consult conflictChoices, localRenames and remoteRenames
 * so that a file shared by several songs is decided and transferred once. Transfers keep
 * fileHashes current, and the map is written back to the cloud as a text file of four lines per
 * entry next to the database. Failures set aborted through failWithMessage, and the long methods
 * check that flag between steps and return early.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.synclibrary.SyncToFolderActivity;
import com.quabevel.mobilesheetspro.ui.activities.ClearLibraryActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class CloudFolderSync extends SyncBase {
    /**
     * Cloud access used for every remote lookup and transfer. Only prepareSync sets it, so every
     * other method here needs prepareSync to have run first.
     */
    public CloudFileTransfer storage;
    /**
     * Remote folder path given to prepareSync. syncLibrary creates the stamps folder inside it and
     * hands it to startImportScan for the new-file search.
     */
    public String cloudFolder;
    /**
     * When true and options.mode is 2, syncLibrary scans the cloud folder for files that neither
     * library knows yet and imports them.
     */
    public boolean searchNewFiles;
    /**
     * When true, isUpToDate rehashes a cloud file whose modification time no longer matches its
     * record, instead of trusting the stored hash.
     */
    public boolean verifyHashes;
    /**
     * Created by startImportScan together with scanState and used only by importFolder and
     * importScannedFiles, so neither is valid before a scan starts.
     */
    public ImportHelper importer;
    public ScanSession scanState;
    /**
     * Remote stamps folder created by syncLibrary. It is null when creation failed; stamp
     * transfers then fail the sync, and the cleanup of unreferenced remote stamps is skipped.
     */
    public CloudFile stampsFolder;
    /**
     * Maps a remote path to its hash, modification time and size. It is filled from the downloaded
     * hash list and by every transfer, and it is written back as that list when hashesChanged is
     * set.
     */
    public final HashMap<String, FileHashRecord> fileHashes = new HashMap<>();
    /**
     * Maps a local file path to the code chosen for it in this run: 1 upload, 2 download, 3 skip,
     * 4 abort, 5 nothing to do. A file used by several songs is therefore compared and asked about
     * only once.
     */
    public final HashMap<String, Integer> conflictChoices = new HashMap<>();
    /**
     * During a merge, maps a remote path to the local path it was downloaded to in this run.
     * uploadLocalLibrary uses it the other way round, from local path to uploaded remote path. A
     * hit means the transfer is not repeated.
     */
    public final HashMap<String, String> localRenames = new HashMap<>();
    /**
     * Paths already handled by uploadSongFile and uploadAudioFile in this run. A non-empty entry
     * makes them reuse the stored path instead of uploading again.
     */
    public final HashMap<String, String> remoteRenames = new HashMap<>();
    /**
     * Set by every change to fileHashes that must be saved. syncLibrary uploads the hash list only
     * when this is true.
     */
    public boolean hashesChanged = false;
    /**
     * Set to false before a prompt about an empty library. Unless it is true again when the
     * waiting thread wakes, prepareSync ends the sync without merging.
     */
    public boolean proceed = true;
    /**
     * Name under which prepareSync found the remote database. When it differs from the default
     * name, syncLibrary deletes the old-named file after uploading the database under the default
     * name.
     */
    public String dbFileName = "mobilesheets.db";
    /**
     * Held weakly so that a closed activity can be collected. failWithMessage and the entry
     * methods check it for null before use.
     */
    public final WeakReference<SyncToFolderActivity> activityRef;
    /**
     * Localized word for the device, returned by getDeviceLabel and used in the message shown when
     * the database cannot be opened.
     */
    public final String deviceLabel;
    public final String folderLabel;

    public CloudFolderSync(SyncToFolderActivity activity, SyncOptions options, SongLibrary library) {
        super(activity, options, activity, library);
        this.activityRef = new WeakReference<>(activity);
        // German keeps the label as written, since German capitalizes nouns. Every other language
        // gets it lower-cased with the app's locale.
        if (LocaleSettings.getLocale().getLanguage().equals(Locale.GERMAN.getLanguage())) {
            this.deviceLabel = activity.getString(R.string.device);
        } else {
            this.deviceLabel = activity.getString(R.string.device).toLowerCase(LocaleSettings.getLocale());
        }
        this.folderLabel = activity.getString(R.string.afc_folder);
    }

    /**
     * Copies the first diffCount files of refSong into the cached local copy of targetSong. Each
     * copied file is downloaded unless its local file already matches: it exists, has the recorded
     * size, its flags value equals the hash known for its path and, when no hash is known (0), its
     * modification time equals the recorded one. The first failed download ends the method; a
     * cloud file that no longer exists is passed over.
     */
    @Override
    public final void applySongChanges(Song targetSong, Song refSong, int diffCount, BeatCounter missing) {
        for (int a = 0; a < diffCount && !this.aborted; ++a) {
            PdfDocumentState refFile = (PdfDocumentState) refSong.files.get(a);
            String msg = String.format(this.progressFormat, SyncBase.baseName(refFile.path));
            this.progress.setStatus(msg);
            if (this.isDownloadEnabled()) {
                // Works on the copy held in localSongs, which syncLibrary later writes back to the
                // local library in one transaction.
                Song local = SyncBase.getOrCreateSong(targetSong, this.localSongs);
                PdfDocumentState file = new PdfDocumentState(refFile);
                local.addFile(file, true);
                SyncBase.addSongFile(local, file);
                // Local-only files have no cloud copy, so they are only added to the song.
                if (!file.isLocalOnly()) {
                    File f = file.getFile();
                    int flags = file.flags;
                    // flags holds the file's stored checksum here; 0 stands for an unknown hash,
                    // just as a path missing from localHashes does.
                    Integer hash = (Integer) this.localHashes.get(file.path);
                    int knownHash = hash != null ? hash : 0;
                    // Example: a library size of 1000, a file on disk of 1000 bytes, flags 0 and
                    // no known hash: the file is fetched only if its time differs. With a known
                    // hash of 77 and flags 77, it is kept even when the time differs.
                    if (!f.exists() || f.length() != file.fileSize || flags != knownHash
                            || knownHash == 0 && f.lastModified() != file.lastModified) {
                        CloudFile cloudFile = this.storage.getFile(refFile.path);
                        try {
                            if (!this.downloadSongFile((Context) this.contextRef.get(), targetSong, file.id,
                                    refSong, refFile.id, refFile.path, cloudFile)) {
                                // A failed transfer ends the whole method; downloadSongFile has
                                // already put the error on the progress display.
                                return;
                            }
                        } catch (FileNotFoundException ex) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles audio files of refSong that have no partner in targetSong. Each of the first
     * localCount reference files is matched by key against the first diffCount target files.
     * songHandled marks target indices already paired, so duplicate keys pair one to one. An
     * unmatched file is downloaded into the local copy, recorded in missing for upload, or ends
     * the method, depending on the decision. Nothing happens when options.isSongsOnly() is true.
     */
    @Override
    public final void applyFileChanges(Context context, Song targetSong, Song refSong, int diffCount, int localCount, BeatCounter missing) {
        SyncOptions options = this.options;
        if (!options.isSongsOnly()) {
            SparseBooleanArray songHandled = new SparseBooleanArray();
            for (int a = 0; a < localCount && !this.aborted; ++a) {
                AudioFile audioFileMe = (AudioFile) refSong.audioFiles.get(a);
                String key = this.getAudioKey(audioFileMe);
                // Searches for a partner; reaching diffCount means there is none. Example:
                // reference keys [a, a] and target keys [a]. The first a pairs with index 0; the
                // second finds index 0 already taken, reaches diffCount and is handled as
                // unmatched.
                for (int b = 0; ; ++b) {
                    if (b >= diffCount) {
                        String msg = String.format(this.progressFormat, key);
                        this.progress.setStatus(msg);
                        // Without a prompt, resolveMode 5 downloads, 4 uploads, and lower values
                        // let the more recently modified song decide.
                        int mode = options.resolveMode;
                        boolean download = true;
                        // With promptOnRemoval, a preset or the dialog decides. 1 keeps the local
                        // side, so the file is recorded for upload; 2 downloads; 3 stops handling
                        // this song; any other value aborts the sync.
                        if (this.promptOnRemoval) {
                            if (this.presetResolution < 0) {
                                String dialogTitle = new StringBuilder(this.removalTitle).append(targetSong.title).toString();
                                String msg1 = context.getString(R.string.delete_data, audioFileMe.path);
                                String msg2 = context.getString(R.string.add_data, audioFileMe.path);
                                // The code below reads resolution right after this call returns,
                                // so the dialog must have left the user's choice there.
                                this.showConflictDialog(context, dialogTitle, msg1, msg2);
                            } else {
                                this.resolution = this.presetResolution;
                            }
                            if (this.resolution != 1) {
                                if (this.resolution != 2) {
                                    if (this.resolution == 3) {
                                        return;
                                    }
                                    this.aborted = true;
                                    return;
                                }
                            } else {
                                download = false;
                            }
                        } else if (mode >= 4) {
                            // Mode 5 downloads and mode 4 keeps the local side, so the file goes
                            // to missing for upload.
                            download = mode == 5;
                        } else {
                            // Example: target song time 100 and reference time 200 give download;
                            // equal times keep the local side.
                            download = targetSong.lastModified < refSong.lastModified;
                        }

                        // With downloads disabled, a download decision does nothing; with uploads
                        // disabled, an upload decision does nothing.
                        if (download && this.isDownloadEnabled()) {
                            Song local = SyncBase.getOrCreateSong(targetSong, this.localSongs);
                            AudioFile audioFile = new AudioFile(audioFileMe);
                            local.audioFiles.add(audioFile);
                            SyncBase.addAudioFile(local, audioFile);
                            File f = audioFile.getFile();
                            int hash1 = audioFile.fileHash;
                            Integer hash2 = (Integer) this.localHashes.get(audioFile.path);
                            int knownHash = hash2 != null ? hash2 : 0;
                            // A matching local file is not fetched again. It must have the same
                            // size and hash and, when no hash is known (0), the same modification
                            // time.
                            if (f.exists() && (f.length() == audioFile.fileSize && hash1 == knownHash
                                    && (knownHash != 0 || f.lastModified() == audioFile.lastModified))) {
                                break;
                            }
                            CloudFile rFile = this.storage.getFile(audioFileMe.path);
                            try {
                                // With audio excluded, the entry is still added to the local copy
                                // but nothing is fetched.
                                if (options.includesAudio() && !this.downloadFileEntry((Context) this.contextRef.get(), targetSong,
                                        audioFile.id, refSong, audioFileMe.id, audioFileMe.path, rFile)) {
                                    return;
                                }
                            } catch (FileNotFoundException ignored) {
                            }
                        } else if (!download && this.isUploadEnabled()) {
                            // Index a names the reference audio file, not a target index.
                            missing.add(a);
                        }
                        break;
                    }

                    // Checked on every search step, so an abort during a download or dialog also
                    // ends the remaining searches.
                    if (this.aborted) {
                        return;
                    }

                    // Keys match only once per target index; a later duplicate key keeps
                    // searching.
                    if (key.equals(((AudioFile) targetSong.audioFiles.get(b)).getKey()) && !songHandled.get(b)) {
                        songHandled.put(b, true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same decision as applyFileChanges, applied to the song's document files, with three
     * differences. A pair of local-only files counts as a match whatever their keys. Resolution 3
     * also drops the song from both caches, so neither side writes it back. Only files that are
     * not local-only are downloaded after being added to the local copy.
     */
    @Override
    public final void applySongFileChanges(Context context, Song targetSong, Song refSong, int diffCount, int localCount, BeatCounter missing) {
        SparseBooleanArray songHandled = new SparseBooleanArray();
        for (int a = 0; a < localCount && !this.aborted; ++a) {
            PdfDocumentState refFile = (PdfDocumentState) refSong.files.get(a);
            String key = this.getFileKey(refFile);
            for (int b = 0; ; ++b) {
                if (b >= diffCount) {
                    SyncOptions options = this.options;
                    // Starts as the preset direction: resolveMode 5 downloads and 4 uploads. Lower
                    // modes are replaced below by a time comparison.
                    boolean download = options.resolveMode == 5;
                    String msg = String.format(this.progressFormat, key);
                    this.progress.setStatus(msg);
                    SparseArray localSongs = this.localSongs;
                    if (this.promptOnRemoval) {
                        if (this.presetResolution < 0) {
                            String dialogTitle = new StringBuilder(this.removalTitle).append(targetSong.title).toString();
                            String msg1 = context.getString(R.string.delete_data, refFile.path);
                            String msg2 = context.getString(R.string.add_data, refFile.path);
                            this.showConflictDialog(context, dialogTitle, msg1, msg2);
                        } else {
                            this.resolution = this.presetResolution;
                        }
                        if (this.resolution != 1) {
                            if (this.resolution != 2) {
                                if (this.resolution == 3) {
                                    // Removing the song from both caches keeps syncLibrary from
                                    // writing either copy back to its library.
                                    localSongs.remove(targetSong.id);
                                    this.syncSongs.remove(refSong.id);
                                    return;
                                }
                                this.aborted = true;
                                return;
                            }
                            download = true;
                        } else {
                            download = false;
                        }
                    } else if (options.resolveMode < 4) {
                        download = targetSong.lastModified < refSong.lastModified;
                    }

                    if (download && this.isDownloadEnabled()) {
                        Song local = SyncBase.getOrCreateSong(targetSong, localSongs);
                        PdfDocumentState file = new PdfDocumentState(refFile);
                        local.addFile(file, true);
                        SyncBase.addSongFile(local, file);
                        if (!file.isLocalOnly()) {
                            File f = file.getFile();
                            int flags = file.flags;
                            Integer hash = (Integer) this.localHashes.get(file.path);
                            int knownHash = hash != null ? hash : 0;
                            // Skip the fetch when the local file already matches in size and hash,
                            // and also in time when the hash is unknown.
                            if (f.exists() && (f.length() == file.fileSize && flags == knownHash
                                    && (knownHash != 0 || f.lastModified() == file.lastModified))) {
                                break;
                            }
                            CloudFile cloudFile = this.storage.getFile(refFile.path);
                            try {
                                if (!this.downloadSongFile((Context) this.contextRef.get(), targetSong, file.id,
                                        refSong, refFile.id, refFile.path, cloudFile)) {
                                    return;
                                }
                            } catch (FileNotFoundException ignored) {
                            }
                        }
                    } else if (!download && this.isUploadEnabled()) {
                        missing.add(a);
                    }
                    break;
                }

                if (this.aborted) {
                    return;
                }

                FileEntry existing = (PdfDocumentState) targetSong.files.get(b);
                // A local-only reference file pairs with the first unpaired local-only target
                // file, even when the keys differ.
                if ((refFile.isLocalOnly() && existing.isLocalOnly() || key.equals(existing.getKey())) && !songHandled.get(b)) {
                    songHandled.put(b, true);
                    break;
                }
            }
        }
    }

    @Override
    public final String getFolderName() {
        return this.folderLabel;
    }

    @Override
    public final String getDeviceLabel() {
        return this.deviceLabel;
    }

    /**
     * Marks the sync aborted, shows msg when it has text, and asks the activity, if it still
     * exists, to finish. An empty string only aborts; prepareSync passes one when the user
     * declines or the waiting thread is interrupted.
     */
    @Override
    public final void failWithMessage(String msg) {
        this.aborted = true;
        if (msg != null && msg.length() > 0) {
            this.progress.setStatus(msg);
        }

        SyncToFolderActivity activity = this.activityRef.get();
        if (activity != null) {
            activity.finishSync();
        }
    }

    /**
     * Same as failWithMessage, but puts up to two messages on the progress display in order. The
     * callers pass the transfer's last error first and a summary second.
     */
    @Override
    public final void failWithMessages(String msg, String msg2) {
        this.aborted = true;
        SyncProgress progress = this.progress;
        if (msg != null && msg.length() > 0) {
            progress.setStatus(msg);
        }
        if (msg2 != null && msg2.length() > 0) {
            progress.setStatus(msg2);
        }

        SyncToFolderActivity activity = this.activityRef.get();
        if (activity != null) {
            activity.finishSync();
        }
    }

    /**
     * Uploads one changed audio file when audio is part of the sync. A remote folder that cannot
     * be created ends the sync with the folder's name and the reason.
     */
    @Override
    public final void uploadAudioChange(Song localSong, Song syncSong, AudioFile localAudio, AudioFile syncAudio) {
        if (this.options.includesAudio()) {
            try {
                this.uploadAudioFile((Context) this.contextRef.get(), localSong, localAudio.id, syncSong, syncAudio.id);
            } catch (CloudException e) {
                this.failWithMessage(((Context) this.contextRef.get()).getString(R.string.failed_create_folder, e.folderName, e.reason));
            }
        }
    }

    /**
     * Document-file version of uploadAudioChange; it runs whether or not audio is included.
     */
    @Override
    public final void uploadFileChange(Song localSong, Song syncSong, PdfDocumentState localFile, PdfDocumentState syncFile) {
        try {
            this.uploadSongFile((Context) this.contextRef.get(), localSong, localFile.id, syncSong, syncFile.id);
        } catch (CloudException e) {
            this.failWithMessage(((Context) this.contextRef.get()).getString(R.string.failed_create_folder, e.folderName, e.reason));
        }
    }

    /**
     * Decides an audio file present on both sides. It returns 1 once the chosen direction has been
     * applied (or that direction is disabled), 0 when the files already match or neither side has
     * content, and -1 when the file is skipped, a transfer fails or the sync is aborted. A
     * decision already stored in conflictChoices for the local path is reused; otherwise the new
     * decision is stored there.
     */
    @Override
    public final int resolveFileConflict(Context context, Song newlocal, Song newsync, AudioFile audioMe, AudioFile audioThem) {
        // Code 5 in conflictChoices means there is nothing to do for this file.
        Integer skip = 5;
        SyncOptions options = this.options;
        try {
            boolean download;
            // Preset direction: 5 always downloads, 4 always keeps the local side, and lower modes
            // take the newer file by time.
            int mode = options.resolveMode;
            if (mode == 5) {
                download = true;
            } else if (mode >= 4) {
                download = false;
            } else {
                download = audioMe.lastModified < audioThem.lastModified;
            }

            // A file several songs share is decided once; later songs replay the stored decision
            // without comparing again.
            Integer choice = this.conflictChoices.get(audioMe.path);
            if (choice != null) {
                if (choice == 1) {
                    if (this.isUploadEnabled() && options.includesAudio()
                            && !this.uploadAudioFile((Context) this.contextRef.get(), newlocal, audioMe.id, newsync, audioThem.id)) {
                        return -1;
                    }
                    return 1;
                }
                if (choice == 2) {
                    if (this.isDownloadEnabled() && options.includesAudio()) {
                        CloudFile cloudFile = this.storage.getFile(audioThem.path);
                        try {
                            if (!this.downloadFileEntry((Context) this.contextRef.get(), newlocal, audioMe.id, newsync,
                                    audioThem.id, audioThem.path, cloudFile)) {
                                return -1;
                            }
                        } catch (FileNotFoundException ex) {
                            return -1;
                        }
                    }
                    return 1;
                }
                if (choice == 3) {
                    return -1;
                }
                if (choice == 4) {
                    this.aborted = true;
                    return -1;
                }
                if (choice == 5) {
                    return 0;
                }
            }

            long fileSize;
            // The remote size comes from the hash record. A missing record is built by hashing the
            // cloud file, which also stores it. Local-only files get size 0.
            if (!audioMe.isLocalOnly()) {
                FileHashRecord record = this.fileHashes.get(audioThem.path);
                if (record == null) {
                    try {
                        this.updateHashRecord(audioThem.path, this.storage.getFile(audioThem.path), null);
                    } catch (Exception e) {
                        // only I/O and import failures are ignored here
                        if (!(e instanceof IOException) && !(e instanceof ImportException)) {
                            throw e;
                        }
                    }
                    record = this.fileHashes.get(audioThem.path);
                }
                // A record that is still missing, because the cloud file is gone or hashing
                // failed, counts as size 0.
                fileSize = record != null ? record.size : 0L;
            } else {
                fileSize = 0L;
            }

            long localSize = 0L;
            try {
                // A local file that is missing or unreadable counts as length 0.
                localSize = audioMe.getFile().length();
            } catch (Exception ignored) {
            }

            // Both sizes 0: nothing exists to compare, so the pair is stored as nothing to do.
            if (localSize == 0L && fileSize == 0L) {
                this.conflictChoices.put(audioMe.path, skip);
                return 0;
            }
            // Same size and same content according to isUpToDate: nothing to transfer.
            if (localSize == fileSize && this.isUpToDate(audioMe.path, audioThem.path)) {
                this.conflictChoices.put(audioMe.path, skip);
                return 0;
            }

            long shownSize = fileSize;
            // isUpToDate may have refreshed the record in place with the cloud file's current size
            // and time. Example: fileSize was read as 4000 and the record now says 4100. The sync
            // library entry takes 4100 and the record's time, and the time-based direction is
            // worked out again.
            if (localSize == fileSize) {
                FileHashRecord record = this.fileHashes.get(audioThem.path);
                if (record != null && (fileSize != record.size || record.lastModified != audioThem.lastModified)) {
                    shownSize = record.size;
                    this.syncLibrary.updateAudioFileStats(audioThem, shownSize, record.lastModified);
                    if (options.resolveMode < 4) {
                        download = audioMe.lastModified < audioThem.lastModified;
                    }
                }
            }

            this.progress.setStatus(String.format(this.progressFormat, audioMe.getKey()));
            // With promptOnRemoval, applyAudioConflict shows both files with their sizes. The
            // resolution it leaves is stored for this path and applied below.
            if (this.promptOnRemoval) {
                this.applyAudioConflict(context, this.removalTitle + newlocal.title, audioMe, localSize, audioThem, shownSize);
                this.conflictChoices.put(audioMe.path, this.resolution);
                if (this.resolution == 1) {
                    if (this.isUploadEnabled() && options.includesAudio()
                            && !this.uploadAudioFile((Context) this.contextRef.get(), newlocal, audioMe.id, newsync, audioThem.id)) {
                        return -1;
                    }
                    return 1;
                }
                if (this.resolution == 2) {
                    if (this.isDownloadEnabled() && options.includesAudio()) {
                        CloudFile cloudFile = this.storage.getFile(audioThem.path);
                        try {
                            if (!this.downloadFileEntry((Context) this.contextRef.get(), newlocal, audioMe.id, newsync,
                                    audioThem.id, audioThem.path, cloudFile)) {
                                return -1;
                            }
                        } catch (FileNotFoundException ex) {
                            return -1;
                        }
                    }
                    return 1;
                }
                if (this.resolution == 3) {
                    return -1;
                }
                // Any resolution other than 1, 2 or 3 aborts the whole sync.
                this.aborted = true;
                return -1;
            }

            // No prompt: apply the direction from resolveMode or the times, and remember it for
            // other songs sharing this file.
            if (!download) {
                this.conflictChoices.put(audioMe.path, 1);
                if (this.isUploadEnabled() && options.includesAudio()
                        && !this.uploadAudioFile((Context) this.contextRef.get(), newlocal, audioMe.id, newsync, audioThem.id)) {
                    return -1;
                }
                return 1;
            }

            this.conflictChoices.put(audioMe.path, 2);
            // With downloads disabled, the choice is stored but nothing is fetched, and the result
            // still counts as handled.
            if (!this.isDownloadEnabled()) {
                return 1;
            }
            CloudFile cloudFile = this.storage.getFile(audioThem.path);
            try {
                if (options.includesAudio() && !this.downloadFileEntry((Context) this.contextRef.get(), newlocal, audioMe.id,
                        newsync, audioThem.id, audioThem.path, cloudFile)) {
                    return -1;
                }
                return 1;
            } catch (FileNotFoundException ex) {
            }
            // The cloud file vanished before the download, so this file is treated as failed.
            return -1;
        } catch (CloudException e) {
            this.failWithMessage(((Context) this.contextRef.get()).getString(R.string.failed_create_folder, e.folderName, e.reason));
        }
        return -1;
    }

    /**
     * Document-file counterpart of resolveFileConflict, with the same return codes and the same
     * reuse of conflictChoices. A local-only file on either side is never compared and returns 0
     * without a stored choice. Skipping (code 3) also removes the song from both caches, so
     * neither copy is written back.
     */
    @Override
    public final int resolveSongConflict(Context context, Song newlocal, Song newsync, PdfDocumentState songMe, PdfDocumentState songThem) {
        SyncOptions options = this.options;
        Integer skip = 5;
        try {
            int mode = options.resolveMode;
            // Example: with resolveMode 2, a local time of 100 and a remote time of 200, the file
            // is downloaded. Mode 4 never downloads and mode 5 always does.
            boolean download = mode == 5 || (mode < 4 && songMe.lastModified < songThem.lastModified);
            if (songMe.isLocalOnly() || songThem.isLocalOnly()) {
                return 0;
            }

            Integer choice = this.conflictChoices.get(songMe.path);
            if (choice != null) {
                if (choice == 1) {
                    if (this.isUploadEnabled() && !this.uploadSongFile((Context) this.contextRef.get(), newlocal,
                            songMe.id, newsync, songThem.id)) {
                        return -1;
                    }
                    return 1;
                }
                if (choice == 2) {
                    if (this.isDownloadEnabled()) {
                        CloudFile cloudFile = this.storage.getFile(songThem.path);
                        try {
                            if (!this.downloadSongFile((Context) this.contextRef.get(), newlocal, songMe.id,
                                    newsync, songThem.id, songThem.path, cloudFile)) {
                                return -1;
                            }
                        } catch (FileNotFoundException ex) {
                            return -1;
                        }
                    }
                    return 1;
                }
                if (choice == 3) {
                    // Both cached copies are dropped so the skipped song is left as it is in both
                    // libraries.
                    this.localSongs.remove(newlocal.id);
                    this.syncSongs.remove(newsync.id);
                    return -1;
                }
                if (choice == 4) {
                    this.aborted = true;
                    return -1;
                }
                if (choice == 5) {
                    return 0;
                }
            }

            long fileSize = 0L;
            if (!songMe.isLocalOnly()) {
                FileHashRecord record = this.fileHashes.get(songThem.path);
                if (record == null) {
                    try {
                        this.updateHashRecord(songThem.path, this.storage.getFile(songThem.path), null);
                    } catch (Exception e) {
                        // only I/O and import failures are ignored here
                        if (!(e instanceof IOException) && !(e instanceof ImportException)) {
                            throw e;
                        }
                    }
                    record = this.fileHashes.get(songThem.path);
                }
                fileSize = record != null ? record.size : 0L;
            }

            long localSize = 0L;
            try {
                localSize = songMe.getFile().length();
            } catch (Exception ignored) {
            }

            if (localSize == 0L && fileSize == 0L) {
                this.conflictChoices.put(songMe.path, skip);
                return 0;
            }
            // Same size and equal content: the pair is stored as nothing to do.
            if (localSize == fileSize && this.isUpToDate(songMe.path, songThem.path)) {
                this.conflictChoices.put(songMe.path, skip);
                return 0;
            }

            long shownSize = fileSize;
            // Same in-place refresh check as for audio. A record whose size or time moved away
            // from the sync library entry updates that entry's stats first.
            if (localSize == fileSize) {
                FileHashRecord record = this.fileHashes.get(songThem.path);
                if (record != null && (fileSize != record.size || record.lastModified != songThem.lastModified)) {
                    shownSize = record.size;
                    this.syncLibrary.updateFileStats(songThem, shownSize, record.lastModified);
                    if (options.resolveMode < 4) {
                        download = songMe.lastModified < songThem.lastModified;
                    }
                }
            }

            this.progress.setStatus(String.format(this.progressFormat, songMe.getKey()));
            if (this.promptOnRemoval) {
                // applySongConflict shows both files; its resolution is stored so other songs
                // sharing the file repeat the decision.
                this.applySongConflict(context, this.removalTitle + newlocal.title, songMe, localSize, songThem, shownSize);
                this.conflictChoices.put(songMe.path, this.resolution);
                if (this.resolution == 1) {
                    if (this.isUploadEnabled() && !this.uploadSongFile((Context) this.contextRef.get(), newlocal,
                            songMe.id, newsync, songThem.id)) {
                        return -1;
                    }
                    return 1;
                }
                if (this.resolution == 2) {
                    if (this.isDownloadEnabled()) {
                        CloudFile cloudFile = this.storage.getFile(songThem.path);
                        try {
                            if (!this.downloadSongFile((Context) this.contextRef.get(), newlocal, songMe.id,
                                    newsync, songThem.id, songThem.path, cloudFile)) {
                                return -1;
                            }
                        } catch (FileNotFoundException ex) {
                            return -1;
                        }
                    }
                    return 1;
                }
                if (this.resolution == 3) {
                    this.localSongs.remove(newlocal.id);
                    this.syncSongs.remove(newsync.id);
                    return -1;
                }
                this.aborted = true;
                return -1;
            }

            // No prompt: store and apply the direction. A transfer that is disabled still returns
            // 1.
            if (download) {
                this.conflictChoices.put(songMe.path, 2);
                if (this.isDownloadEnabled()) {
                    CloudFile cloudFile = this.storage.getFile(songThem.path);
                    try {
                        if (!this.downloadSongFile((Context) this.contextRef.get(), newlocal, songMe.id,
                                newsync, songThem.id, songThem.path, cloudFile)) {
                            return -1;
                        }
                    } catch (FileNotFoundException ex) {
                        return -1;
                    }
                }
            } else {
                this.conflictChoices.put(songMe.path, 1);
                if (this.isUploadEnabled() && !this.uploadSongFile((Context) this.contextRef.get(), newlocal,
                        songMe.id, newsync, songThem.id)) {
                    return -1;
                }
            }
            return 1;
        } catch (CloudException e) {
            this.failWithMessage(((Context) this.contextRef.get()).getString(R.string.failed_create_folder, e.folderName, e.reason));
        }
        return -1;
    }

    /**
     * Records hashes for the cloud files just imported into the library's last song and inserts
     * a copy of that song into the sync library. It assumes files, relPaths and localPaths are
     * parallel lists and that the last song exists with at least as many files. The lists are
     * cleared at the end so the next batch starts empty.
     */
    public final void importScannedFiles(SyncToFolderActivity activity, ArrayList files, ArrayList relPaths, ArrayList localPaths) {
        // importFolder calls this only after the local library's song count grew, so the last song
        // is taken as the one the import produced.
        Song fileOnly = (Song) ListUtils.getFromEnd(this.localLibrary.songs, 1);
        Song song = new Song();
        song.copyFrom(fileOnly, false);

        for (int a = 0; a < files.size(); ++a) {
            CloudFile file1 = (CloudFile) files.get(a);
            String relPath = (String) relPaths.get(a);
            String localPath = (String) localPaths.get(a);
            FileHashRecord record = new FileHashRecord();
            record.lastModified = file1.lastModified();
            record.size = file1.length();
            // Reuses the hash the import stored in the file's flags. When that is 0, the
            // downloaded cache copy is hashed instead.
            if ((record.hash = ((PdfDocumentState) fileOnly.files.get(a)).flags) == 0) {
                File f = new File(localPath);
                // Every checksum in this class uses this same fixed seed, so equal content gives
                // equal hashes no matter which method computed them.
                record.hash = ChecksumCalculator.compute(f, new ChecksumSeed(-980477317)).value;
            }

            // Keyed by the cloud path, so the next scan skips this file and the next sync treats
            // it as known.
            this.fileHashes.put(relPath, record);
            this.remoteHashes.put(relPath, record.hash);
            this.hashesChanged = true;
        }

        // The copy goes into the sync library, so the database uploaded at the end of syncLibrary
        // lists the imported song as well.
        this.syncLibrary.insertSong(SyncBase.copyList(song.artistIds), SyncBase.copyList(song.bookIds),
                SyncBase.copyList(song.composerIds), SyncBase.copyList(song.customGroupIds),
                SyncBase.copyList(song.collectionIds), SyncBase.copyList(song.gridIds), song.files, song.audioFiles,
                song.tagIds, SyncBase.copyList(song.textIds), SyncBase.copyList(song.sectionIds),
                SyncBase.copyList(song.setlistIds), SyncBase.copyList(song.diagramIds), song);
        String msg = activity.getString(R.string.msf_import_success, fileOnly.title);
        this.progress.setStatus(msg);
        // Emptied so the caller's next batch starts clean; the caller keeps using the same list
        // objects.
        files.clear();
        relPaths.clear();
        localPaths.clear();
    }

    /**
     * Walks a cloud folder depth first and imports every file that neither library knows yet. Each
     * such file is downloaded to the cache directory and passed to the importer. Files are
     * collected until the importer adds a song; importScannedFiles then links the collected cloud
     * files to that song. The hash list, the database file and paths already present in fileHashes
     * or localRenames are skipped.
     */
    public final void importFolder(SyncToFolderActivity activity, CloudFile folder) {
        // Passed to listFiles for cancelling; nothing here ever sets it.
        boolean[] cancel = new boolean[]{false};
        String cacheDir = FileHelper.getCacheDirectoryPath(activity, false);
        ArrayList files = this.storage.fileProvider.listFiles(folder, cancel);
        // An empty folder, or one that could not be listed (null), imports nothing.
        if (files != null && files.size() != 0) {
            ArrayList<CloudFile> filesToImport = new ArrayList<>();
            ArrayList<String> relPaths = new ArrayList<>();
            ArrayList<String> localPaths = new ArrayList<>();

            for (Object entry : files) {
                CloudFile file1 = (CloudFile) entry;
                if (file1.isDirectory()) {
                    // Each subfolder gets its own batch lists; this level carries on with the
                    // remaining entries after it returns.
                    this.importFolder(activity, file1);
                } else {
                    String fileNameOnly = file1.getName();
                    // OneDrive names hold a placeholder for '#', which is turned back into '#' so
                    // the path matches the paths recorded elsewhere.
                    if (this.storage.providerType == ExportTarget.OneDrive) {
                        fileNameOnly = fileNameOnly.replace("(!PND!)", "#");
                    }

                    if (!fileNameOnly.equals("mobilesheets_hashcodes.txt") && !fileNameOnly.equals(this.dbFileName)) {
                        String remoteFileName = folder.getAbsolutePath() + "/" + fileNameOnly;
                        String renameEntryValue = this.localRenames.get(remoteFileName);
                        FileHashRecord fhr = this.fileHashes.get(remoteFileName);
                        // A file recorded from either side already belongs to the library and is
                        // not imported again.
                        if (renameEntryValue == null && fhr == null) {
                            String localFileName = StringJoin.join(cacheDir, "/", fileNameOnly);
                            String msg = activity.getString(R.string.read_bytes_file, Long.valueOf(file1.length()), remoteFileName);
                            this.progress.setStatus(msg);
                            // A failed download is reported and the file is skipped; the scan goes
                            // on.
                            if (!this.storage.downloadFile(activity, file1, localFileName)) {
                                this.progress.setStatus(activity.getString(R.string.unable_open_file_transfer, remoteFileName));
                            } else {
                                // The song count before the import tells whether this file
                                // completed a song or was held back by the importer.
                                int before = this.localLibrary.songs.size();
                                if (this.importer.importFile(new File(localFileName), this.scanState, null)) {
                                    filesToImport.add(file1);
                                    relPaths.add(remoteFileName);
                                    localPaths.add(localFileName);
                                    // No new song yet: keep collecting. For this file the aborted
                                    // check below is also skipped.
                                    if (this.localLibrary.songs.size() == before) {
                                        continue;
                                    }

                                    this.importScannedFiles(activity, filesToImport, relPaths, localPaths);
                                }
                            }

                            if (this.aborted) {
                                return;
                            }
                        }
                    }
                }
            }

            // flushPending may turn held-back files into a final song; only then is the remaining
            // batch linked to it.
            int size = this.localLibrary.songs.size();
            this.importer.flushPending(this.scanState);
            if (this.localLibrary.songs.size() != size) {
                this.importScannedFiles(activity, filesToImport, relPaths, localPaths);
            }
        }
    }

    /**
     * Sets up an importer and a file filter, then imports new files from the given remote folder
     * through importFolder. A missing activity aborts, since the importer is built from it.
     */
    public final void startImportScan(String remoteRoot) {
        SyncToFolderActivity activity = this.activityRef.get();
        if (activity == null) {
            this.aborted = true;
            return;
        }
        this.importer = new ImportHelper(new SyncCallback(23, this, activity), activity, activity.libraryManager, 0, false,
                ImportMode.DEFAULT);
        this.scanState = new ScanSession();
        this.importer.logBuilder = new StringBuilder();
        FileLister lister = this.storage.fileProvider;
        // Directories are listed too, so importFolder can descend into them.
        lister.filterMode = FileChooserMode.FilesAndDirectories;
        // Case-insensitive match on the extension at the end of the name; files with any other
        // extension are not listed and never imported.
        lister.nameMatcher = Pattern.compile(
                "(?si).*\\.(pdf|jpg|jpeg|png|tif|tiff|bmp|gif|fh|txt|webp|cho|crd|pro|chordpro|chopro|abc|docx)$", 0)
                .matcher("");
        // Raised so that large folders are listed in full.
        this.storage.fileProvider.maxItems = 999999;
        this.importFolder(activity, this.storage.getFile(remoteRoot));
    }

    /**
     * For Drive and OneDrive, turns a path whose parent is resolved through storage.getFile into a
     * readable path of folder names, walking up to the storage root. Other providers get the path
     * back unchanged. Example: song.pdf in a folder named Scores directly under the root becomes
     * /Scores/song.pdf. A chain that ends without reaching the root leaves no leading slash. A
     * folder that is not found, or any exception, returns the input.
     */
    public final String toRemotePath(String path) {
        if (this.storage.providerType != ExportTarget.Drive && this.storage.providerType != ExportTarget.OneDrive) {
            return path;
        } else {
            try {
                int pos = path.lastIndexOf('/');
                String parentPath = path.substring(0, pos);
                String fileName = path.substring(pos + 1);
                CloudFile folder = this.storage.getFile(parentPath);
                if (folder == null) {
                    return path;
                } else {
                    String root = this.storage.getRootId();
                    String result = folder.getName();
                    if (this.storage.providerType == ExportTarget.OneDrive)
                        result = result.replace("(!PND!)", "#");
                    result += "/" + fileName;

                    for (folder = folder.getParent(); folder != null; folder = folder.getParent()) {
                        if (folder.getAbsolutePath().equals(root)) {
                            result = "/" + result;
                            break;
                        }
                        String name = folder.getName();
                        if (this.storage.providerType == ExportTarget.OneDrive)
                            name = name.replace("(!PND!)", "#");
                        result = name + "/" + result;
                    }

                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return path;
            }
        }
    }

    /**
     * Uploads the audio file identified by targetPageIndex in target's cached copy and stores the
     * remote path on the matching file of refSong's sync copy. It returns false only when the
     * upload itself fails. With audio excluded, or when remoteRenames already holds a path,
     * nothing is uploaded and true is returned. After a successful upload, the hash record takes
     * the cloud file's time and size so the next comparison sees no difference.
     */
    public final boolean uploadAudioFile(Context context, Song target, int targetPageIndex, Song refSong, int refPageIndex) {
        if (this.options.includesAudio()) {
            SparseArray syncSongs = this.syncSongs;
            Song refSongLocal = (Song) syncSongs.get(refSong.id);
            // Prefers the sync copy already cached for this song, so earlier changes in this run
            // are kept.
            if (refSongLocal == null)
                refSongLocal = refSong;

            SyncBase.findAudioFile(refPageIndex, refSong);
            Song local = SyncBase.getCachedSong(target, this.localSongs);
            AudioFile targetFile = SyncBase.findAudioFile(targetPageIndex, local);

            String renamepath = this.remoteRenames.get(targetFile.path);
            // an earlier upload of this file can be reused
            if (renamepath != null && renamepath.length() > 0) {
                AudioFile localRefSong2 = SyncBase.findAudioFile(refPageIndex, SyncBase.getOrCreateSong(refSongLocal, syncSongs));
                // Only a differing path is written. An equal path leaves the database untouched
                // and falls through to return true.
                if (!renamepath.equals(localRefSong2.path)) {
                    localRefSong2.path = renamepath;
                    this.syncLibrary.updateAudioFilePath(localRefSong2);
                    return true;
                }
            } else {
                String path = targetFile.path;
                // Destination under remoteRoot, converted to a provider path for Drive and
                // OneDrive by buildLocalPath.
                String localdestPath = this.buildLocalPath(local, path, SyncBase.baseName(path), null);
                AudioFile localRefSong2 = SyncBase.findAudioFile(refPageIndex, SyncBase.getOrCreateSong(refSongLocal, syncSongs));
                if (!localdestPath.equals(localRefSong2.path)) {
                    localRefSong2.path = localdestPath;
                    this.syncLibrary.updateAudioFilePath(localRefSong2);
                }

                // Recorded before the transfer, so a repeat request for this path takes the reuse
                // branch.
                this.remoteRenames.put(localRefSong2.path, localdestPath);

                String parentPath = FileHelper.getParentPath(localdestPath);
                CloudFile parent = this.storage.resolveFile(parentPath);
                // Uploaded into the destination folder, with the file's key as its remote name.
                if (!this.storage.uploadFile(context, targetFile.getFile(), localRefSong2.getKey(), parent)) {
                    int errLength = this.storage.lastError.length();
                    if (errLength > 0) {
                        this.progress.setStatus(this.storage.lastError);
                    }

                    this.progress.setStatus(context.getString(R.string.err_transfer_files, localRefSong2.path));
                    return false;
                }

                FileHashRecord v = this.fileHashes.get(localRefSong2.path);
                if (v == null) {
                    v = new FileHashRecord();
                    this.fileHashes.put(localRefSong2.path, v);
                }

                try {
                    // The stored hash is reused. 0 means unknown, so the local file is hashed and
                    // the result is stored back on the local entry as well.
                    if ((v.hash = targetFile.fileHash) == 0) {
                        File file = targetFile.getFile();
                        targetFile.fileHash = v.hash = ChecksumCalculator.compute(file, new ChecksumSeed(-980477317)).value;
                    }

                    // Time and size are read back from the cloud file, because the later
                    // comparisons against the cloud use the provider's values.
                    CloudFile cloudFile = this.storage.getFile(localRefSong2.path);
                    v.lastModified = cloudFile.lastModified();
                    v.size = cloudFile.length();
                    this.hashesChanged = true;
                    this.remoteHashes.put(localRefSong2.path, v.hash);
                    localRefSong2.fileHash = v.hash;
                    localRefSong2.lastModified = v.lastModified;
                } catch (Exception ignored) {
                }
            }
        }

        return true;
    }

    /**
     * Document-file version of uploadAudioFile, with the hash kept in the file's flags field.
     * Unlike the audio version, it runs whatever the audio option says.
     */
    public final boolean uploadSongFile(Context context, Song target, int targetPageIndex, Song refSong, int refPageIndex) {
        SparseArray syncSongs = this.syncSongs;
        Song refSongLocal = (Song) syncSongs.get(refSong.id);
        if (refSongLocal == null)
            refSongLocal = refSong;

        SyncBase.findSongFile(refPageIndex, refSong);
        Song local = SyncBase.getCachedSong(target, this.localSongs);
        PdfDocumentState targetFile = SyncBase.findSongFile(targetPageIndex, local);

        String renamepath = this.remoteRenames.get(targetFile.path);
        // an earlier upload of this file can be reused
        if (renamepath != null && renamepath.length() > 0) {
            PdfDocumentState localRefSong2 = SyncBase.findSongFile(refPageIndex, SyncBase.getOrCreateSong(refSongLocal, syncSongs));
            if (!renamepath.equals(localRefSong2.path)) {
                localRefSong2.path = renamepath;
                this.syncLibrary.updateFilePath(localRefSong2);
                return true;
            }
        } else {
            String path = targetFile.path;
            String localdestPath = this.buildLocalPath(local, path, SyncBase.baseName(path), null);
            PdfDocumentState localRefSong2 = SyncBase.findSongFile(refPageIndex, SyncBase.getOrCreateSong(refSongLocal, syncSongs));
            if (!localdestPath.equals(localRefSong2.path)) {
                localRefSong2.path = localdestPath;
                this.syncLibrary.updateFilePath(localRefSong2);
            }

            this.remoteRenames.put(localRefSong2.path, localdestPath);

            String parentPath = FileHelper.getParentPath(localdestPath);
            CloudFile parent = this.storage.resolveFile(parentPath);
            if (!this.storage.uploadFile(context, targetFile.getFile(), localRefSong2.getKey(), parent)) {
                int errLength = this.storage.lastError.length();
                if (errLength > 0) {
                    this.progress.setStatus(this.storage.lastError);
                }

                this.progress.setStatus(context.getString(R.string.err_transfer_files, localRefSong2.path));
                return false;
            }

            FileHashRecord v = this.fileHashes.get(localRefSong2.path);
            if (v == null) {
                v = new FileHashRecord();
                this.fileHashes.put(localRefSong2.path, v);
            }

            try {
                if ((v.hash = targetFile.flags) == 0) {
                    File file = targetFile.getFile();
                    targetFile.flags = v.hash = ChecksumCalculator.compute(file, new ChecksumSeed(-980477317)).value;
                }

                CloudFile cloudFile = this.storage.getFile(localRefSong2.path);
                v.lastModified = cloudFile.lastModified();
                v.size = cloudFile.length();
                this.hashesChanged = true;
                this.remoteHashes.put(localRefSong2.path, v.hash);
                localRefSong2.lastModified = v.lastModified;
                localRefSong2.flags = v.hash;
            } catch (Exception ignored) {
            }
        }

        return true;
    }

    /**
     * Resolves a cloud destination through buildLocalPath. A folder that cannot be created ends
     * the sync and yields an empty path.
     */
    @Override
    public final String resolvePath(Song targetSong, String relSongPath) {
        try {
            return this.buildLocalPath(targetSong, relSongPath, SyncBase.baseName(relSongPath), null);
        } catch (CloudException e) {
            String msg = ((Context) this.contextRef.get()).getString(R.string.failed_create_folder, e.folderName, e.reason);
            this.failWithMessage(msg);
            return "";
        }
    }

    /**
     * Converts the stored remote path to its readable form before the base class maps it to a
     * local path.
     */
    @Override
    public final String localPath(Song targetSong, String relSongPath) {
        return super.localPath(targetSong, this.toRemotePath(relSongPath));
    }

    /**
     * Computes the cloud destination for relSongPath. The base class's path is kept when it
     * already lies under remoteRoot. Otherwise the file goes directly into remoteRoot, or into a
     * folder named after the sanitized song title when per-song folders are on. destRel, if given,
     * receives this readable path. For Drive and OneDrive the returned value uses the absolute
     * path of the parent folder resolved through storage.resolveFile instead. Example: remoteRoot
     * /Music, per-song folders off, file a.pdf gives /Music/a.pdf.
     */
    public final String buildLocalPath(Song targetSong, String relSongPath, String fileNameOnly, String[] destRel) {
        String localPath = super.resolvePath(targetSong, relSongPath);
        if (!localPath.startsWith(this.remoteRoot)) {
            if (StoragePaths.perSongFolders) {
                localPath = TextBuilder.start(this.remoteRoot, "/").append(FileHelper.sanitizeFileName(targetSong.title, true, true))
                        .append("/").append(fileNameOnly).toString();
            } else {
                localPath = StringJoin.join(this.remoteRoot, "/", fileNameOnly);
            }
        }

        if (destRel != null && destRel.length > 0) {
            destRel[0] = localPath;
        }

        ExportTarget provider = this.storage.providerType;
        if (provider == ExportTarget.Drive || provider == ExportTarget.OneDrive) {
            int pos = localPath.lastIndexOf('/');
            String fileName = localPath.substring(pos + 1);
            String parentPath = localPath.substring(0, pos);
            // A parent path without any slash is not resolved and is returned in readable form.
            if (parentPath.lastIndexOf('/') >= 0) {
                // A readable absolute path is rooted at the provider's root id before it is
                // resolved.
                String folderPath = parentPath.startsWith("/") ? this.storage.getRootId() + parentPath : parentPath;
                return this.storage.resolveFile(folderPath).getAbsolutePath() + "/" + fileName;
            }
        }

        return localPath;
    }

    /**
     * Tells whether the local file at targetPath has the same content as the cloud file at
     * refPath. Equal, non-zero stored hashes from localHashes and remoteHashes decide at once.
     * Otherwise the local file is hashed and compared with the record, or with a fresh cloud hash
     * when verifyHashes is on and the record is out of date. A missing local file or any exception
     * gives false.
     */
    public final boolean isUpToDate(String targetPath, String refPath) {
        Integer clientHash = (Integer) this.localHashes.get(targetPath);
        Integer serverHash = (Integer) this.remoteHashes.get(refPath);
        // A record whose time differs from the cloud file is rehashed in place, which also changes
        // the size and time callers read from that same record object.
        if (this.verifyHashes) {
            try {
                CloudFile cloudFile = this.storage.getFile(refPath);
                FileHashRecord record = this.fileHashes.get(refPath);
                if (record != null && cloudFile != null && record.lastModified != cloudFile.lastModified()) {
                    int temp = this.updateHashRecord(refPath, cloudFile, record);
                    if (serverHash == null || temp != serverHash) {
                        this.remoteHashes.put(refPath, temp);
                        serverHash = temp;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        // Example: client hash 1234 and server hash 1234 give true without reading the file. Two
        // zero hashes never match here, since 0 means unknown.
        if (clientHash != null && serverHash != null && clientHash.intValue() == serverHash.intValue() && clientHash != 0) {
            return true;
        }
        File f = new File(targetPath);
        if (f.exists()) {
            try {
                int hash = ChecksumCalculator.compute(f, new ChecksumSeed(-980477317)).value;
                FileHashRecord fhr = this.fileHashes.get(refPath);

                // When verifying, a record still current for the cloud file's time is trusted;
                // otherwise the cloud file is hashed again. A null cloud file yields 0.
                if (this.verifyHashes) {
                    CloudFile cloudFile = this.storage.getFile(refPath);
                    if (fhr != null && cloudFile != null && fhr.lastModified == cloudFile.lastModified()) {
                        return hash == fhr.hash;
                    }
                    return hash == this.updateHashRecord(refPath, cloudFile, fhr);
                }
                // Without verification, the record's hash decides. No record at all gives false.
                if (fhr != null) {
                    return hash == fhr.hash;
                }
            } catch (Exception ignored) {
            }
        }

        return false;
    }

    /**
     * Downloads the document file of refSong into targetSong's cached local copy and keeps its
     * path and hash in step. A file already fetched in this run (localRenames) only takes the
     * earlier local path. A path that EntryFilterHelper reports as remote is written through
     * storageAccess when resolveLocal finds a target. A writable local path is downloaded in
     * place. Otherwise, an unwritable existing path is moved under the app storage root first. It
     * returns false when a transfer fails, after putting the error on the progress display.
     */
    public final boolean downloadSongFile(Context context, Song targetSong, int targetPageIndex, Song refSong, int refPageIndex, String refAddress, CloudFile selectedEntry) throws FileNotFoundException {
        Song refSongLocal = SyncBase.getCachedSong(refSong, this.syncSongs);
        PdfDocumentState refFile = SyncBase.findSongFile(refPageIndex, refSong);
        SparseArray localSongs = this.localSongs;
        Song target = SyncBase.getCachedSong(targetSong, localSongs);
        PdfDocumentState targetFileLocal = SyncBase.findSongFile(targetPageIndex, target);

        String pathTarget = this.localRenames.get(refFile.path);
        // the file was already downloaded during this sync
        if (pathTarget != null && pathTarget.length() > 0) {
            PdfDocumentState localRefSong2 = SyncBase.findSongFile(targetPageIndex, SyncBase.getOrCreateSong(target, localSongs));
            if (!pathTarget.equals(localRefSong2.path)) {
                localRefSong2.path = pathTarget;
                this.localLibrary.updateFilePath(localRefSong2);
            }
            // The local entry takes the remote hash so later comparisons treat both as equal.
            localRefSong2.flags = refFile.flags;
            SyncBase.updateSongPath(localRefSong2, this.localLibrary, pathTarget);
            return true;
        }

        targetFileLocal.flags = refFile.flags;
        String pathTarget2 = targetFileLocal.path;
        // An unset path, or one still equal to the remote path, is replaced by the local path the
        // base class derives from the readable remote path.
        if (pathTarget2.equals(refFile.path) || targetFileLocal.path.length() == 0) {
            pathTarget2 = super.localPath(refSongLocal, this.toRemotePath(refFile.path));
        }

        // A remote-style path for which resolveLocal finds no target falls through to the fallback
        // branch below.
        boolean isRemote = EntryFilterHelper.isRemote(pathTarget2);
        String status;

        if (isRemote) {
            target = SyncBase.getOrCreateSong(target, localSongs);
            targetFileLocal = SyncBase.findSongFile(targetPageIndex, target);
            if (!pathTarget2.equals(targetFileLocal.path)) {
                targetFileLocal.path = pathTarget2;
                this.localLibrary.updateFilePath(targetFileLocal);
            }

            targetFileLocal.flags = refFile.flags;
            // Recorded before the transfer, so other songs sharing this file reuse the path.
            this.localRenames.put(refFile.path, pathTarget2);
            if (EntryFilterHelper.resolveLocal(context, pathTarget2, this.storage.storageAccess) != null) {
                status = context.getString(R.string.downloading_msg, targetFileLocal.getKey());
                this.progress.setStatus(status);
                if (!this.storage.downloadFile(context, selectedEntry, pathTarget2)) {
                    status = context.getString(R.string.err_transfer_files, refAddress);
                    this.progress.setStatus(status);
                    return false;
                }

                SyncBase.updateSongPath(targetFileLocal, this.localLibrary, pathTarget2);
                return true;
            }
        }

        // make sure the folder to write to exists
        File file = new File(pathTarget2);
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }
        // Plain writable local path: download straight to it.
        if (!isRemote && FileHelper.canWriteToFile(file)) {
            targetFileLocal = SyncBase.findSongFile(targetPageIndex, SyncBase.getOrCreateSong(target, localSongs));
            if (!pathTarget2.equals(targetFileLocal.path)) {
                targetFileLocal.path = pathTarget2;
                this.localLibrary.updateFilePath(targetFileLocal);
            }

            this.localRenames.put(refFile.path, pathTarget2);
            status = context.getString(R.string.downloading_msg, targetFileLocal.getKey());
            this.progress.setStatus(status);
            if (!this.storage.downloadFile(context, selectedEntry, pathTarget2)) {
                status = context.getString(R.string.err_transfer_files, refAddress);
                this.progress.setStatus(status);
                return false;
            }

            if (!this.aborted) {
                // The file takes the library's recorded time, so later size-and-time checks such
                // as the one in applySongChanges see it as matching.
                file.setLastModified(targetFileLocal.lastModified);
                SyncBase.updateSongTime(targetFileLocal, this.localLibrary, file);
            }
        } else {
            // Fallback: keep the entry's current path unless it cannot be written. In that case
            // the file goes under the app storage root, inside a per-song folder when those are
            // enabled.
            String destPath = targetFileLocal.path;
            File existing = targetFileLocal.getFile();
            if (!FileHelper.canWriteToFile(existing)) {
                if (StoragePaths.perSongFolders) {
                    destPath = StoragePaths.rootDir + "/" + StoragePaths.getBaseName()
                            + FileHelper.sanitizeFileName(target.title, true, true) + "/" + SyncBase.baseName(existing.getPath());
                } else {
                    destPath = StoragePaths.rootDir + "/" + StoragePaths.getBaseName() + SyncBase.baseName(existing.getPath());
                }

                File destParent = new File(destPath).getParentFile();
                if (destParent != null) {
                    destParent.mkdirs();
                }
                targetFileLocal = SyncBase.findSongFile(targetPageIndex, SyncBase.getOrCreateSong(target, localSongs));
                targetFileLocal.path = destPath;
                this.localLibrary.updateFilePath(targetFileLocal);
            }

            // Keyed by the remote path, so a second song pointing at the same cloud file takes the
            // reuse branch at the top.
            this.localRenames.put(refFile.path, destPath);
            status = context.getString(R.string.downloading_msg, targetFileLocal.getKey());
            this.progress.setStatus(status);
            if (!this.storage.downloadFile(context, selectedEntry, destPath)) {
                status = context.getString(R.string.err_transfer_files, refAddress);
                this.progress.setStatus(status);
                return false;
            }

            if (!this.aborted) {
                file.setLastModified(targetFileLocal.lastModified);
                SyncBase.updateSongTime(targetFileLocal, this.localLibrary, file);
            }
        }

        // Set again at the end because the entry object may have been replaced by a lookup in
        // getOrCreateSong's copy.
        targetFileLocal.flags = refFile.flags;
        return true;
    }

    /**
     * Audio version of downloadSongFile. It returns true without doing anything when audio is
     * excluded. Unlike the document version, it always derives the target from the readable remote
     * path. A failed transfer to a remote-style path returns false without a status message.
     */
    public final boolean downloadFileEntry(Context context, Song target, int targetPageIndex, Song refSong, int refPageIndex, String refAddress, CloudFile selectedEntry) throws FileNotFoundException {
        if (!this.options.includesAudio())
            return true;

        Song refSongLocal = SyncBase.getCachedSong(refSong, this.syncSongs);
        AudioFile refFile = SyncBase.findAudioFile(refPageIndex, refSong);
        SparseArray localSongs = this.localSongs;
        Song local = SyncBase.getCachedSong(target, localSongs);
        AudioFile localRefSong = SyncBase.findAudioFile(targetPageIndex, local);

        String renamepath = this.localRenames.get(refFile.path);
        // the file was already downloaded during this sync
        if (renamepath != null && renamepath.length() > 0) {
            AudioFile localRefSong2 = SyncBase.findAudioFile(targetPageIndex, SyncBase.getOrCreateSong(local, localSongs));
            if (!renamepath.equals(localRefSong2.path)) {
                localRefSong2.path = renamepath;
                this.localLibrary.updateAudioFilePath(localRefSong2);
            }
            localRefSong2.fileHash = refFile.fileHash;
            SyncBase.updateAudioPath(localRefSong2, this.localLibrary, renamepath);
            return true;
        }

        localRefSong.fileHash = refFile.fileHash;
        // The target is always derived from the remote path here, even when the local entry
        // already has a path.
        String pathTarget = super.localPath(refSongLocal, this.toRemotePath(refFile.path));
        boolean isRemote = EntryFilterHelper.isRemote(pathTarget);

        if (isRemote) {
            local = SyncBase.getOrCreateSong(local, localSongs);
            localRefSong = SyncBase.findAudioFile(targetPageIndex, local);
            if (!pathTarget.equals(localRefSong.path)) {
                localRefSong.path = pathTarget;
                this.localLibrary.updateAudioFilePath(localRefSong);
            }

            localRefSong.fileHash = refFile.fileHash;
            this.localRenames.put(refFile.path, pathTarget);
            if (EntryFilterHelper.resolveLocal(context, pathTarget, this.storage.storageAccess) != null) {
                String status = context.getString(R.string.downloading_msg, localRefSong.getKey());
                this.progress.setStatus(status);
                if (this.storage.downloadFile(context, selectedEntry, pathTarget)) {
                    SyncBase.updateAudioPath(localRefSong, this.localLibrary, pathTarget);
                    return true;
                }
                return false;
            }
        }

        // make sure the folder to write to exists
        File fileLocal = new File(pathTarget);
        File parent = fileLocal.getParentFile();
        if (parent != null)
            parent.mkdirs();

        if (!isRemote && FileHelper.canWriteToFile(fileLocal)) {
            localRefSong = SyncBase.findAudioFile(targetPageIndex, SyncBase.getOrCreateSong(local, localSongs));
            if (!pathTarget.equals(localRefSong.path)) {
                localRefSong.path = pathTarget;
                this.localLibrary.updateAudioFilePath(localRefSong);
            }

            this.localRenames.put(refFile.path, pathTarget);
            String status = context.getString(R.string.downloading_msg, localRefSong.getKey());
            this.progress.setStatus(status);
            if (!this.storage.downloadFile(context, selectedEntry, pathTarget)) {
                status = context.getString(R.string.err_transfer_files, refAddress);
                this.progress.setStatus(status);
                return false;
            }

            if (!this.aborted) {
                // Sets the file's time to the library's recorded time, so later size-and-time
                // comparisons see the download as matching.
                fileLocal.setLastModified(localRefSong.lastModified);
                SyncBase.updateAudioTime(localRefSong, this.localLibrary, fileLocal);
            }
        } else {
            String destPath = localRefSong.path;
            File file = localRefSong.getFile();
            if (!FileHelper.canWriteToFile(file)) {
                if (StoragePaths.perSongFolders) {
                    destPath = StoragePaths.rootDir + "/" + StoragePaths.getBaseName()
                            + FileHelper.sanitizeFileName(local.title, true, true) + "/" + SyncBase.baseName(file.getPath());
                } else {
                    destPath = StoragePaths.rootDir + "/" + StoragePaths.getBaseName() + SyncBase.baseName(file.getPath());
                }

                File f = new File(destPath).getParentFile();
                if (f != null)
                    f.mkdirs();
                localRefSong = SyncBase.findAudioFile(targetPageIndex, SyncBase.getOrCreateSong(local, localSongs));
                localRefSong.path = destPath;
                this.localLibrary.updateAudioFilePath(localRefSong);
            }

            this.localRenames.put(refFile.path, destPath);
            String status = context.getString(R.string.downloading_msg, localRefSong.getKey());
            this.progress.setStatus(status);
            if (!this.storage.downloadFile(context, selectedEntry, destPath)) {
                status = context.getString(R.string.err_transfer_files, refAddress);
                this.progress.setStatus(status);
                return false;
            }

            if (!this.aborted) {
                fileLocal.setLastModified(localRefSong.lastModified);
                SyncBase.updateAudioTime(localRefSong, this.localLibrary, fileLocal);
            }
        }

        localRefSong.fileHash = refFile.fileHash;
        return true;
    }

    /**
     * Before a download, decides for each non-local-only file of song whether it must be fetched:
     * true in mask or audioMask means download. A file already fetched in this run, or one whose
     * local copy matches in size and content, is marked false. A missing local file is marked
     * true. Any other file is asked about, or follows presetResolution. It returns false when the
     * user declines with 3 or aborts with 4; only 4 sets aborted.
     */
    @Override
    public final boolean resolveDownloadConflicts(Context context, Song song, boolean[] mask, boolean[] audioMask) {
        boolean aborted = false;

        for (int a = 0; a < mask.length; ++a) {
            PdfDocumentState postSongFile = (PdfDocumentState) song.files.get(a);
            if (postSongFile.isLocalOnly()) {
                continue;
            }

            // files already downloaded during this sync need no check
            String renamepath = this.localRenames.get(postSongFile.path);
            // Already fetched in this run for another song, so nothing more needs transferring.
            if (renamepath != null) {
                mask[a] = false;
            } else {
                String destPath = this.toRemotePath(postSongFile.path);
                String localDestPath = super.localPath(song, destPath);
                File file1 = new File(localDestPath);
                if (!file1.exists())
                    mask[a] = true;
                else {
                    FileHashRecord fhr = this.fileHashes.get(postSongFile.path);
                    // No record yet: the cloud file is hashed now and the new record is stored
                    // under the file's library path.
                    if (fhr == null) {
                        CloudFile cloudFile = this.storage.getFile(destPath);
                        if (cloudFile != null) {
                            fhr = new FileHashRecord();
                            try {
                                this.updateHashRecord(destPath, cloudFile, fhr);
                                this.fileHashes.put(postSongFile.path, fhr);
                            } catch (Exception e) {
                                fhr = null;
                            }
                        }
                    }

                    long sizeRemote = fhr != null ? fhr.size : 0L;
                    // Equal size and content: the local copy is kept as it is.
                    if (file1.length() == sizeRemote && this.isUpToDate(localDestPath, postSongFile.path)) {
                        mask[a] = false;
                    } else {
                        fhr = this.fileHashes.get(postSongFile.path);
                        sizeRemote = fhr != null ? fhr.size : 0L;

                        // presetResolution below 0 means ask. Otherwise the preset applies to
                        // every conflicting file.
                        if (this.presetResolution < 0) {
                            String msg1 = this.pathLabel + " " + localDestPath + "\n";
                            String msg2 = TextBuilder.start(this.sizeLabel, " ").append(file1.length()).append("\n").toString();
                            StringBuilder sb = TextBuilder.start(this.modifiedLabel, " ");
                            String msg3 = DateFormatter.formatInto(this.dateFormat, new Date(file1.lastModified()), sb);
                            String msg4 = this.pathLabel + " " + destPath + "\n";
                            String msg5 = this.sizeLabel + " " + sizeRemote + "\n";
                            sb = TextBuilder.start(this.modifiedLabel, " ");
                            String finalStr = DateFormatter.formatInto(this.dateFormat, new Date(postSongFile.lastModified), sb);
                            this.showConflictDialog(context, context.getString(R.string.file_conflict),
                                    ListUtils.join(msg1, msg2, msg3), ListUtils.join(msg4, msg5, finalStr));
                        } else {
                            this.resolution = this.presetResolution;
                        }

                        // Code 3 stops checking further files, including all audio files, and
                        // makes the method return false without aborting the sync.
                        if (this.resolution == 3) {
                            aborted = true;
                            break;
                        }

                        if (this.resolution == 4) {
                            this.aborted = true;
                            return false;
                        }

                        // Only a download choice (2) keeps the file in the transfer; 1 keeps the
                        // local copy.
                        mask[a] = this.resolution == 2;
                    }
                }
            }
        }

        if (!this.options.isSongsOnly()) {
            for (int a = 0; a < audioMask.length && !aborted; ++a) {
                AudioFile postAudioFile = (AudioFile) song.audioFiles.get(a);
                // files already downloaded during this sync need no check
                String renamepath = this.localRenames.get(postAudioFile.path);
                if (renamepath != null) {
                    audioMask[a] = false;
                } else {
                    String destPath = this.toRemotePath(postAudioFile.path);
                    String localDestPath = super.localPath(song, destPath);
                    File file1 = new File(localDestPath);
                    if (!file1.exists()) {
                        audioMask[a] = true;
                    } else {
                        FileHashRecord fhr = this.fileHashes.get(postAudioFile.path);
                        if (fhr == null) {
                            CloudFile cloudFile = this.storage.getFile(destPath);
                            if (cloudFile != null) {
                                fhr = new FileHashRecord();
                                try {
                                    this.updateHashRecord(destPath, cloudFile, fhr);
                                    this.fileHashes.put(postAudioFile.path, fhr);
                                } catch (Exception e) {
                                    fhr = null;
                                }
                            }
                        }

                        long sizeRemote = fhr != null ? fhr.size : 0L;
                        if (file1.length() == sizeRemote && this.isUpToDate(localDestPath, postAudioFile.path)) {
                            audioMask[a] = false;
                        } else {
                            if (this.presetResolution < 0) {
                                String msg = this.pathLabel + " " + localDestPath + "\n";
                                String msg2 = TextBuilder.start(this.sizeLabel, " ").append(file1.length()).append("\n").toString();
                                StringBuilder sb = TextBuilder.start(this.modifiedLabel, " ");
                                String msg3 = DateFormatter.formatInto(this.dateFormat, new Date(file1.lastModified()), sb);
                                String msg4 = this.pathLabel + " " + destPath + "\n";
                                // The remote side shows the size stored on the library entry,
                                // while document files show the size from the hash record.
                                String msg5 = TextBuilder.appendNumber(TextBuilder.start(this.sizeLabel, " "), postAudioFile.fileSize, "\n");
                                sb = TextBuilder.start(this.modifiedLabel, " ");
                                String finalStr = DateFormatter.formatInto(this.dateFormat, new Date(postAudioFile.lastModified), sb);
                                this.showConflictDialog(context, context.getString(R.string.file_conflict),
                                        ListUtils.join(msg, msg2, msg3), ListUtils.join(msg4, msg5, finalStr));
                            } else {
                                this.resolution = this.presetResolution;
                            }

                            if (this.resolution == 3) {
                                aborted = true;
                                break;
                            }
                            if (this.resolution == 4) {
                                this.aborted = true;
                                return false;
                            }
                            audioMask[a] = this.resolution == 2;
                        }
                    }
                }
            }
        }

        return !aborted;
    }

    /**
     * Before an upload, decides for each non-local-only file of song whether it must be sent: true
     * in mask or audioMask means upload. A file whose cloud copy matches in size and content is
     * marked false. One with no hash record is sent without asking. Any other file is asked about,
     * or follows presetResolution. It returns false on 3 or 4, or when a remote folder cannot be
     * created.
     */
    @Override
    public final boolean resolveUploadConflicts(Context context, Song song, boolean[] mask, boolean[] audioMask) {
        boolean aborted = false;

        try {
            for (int a = 0; a < mask.length; ++a) {
                PdfDocumentState file = (PdfDocumentState) song.files.get(a);
                if (file.isLocalOnly()) {
                    continue;
                }
                String[] v = new String[1];
                // v[0] receives the readable destination shown in the dialog; the returned path is
                // the key used in fileHashes.
                String localDestPath2 = this.buildLocalPath(song, file.path, SyncBase.baseName(file.path), v);
                String relPath = v[0];
                FileHashRecord record = this.fileHashes.get(localDestPath2);
                long fileSize = record != null ? record.size : 0L;

                // Compared against the local file at its library path, keyed in localHashes, and
                // the cloud file at the destination key.
                if (fileSize == file.fileSize && this.isUpToDate(file.path, localDestPath2)) {
                    mask[a] = false;
                    continue;
                }

                // No record means the cloud holds nothing known at that path, so the file is
                // uploaded without asking.
                if (record == null) {
                    mask[a] = true;
                    continue;
                }

                if (this.presetResolution < 0) {
                    record = this.fileHashes.get(localDestPath2);
                    fileSize = record != null ? record.size : 0L;

                    String msg = this.pathLabel + " " + file.path + "\n";
                    String msg2 = this.sizeLabel + " " + file.fileSize + "\n";
                    String msg3 = this.modifiedLabel + " " + this.dateFormat.format(new Date(file.lastModified));
                    String msg4 = this.pathLabel + " " + relPath + "\n";
                    String msg5 = this.sizeLabel + " " + fileSize + "\n";
                    String msg6 = this.modifiedLabel + " ";
                    if (record != null) {
                        msg6 = msg6 + this.dateFormat.format(new Date(record.lastModified));
                    } else {
                        msg6 = msg6 + context.getString(R.string.none);
                    }

                    this.showConflictDialog(context, context.getString(R.string.file_conflict), msg + msg2 + msg3, msg4 + msg5 + msg6);
                } else {
                    this.resolution = this.presetResolution;
                }

                if (this.resolution == 3) {
                    aborted = true;
                    break;
                }

                if (this.resolution == 4) {
                    this.aborted = true;
                    return false;
                }

                // Only an upload choice (1) keeps the file in the transfer.
                mask[a] = this.resolution == 1;
            }

            if (!this.options.isSongsOnly()) {
                for (int a = 0; a < audioMask.length && !aborted; ++a) {
                    AudioFile audioFile = (AudioFile) song.audioFiles.get(a);
                    String[] v = new String[1];
                    String localDestPath2 = this.buildLocalPath(song, audioFile.path, SyncBase.baseName(audioFile.path), v);
                    String relPath = v[0];
                    FileHashRecord record = this.fileHashes.get(localDestPath2);
                    long fileSize = record != null ? record.size : 0L;

                    if (fileSize == audioFile.fileSize && this.isUpToDate(audioFile.path, localDestPath2)) {
                        audioMask[a] = false;
                    } else if (record == null) {
                        audioMask[a] = true;
                    } else {
                        if (this.presetResolution < 0) {
                            record = this.fileHashes.get(localDestPath2);
                            fileSize = record != null ? record.size : 0L;

                            String msg = this.pathLabel + " " + audioFile.path + "\n";
                            String msg2 = this.sizeLabel + " " + audioFile.fileSize + "\n";
                            String msg3 = this.modifiedLabel + " " + this.dateFormat.format(new Date(audioFile.lastModified));
                            String msg4 = this.pathLabel + " " + relPath + "\n";
                            String msg5 = this.sizeLabel + " " + fileSize + "\n";
                            String msg6 = this.modifiedLabel + " ";
                            if (record != null)
                                msg6 = msg6 + this.dateFormat.format(new Date(record.lastModified));
                            else
                                msg6 = msg6 + context.getString(R.string.none);

                            this.showConflictDialog(context, context.getString(R.string.file_conflict), msg + msg2 + msg3, msg4 + msg5 + msg6);
                        } else
                            this.resolution = this.presetResolution;

                        if (this.resolution == 3) {
                            aborted = true;
                            break;
                        }
                        if (this.resolution == 4) {
                            this.aborted = true;
                            return false;
                        }
                        audioMask[a] = this.resolution == 1;
                    }
                }
            }
            return !aborted;
        } catch (CloudException e) {
            this.failWithMessage(((Context) this.contextRef.get()).getString(R.string.failed_create_folder, e.folderName, e.reason));
        }

        return false;
    }

    /**
     * Lets the base class merge songMe into the opened library, then transfers the files whose
     * mask entry is true, at matching indices. Merging into the local library downloads from the
     * cloud; merging into the sync library uploads. It returns null when the merge fails, a remote
     * folder cannot be created, or a cloud file disappears during a download.
     */
    @Override
    public final Song mergeFolder(Song songMe, SongLibrary opened, SparseBooleanArray match, boolean[] songMask, boolean[] audioMask) {
        SyncOptions options = this.options;
        boolean isDownload;
        Song merged;
        try {
            isDownload = opened == this.localLibrary;
            merged = super.mergeFolder(songMe, opened, match, songMask, audioMask);
        } catch (CloudException e) {
            this.failWithMessage(((Context) this.contextRef.get()).getString(R.string.failed_create_folder, e.folderName, e.reason));
            return null;
        }
        // The file list from before the merge gives the source entry at the same index as each
        // merged entry.
        ArrayList old = songMe.files;
        if (merged == null) {
            return null;
        }

        try {
            int size = merged.files.size();
            for (int a = 0; a < size; ++a) {
                PdfDocumentState mergedFile = (PdfDocumentState) merged.files.get(a);
                // Local-only files have no cloud side and are never transferred, whatever their
                // mask says.
                if (!mergedFile.isLocalOnly() && songMask[a]) {
                    if (isDownload) {
                        PdfDocumentState source = (PdfDocumentState) old.get(a);
                        CloudFile selectedEntry = this.storage.getFile(source.path);
                        try {
                            this.downloadSongFile((Context) this.contextRef.get(), merged, mergedFile.id, songMe,
                                    source.id, source.path, selectedEntry);
                        } catch (FileNotFoundException ex) {
                            return null;
                        }
                    } else {
                        this.uploadSongFile((Context) this.contextRef.get(), songMe,
                                ((PdfDocumentState) old.get(a)).id, merged, mergedFile.id);
                    }
                }
            }

            // Songs-only syncs drop audio entries from the merged song, so the audio loop below
            // does nothing.
            if (options.isSongsOnly()) {
                merged.audioFiles.clear();
            }

            int audioCount = merged.audioFiles.size();
            for (int a = 0; a < audioCount; ++a) {
                AudioFile mergedAudio = (AudioFile) merged.audioFiles.get(a);
                if (audioMask[a]) {
                    if (isDownload) {
                        AudioFile source = (AudioFile) songMe.audioFiles.get(a);
                        CloudFile selectedEntry = this.storage.getFile(source.path);
                        try {
                            if (options.includesAudio()) {
                                this.downloadFileEntry((Context) this.contextRef.get(), merged, mergedAudio.id, songMe,
                                        source.id, source.path, selectedEntry);
                            }
                        } catch (FileNotFoundException ex) {
                            return null;
                        }
                    } else if (options.includesAudio()) {
                        this.uploadAudioFile((Context) this.contextRef.get(), songMe,
                                ((AudioFile) songMe.audioFiles.get(a)).id, merged, mergedAudio.id);
                    }
                }
            }
            return merged;
        } catch (CloudException e) {
            this.failWithMessage(((Context) this.contextRef.get()).getString(R.string.failed_create_folder, e.folderName, e.reason));
            return null;
        }
    }

    /**
     * Starts a run. It stores the settings, resets the per-run state and locates the remote hash
     * list and database, falling back to an import folder on trial builds. When both exist and the
     * database is not empty, it loads the hash list into fileHashes, downloads the database to
     * tempDbPath, works out remoteRoot, opens the libraries and continues in syncLibrary.
     * Otherwise, after a prompt, it calls uploadLocalLibrary. It throws IOException when reading
     * the downloaded hash list fails.
     */
    public final void prepareSync(String cloudFolder, SyncOptions options, CloudFileTransfer storage, boolean searchNewFiles, boolean verifyHashes) throws IOException {
        String folderPath = cloudFolder;
        SyncToFolderActivity activity = this.activityRef.get();
        if (activity == null) {
            this.aborted = true;
            return;
        }
        this.storage = storage;
        // Per-run state is cleared so that choices, renames and records from an earlier run do not
        // carry over.
        this.options.copyFrom(options);
        this.cloudFolder = cloudFolder;
        this.searchNewFiles = searchNewFiles;
        this.verifyHashes = verifyHashes;
        super.prepareOptions();
        this.fileHashes.clear();
        this.conflictChoices.clear();
        this.localRenames.clear();
        this.remoteRenames.clear();
        this.stampsFolder = null;
        this.aborted = false;
        this.syncStarted = true;
        this.usingImportPath = false;
        this.importPathValue = "";

        CloudFile sfolder = this.storage.getFile(cloudFolder);
        // A missing folder fails the sync on every provider except Dropbox, which goes on with a
        // null folder.
        if (sfolder == null && this.storage.providerType != ExportTarget.Dropbox) {
            this.failWithMessage(activity.getString(R.string.cloud_folder_not_exist));
            return;
        }

        this.dbFileName = "mobilesheets.db";
        CloudFile hashFile = this.storage.getChildFile(cloudFolder, "mobilesheets_hashcodes.txt");
        CloudFile dbFile = this.storage.getChildFile(cloudFolder, this.dbFileName);
        // With a hash list but no default-named database, a trial build also accepts a database
        // under its own name and remembers that name in dbFileName.
        if (dbFile == null && hashFile != null) {
            dbFile = this.storage.getChildFile(cloudFolder, LocaleSettings.isTrial ? LocaleSettings.databaseName : "mobilesheets.db");
            if (dbFile != null) {
                this.dbFileName = LocaleSettings.isTrial ? LocaleSettings.databaseName : "mobilesheets.db";
            }
        }

        CloudFile targetFolder = sfolder;
        String importPath = LocaleSettings.importPath;
        if (LocaleSettings.isTrial && importPath != null && importPath.length() > 0) {
            // without a usable library here, look for one in the import folder
            CloudFile remoteFile = null;
            CloudFile hashFile2 = null;
            CloudFile dbFile2 = null;
            try {
                // The import folder is looked at only when the sync folder lacks the hash list, or
                // lacks a database under both names.
                if (hashFile == null || (dbFile == null && storage.getChildFile(cloudFolder,
                        LocaleSettings.isTrial ? LocaleSettings.databaseName : "mobilesheets.db") == null)) {
                    remoteFile = this.storage.getChildFile(cloudFolder, LocaleSettings.importPath);
                    if (remoteFile != null) {
                        hashFile2 = this.storage.getChildFile(remoteFile.getAbsolutePath(), "mobilesheets_hashcodes.txt");
                        dbFile2 = this.storage.getChildFile(remoteFile.getAbsolutePath(), this.dbFileName);
                        if (hashFile2 != null && dbFile2 == null) {
                            dbFile2 = this.storage.getChildFile(remoteFile.getAbsolutePath(),
                                    LocaleSettings.isTrial ? LocaleSettings.databaseName : "mobilesheets.db");
                            if (dbFile2 != null) {
                                this.dbFileName = LocaleSettings.isTrial ? LocaleSettings.databaseName : "mobilesheets.db";
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
                dbFile2 = null;
            }

            // A database found in the import folder switches the run to that folder, provided its
            // path can be read.
            if (dbFile2 != null) {
                boolean pathRead = false;
                try {
                    folderPath = remoteFile.getAbsolutePath();
                    pathRead = true;
                } catch (Exception ignored) {
                    targetFolder = remoteFile;
                }
                if (pathRead) {
                    this.usingImportPath = true;
                    this.importPathValue = LocaleSettings.importPath;
                    hashFile = hashFile2;
                    dbFile = dbFile2;
                    targetFolder = remoteFile;
                }
            }
        }

        // A library exists remotely only when there is a hash list and a non-empty database.
        // Anything else leads to the first-upload path at the end.
        if (hashFile != null && dbFile != null && dbFile.length() != 0L) {
            Context context = this.activityRef.get();
            if (context == null) {
                this.aborted = true;
            } else {
                this.progress.setStatus(context.getString(R.string.downloading_msg, hashFile.getName()));
                CloudFileTransfer transfer = this.storage;
                String cacheDir = FileHelper.getCacheDirectoryPath(context, false) + "/";
                String safeName = FileHelper.sanitizeFileName(hashFile.getName(), false, false);
                String tempPath = cacheDir.concat(safeName.length() <= 0 ? "tempFile" : safeName);
                ExportTarget provider = transfer.connection.settings.provider;
                boolean downloaded;
                // The hash list is fetched with the provider-specific download into the cache
                // directory.
                if (provider == ExportTarget.Dropbox) {
                    downloaded = transfer.downloadFromDropbox(context, hashFile, tempPath);
                } else if (provider == ExportTarget.Drive) {
                    downloaded = transfer.downloadFromDrive(context, hashFile, tempPath);
                } else if (provider == ExportTarget.OneDrive) {
                    downloaded = transfer.downloadFromOneDrive(context, hashFile, tempPath);
                } else if (provider == ExportTarget.Nextcloud) {
                    downloaded = transfer.downloadFromNextcloud(context, hashFile, tempPath);
                } else {
                    // Any other provider cannot fetch the hash list here, and the sync fails.
                    downloaded = false;
                }

                if (downloaded) {
                    String fileName = FileHelper.getCacheDirectoryPath(context, false) + "/" + hashFile.getName();
                    File tf = new File(fileName);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(tf)));

                    // each entry is four lines: path, hash, modification time and size
                    String line1;
                    while ((line1 = reader.readLine()) != null) {
                        String line2 = reader.readLine();
                        String line3 = reader.readLine();
                        String line4 = reader.readLine();
                        // An incomplete last entry is dropped, and reading stops there.
                        if (line2 == null || line3 == null || line4 == null)
                            break;
                        // For a path listed twice, the first entry wins. Unparsable numbers become
                        // 0.
                        if (this.fileHashes.get(line1) == null) {
                            FileHashRecord v = new FileHashRecord();
                            // 0 marks an unknown hash throughout this class.
                            v.hash = AppUtils.parseIntOr(0, line2);
                            long modified = 0L;
                            if (line3.length() != 0) {
                                try {
                                    modified = Long.parseLong(line3);
                                } catch (Exception e) {
                                    modified = 0L;
                                }
                            }
                            v.lastModified = modified;
                            long size = 0L;
                            if (line4.length() != 0) {
                                try {
                                    size = Long.parseLong(line4);
                                } catch (Exception e) {
                                    size = 0L;
                                }
                            }
                            v.size = size;
                            this.fileHashes.put(line1, v);
                            this.remoteHashes.put(line1, v.hash);
                        }
                    }
                    reader.close();
                } else {
                    this.failWithMessage(context.getString(R.string.err_transfer_files, hashFile.getAbsolutePath()));
                }
            }

            if (this.aborted) {
                activity.finishSync();
                return;
            }

            this.tempDbPath = FileHelper.getCacheDirectoryPath(activity, false) + "/temp_mobilesheets.db";
            this.progress.setStatus(activity.getString(R.string.downloading_msg, dbFile.getName()));
            if (!this.storage.downloadFile(activity, dbFile, this.tempDbPath)) {
                this.failWithMessage(activity.getString(R.string.err_transfer_files, dbFile.getAbsolutePath()));
                return;
            }

            File file = new File(this.tempDbPath);
            // Checksum of the database as downloaded. syncLibrary uploads the database again only
            // when its checksum at the end differs.
            int checkSum = ChecksumCalculator.compute(file, new ChecksumSeed(-980477317)).value;
            // remoteRoot starts as the folder path. For Drive and OneDrive it is rebuilt as a
            // readable path from the root, or '/' when the folder is the root itself. Example: a
            // folder Scores inside a folder Band under the root gives /Band/Scores.
            String rootPath = this.remoteRoot = this.cloudFolder;
            if (this.storage.providerType == ExportTarget.Drive || this.storage.providerType == ExportTarget.OneDrive) {
                CloudFile file1 = this.storage.getFile(rootPath);
                String rootID = this.storage.getRootId();
                if (!file1.getAbsolutePath().equals(rootID)) {
                    CloudFile parent = file1.getParent();
                    String pathBuilder = file1.getName();

                    for (; parent != null; parent = parent.getParent()) {
                        if (parent.getAbsolutePath().equals(rootID)) {
                            pathBuilder = ListUtils.concat("/", pathBuilder);
                            break;
                        }

                        String parentName = parent.getName();
                        if (this.storage.providerType == ExportTarget.OneDrive)
                            parentName = parentName.replace("(!PND!)", "#");
                        pathBuilder = parentName.concat("/").concat(pathBuilder);
                    }

                    this.remoteRoot = this.storage.providerType == ExportTarget.OneDrive ? pathBuilder.replace("(!PND!)", "#") : pathBuilder;
                } else {
                    this.remoteRoot = "/";
                }
            }

            // Marks the remote database as present, just before openLibraries is called.
            this.remoteReady = true;
            if (this.openLibraries(true, false) && !this.aborted) {
                this.proceed = true;
                // With options.mode 1, an empty remote library and local songs, or with mode 0 and
                // the reverse, the user is asked before going on. The prompt runs on the UI thread
                // while this thread waits on lock until it is notified.
                if (this.syncLibrary.songs.size() == 0 && this.localLibrary.songs.size() > 0 && this.options.mode == 1) {
                    this.proceed = false;
                    this.activityRef.get().runOnUiThread(new ConflictPromptTask(this, activity, 0));
                    synchronized (this.lock) {
                        try {
                            // An interruption while waiting ends the sync without a message.
                            this.lock.wait();
                        } catch (InterruptedException e) {
                            this.failWithMessage("");
                            return;
                        }
                    }
                } else if (this.syncLibrary.songs.size() > 0 && this.localLibrary.songs.size() == 0 && this.options.mode == 0) {
                    this.proceed = false;
                    this.activityRef.get().runOnUiThread(new ConflictPromptTask(this, activity, 1));
                    synchronized (this.lock) {
                        try {
                            this.lock.wait();
                        } catch (InterruptedException e) {
                            this.failWithMessage("");
                            return;
                        }
                    }
                }

                if (this.proceed) {
                    this.syncLibrary(activity, targetFolder, checkSum, folderPath);
                } else {
                    this.failWithMessage("");
                }
                return;
            }
            // Libraries that failed to open, or an abort, end the run here.
            activity.finishSync();
            return;
        }

        // no library in the cloud folder yet
        SyncToFolderActivity current = this.activityRef.get();
        if (current == null) {
            this.aborted = true;
        } else {
            // The thread waits for prompt 2 to notify lock. If aborted is set by then, nothing is
            // uploaded.
            current.runOnUiThread(new ConflictPromptTask(this, current, 2));
            synchronized (this.lock) {
                try {
                    this.lock.wait();
                } catch (InterruptedException ignored) {
                }
            }
        }
        if (this.aborted) {
            activity.finishSync();
            return;
        }
        this.uploadLocalLibrary(cloudFolder);
    }

    /**
     * Finishes a merge after compareLibraries. It transfers pending stamp images, writes the
     * cached songs back to both libraries, and deletes stale local and remote files. It removes
     * the songs queued in songsToUpdate from the sync library together with their cloud files, and
     * deletes unreferenced remote stamps. It may scan for new files, then uploads the hash list
     * and, if its checksum changed, the database. fileHere is the folder that receives both
     * uploads.
     */
    public final void syncLibrary(SyncToFolderActivity activity, CloudFile fileHere, int checkSum, String cloudFolder) throws IOException {
        LocaleSettings.markContentDirty();
        this.compareLibraries();
        if (this.aborted) {
            this.activityRef.get().finishSync();
            return;
        }
        SyncProgress progress = this.progress;
        progress.incrementProgressBy(this.stepCount);
        Context context = (Context) this.contextRef.get();
        // Local stamp images live under the app storage root; the folder is created if absent.
        String localStampsPath = TextBuilder.concat(new StringBuilder(), StoragePaths.rootDir, "/stamps/");
        new File(localStampsPath).mkdirs();
        CloudFile stampsFolder;
        String folderName;
        String reason;

        try {
            // A failed folder creation is kept rather than thrown, so it is reported only when
            // there are stamps to transfer.
            stampsFolder = this.stampsFolder = this.storage.createFolder(this.cloudFolder, "stamps");
            reason = "";
            folderName = "";
        } catch (CloudException e) {
            this.stampsFolder = null;
            folderName = e.folderName;
            reason = e.reason;
            stampsFolder = null;
        }

        String stampFolderPath = stampsFolder != null ? stampsFolder.getAbsolutePath() : null;
        String remoteStampsPath = (stampFolderPath != null ? stampFolderPath : "").concat("/");
        HashMap<String, FileHashRecord> fileHashes = this.fileHashes;
        // Breaking out of stampTransfer skips the rest of both stamp loops after a failed
        // download. Upload failures use a plain break and leave only the upload loop.
        stampTransfer:
        {
            if (this.isDownloadEnabled()) {
                for (Object entry : this.pendingDownloads) {
                    String destFile = (String) entry;
                    if (this.stampsFolder == null) {
                        this.failWithMessage(((Context) this.contextRef.get()).getString(R.string.failed_create_folder, folderName, reason));
                        break stampTransfer;
                    }

                    String localDestFile = ListUtils.concat(localStampsPath, destFile);
                    String remoteDestFile = ListUtils.concat(remoteStampsPath, destFile);
                    // This key equals remoteDestFile, the same key updateHashRecord stores under.
                    FileHashRecord record = fileHashes.get(new StringBuilder(remoteStampsPath).append(destFile).toString());
                    if (record == null) {
                        try {
                            this.updateHashRecord(remoteDestFile, this.storage.getFile(remoteDestFile), null);
                        } catch (Exception e) {
                            // only I/O and import failures are ignored here
                            if (!(e instanceof IOException) && !(e instanceof ImportException)) {
                                throw e;
                            }
                        }
                        record = fileHashes.get(remoteDestFile);
                    }

                    long fileSize = record != null ? record.size : 0L;
                    long localSize = 0L;
                    try {
                        localSize = new File(localDestFile).length();
                    } catch (Exception ignored) {
                    }

                    // Download when the remote size is unknown or 0, the sizes differ, or the
                    // contents differ.
                    if (fileSize == 0L || localSize != fileSize || !this.isUpToDate(localDestFile, remoteDestFile)) {
                        // Equals fileSize unless isUpToDate refreshed the record in place with a
                        // newer cloud size.
                        long expectedSize = fileSize != 0L && localSize == fileSize ? record.size : fileSize;
                        CloudFile cloudFile = this.storage.getFile(remoteDestFile);
                        if (EntryFilterHelper.isRemote(localDestFile)) {
                            try {
                                if (EntryFilterHelper.resolveLocal(context, localDestFile, this.storage.storageAccess) != null) {
                                    progress.setStatus(context.getString(R.string.downloading_msg, destFile));
                                    if (!this.storage.downloadFile(context, cloudFile, localDestFile)) {
                                        // A failed download of a stamp with no expected content is
                                        // not an error; the partial local file is removed instead.
                                        if (expectedSize > 0L) {
                                            this.failWithMessage(context.getString(R.string.err_transfer_files, remoteDestFile));
                                            break stampTransfer;
                                        }
                                        EntryFilterHelper.removeStaleDownload(new File(localDestFile), this.storage.storageAccess, StoragePaths.tempDir);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        } else {
                            progress.setStatus(context.getString(R.string.downloading_msg, destFile));
                            if (!this.storage.downloadFile(context, cloudFile, localDestFile)) {
                                this.failWithMessage(context.getString(R.string.err_transfer_files, remoteDestFile));
                                break stampTransfer;
                            }
                        }
                    }
                }
            }

            if (this.isUploadEnabled()) {
                for (Object entry : this.pendingUploads) {
                    String name = (String) entry;
                    if (this.stampsFolder == null) {
                        this.failWithMessage(((Context) this.contextRef.get()).getString(R.string.failed_create_folder, folderName, reason));
                        break;
                    }

                    String localSrcFile = ListUtils.concat(localStampsPath, name);
                    String destFile = ListUtils.concat(remoteStampsPath, name);
                    FileHashRecord record = fileHashes.get(destFile);
                    if (record == null) {
                        try {
                            this.updateHashRecord(destFile, this.storage.getFile(destFile), null);
                        } catch (Exception e) {
                            // only I/O and import failures are ignored here
                            if (!(e instanceof IOException) && !(e instanceof ImportException)) {
                                throw e;
                            }
                        }
                        record = fileHashes.get(destFile);
                    }

                    long fileSize = record != null ? record.size : 0L;
                    long localSize = 0L;
                    try {
                        localSize = new File(localSrcFile).length();
                    } catch (Exception ignored) {
                    }

                    // A missing or empty local stamp has nothing to upload.
                    if (localSize == 0L) {
                        continue;
                    }

                    if (localSize != fileSize || !this.isUpToDate(localSrcFile, destFile)) {
                        CloudFile parentFolder;
                        try {
                            // Drops the trailing slash to get the folder path.
                            parentFolder = this.storage.resolveFile(remoteStampsPath.substring(0, remoteStampsPath.length() - 1));
                        } catch (CloudException e) {
                            this.failWithMessage(((Context) this.contextRef.get()).getString(R.string.failed_create_folder, e.folderName, e.reason));
                            break;
                        }

                        if (!this.storage.uploadFile(context, new File(localSrcFile), name, parentFolder)) {
                            if (this.storage.lastError.length() > 0) {
                                progress.setStatus(this.storage.lastError);
                            }
                            this.failWithMessage(context.getString(R.string.err_transfer_files, destFile));
                            break;
                        }

                        FileHashRecord destination = fileHashes.get(destFile);
                        if (destination == null) {
                            destination = new FileHashRecord();
                            fileHashes.put(destFile, destination);
                        }

                        try {
                            File localFile = new File(localSrcFile);
                            // Hashed from the local file that was just sent, so the next run can
                            // compare without downloading.
                            destination.hash = ChecksumCalculator.compute(localFile, new ChecksumSeed(-980477317)).value;
                            CloudFile remoteFile = this.storage.getFile(destFile);
                            if (remoteFile != null) {
                                destination.lastModified = remoteFile.lastModified();
                                destination.size = remoteFile.length();
                            }
                            this.hashesChanged = true;
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }

        if (this.aborted) {
            this.activityRef.get().finishSync();
            return;
        }
        this.refreshCaches();
        SparseArray localCache = this.localSongs;
        int localCount = localCache.size();
        this.localLibrary.beginTransaction();
        // Each cached song is copied into the library's own instance inside one transaction, and
        // the cache entry is replaced by that instance.
        for (int b = 0; b < localCount; ++b) {
            Song local = (Song) localCache.valueAt(b);
            Song transaction = this.localLibrary.getSongById(local.id);
            this.localLibrary.copySongLists(local, transaction, SyncBase.copyList(local.artistIds), SyncBase.copyList(local.bookIds),
                    SyncBase.copyList(local.composerIds), SyncBase.copyList(local.collectionIds), SyncBase.copyList(local.gridIds),
                    SyncBase.copyList(local.textIds), SyncBase.copyList(local.sectionIds), SyncBase.copyList(local.customGroupIds),
                    SyncBase.copyList(local.setlistIds), SyncBase.copyList(local.diagramIds), true);
            transaction.copyFrom(local, false);
            localCache.put(local.id, transaction);
        }
        this.localLibrary.finishUpdate(true);

        SparseArray syncCache = this.syncSongs;
        int syncCount = syncCache.size();
        this.syncLibrary.beginTransaction();
        for (int b = 0; b < syncCount; ++b) {
            Song sync = (Song) syncCache.valueAt(b);
            Song transaction = this.syncLibrary.getSongById(sync.id);
            this.syncLibrary.copySongLists(sync, transaction, SyncBase.copyList(sync.artistIds), SyncBase.copyList(sync.bookIds),
                    SyncBase.copyList(sync.composerIds), SyncBase.copyList(sync.collectionIds), SyncBase.copyList(sync.gridIds),
                    SyncBase.copyList(sync.textIds), SyncBase.copyList(sync.sectionIds), SyncBase.copyList(sync.customGroupIds),
                    SyncBase.copyList(sync.setlistIds), SyncBase.copyList(sync.diagramIds), true);
            transaction.copyFrom(sync, false);
            syncCache.put(transaction.id, transaction);
        }
        this.syncLibrary.finishUpdate(true);
        progress.incrementProgressBy(this.stepCount * 2);
        if (this.aborted) {
            this.activityRef.get().finishSync();
            return;
        }

        SyncOptions options = this.options;
        // forceRefresh writes pending changes to storage as an extra step.
        if (options.forceRefresh) {
            this.persistChanges();
        }

        progress.incrementProgressBy(this.stepCount * 2);
        if (this.aborted) {
            this.activityRef.get().finishSync();
            return;
        }

        ArrayList staleLocalFiles = this.staleLocalFiles;
        ArrayList staleLocalAudio = this.staleLocalAudio;
        if (this.isDownloadEnabled()) {
            // A stale local file is deleted only when no song in the local library still refers to
            // it.
            for (Object entry : staleLocalFiles) {
                String stale = (String) entry;
                if (this.localLibrary.findSongFileRefs(stale).size() == 0) {
                    new File(stale).delete();
                }
            }

            for (Object entry : staleLocalAudio) {
                String stale = (String) entry;
                if (this.localLibrary.findAudioFileRefs(stale).size() == 0) {
                    new File(stale).delete();
                }
            }
        }

        staleLocalFiles.clear();
        staleLocalAudio.clear();
        ArrayList staleRemoteFiles = this.staleRemoteFiles;
        ArrayList staleRemoteAudio = this.staleRemoteAudio;
        // Remote files are deleted only when uploads are allowed and no song in the sync library
        // refers to them. The lists are cleared either way.
        if (this.isUploadEnabled()) {
            if (staleRemoteFiles.size() > 0) {
                for (Object entry : staleRemoteFiles) {
                    String stale = (String) entry;
                    if (this.syncLibrary.findSongFileRefs(stale).size() == 0) {
                        try {
                            CloudFile cloudFile = this.storage.getFile(stale);
                            if (cloudFile != null)
                                this.storage.deleteFile(cloudFile);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            if (staleRemoteAudio.size() > 0) {
                for (Object entry : staleRemoteAudio) {
                    String stale = (String) entry;
                    if (this.syncLibrary.findAudioFileRefs(stale).size() == 0) {
                        try {
                            CloudFile cloudFile = this.storage.getFile(stale);
                            if (cloudFile != null)
                                this.storage.deleteFile(cloudFile);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }

        staleRemoteFiles.clear();
        staleRemoteAudio.clear();
        this.syncLibrary.beginTransaction();
        Context context2 = (Context) this.contextRef.get();
        ArrayList<String> parentPaths = new ArrayList<>();
        ArrayList songs = this.songsToUpdate;
        if (songs.size() > 0) {
            progress.setStatus(((Context) this.contextRef.get()).getString(R.string.updating_database));
        }

        // For each song queued for removal from the sync library, files it references at most once
        // are collected before deletion, along with their parent folders.
        for (Object entry : songs) {
            Song song = (Song) entry;
            ArrayList<String> tempRelPaths = new ArrayList<>();
            for (Object fileEntry : song.files) {
                FileEntry file = (PdfDocumentState) fileEntry;
                if (!file.isLocalOnly() && !file.isExternal()) {
                    String path = file.path;
                    // The count still includes this song, so 1 means no other song uses the path.
                    if (this.syncLibrary.countFileRefs(context2, path, true) <= 1) {
                        tempRelPaths.add(path);
                        if (path.contains("/")) {
                            parentPaths.add(FileHelper.getParentPath(path));
                        }
                    }
                }
            }
            for (Object audioEntry : song.audioFiles) {
                String path = ((AudioFile) audioEntry).path;
                if (this.syncLibrary.countAudioRefs(context2, path) <= 1) {
                    tempRelPaths.add(path);
                    if (path.contains("/")) {
                        parentPaths.add(FileHelper.getParentPath(path));
                    }
                }
            }
            // Cloud copies and hash records are dropped only when the song was deleted and uploads
            // are allowed.
            if (this.syncLibrary.deleteSong((Context) this.contextRef.get(), this.libraryName, null, song, false, false, true)
                    && this.isUploadEnabled()) {
                for (String stale : tempRelPaths) {
                    if (fileHashes.remove(stale) != null) {
                        this.hashesChanged = true;
                    }

                    try {
                        CloudFile cloudFile = this.storage.getFile(stale);
                        if (cloudFile != null)
                            this.storage.deleteFile(cloudFile);
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        if (this.isUploadEnabled()) {
            // remove folders left empty by the deleted files
            for (String parentPath : parentPaths) {
                try {
                    CloudFile cloudFile = this.storage.getFile(parentPath);
                    boolean[] cancel = new boolean[1];
                    ArrayList children = this.storage.fileProvider.listFiles(cloudFile, cancel);
                    // A folder that cannot be listed, or that still has entries, is kept.
                    if (children == null || children.size() != 0) {
                        continue;
                    }
                    this.storage.deleteFile(cloudFile);
                } catch (Exception ignored) {
                }
            }
        }

        this.syncLibrary.finishUpdate(true);
        HashMap<String, Integer> referencedStamps = new HashMap<>();
        // Counts stamp files by name as referenced by annotations whose Type is below 2. 'raw:'
        // entries have no file behind them.
        try (Cursor query = this.syncLibrary.database.query("StampAnnotations", new String[]{"FilePath"}, "Type < 2", null, null, null, null)) {
            if (query.moveToFirst()) {
                do {
                    try {
                        String filePath = query.getString(0);
                        if (!filePath.startsWith("raw:")) {
                            Integer nRefs = referencedStamps.get(filePath);
                            if (nRefs == null) {
                                referencedStamps.put(filePath, 1);
                            } else {
                                referencedStamps.put(filePath, nRefs + 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (query.moveToNext());
            }
        }

        // Each recorded remote stamp whose file name no annotation references is deleted from the
        // cloud.
        if (this.stampsFolder != null) {
            String stampPrefix = this.stampsFolder.getAbsolutePath() + "/";
            ArrayList<String> staleFiles = new ArrayList<>();
            for (String path : fileHashes.keySet()) {
                if (path.startsWith(stampPrefix)) {
                    Integer nRefs = referencedStamps.get(SyncBase.baseName(path));
                    if (nRefs != null && nRefs != 0) {
                        continue;
                    }
                    staleFiles.add(path);
                }
            }

            for (String path : staleFiles) {
                try {
                    CloudFile cloudFile = this.storage.getFile(path);
                    if (cloudFile != null)
                        this.storage.deleteFile(cloudFile);
                } catch (Exception ignored) {
                }
            }
        }

        ClearLibraryActivity.updateStampCount(AppUtils.countStampAnnotations((Context) this.contextRef.get(), this.localLibrary));
        // The new-file search runs only in options.mode 2 with searchNewFiles set. Any exception
        // from it fails the sync before the hash list and database are uploaded.
        if (this.searchNewFiles && options.mode == 2) {
            progress.setStatus(((Context) this.contextRef.get()).getString(R.string.searching_new_files));

            try {
                this.startImportScan(this.cloudFolder);
            } catch (Exception ex) {
                this.failWithMessage(activity.getString(R.string.library_merge_failed));
                return;
            }
        }

        // The hash list is rewritten from scratch in the four-line format that prepareSync reads,
        // then uploaded next to the database.
        if (this.hashesChanged && this.isUploadEnabled()) {
            String tf = FileHelper.getCacheDirectoryPath(activity, false) + "/mobilesheets_hashcodes.txt";
            new File(tf).delete();
            Writer writer = new FileWriter(tf);
            for (Map.Entry<String, FileHashRecord> eset : fileHashes.entrySet()) {
                FileHashRecord v = eset.getValue();
                writer.write(eset.getKey() + "\n" + v.hash + "\n" + v.lastModified + "\n" + v.size + "\n");
            }

            writer.close();
            if (!this.storage.uploadFile(activity, new File(tf), "mobilesheets_hashcodes.txt", fileHere)) {
                this.failWithMessages(this.storage.lastError, activity.getString(R.string.err_transfer_files, tf));
                return;
            }
        }

        progress.incrementProgressBy(this.stepCount * 2);
        // The sync library is closed before its database file is checksummed and uploaded.
        this.syncLibrary.close();
        File db = new File(this.tempDbPath);
        int newCheckSum = ChecksumCalculator.compute(db, new ChecksumSeed(-980477317)).value;
        // An unchanged checksum means the remote database needs no upload.
        if (this.isUploadEnabled() && checkSum != newCheckSum && !this.storage.uploadFile(activity, db, "mobilesheets.db", fileHere)) {
            this.failWithMessages(this.storage.lastError, activity.getString(R.string.err_transfer_files, this.tempDbPath));
            return;
        }

        // After an upload under the default name, a database found under another name is deleted
        // so only one remains.
        if (this.isUploadEnabled() && checkSum != newCheckSum && !this.dbFileName.equals("mobilesheets.db")) {
            CloudFile oldFile = this.storage.getChildFile(cloudFolder, this.dbFileName);
            if (oldFile != null)
                this.storage.deleteFile(oldFile);
        }

        progress.incrementProgressBy(1);
        SyncToFolderActivity current = this.activityRef.get();
        // The final UI task is posted only while the sync dialog is showing.
        if (current.syncDialog != null) {
            current.runOnUiThread(new ActivityTask(current, 2));
        }
    }

    /**
     * First upload of the whole local library to an empty cloud folder. It copies the local
     * database to tempDbPath and uploads every existing document and audio file (audio only when
     * included), each shared file once. It rewrites each file's path on the sync side to its cloud
     * location and records a hash per cloud path. It then uploads the stamp images, the database
     * copy and the hash list. Every failure ends both library transactions first, then fails the
     * sync.
     */
    public final void uploadLocalLibrary(String cloudFolder) throws IOException {
        SyncToFolderActivity activity = this.activityRef.get();
        if (activity == null) {
            this.aborted = true;
            return;
        }
        // Starts from an empty map, so every record is built from the files uploaded below.
        HashMap<String, FileHashRecord> fileHashes = this.fileHashes;
        fileHashes.clear();
        CloudFile folder = this.storage.getFile(cloudFolder);
        this.tempDbPath = FileHelper.getCacheDirectoryPath(activity, false) + "/temp_mobilesheets.db";
        File dbFile = AppUtils.getDatabaseFile(activity, LocaleSettings.databaseName);
        if (dbFile == null) {
            this.failWithMessages(activity.getString(R.string.failed_open_db, this.deviceLabel),
                    activity.getString(R.string.library_merge_failed));
            return;
        }
        // The copy at tempDbPath is the file uploaded as the remote database at the end.
        FileHelper.copyFile(dbFile.getAbsolutePath(), this.tempDbPath);
        if (!this.openLibraries(true, false)) {
            return;
        }
        this.syncLibrary.beginTransaction();
        this.localLibrary.beginTransaction();
        // The progress maximum counts every document and audio file. Each path below, including
        // skips, advances it by exactly 1.
        int total = 0;
        for (Object entry : this.localLibrary.songs) {
            Song song = (Song) entry;
            total += song.audioFiles.size() + song.files.size();
        }
        SyncProgress progress = this.progress;
        progress.setMax(total);
        String baseDir = StoragePaths.rootDir + "/" + StoragePaths.getBaseName();
        for (Object entry : this.localLibrary.songs) {
            Song song = (Song) entry;
            String songFolder = StoragePaths.perSongFolders ? FileHelper.sanitizeFileName(song.title, true, true) : null;
            ArrayList files = song.files;
            // Looked up by the same id, and its files read at the same indices as the local
            // song's.
            Song syncSong = this.syncLibrary.getSongById(song.id);
            progress.setStatus(activity.getString(R.string.transfer_song_data, song.title));
            int fileCount = files.size();
            for (int i = 0; i < fileCount; i++) {
                PdfDocumentState file = (PdfDocumentState) files.get(i);
                PdfDocumentState syncFile = (PdfDocumentState) syncSong.files.get(i);
                // A file shared by several songs is uploaded once; later songs only take its
                // remote path.
                String uploaded = this.localRenames.get(file.path);
                if (uploaded != null) {
                    syncFile.path = uploaded;
                    this.syncLibrary.updateFilePath(syncFile);
                    progress.incrementProgressBy(1);
                    continue;
                }
                File localFile = file.getFile();
                // A local file that no longer exists is skipped, and its sync entry keeps its old
                // path.
                if (!localFile.exists()) {
                    progress.incrementProgressBy(1);
                    continue;
                }
                long length = localFile.length();
                String path = file.path;
                boolean inBaseDir = path.startsWith(baseDir);
                CloudFile target;
                String name;
                // Files outside the storage root go into a per-song folder or straight into the
                // cloud folder.
                if (!inBaseDir && !path.startsWith(StoragePaths.rootDir + "/")) {
                    if (StoragePaths.perSongFolders) {
                        try {
                            target = this.storage.createFolder(folder.getAbsolutePath(), songFolder);
                        } catch (CloudException e) {
                            this.finishUploadTransactions();
                            this.failWithMessage(((Context) this.contextRef.get()).getString(R.string.failed_create_folder, e.folderName, e.reason));
                            return;
                        }
                        if (target == null) {
                            this.finishUploadTransactions();
                            this.failWithMessage(activity.getString(R.string.unable_create_file, path));
                            return;
                        }
                        name = localFile.getName();
                    } else {
                        name = localFile.getName();
                        target = folder;
                    }
                } else {
                    // keep the folder structure below the storage root
                    String relative = inBaseDir ? path.replace(baseDir, "") : path.replace(StoragePaths.rootDir + "/", "");
                    // Example: under storage root R, a path R/Hymns/a.pdf outside baseDir gives
                    // the parts Hymns and a.pdf. A folder Hymns is created in the cloud folder and
                    // the file is uploaded as a.pdf. Empty parts from doubled or leading slashes
                    // are skipped.
                    String[] parts = relative.split("/");
                    target = folder;
                    for (int j = 0; j < parts.length - 1; j++) {
                        if (parts[j].length() != 0) {
                            try {
                                target = this.storage.createFolder(target.getAbsolutePath(), parts[j]);
                            } catch (CloudException e) {
                                this.finishUploadTransactions();
                                this.failWithMessage(((Context) this.contextRef.get()).getString(R.string.failed_create_folder, e.folderName, e.reason));
                                return;
                            }
                            if (target == null) {
                                this.finishUploadTransactions();
                                this.failWithMessage(activity.getString(R.string.unable_create_file, relative));
                                return;
                            }
                        }
                    }
                    name = parts[parts.length - 1];
                }
                if (!this.storage.uploadFile(activity, localFile, name, target)) {
                    this.finishUploadTransactions();
                    this.failWithMessages(this.storage.lastError, activity.getString(R.string.err_transfer_files, localFile.getAbsolutePath()));
                    return;
                }
                // The sync entry now holds the cloud path, and the map lets a later song sharing
                // the file reuse it.
                syncFile.path = target.getAbsolutePath() + "/" + name;
                this.syncLibrary.updateFilePath(syncFile);
                this.localRenames.put(file.path, syncFile.path);
                // One record per cloud path. A missing stored hash is computed and saved in both
                // libraries, so later runs need not hash the file again.
                if (fileHashes.get(syncFile.path) == null) {
                    FileHashRecord record = new FileHashRecord();
                    if ((record.hash = syncFile.flags) == 0) {
                        int hash = ChecksumCalculator.compute(localFile, new ChecksumSeed(-980477317)).value;
                        record.hash = hash;
                        syncFile.flags = hash;
                        file.flags = hash;
                        this.localLibrary.updateFileHash(file);
                        this.syncLibrary.updateFileHash(syncFile);
                    }
                    // Time and size come from the uploaded cloud file and stay 0 if it cannot be
                    // found.
                    CloudFile remoteFile = this.storage.getChildFile(target.getAbsolutePath(), name);
                    if (remoteFile != null) {
                        record.lastModified = remoteFile.lastModified();
                        record.size = remoteFile.length();
                    }
                    fileHashes.put(syncFile.path, record);
                    this.remoteHashes.put(syncFile.path, record.hash);
                    this.hashesChanged = true;
                }
                progress.setStatus(activity.getString(R.string.sent_files_db_good, Long.valueOf(length), file.path));
                progress.incrementProgressBy(1);
            }

            int audioCount = song.audioFiles.size();
            for (int i = 0; i < audioCount; i++) {
                AudioFile audio = (AudioFile) song.audioFiles.get(i);
                AudioFile syncAudio = (AudioFile) syncSong.audioFiles.get(i);
                String uploaded = this.localRenames.get(audio.path);
                if (uploaded != null) {
                    syncAudio.path = uploaded;
                    this.syncLibrary.updateAudioFilePath(syncAudio);
                    progress.incrementProgressBy(1);
                    continue;
                }
                File localFile = audio.getFile();
                if (!localFile.exists()) {
                    progress.incrementProgressBy(1);
                    continue;
                }
                long length = localFile.length();
                String path = localFile.getPath();
                boolean inBaseDir = path.startsWith(baseDir);
                String name;
                CloudFile target;
                if (!inBaseDir && !path.startsWith(StoragePaths.rootDir + "/")) {
                    if (StoragePaths.perSongFolders) {
                        try {
                            target = this.storage.createFolder(folder.getAbsolutePath(), songFolder);
                        } catch (CloudException e) {
                            this.finishUploadTransactions();
                            this.failWithMessage(((Context) this.contextRef.get()).getString(R.string.failed_create_folder, e.folderName, e.reason));
                            return;
                        }
                        if (target == null) {
                            this.finishUploadTransactions();
                            this.failWithMessage(activity.getString(R.string.unable_create_file, path));
                            return;
                        }
                        name = localFile.getName();
                    } else {
                        name = localFile.getName();
                        target = folder;
                    }
                } else {
                    // keep the folder structure below the storage root
                    String relative = inBaseDir ? path.replace(baseDir, "") : path.replace(StoragePaths.rootDir + "/", "");
                    String[] parts = relative.split("/");
                    target = folder;
                    for (int j = 0; j < parts.length - 1; j++) {
                        if (parts[j].length() != 0) {
                            try {
                                target = this.storage.createFolder(target.getAbsolutePath(), parts[j]);
                            } catch (CloudException e) {
                                this.finishUploadTransactions();
                                this.failWithMessage(((Context) this.contextRef.get()).getString(R.string.failed_create_folder, e.folderName, e.reason));
                                return;
                            }
                            if (target == null) {
                                this.finishUploadTransactions();
                                this.failWithMessage(activity.getString(R.string.unable_create_file, relative));
                                return;
                            }
                        }
                    }
                    name = parts[parts.length - 1];
                }
                SyncOptions options = this.options;
                // With audio excluded, no upload happens and no path or hash record is written.
                if (!options.includesAudio()) {
                    progress.incrementProgressBy(1);
                    continue;
                }
                if (options.includesAudio() && !this.storage.uploadFile(activity, localFile, name, target)) {
                    this.finishUploadTransactions();
                    this.failWithMessages(this.storage.lastError, activity.getString(R.string.err_transfer_files, name));
                    return;
                }
                syncAudio.path = target.getAbsolutePath() + "/" + name;
                this.syncLibrary.updateAudioFilePath(syncAudio);
                this.localRenames.put(audio.path, syncAudio.path);
                if (fileHashes.get(syncAudio.path) == null) {
                    FileHashRecord record = new FileHashRecord();
                    if ((record.hash = syncAudio.fileHash) == 0) {
                        int hash = ChecksumCalculator.compute(localFile, new ChecksumSeed(-980477317)).value;
                        record.hash = hash;
                        syncAudio.fileHash = hash;
                        audio.fileHash = hash;
                        this.localLibrary.updateAudioFileHash(audio);
                        this.syncLibrary.updateAudioFileHash(syncAudio);
                    }
                    CloudFile remoteFile = this.storage.getChildFile(target.getAbsolutePath(), name);
                    if (remoteFile != null) {
                        record.lastModified = remoteFile.lastModified();
                        record.size = remoteFile.length();
                    }
                    fileHashes.put(syncAudio.path, record);
                    this.remoteHashes.put(syncAudio.path, record.hash);
                    this.hashesChanged = true;
                }
                if (options.includesAudio()) {
                    progress.setStatus(activity.getString(R.string.sent_files_db_good, Long.valueOf(length), audio.path));
                }
                progress.incrementProgressBy(1);
            }
        }

        // Stamp images referenced by annotations with Type below 2 are uploaded into a stamps
        // folder in the cloud folder, which is created only when at least one such annotation
        // exists.
        try (Cursor cursor = this.localLibrary.database.query("StampAnnotations", new String[]{"FilePath"}, "Type < 2", null, null, null, null)) {
            if (cursor.moveToFirst()) {
                String localStamps = StoragePaths.rootDir + "/stamps/";
                CloudFile stamps;
                try {
                    stamps = this.storage.createFolder(cloudFolder, "stamps");
                } catch (CloudException e) {
                    this.finishUploadTransactions();
                    this.failWithMessage(((Context) this.contextRef.get()).getString(R.string.failed_create_folder, e.folderName, e.reason));
                    return;
                }
                if (stamps == null) {
                    this.finishUploadTransactions();
                    this.failWithMessage(activity.getString(R.string.unable_create_file, folder.getName() + "/stamps/"));
                    return;
                }
                do {
                    try {
                        String filePath = cursor.getString(0);
                        // 'raw:' entries have no file; continue jumps to the cursor's next row.
                        if (filePath.startsWith("raw:")) {
                            continue;
                        }
                        File stampFile = new File(localStamps + filePath);
                        if (!stampFile.exists()) {
                            continue;
                        }
                        if (!this.storage.uploadFile(activity, stampFile, filePath, stamps)) {
                            this.finishUploadTransactions();
                            this.failWithMessages(this.storage.lastError, activity.getString(R.string.err_transfer_files,
                                    folder.getName() + "/stamps/" + filePath));
                            return;
                        }
                        String fileKey = stamps.getAbsolutePath() + "/" + filePath;
                        FileHashRecord record = fileHashes.get(fileKey);
                        if (record == null) {
                            record = new FileHashRecord();
                            record.hash = ChecksumCalculator.compute(stampFile, new ChecksumSeed(-980477317)).value;
                            fileHashes.put(fileKey, record);
                            this.hashesChanged = true;
                        }
                        // A record lacking time or size takes them from the uploaded cloud file.
                        if (record.lastModified == 0L || record.size == 0L) {
                            CloudFile remoteFile = this.storage.getChildFile(stamps.getAbsolutePath(), filePath);
                            if (remoteFile != null) {
                                record.lastModified = remoteFile.lastModified();
                                record.size = remoteFile.length();
                            }
                            this.hashesChanged = true;
                        }
                        progress.setStatus(activity.getString(R.string.sent_files_db_good, record.size, filePath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        }

        // Both transactions end, and the sync library closes, before the database copy is
        // uploaded.
        this.syncLibrary.finishUpdate(true);
        this.syncLibrary.close();
        this.localLibrary.finishUpdate(true);
        if (!this.storage.uploadFile(activity, new File(this.tempDbPath), "mobilesheets.db", folder)) {
            this.failWithMessages(this.storage.lastError, activity.getString(R.string.err_transfer_files, dbFile.getAbsolutePath()));
            return;
        }

        // The hash list is written only after the database upload succeeded, in the same four-line
        // format that prepareSync reads.
        String tf = FileHelper.getCacheDirectoryPath(activity, false) + "/mobilesheets_hashcodes.txt";
        new File(tf).delete();
        Writer writer = new FileWriter(tf);
        for (Map.Entry<String, FileHashRecord> eset : fileHashes.entrySet()) {
            FileHashRecord v = eset.getValue();
            writer.write(eset.getKey() + "\n" + v.hash + "\n" + v.lastModified + "\n" + v.size + "\n");
        }
        writer.close();
        if (!this.storage.uploadFile(activity, new File(tf), "mobilesheets_hashcodes.txt", folder)) {
            this.failWithMessages(this.storage.lastError, activity.getString(R.string.err_transfer_files, tf));
            return;
        }

        if (activity.syncDialog != null) {
            activity.runOnUiThread(new ActivityTask(activity, 2));
        }
    }

    /**
     * Ends the transactions opened by uploadLocalLibrary on its failure paths, sync library first,
     * so neither library stays in an open transaction.
     */
    private void finishUploadTransactions() {
        this.syncLibrary.finishUpdate(true);
        this.localLibrary.finishUpdate(true);
    }

    /**
     * Hashes cloudFile through storage.computeHash and returns the hash, or 0 when cloudFile is
     * null or hashing throws. The hash, time and size go into fhr, or into a new record; only a
     * new record is put into fileHashes under destFile, so a caller passing its own record must
     * store it itself. remoteHashes is updated and hashesChanged set. A failure while reading the
     * time or size still returns the hash.
     */
    public final int updateHashRecord(String destFile, CloudFile cloudFile, FileHashRecord fhr) {
        boolean created = false;
        if (cloudFile == null)
            return 0;

        int res;
        try {
            res = this.storage.computeHash(cloudFile);
        } catch (Throwable e) {
            return 0;
        }

        try {
            if (fhr == null) {
                fhr = new FileHashRecord();
                created = true;
            }
            fhr.hash = res;
            fhr.lastModified = cloudFile.lastModified();
            fhr.size = cloudFile.length();
            if (created) {
                this.fileHashes.put(destFile, fhr);
            }

            this.remoteHashes.put(destFile, res);
            this.hashesChanged = true;
            return res;
        } catch (Throwable e2) {
            return res;
        }
    }
}
