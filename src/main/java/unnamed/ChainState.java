/*
 * Uploads one local file to whichever cloud service the CloudFileManager was built for (Dropbox,
 * Google Drive, OneDrive or Nextcloud) and reports the outcome as a string: "success", a localized
 * or exception message on failure, or null when the upload is cancelled or cannot run. startUpload
 * hands the file to an UploadOperation; uploadCurrent sends it to the folder picked with
 * storeFolder and selectFolder. upload first waits for the provider session to become ready, then
 * dispatches per provider. Each branch reports progress through a ValueSink and records the
 * destination name in lastName. Each branch except Nextcloud checks the uploaded item afterwards
 * and deletes the source file if it is a temporary file.
 */
package unnamed;

import android.app.ProgressDialog;
import android.net.Uri;
import android.util.SparseArray;

import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.model.FileList;
import com.google.gson.JsonPrimitive;
import com.microsoft.graph.concurrency.ChunkedUploadProvider;
import com.microsoft.graph.models.extensions.DriveItem;
import com.microsoft.graph.models.extensions.DriveItemUploadableProperties;
import com.microsoft.graph.models.extensions.UploadSession;
import com.quabevel.mobilesheetsfree.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uploads files to the cloud provider selected for the host activity.
 */
public final class ChainState {
    /**
     * Held weakly; each method that needs the activity reads it once and returns early (null or
     * nothing) when it has been collected.
     */
    public final WeakReference<HostActivity> hostRef;
    public final CloudFileManager manager;
    public String folderName;
    public String folderId;
    /**
     * Maps integer folder ids to FolderEntry name/path pairs; filled by storeFolder and read by
     * selectFolder.
     */
    public final SparseArray folders = new SparseArray<>();
    /**
     * The wait loop in upload spins until this or cancelled changes or the provider session ends,
     * and upload returns null unless it is true.
     */
    public boolean ready = false;
    /**
     * Checked before and during the wait in upload; once set, upload returns null without
     * contacting the service.
     */
    public boolean cancelled = false;
    /**
     * Checked by the Dropbox path before starting and after every chunk, so a set flag stops a
     * chunked upload between requests and returns null.
     */
    public boolean aborted = false;
    /**
     * Overwritten with the destination name at the start of each provider branch, before any data
     * is sent.
     */
    public String lastName;
    public ProgressDialog progressDialog;
    public String progressText;

    public ChainState(HostActivity host, ExportTarget target) {
        this.hostRef = new WeakReference<>(host);
        this.manager = new CloudFileManager(host, target);
    }

    /**
     * Returns "success" when the item exists after upload, a message string when something fails,
     * and null when cancelled, not ready, the host is gone, the Nextcloud call reports false, or
     * the provider type is unhandled.
     */
    public final String upload(File file, String destName, String destFolderId, ValueSink progress) {
        if (this.cancelled) {
            return null;
        }
        while (true) {
            CloudFileManager cfm = this.manager;
            // The while loop exists only for this poll: each 50 ms sleep is followed by continue,
            // which re-reads the flags and the session.
            if (!this.cancelled && !this.ready) {
                ActivityDelegate session = cfm.service;
                // Poll until the provider session can be used
                if (session != null && !session.isDestroyed()
                        && (cfm.provider.type != ExportTarget.Dropbox || !cfm.service.isReady())) {
                    try {
                        Thread.sleep(50L);
                        continue;
                    } catch (InterruptedException e) {
                        // An interrupt during the wait abandons the upload with null, the same
                        // result as a cancellation.
                        return null;
                    }
                }
            }
            // Reached when the poll stops; a destroyed or missing session with ready still false
            // ends here with null rather than an upload attempt.
            if (this.cancelled || !this.ready) {
                return null;
            }
            HostActivity host = this.hostRef.get();
            if (host == null) {
                return null;
            }
            switch (cfm.provider.type) {
                case Dropbox:
                    return uploadToDropbox(host, file, destName, destFolderId, progress);
                case Drive: {
                    Double startProgress = 0.0;
                    try {
                        DriveService service = cfm.getDriveService();
                        String existingId;
                        try {
                            // Looks for a file with the same name in the destination folder so an
                            // existing copy is updated instead of duplicated.
                            FileList existing = service.drive.files().list()
                                    .setIncludeItemsFromAllDrives(Boolean.TRUE)
                                    .setSupportsAllDrives(Boolean.TRUE)
                                    .setQ("name='" + destName.replace("\\", "\\\\").replace("'", "\\'")
                                            + "' and '" + destFolderId + "' in parents and trashed=false")
                                    .execute();
                            if (existing != null && existing.getFiles().size() > 0) {
                                existingId = ((com.google.api.services.drive.model.File) ListUtils.first(existing.getFiles())).getId();
                            } else {
                                existingId = "";
                            }
                        } catch (Exception e) {
                            // A failed lookup is treated as "no existing file", so the code falls
                            // through to creating a new file.
                            existingId = "";
                        }
                        InputStream stream = FileOpener.openInputStream(host, file);
                        try {
                            com.google.api.services.drive.model.File driveFile = new com.google.api.services.drive.model.File();
                            driveFile.setName(destName);
                            BufferedInputStream bis = new BufferedInputStream(stream);
                            DriveUploadListener listener = new DriveUploadListener(this, progress, bis, stream);
                            this.lastName = destName;
                            InputStreamContent content = new InputStreamContent(FileHelper.getMimeType(file), bis);
                            // The content length is set from the file size so the uploader can
                            // compute progress and chunk boundaries.
                            content.setLength(file.length());
                            String mimeType = FileHelper.getMimeType(file);
                            if (mimeType != null) {
                                driveFile.setMimeType(mimeType);
                            }
                            if (existingId != null && existingId.length() > 0) {
                                // Update keeps the existing file's parents, so no parent list is
                                // set on this path.
                                AbstractGoogleClientRequest<com.google.api.services.drive.model.File> request = service.drive.files()
                                        .update(existingId, driveFile, content)
                                        .setSupportsAllDrives(Boolean.TRUE);
                                request.getMediaHttpUploader().setProgressListener(listener);
                                // 2097152 bytes is 2 MiB per request; with direct upload disabled
                                // the media uploader sends the file in chunks of that size and
                                // reports each to the listener.
                                request.getMediaHttpUploader().setChunkSize(2097152);
                                request.getMediaHttpUploader().setDisableGZipContent(false);
                                request.getMediaHttpUploader().setDirectUploadEnabled(false);
                                // Progress is reset to zero before the request starts, so the sink
                                // never shows a value left over from a previous file.
                                progress.onValuesChanged(startProgress);
                                request.execute();
                            } else {
                                ArrayList<String> parents = new ArrayList<>();
                                // An empty folder id leaves parents unset, so the new file is
                                // created without an explicit parent.
                                if (destFolderId.length() > 0) {
                                    parents.add(destFolderId);
                                    driveFile.setParents(parents);
                                }
                                AbstractGoogleClientRequest<com.google.api.services.drive.model.File> request = service.drive.files()
                                        .create(driveFile, content)
                                        .setSupportsAllDrives(Boolean.TRUE);
                                request.getMediaHttpUploader().setProgressListener(listener);
                                request.getMediaHttpUploader().setChunkSize(2097152);
                                request.getMediaHttpUploader().setDisableGZipContent(false);
                                request.getMediaHttpUploader().setDirectUploadEnabled(false);
                                progress.onValuesChanged(startProgress);
                                request.execute();
                            }
                            // Verify that the uploaded file can be found; lookup failures count as success
                            String result = "success";
                            try {
                                FileList check = service.drive.files().list()
                                        .setIncludeItemsFromAllDrives(Boolean.TRUE)
                                        .setSupportsAllDrives(Boolean.TRUE)
                                        .setQ("name='" + destName.replace("\\", "\\\\").replace("'", "\\'")
                                                + "' and '" + destFolderId + "' in parents and trashed=false")
                                        .execute();
                                if (check == null || check.getFiles().size() == 0) {
                                    result = host.getString(R.string.unable_find_file, destName);
                                }
                            } catch (Exception e) {
                            }
                            return result;
                        } finally {
                            try {
                                stream.close();
                            } catch (Exception e) {
                            }
                            try {
                                if (FileHelper.isTemporaryFile(host, file)) {
                                    file.delete();
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, including opening the stream or building the service, is
                        // returned as the exception's toString.
                        return e.toString();
                    }
                }
                case OneDrive: {
                    String result = "success";
                    try {
                        InputStream stream = FileOpener.openInputStream(host, file);
                        this.lastName = destName;
                        long length = file.length();
                        // Chunk size grows with the file size: above 256 MiB it is 40 MiB, above
                        // 128 MiB 20 MiB, above 64 MiB 10 MiB, otherwise 1.25 MiB. A 100 MiB file
                        // (104857600 bytes) exceeds 64 MiB, so it gets 10485760-byte chunks.
                        int chunkSize = length > 268435456L ? 41943040
                                : length > 134217728L ? 20971520
                                : length > 67108864L ? 10485760 : 1310720;
                        OneDriveProgress monitor = new OneDriveProgress(progress, stream, 1);
                        DriveHolder drive = cfm.getOneDriveService();
                        String itemName = Uri.encode(destName);
                        // The folder id carries both the drive and the item; getDriveId and
                        // trimDriveId split it into the drive to address and the parent item id.
                        String driveId = drive.getDriveId(destFolderId);
                        String itemId = DriveHolder.trimDriveId(destFolderId);
                        // An empty file is written with a single PUT of zero bytes, since a
                        // chunked session needs data to send.
                        if (length == 0L) {
                            drive.graphClient.drives(driveId).items(itemId).itemWithPath(itemName).content()
                                    .buildRequest().put(new byte[0]);
                        } else {
                            DriveItemUploadableProperties properties = new DriveItemUploadableProperties();
                            // The "replace" conflict behavior makes the session overwrite an item
                            // of the same name instead of failing or renaming.
                            properties.additionalDataManager().put("@microsoft.graph.conflictBehavior", new JsonPrimitive("replace"));
                            UploadSession session = drive.graphClient.drives(driveId).items(itemId)
                                    .itemWithPath(itemName).createUploadSession(properties)
                                    .buildRequest().post();
                            new ChunkedUploadProvider<>(session, drive.graphClient,
                                    stream, length, DriveItem.class)
                                    .upload(null, monitor, new int[]{chunkSize, 4});
                        }
                        // A GET on the same path confirms the item exists; a null response turns
                        // the result into unable_find_file with the encoded name.
                        if (drive.graphClient.drives(driveId).items(itemId).itemWithPath(itemName).buildRequest().get() == null) {
                            result = host.getString(R.string.unable_find_file, itemName);
                        }
                    } catch (Exception e) {
                        // Failures are reported by getMessage, unlike the Drive branch which uses
                        // toString.
                        result = e.getMessage();
                    } finally {
                        try {
                            if (FileHelper.isTemporaryFile(host, file)) {
                                file.delete();
                            }
                        } catch (Exception e) {
                        }
                    }
                    return result;
                }
                case Nextcloud: {
                    this.lastName = destName;
                    TransferCallback callback = new TransferCallback(progress, 6);
                    boolean uploaded;
                    try {
                        // The folder id is converted to a remote path first; an exception from
                        // either call is returned as its toString.
                        uploaded = cfm.getNextcloudService().upload(NextcloudFile.toRemotePath(destFolderId), file, destName, callback);
                    } catch (Exception e) {
                        return e.toString();
                    }
                    // A false result from the Nextcloud service becomes null, the same value used
                    // for cancellation, rather than an error message.
                    if (!uploaded) {
                        return null;
                    }
                    return "success";
                }
                default:
                    return null;
            }
        }
    }

    /**
     * Copies the stored name and path of the given id into folderName and folderId; an unknown id
     * leaves both unchanged.
     */
    public final void selectFolder(int id) {
        FolderEntry entry = (FolderEntry) this.folders.get(id);
        if (entry != null) {
            this.folderName = entry.name;
            this.folderId = entry.path;
        }
    }

    /**
     * Creates the entry on first use of an id and overwrites name and path on later calls, so each
     * id keeps only its latest folder.
     */
    public final void storeFolder(int id, String name, String path) {
        FolderEntry entry = (FolderEntry) this.folders.get(id);
        if (entry == null) {
            entry = new FolderEntry();
            this.folders.put(id, entry);
        }
        entry.name = name;
        entry.path = path;
    }

    /**
     * Passes folderName as the destination name and folderId as the target folder; for OneDrive
     * the name is first passed through trimDriveId.
     */
    public final String uploadCurrent(File file, ValueSink progress) {
        ExportTarget p = this.manager.provider.type;
        return upload(file, p == ExportTarget.OneDrive ? DriveHolder.trimDriveId(this.folderName) : this.folderName, this.folderId, progress);
    }

    /**
     * Sets the localized percent text before the background operation starts, then runs the upload
     * through UploadOperation; nothing happens if the activity has been collected.
     */
    public final void startUpload(File file) {
        HostActivity host = this.hostRef.get();
        if (host == null) {
            return;
        }
        this.progressText = host.getString(R.string.cloud_transfer_pct);
        new UploadOperation(this, host, file).execute(new Void[0]);
    }

    /**
     * Uploads in one request when the file is smaller than the chunk size, otherwise through an
     * upload session, retrying with the stream reopened at the current offset. The finally block
     * deletes a temporary source file on every exit.
     */
    public final String uploadToDropbox(HostActivity host, File file, String destName, String destFolderId, ValueSink progress) {
        String filePath = destFolderId;
        CloudFileManager cfm = this.manager;
        try {
            if (this.aborted) {
                return null;
            }
            DropboxClientV2 api = cfm.getDropboxApi();
            long length = file.length();
            long chunkSize;
            // Above 128 MiB chunks are 32 MiB, above 64 MiB 16 MiB, otherwise 8 MiB; a 100 MiB
            // file therefore uses 16777216-byte chunks.
            if (length > 134217728L) {
                chunkSize = 33554432L;
            } else if (length > 67108864L) {
                chunkSize = 16777216L;
            } else {
                chunkSize = 8388608L;
            }
            this.lastName = destName;
            // The name is appended only when the folder path does not already end with it, so a
            // full file path passed as the folder is used as is.
            if (!destFolderId.endsWith(destName)) {
                filePath = destFolderId + "/" + destName;
            }
            String sessionId = null;
            int attempt = 0;
            long offset = 0L;
            // sessionId and offset live outside the loop, so a retry continues the same session
            // from the last acknowledged offset instead of starting over.
            while (attempt < 5) {
                try (InputStream stream = FileOpener.openInputStream(host, file)) {
                    if (offset > 0L) {
                        // Each attempt opens a fresh stream, so skipping to the offset lines the
                        // stream up with what the server already has.
                        stream.skip(offset);
                    }
                    // The test is strict: a file exactly one chunk long (8388608 bytes) goes
                    // through a session, sending one 8 MiB chunk at start and finishing with zero
                    // remaining bytes.
                    if (chunkSize > length) {
                        // Small file: single request upload
                        DropboxFiles files = (DropboxFiles) api.files;
                        // The destination must be an absolute path, an ns: namespace path or an
                        // id: reference; anything else fails before a request is made.
                        if (!Pattern.matches("(/(.|[\\r\\n])*)|(ns:[0-9]+(/.*)?)|(id:.*)", filePath)) {
                            throw new IllegalArgumentException("String 'path' does not match pattern");
                        }
                        UploadMode defaultMode = UploadMode.DEFAULT;
                        UploadMode mode = UploadMode.OVERWRITE;
                        if (mode == null) {
                            mode = UploadMode.DEFAULT;
                        }
                        long lastModified = file.lastModified();
                        Date date = DateUtils.truncateMillis(new Date(lastModified));
                        // The upload overwrites any existing file and sends the local file's
                        // modification time, passed through DateUtils.truncateMillis.
                        UploadArg arg = new UploadArg(filePath, mode, false, date, false, null, false, null);
                        DropboxRawClient client = files.rawClient;
                        DropboxHostInfo hostInfo = DropboxHostInfo.DEFAULT;
                        UploadConnection connection = client.openUpload("2/files/upload", arg, UploadArgSerializer.INSTANCE);
                        new DropboxUploader(connection, FileMetadataSerializer.INSTANCE, UploadErrorSerializer.INSTANCE, null, 3).uploadAll(stream);
                        offset += length;
                        double uploaded = offset;
                        progress.onValuesChanged(uploaded, (double) length);
                        String result = "success";
                        if (((DropboxFiles) api.files).getMetadata(filePath) == null) {
                            result = host.getString(R.string.unable_find_file, filePath);
                        }
                        return result;
                    }
                    // Only the first attempt opens a session, sending the first chunk with it;
                    // retries after that skip straight to appending.
                    if (sessionId == null) {
                        try (DropboxUploader uploader = ((DropboxFiles) api.files).startSession()) {
                            sessionId = ((SessionStartResult) uploader.upload(stream, chunkSize)).sessionId;
                        }
                        offset += chunkSize;
                        if (this.aborted) {
                            return null;
                        }
                        progress.onValuesChanged((double) offset, (double) length);
                    }
                    while (true) {
                        long remaining = length - offset;
                        // Every chunk except the last is appended while more than a full chunk
                        // remains. For a 20 MiB file with 8 MiB chunks: start reaches 8 MiB, one
                        // append reaches 16 MiB, and the final 4 MiB go with the finish call.
                        if (remaining > chunkSize) {
                            DropboxFiles files = (DropboxFiles) api.files;
                            try (DropboxUploader uploader = files.appendSession(new SessionCursor(offset, sessionId))) {
                                uploader.upload(stream, chunkSize);
                            }
                            offset += chunkSize;
                            if (this.aborted) {
                                return null;
                            }
                            progress.onValuesChanged((double) offset, (double) length);
                            continue;
                        }
                        // Last chunk: finish the session and commit the file
                        DropboxFiles files = (DropboxFiles) api.files;
                        SessionCursor cursor = new SessionCursor(offset, sessionId);
                        UploadMode mode = UploadMode.OVERWRITE;
                        long lastModified = file.lastModified();
                        Date date = new Date(lastModified);
                        // Finishing uploads the remaining bytes and commits them to filePath in
                        // overwrite mode with the file's modification time.
                        try (DropboxUploader uploader = files.finishSession(cursor,
                                new CommitInfo(filePath, mode, false, date, false, null, false))) {
                            uploader.upload(stream, remaining);
                        }
                        if (this.aborted) {
                            return null;
                        }
                        progress.onValuesChanged((double) offset, (double) length);
                        String result = "success";
                        // A null metadata lookup after commit turns the result into the
                        // unable_find_file message.
                        if (((DropboxFiles) api.files).getMetadata(filePath) == null) {
                            result = host.getString(R.string.unable_find_file, filePath);
                        }
                        return result;
                    }
                } catch (RetryException e) {
                    long backoff = e.backoffMillis;
                    Matcher matcher = AppUtils.punctuationMatcher;
                    try {
                        // Waits the server-supplied backoff before retrying; an interrupt only
                        // cuts the wait short and does not stop the retries.
                        Thread.sleep(backoff);
                    } catch (InterruptedException ie) {
                    }
                    attempt++;
                    // Five rate-limited attempts in total; the fifth failure returns its toString.
                    if (attempt >= 5) {
                        return e.toString();
                    }
                } catch (NetworkException e) {
                    // Network errors are retried until attempt reaches 4, so five tries at most
                    // before the message is returned.
                    if (attempt < 4) {
                        attempt++;
                        continue;
                    }
                    return e.getMessage();
                } catch (OperationException e) {
                    ErrorDetail error = e.error;
                    // An offset mismatch from the session is recovered by adopting the server's
                    // offset and retrying, without counting an attempt.
                    if (error.tag == ErrorCode.INCORRECT_OFFSET) {
                        // Resume from the offset reported by the server without counting an attempt
                        offset = error.getIncorrectOffset().correctOffset;
                        continue;
                    }
                    return e.getMessage();
                } catch (ApiException e) {
                    LookupError error = e.error;
                    // The same offset recovery applies when the error arrives as a lookup failure
                    // wrapping an incorrect offset.
                    if (error.tag == RemoteErrorType.LOOKUP_FAILED
                            && error.getLookupFailed().tag == OffsetError.INCORRECT_OFFSET) {
                        offset = e.error.getLookupFailed().getIncorrectOffset().correctOffset;
                        continue;
                    }
                    return e.getMessage();
                }
            }
            return "success";
        } catch (TransferException e) {
            // A storage-full failure is turned into a localized message naming the provider; other
            // transfer errors return their raw message.
            if (e.getMessage() != null && e.getMessage().contains("insufficient_space")) {
                return host.getString(R.string.cloud_insufficient_space, cfm.provider.title);
            }
            return e.getMessage();
        } catch (Exception e) {
            return e.getMessage();
        } finally {
            try {
                if (FileHelper.isTemporaryFile(host, file)) {
                    file.delete();
                }
            } catch (Exception e) {
            }
        }
    }
}
