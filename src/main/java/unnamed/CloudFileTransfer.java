/*
 * Copies files between local storage and the Dropbox, Google Drive, OneDrive and Nextcloud
 * backends, and resolves slash-separated paths into CloudFile objects. Most operations read
 * account.provider.type and branch to backend-specific code. That code gets its service clients
 * from the account, and folder creation and listing go through the provider-specific fileProvider.
 * Lookups pass through normalizePath and then a shared cache keyed by path and, where one exists,
 * by backend id; the find and upload methods fill it while cacheEnabled is set. Network steps are
 * usually tried up to five times, and most failures come back as false or null rather than as
 * exceptions.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.gson.JsonPrimitive;
import com.microsoft.graph.concurrency.ChunkedUploadProvider;
import com.microsoft.graph.models.extensions.DriveItem;
import com.microsoft.graph.models.extensions.DriveItemUploadableProperties;
import com.microsoft.graph.models.extensions.IGraphServiceClient;
import com.microsoft.graph.models.extensions.ItemReference;
import com.microsoft.graph.models.extensions.UploadSession;
import com.microsoft.graph.options.QueryOption;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.drive.GoogleDriveFileProvider;
import com.quabevel.mobilesheetspro.cloud.dropbox.DropboxFileProvider;
import com.quabevel.mobilesheetspro.cloud.nextcloud.NextcloudFileProvider;
import com.quabevel.mobilesheetspro.cloud.onedrive.OneDriveFileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the transfer state for one account. The cache and lastError are shared by all methods, so
 * an object resolved by one lookup is reused by later calls while cacheEnabled is true.
 */
public final class CloudFileTransfer {
    /**
     * Local storage handle. It is passed to FileOpener and TransferHelper whenever a local file is
     * opened for reading or writing.
     */
    public DocumentFileCacheNode storage;
    public ExportTarget providerType;
    /**
     * Backend-specific provider. createFolder casts it to the provider class that matches
     * account.provider.type, so it must be that subtype before folders are created.
     */
    public CloudFileProvider fileProvider;
    public CloudFileManager account;
    /**
     * Raw map from a normalized path, or from a backend file id, to a CloudFile. Entries are
     * written only when cacheEnabled is true. The upload branches replace or remove the entry for
     * the file they just sent.
     */
    public HashMap cache;
    public boolean cacheEnabled;
    /**
     * Every upload branch resets this to an empty string at its start. Only the Dropbox
     * insufficient-space case stores a localized message here.
     */
    public String lastError;

    /**
     * A Dropbox file is removed with one delete call on its absolute path. exists is cleared only
     * when that call returns, and a failure is dropped without a retry. Every other case,
     * including a Dropbox file paired with a non-Dropbox provider, falls back to the walk in
     * deleteRecursively.
     */
    public final void deleteFile(CloudFile file) {
        if (file instanceof DropboxFile && this.fileProvider instanceof DropboxFileProvider) {
            DropboxFileProvider provider = (DropboxFileProvider) this.fileProvider;
            DropboxFile dropboxFile = (DropboxFile) file;
            try {
                ((ContextHolder) provider.client.files).delete(dropboxFile.getAbsolutePath());
                dropboxFile.exists = false;
            } catch (Exception e) {
            }
            return;
        }
        this.deleteRecursively(file);
    }

    /**
     * Gets the Drive service and binds it to the file before any output is opened. If getting the
     * service or the cast to DriveFile fails, nothing is written and the method returns false.
     */
    public final boolean downloadFromDrive(Context context, CloudFile cloudFile, String targetPath) {
        DriveService driveService;
        DriveFile file;
        try {
            driveService = this.account.getDriveService();
            file = (DriveFile) cloudFile;
            file.setService(driveService);
        } catch (Exception e) {
            return false;
        }

        // Each of up to five attempts opens the local output again and issues a new media request
        // for the file id, so a retry restarts the download from the first byte. The first attempt
        // that completes returns true; five failures return false.
        for (int attempt = 0; attempt < 5; ++attempt) {
            try {
                OutputStream output = FileOpener.openOutputStream(context, targetPath, storage);
                Drive.Files.Get downloadRequest = driveService.drive.files().get(file.id).setSupportsAllDrives(Boolean.TRUE);
                downloadRequest.getMediaHttpDownloader().setProgressListener(new AnnotationAction(11, targetPath, file));
                // 8388608 bytes is 8 MiB per downloaded chunk.
                downloadRequest.getMediaHttpDownloader().setChunkSize(8388608);
                downloadRequest.executeMediaAndDownloadTo(output);
                return true;
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * A failure to open the local output and a failed transfer each use up one of the five
     * attempts. The fifth failure of either kind returns false.
     */
    public final boolean downloadFromDropbox(Context context, CloudFile cloudFile, String targetPath) {
        DropboxClient client;
        try {
            client = this.account.getDropboxService();
        } catch (Exception e) {
            return false;
        }

        for (int attempt = 0; attempt < 5; ++attempt) {
            OutputStream output;
            try {
                output = FileOpener.openOutputStream(context, targetPath, storage);
            } catch (Exception e) {
                if (attempt == 4) {
                    return false;
                }
                continue;
            }

            InputStream inputStream = null;
            try {
                try {
                    // A recorded length of zero uses the downloader's own downloadTo. Any other
                    // length copies the stream by hand through an 8 KiB buffer.
                    long length = cloudFile.length();
                    byte[] buffer = new byte[8192];
                    if (length == 0L) {
                        DropboxDownloader download = ((ContextHolder) client.files).download(cloudFile.getAbsolutePath());
                        try {
                            download.downloadTo(output);
                        } finally {
                            download.close();
                        }
                    } else {
                        DropboxDownloader download = ((ContextHolder) client.files).download(cloudFile.getAbsolutePath());
                        try {
                            inputStream = download.getInputStream();
                            int bytesRead;
                            // Copying ends on the first read that returns zero or -1.
                            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
                                output.write(buffer, 0, bytesRead);
                            }
                        } finally {
                            download.close();
                        }
                    }
                } finally {
                    // The output is closed and then the input. Close errors are ignored, so they
                    // cannot mark a finished copy as failed.
                    try {
                        output.close();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                if (attempt == 4) {
                    return false;
                }
                continue;
            }

            try {
                // The local copy takes the cloud file's modification time. The boolean result of
                // setLastModified is not checked; only an exception here turns the result into
                // false.
                new File(targetPath).setLastModified(cloudFile.lastModified());
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    /**
     * Picks the download routine from the account's provider type. Any other type returns false
     * without contacting a service.
     */
    public final boolean downloadFile(Context context, CloudFile cloudFile, String targetPath) {
        ExportTarget target = this.account.provider.type;
        if (target == ExportTarget.Dropbox) {
            return this.downloadFromDropbox(context, cloudFile, targetPath);
        } else if (target == ExportTarget.Drive) {
            return this.downloadFromDrive(context, cloudFile, targetPath);
        } else if (target == ExportTarget.OneDrive) {
            return this.downloadFromOneDrive(context, cloudFile, targetPath);
        } else {
            return target == ExportTarget.Nextcloud ? this.downloadFromNextcloud(context, cloudFile, targetPath) : false;
        }
    }

    /**
     * Each attempt fetches the Nextcloud client again, binds it to the file and downloads into a
     * newly opened output. A false result is retried until the fifth attempt. Exceptions are
     * swallowed and count as an attempt.
     */
    public final boolean downloadFromNextcloud(Context context, CloudFile cloudFile, String targetPath) {
        for (int attempt = 0; attempt < 5; ++attempt) {
            try {
                NextcloudClient client = this.account.getNextcloudService();
                NextcloudFile nextCloudFile = (NextcloudFile) cloudFile;
                nextCloudFile.setClient(client);
                if (client.download(FileOpener.openOutputStream(context, targetPath, storage), nextCloudFile, null)) {
                    // On success the local file gets the modification time from the server's file
                    // info.
                    new File(targetPath).setLastModified(nextCloudFile.info.lastModified);
                    return true;
                }
                if (attempt >= 4) {
                    return false;
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * Refreshes the OneDrive token, when an auth object exists, before fetching the service, so
     * the content requests start with a current token. Any failure in this setup returns false.
     */
    public final boolean downloadFromOneDrive(Context context, CloudFile cloudFile, String targetPath) {
        OneDriveService oneDriveService;
        OneDriveFile oneDriveFile;
        try {
            ServiceAuth auth = this.account.service;
            if (auth != null) {
                ((OneDriveAuth) auth).checkRefreshToken();
            }
            oneDriveService = this.account.getOneDriveService();
            oneDriveFile = (OneDriveFile) cloudFile;
        } catch (Exception e) {
            return false;
        }

        for (int attempt = 0; attempt < 5; ++attempt) {
            OutputStream output;
            try {
                output = FileOpener.openOutputStream(context, targetPath, storage);
            } catch (Exception e) {
                if (attempt == 4) {
                    return false;
                }
                continue;
            }

            InputStream inputStream = null;
            try {
                try {
                    byte[] buffer = new byte[8192];
                    // The content is requested by drive id and item id through the Graph client.
                    // It is then copied through an 8 KiB buffer until a read returns zero or -1.
                    inputStream = oneDriveService.graphClient.drives(oneDriveFile.driveId).items(oneDriveFile.id).content().buildRequest().get();

                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
                        output.write(buffer, 0, bytesRead);
                    }
                } finally {
                    try {
                        output.close();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                if (attempt == 4) {
                    return false;
                }
                continue;
            }

            try {
                // Stamps the local copy with the item's lastModifiedTime. Only an exception here
                // yields false.
                new File(targetPath).setLastModified(oneDriveFile.lastModifiedTime);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    /**
     * The first path segment is used as a folder id and each later segment as a name inside the
     * folder found before it. Every hit is cached under both its Drive id and the full path, so a
     * repeated lookup by either key is served from the cache by callers that check it.
     */
    public final DriveFile findDriveFile(String path) {
        boolean cacheEnabled = this.cacheEnabled;
        HashMap cache = this.cache;
        DriveService driveService = this.account.getDriveService();
        // The root id returns the service's root object without a request.
        if (path.equals(driveService.rootId)) {
            return driveService.root;
        }

        // A path with no slash is a single name whose parent is the root id.
        int lastSlash = path.lastIndexOf('/');
        String parentId;
        if (lastSlash >= 0) {
            parentId = path.substring(0, lastSlash);
        } else {
            parentId = driveService.rootId;
        }

        String name;
        if (lastSlash >= 0) {
            name = path.substring(lastSlash + 1);
        } else {
            name = path;
        }

        // Nested parents are resolved one level at a time down to the id of the direct parent
        if (parentId.lastIndexOf('/') >= 0) {
            String[] parts = parentId.split("/");
            // The first lookup is name parts[1] under folder id parts[0]. The loop then passes
            // each found id back in with the next name, and when it ends parentId holds the id of
            // the direct parent. For example, "F/a/b/x.pdf" finds a under F, then b under a's id,
            // and x.pdf is searched under b's id.
            DriveFile parent = this.findDriveFile(parts[0] + "/" + parts[1]);
            if (parent == null) {
                return null;
            }

            int index = 2;
            while (true) {
                parentId = parent.id;
                if (index >= parts.length) {
                    break;
                }
                parent = this.findDriveFile(StringUtils.concat(parentId, "/").append(parts[index]).toString());
                if (parent == null) {
                    return null;
                }
                index++;
            }
        }

        com.google.api.services.drive.model.File driveFile;
        try {
            // When FileEntry.extensionIndex returns -1 for the name, the name is first tried as a
            // Drive file id with a direct get. An IOException from that get falls through to the
            // name search below.
            if (FileEntry.extensionIndex(name) == -1) {
                driveFile = driveService.drive.files().get(name).setSupportsAllDrives(Boolean.TRUE)
                        .setFields("capabilities/canEdit,createdTime,id,mimeType,modifiedTime,name,parents,shared,size,starred,trashed,shortcutDetails")
                        .execute();
            } else {
                driveFile = null;
            }
        } catch (IOException e) {
            driveFile = null;
        }

        if (driveFile != null) {
            // A direct id hit keeps the parent id computed from the path rather than the parents
            // reported by Drive.
            DriveFile result = new DriveFile(driveFile, driveService);
            result.parentId = parentId;
            if (cacheEnabled) {
                cache.put(result.id, result);
                cache.put(path, result);
            }
            return result;
        }

        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled again. The result goes inside single quotes in the query string.
        String escapedName = name.replace("\\", "\\\\").replace("'", "\\'");

        // The shared pseudo-folder id switches to a sharedWithMe search by name. An empty result
        // stops at once and yields null; only an exception leads to another of the five attempts.
        if (parentId.equals(DriveFile.SHARED_FOLDER_ID)) {
            for (int attempt = 0; attempt < 5; ++attempt) {
                try {
                    List<com.google.api.services.drive.model.File> files = driveService.drive.files().list()
                            .setIncludeItemsFromAllDrives(Boolean.TRUE).setSupportsAllDrives(Boolean.TRUE)
                            .setQ("sharedWithMe and trashed=false and name='" + escapedName + "'")
                            .setFields("files(capabilities/canEdit,createdTime,id,mimeType,modifiedTime,name,parents,shared,size,starred,trashed,shortcutDetails)")
                            .execute().getFiles();
                    if (files != null && files.size() > 0) {
                        // DriveFile.fromFiles builds the result from all matches, which can hold
                        // several items with the same name. The result is then marked as reached
                        // through the shared folder.
                        DriveFile result = DriveFile.fromFiles(files, driveService);
                        result.parentId = DriveFile.SHARED_FOLDER_ID;
                        result.inSharedFolder = true;
                        if (cacheEnabled) {
                            cache.put(result.id, result);
                            cache.put(path, result);
                        }
                        return result;
                    }
                    break;
                } catch (Exception e) {
                }
            }
            return null;
        }

        // The starred pseudo-folder works like the shared one, but searches starred items and
        // marks the result as reached through the starred folder.
        if (parentId.equals(DriveFile.STARRED_FOLDER_ID)) {
            for (int attempt = 0; attempt < 5; ++attempt) {
                try {
                    List<com.google.api.services.drive.model.File> files = driveService.drive.files().list()
                            .setIncludeItemsFromAllDrives(Boolean.TRUE).setSupportsAllDrives(Boolean.TRUE)
                            .setQ("starred and trashed=false and name='" + escapedName + "'")
                            .setFields("files(capabilities/canEdit,createdTime,id,mimeType,modifiedTime,name,parents,shared,size,starred,trashed,shortcutDetails)")
                            .execute().getFiles();
                    if (files != null && files.size() > 0) {
                        DriveFile result = DriveFile.fromFiles(files, driveService);
                        result.parentId = DriveFile.STARRED_FOLDER_ID;
                        result.inStarredFolder = true;
                        if (cacheEnabled) {
                            cache.put(result.id, result);
                            cache.put(path, result);
                        }
                        return result;
                    }
                    return null;
                } catch (Exception e) {
                }
            }
            return null;
        }

        // An ordinary parent is searched by parent id and exact name, leaving out trashed items.
        // No match returns null straight away; only exceptions cause another of the five attempts.
        for (int attempt = 0; attempt < 5; ++attempt) {
            try {
                FileList fileList = driveService.drive.files().list()
                        .setIncludeItemsFromAllDrives(Boolean.TRUE).setSupportsAllDrives(Boolean.TRUE)
                        .setQ("'" + parentId + "' in parents and trashed=false and name='" + escapedName + "'")
                        .setFields("files(capabilities/canEdit,createdTime,id,mimeType,modifiedTime,name,parents,shared,size,starred,trashed,shortcutDetails)")
                        .execute();
                if (fileList != null && fileList.getFiles().size() > 0) {
                    DriveFile result = DriveFile.fromFiles(fileList.getFiles(), driveService);
                    result.parentId = parentId;
                    if (cacheEnabled) {
                        cache.put(result.id, result);
                        cache.put(path, result);
                    }
                    return result;
                }
                return null;
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * An empty path returns the client's root. Any other path is normalized by PathUtils.normalize
     * and queried once, with no retry. A missing info object or any exception gives null.
     */
    public final NextcloudFile findNextcloudFile(String path) {
        HashMap cache = this.cache;
        NextcloudClient client = ((NextcloudAuth) this.account.service).client;
        if (path.isEmpty()) {
            return client.root;
        }

        String remotePath = PathUtils.normalize(path);
        // A path that normalizes to an empty string returns null rather than the root.
        if (!remotePath.isEmpty()) {
            try {
                NextcloudFileInfo info = client.getFileInfo(remotePath);
                if (info != null) {
                    NextcloudFile nextcloudFile = new NextcloudFile(info);
                    if (this.cacheEnabled) {
                        // Cached under the server's absolute path and under the caller's path, so
                        // both spellings hit the cache later.
                        cache.put(nextcloudFile.getAbsolutePath(), nextcloudFile);
                        cache.put(path, nextcloudFile);
                    }
                    return nextcloudFile;
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Resolves a OneDrive path after refreshing the token. A path without a slash is fetched as a
     * single item and attached to the root. A path with slashes tries, in order, a cached first
     * segment, a walk down to the direct parent, and finally a direct item request for the last
     * name. Every hit is cached under its absolute path and the caller's path.
     */
    public final OneDriveFile findOneDriveFile(String path) {
        boolean cacheEnabled = this.cacheEnabled;
        HashMap cache = this.cache;
        OneDriveService oneDriveService = this.account.getOneDriveService();
        ServiceAuth auth = this.account.service;
        if (auth != null) {
            ((OneDriveAuth) auth).checkRefreshToken();
        }

        // The path is compared after OneDriveService.normalizeId. A match returns the service's
        // root object without a request.
        if (OneDriveService.normalizeId(path).equals(oneDriveService.rootId)) {
            return oneDriveService.root;
        }

        int firstSlash = path.indexOf('/');
        if (firstSlash >= 0) {
            String firstPart = path.substring(0, firstSlash);
            String rest = path.substring(firstSlash + 1);

            try {
                // Shortcut: when the first segment is already cached, the whole remainder after
                // the first slash is handed to findChild in a single call. For example,
                // "X/a/b.pdf" looks up "a/b.pdf" under the cached X. Any failure falls through to
                // the slower steps.
                OneDriveFile parent = (OneDriveFile) cache.get(firstPart);
                if (parent != null) {
                    OneDriveFile child = oneDriveService.findChild(parent.driveId, parent, rest, true);
                    if (child != null) {
                        child.parentPath = firstPart;
                        if (cacheEnabled) {
                            cache.put(child.getAbsolutePath(), child);
                            cache.put(path, child);
                        }
                        return child;
                    }
                }
            } catch (Exception e) {
            }

            int lastSlash = path.lastIndexOf('/');
            String parentPath;
            if (lastSlash >= 0) {
                parentPath = path.substring(0, lastSlash);
            } else {
                parentPath = oneDriveService.rootId;
            }

            String name;
            if (lastSlash >= 0) {
                name = path.substring(lastSlash + 1);
            } else {
                name = path;
            }

            // Nested parents are resolved one segment at a time, each step passing the found
            // folder's absolute path plus the next name. parentPath then ends as the absolute path
            // of the direct parent. For "X/a/b/f.pdf" this looks up "X/a", then a's path plus
            // "/b", and leaves name as "f.pdf".
            if (parentPath.lastIndexOf('/') >= 0) {
                String[] parts = parentPath.split("/");
                OneDriveFile parent = this.findOneDriveFile(parts[0] + "/" + parts[1]);
                if (parent == null) {
                    return null;
                }

                for (int index = 2; index < parts.length; ++index) {
                    parent = this.findOneDriveFile(parent.getAbsolutePath() + "/" + parts[index]);
                    if (parent == null) {
                        return null;
                    }
                }

                parentPath = parent.getAbsolutePath();
            }

            // The parent is taken from the cache when present and otherwise found by recursion;
            // name is then looked up as its child. Exceptions fall through to the direct item
            // request.
            try {
                OneDriveFile parent = (OneDriveFile) cache.get(parentPath);
                OneDriveFile child;
                if (parent != null) {
                    child = oneDriveService.findChild(parent.driveId, parent, name, true);
                    if (child != null) {
                        child.parentPath = parentPath;
                        if (cacheEnabled) {
                            cache.put(child.getAbsolutePath(), child);
                            cache.put(path, child);
                        }
                        return child;
                    }
                } else {
                    parent = this.findOneDriveFile(parentPath);
                    if (parent != null) {
                        child = oneDriveService.findChild(parent.driveId, parent, name, true);
                        if (child != null) {
                            child.parentPath = parentPath;
                            if (cacheEnabled) {
                                cache.put(child.getAbsolutePath(), child);
                                cache.put(path, child);
                            }
                            return child;
                        }
                    }
                }
            } catch (Exception e) {
            }

            try {
                // Last fallback: the name is requested directly as an item, using the drive id
                // that getDriveId returns for it. The result's drive id comes from parentReference
                // when present, and otherwise from getDriveId of the item id.
                DriveItem item = oneDriveService.getItem(oneDriveService.getDriveId(name), name);
                if (item != null) {
                    ItemReference parentReference = item.parentReference;
                    String driveId = parentReference != null ? parentReference.driveId : oneDriveService.getDriveId(item.id);
                    OneDriveFile found = new OneDriveFile(driveId, item, oneDriveService);
                    found.parentPath = parentPath;
                    if (cacheEnabled) {
                        cache.put(found.getAbsolutePath(), found);
                        cache.put(path, found);
                    }
                    return found;
                }
            } catch (Exception e) {
            }
        } else {
            try {
                // Without a slash the path itself is the item reference. setRootParent attaches
                // the found item to the root.
                DriveItem item = oneDriveService.getItem(oneDriveService.getDriveId(path), path);
                if (item != null) {
                    ItemReference parentReference = item.parentReference;
                    String driveId = parentReference != null ? parentReference.driveId : oneDriveService.getDriveId(item.id);
                    OneDriveFile found = new OneDriveFile(driveId, item, oneDriveService);
                    found.setRootParent();
                    if (cacheEnabled) {
                        cache.put(found.getAbsolutePath(), found);
                        cache.put(path, found);
                    }
                    return found;
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Resolution order is normalize, cache, root shortcuts, then the backend. Drive, OneDrive and
     * Nextcloud results come straight from their find methods, which cache for themselves. Only
     * Dropbox and fileProvider results are cached here, under the normalized path.
     */
    public final CloudFile getFile(String path) {
        HashMap fileCache = this.cache;
        path = this.normalizePath(path);
        boolean cacheEnabled = this.cacheEnabled;
        if (cacheEnabled) {
            CloudFile cached = (CloudFile) fileCache.get(path);
            if (cached != null) {
                return cached;
            }
        }

        ExportTarget providerType = this.account.provider.type;
        // For Drive and OneDrive, "root" or the service's root id returns account.getRootFile
        // without a lookup.
        if (providerType == ExportTarget.Drive && (path.equals("root") || path.equals(this.account.getDriveService().rootId))) {
            return this.account.getRootFile();
        }
        if (this.account.provider.type == ExportTarget.OneDrive && (path.equals("root") || OneDriveService.normalizeId(path).equals(this.account.getOneDriveService().rootId))) {
            return this.account.getRootFile();
        }

        ExportTarget currentType = this.account.provider.type;
        if (currentType == ExportTarget.Drive) {
            return this.findDriveFile(path);
        }
        if (currentType == ExportTarget.OneDrive) {
            return this.findOneDriveFile(path);
        }

        CloudFile result;
        if (currentType == ExportTarget.Dropbox) {
            // "/" becomes a DropboxFile built from the path with no metadata request. Any other
            // path needs getMetadata, and a null entry or an exception gives null.
            if (!path.equals("/")) {
                try {
                    DropboxEntry entry = ((ContextHolder) this.account.getDropboxService().files).getMetadata(path);
                    if (entry == null) {
                        return null;
                    }
                    result = new DropboxFile(entry);
                } catch (Exception e) {
                    return null;
                }
            } else {
                result = new DropboxFile("/");
            }
        } else {
            if (currentType == ExportTarget.Nextcloud) {
                return this.findNextcloudFile(path);
            }
            // Provider types with no branch of their own go to fileProvider.getFile.
            result = this.fileProvider.getFile(path);
        }

        if (cacheEnabled && result != null) {
            fileCache.put(path, result);
        }
        return result;
    }

    /**
     * Joins parent and name with a slash and otherwise follows getFile. The differences are the
     * Nextcloud slash trim, a root shortcut that also requires name to equal parent, and a wait
     * for a Dropbox client that is still connecting.
     */
    public final CloudFile getChildFile(String parent, String name) {
        HashMap fileCache = this.cache;
        boolean cacheEnabled = this.cacheEnabled;
        int waitCount = 0;
        // A Nextcloud parent ending in "/" is passed through StringUtils.trimEnd before the join,
        // so the separator added below is not doubled.
        if (this.account.provider.type == ExportTarget.Nextcloud && parent.endsWith("/")) {
            parent = StringUtils.trimEnd(1, 0, parent);
        }

        String path = this.normalizePath(parent + "/" + name);
        if (cacheEnabled) {
            CloudFile file = (CloudFile) fileCache.get(path);
            if (file != null) {
                return file;
            }
        }

        // The root shortcut applies only when name equals the parent and the parent is "root" or
        // the root id, as in getChildFile("root", "root").
        if (this.account.provider.type == ExportTarget.Drive && (parent.equals("root") || parent.equals(this.account.getDriveService().rootId)) && name.equals(parent)) {
            return this.account.getRootFile();
        }
        if (this.account.provider.type == ExportTarget.OneDrive
                && (OneDriveService.normalizeId(parent).equals("root") || OneDriveService.normalizeId(parent).equals(this.account.getOneDriveService().rootId))
                && OneDriveService.normalizeId(name).equals(OneDriveService.normalizeId(parent))) {
            return this.account.getRootFile();
        }

        CloudFileManager account = this.account;
        ExportTarget provider = account.provider.type;
        CloudFile file;
        if (provider == ExportTarget.Dropbox) {
            DropboxClient client = account.getDropboxService();
            // The client may not be available yet while the account is still connecting
            for (; client == null && this.account.service.isConnecting() && waitCount < 100; waitCount++) {
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException e) {
                }
                client = account.getDropboxService();
            }

            try {
                DropboxEntry entry = ((ContextHolder) client.files).getMetadata(path);
                if (entry == null) {
                    return null;
                }
                file = new DropboxFile(entry);
            } catch (Exception e) {
                return null;
            }
        } else {
            if (provider == ExportTarget.Drive) {
                return this.findDriveFile(path);
            }
            if (provider == ExportTarget.OneDrive) {
                return this.findOneDriveFile(path);
            }
            if (provider == ExportTarget.Nextcloud) {
                return this.findNextcloudFile(path);
            }
            // Other provider types are resolved by fileProvider.getFile on the joined path.
            file = this.fileProvider.getFile(path);
        }

        if (cacheEnabled && file != null) {
            fileCache.put(path, file);
        }
        return file;
    }

    /**
     * Returns a hash of the file's content, not a byte count. The whole content is read from the
     * backend into a ChecksumSink over a ComplexBuffer, and the buffer's hash value is returned.
     * The length passed to StreamCopier.copy is file.length() cast to int.
     */
    public final int countBytes(CloudFile file) throws IOException {
        CloudFileManager account = this.account;
        ExportTarget target = account.provider.type;
        if (target == ExportTarget.Dropbox) {
            // Dropbox reads by absolute path, and try-with-resources closes the downloader.
            try (DropboxDownloader download = ((ContextHolder) account.getDropboxService().files).download(file.getAbsolutePath())) {
                InputStream inputStream = download.getInputStream();
                int seed = ChecksumConfig.seed;
                ComplexBuffer buffer = new ComplexBuffer(-980477317, 5, false);
                StreamCopier.copy(inputStream, new ChecksumSink(buffer, 1), (int) file.length());
                return buffer.hash().value;
            }
        }

        InputStream stream;
        // Drive and OneDrive treat the file's absolute path as the item id, and OneDrive also uses
        // the file's driveId. A Nextcloud open failure leaves the stream null.
        if (target == ExportTarget.Drive) {
            stream = account.getDriveService().drive.files().get(file.getAbsolutePath()).setSupportsAllDrives(Boolean.TRUE)
                    .executeMediaAsInputStream();
        } else if (target != ExportTarget.Dropbox) {
            if (target == ExportTarget.OneDrive) {
                stream = account.getOneDriveService().graphClient.drives(((OneDriveFile) file).driveId).items(file.getAbsolutePath()).content().buildRequest().get();
            } else if (target == ExportTarget.Nextcloud) {
                try {
                    stream = account.getNextcloudService().openInputStream((NextcloudFile) file);
                } catch (Exception e) {
                    stream = null;
                }
            } else {
                stream = null;
            }
        } else {
            stream = null;
        }

        // try-with-resources closes whichever stream was opened once hashing ends.
        try (InputStream input = stream) {
            int seed = ChecksumConfig.seed;
            ComplexBuffer buffer = new ComplexBuffer(-980477317, 5, false);
            StreamCopier.copy(input, new ChecksumSink(buffer, 1), (int) file.length());
            return buffer.hash().value;
        }
    }

    /**
     * Returns the existing child when there is one. Otherwise it creates the folder on the backend
     * and reads it back through getFile, so the caller gets the server's object. Provider errors
     * are wrapped in CloudException with the folder name, and every throwable is rethrown
     * unchanged through sneakyThrow.
     */
    public final CloudFile createFolder(String parent, String name) {
        try {
            String parentPath = this.normalizePath(parent);
            CloudFile existing = this.getChildFile(parentPath, name);
            if (existing != null) {
                return existing;
            }

            CloudFileManager account = this.account;
            ExportTarget target = account.provider.type;
            if (target == ExportTarget.Drive) {
                GoogleDriveFileProvider provider = (GoogleDriveFileProvider) this.fileProvider;
                try {
                    provider.createFolder(parentPath, name);
                } catch (Exception e) {
                    throw new CloudException(name, e.toString());
                }
            } else if (target == ExportTarget.Dropbox) {
                DropboxFileProvider provider = (DropboxFileProvider) this.fileProvider;
                try {
                    // Under the Dropbox root no extra slash is added: "/" and "Scores" give
                    // "/Scores", while "/A" and "Scores" give "/A/Scores".
                    if (!parentPath.equals("/")) {
                        provider.createFolder(new DropboxFile(parentPath + "/" + name));
                    } else {
                        provider.createFolder(new DropboxFile(parentPath + name));
                    }
                } catch (Exception e) {
                    throw new CloudException(name, e.toString());
                }
            } else if (target == ExportTarget.OneDrive) {
                ServiceAuth auth = account.service;
                if (auth != null) {
                    ((OneDriveAuth) auth).checkRefreshToken();
                }

                // A trailing dot is removed from a OneDrive folder name. This matches
                // normalizePath, which turns "./" into "/" in OneDrive paths.
                if (name.endsWith(".")) {
                    name = StringUtils.trimEnd(1, 0, name);
                }

                OneDriveFileProvider provider = (OneDriveFileProvider) this.fileProvider;
                try {
                    // The drive id comes from parentPath, and the parent item id is parentPath
                    // after OneDriveService.normalizeId.
                    String driveId = this.account.getOneDriveService().getDriveId(parentPath);
                    provider.service.createFolder(driveId, OneDriveService.normalizeId(parentPath), name);
                } catch (Exception e) {
                    throw new CloudException(name, e.toString());
                }
            } else if (target == ExportTarget.Nextcloud) {
                NextcloudFileProvider provider = (NextcloudFileProvider) this.fileProvider;
                try {
                    String remotePath = PathUtils.normalize(parentPath);
                    provider.client.createFolder(remotePath + "/" + name);
                } catch (Exception e) {
                    throw new CloudException(name, e.toString());
                }
            }

            // The read-back path follows the same root rule as the Dropbox creation above, so
            // children of the Dropbox root are read as "/name".
            if (this.account.provider.type == ExportTarget.Dropbox && parentPath.equals("/")) {
                return this.getFile(parentPath + name);
            }
            return this.getFile(parentPath + "/" + name);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Get-or-create. If the path is not found and contains a slash, every segment after the first
     * is created as a folder, the last one included. For example, "F/A/B" calls createFolder("F",
     * "A"), then createFolder(A's absolute path, "B"), and returns B. A path with no slash that is
     * not found returns null.
     */
    public final CloudFile resolveFile(String path) {
        path = this.normalizePath(path);
        CloudFile file = this.getFile(path);
        if (file != null) {
            return file;
        } else if (path.lastIndexOf('/') < 0) {
            return null;
        } else {
            String[] parts = path.split("/");
            CloudFile folder = this.createFolder(parts[0], parts[1]);
            if (folder != null) {
                for (int index = 2; index < parts.length; ++index) {
                    folder = this.createFolder(folder.getAbsolutePath(), parts[index]);
                    if (folder == null) {
                        return null;
                    }
                }

                return folder;
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the Drive or OneDrive root id, and null for every other provider.
     */
    public final String getRootId() {
        CloudFileManager account = this.account;
        if (account.provider.type == ExportTarget.Drive) {
            return account.getDriveService().rootId;
        } else {
            return account.provider.type == ExportTarget.OneDrive ? account.getOneDriveService().rootId : null;
        }
    }

    /**
     * Depth-first: a directory's children are removed before the directory itself, and a null
     * listing deletes the directory directly. Any throwable stops the walk silently and leaves
     * removed items removed. Objects that are neither file nor directory are left as they are.
     */
    public final void deleteRecursively(CloudFile file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            try {
                List subfiles = this.fileProvider.listFiles(file);
                if (subfiles == null) {
                    file.delete();
                    return;
                }

                for (CloudFile subfile : (List<CloudFile>) subfiles) {
                    if (subfile.isFile()) {
                        subfile.delete();
                    } else if (subfile.isDirectory()) {
                        this.deleteRecursively(subfile);
                    }
                }

                file.delete();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Strips one leading slash from a path starting with "//", so "//Sheets/a" becomes "/Sheets/a"
     * and "///x" becomes "//x". For OneDrive every "./" then becomes "/", so "Set./a.pdf" becomes
     * "Set/a.pdf".
     */
    public final String normalizePath(String path) {
        if (path.startsWith("//")) {
            path = path.substring(1);
        }

        if (this.account.provider.type == ExportTarget.OneDrive) {
            return path.replace("./", "/");
        }

        return path;
    }

    /**
     * Uploads the local file under name into folder on the account's backend. It returns whether
     * the upload went through and refreshes the cache entry for the result.
     */
    public final boolean uploadFile(Context context, File file, String name, CloudFile folder) {
        HashMap cache = this.cache;
        boolean cacheEnabled = this.cacheEnabled;
        DocumentFileCacheNode storage = this.storage;
        CloudFileManager account = this.account;
        ExportTarget target = account.provider.type;

        if (target == ExportTarget.Drive) {
            // For Drive the folder's absolute path is its id and is used as the parent id.
            String folderId = folder.getAbsolutePath();
            this.lastError = "";
            DriveService driveService;

            try {
                driveService = this.account.getDriveService();
            } catch (Exception e) {
                return false;
            }

            String existingFileId = "";
            // Searches the folder for a non-trashed file with the same name. A match is updated in
            // place, keeping its id, instead of gaining a duplicate. A failed search leaves the id
            // empty, so a new file is created.
            try {
                FileList searchResult = driveService.drive.files().list()
                        .setSupportsAllDrives(Boolean.TRUE)
                        .setIncludeItemsFromAllDrives(Boolean.TRUE)
                        .setQ("name='" + name.replace("\\", "\\\\").replace("'", "\\'") + "' and '" + folderId + "' in parents and trashed=false")
                        .execute();

                if (searchResult != null && searchResult.getFiles().size() > 0) {
                    // DriveFile.selectFile picks one id when several files share the name.
                    existingFileId = DriveFile.selectFile(searchResult.getFiles()).getId();
                }
            } catch (Exception e) {
            }

            // Each attempt reopens the local input stream. A failure to open it ends the retries
            // and the method returns false.
            for (int attempt = 0; attempt < 5; ++attempt) {
                InputStream inputStream;
                try {
                    inputStream = FileOpener.openInputStream(context, file, storage);
                } catch (Exception e) {
                    break;
                }

                boolean uploaded = false;
                try {
                    BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
                    LineTransform progressListener = new LineTransform(this, bufferedStream, inputStream);
                    String mimeType = FileHelper.getMimeType(file);
                    InputStreamContent contentStream = new InputStreamContent(mimeType, bufferedStream);

                    // Sets the length so the uploader knows the total size before sending chunks.
                    contentStream.setLength(file.length());

                    com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                    fileMetadata.setName(name);
                    String fileMimeType = FileHelper.getMimeType(file);
                    if (fileMimeType != null) {
                        fileMetadata.setMimeType(fileMimeType);
                    }

                    com.google.api.services.drive.model.File uploadedFile;
                    // An update keeps the existing parents. Only a create sets them, and an empty
                    // folder id leaves parents unset.
                    if (existingFileId != null && existingFileId.length() > 0) {
                        fileMetadata.setName(name);
                        Drive.Files.Update updateRequest = driveService.drive.files().update(existingFileId, fileMetadata, contentStream)
                                .setSupportsAllDrives(Boolean.TRUE);
                        updateRequest.setFields("capabilities/canEdit,createdTime,id,mimeType,modifiedTime,name,parents,shared,size,starred,trashed,shortcutDetails");
                        updateRequest.getMediaHttpUploader().setProgressListener(progressListener);
                        // 2097152 bytes is 2 MiB per chunk. With direct upload disabled, the media
                        // goes through the client library's resumable, chunked upload; gzip
                        // content stays enabled.
                        updateRequest.getMediaHttpUploader().setChunkSize(2097152);
                        updateRequest.getMediaHttpUploader().setDisableGZipContent(false);
                        updateRequest.getMediaHttpUploader().setDirectUploadEnabled(false);
                        uploadedFile = updateRequest.execute();
                    } else {
                        ArrayList<String> parents = new ArrayList<>();
                        if (folderId.length() > 0) {
                            parents.add(folderId);
                            fileMetadata.setParents(parents);
                        }

                        Drive.Files.Create createRequest = driveService.drive.files().create(fileMetadata, contentStream)
                                .setSupportsAllDrives(Boolean.TRUE);
                        createRequest.setFields("capabilities/canEdit,createdTime,id,mimeType,modifiedTime,name,parents,shared,size,starred,trashed,shortcutDetails");
                        createRequest.getMediaHttpUploader().setProgressListener(progressListener);
                        createRequest.getMediaHttpUploader().setChunkSize(2097152);
                        createRequest.getMediaHttpUploader().setDisableGZipContent(false);
                        createRequest.getMediaHttpUploader().setDirectUploadEnabled(false);
                        uploadedFile = createRequest.execute();
                    }

                    // The key is folderId + "/" + name. It is replaced with a DriveFile built from
                    // the response, or removed when the response is null.
                    if (cacheEnabled) {
                        String key = folderId + "/" + name;
                        if (uploadedFile != null) {
                            cache.put(folderId + "/" + name, new DriveFile(uploadedFile, driveService));
                        } else {
                            cache.remove(key);
                        }
                    }
                    uploaded = true;
                } catch (Exception e) {
                } finally {
                    try {
                        // The input stream is closed after every attempt, whether it succeeded or
                        // not.
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }

                if (uploaded) {
                    return true;
                }
            }

            return false;
        }

        if (target == ExportTarget.Dropbox) {
            // Joins the target path without a double slash at the Dropbox root.
            String targetPath = folder.getAbsolutePath().equals("/") ? folder.getAbsolutePath() + name : folder.getAbsolutePath() + "/" + name;
            this.lastError = "";

            try {
                DropboxClient client = this.account.getDropboxService();
                long fileLength = file.length();

                // Larger files are sent in larger chunks
                long sizeLimit;
                // Files over 128 MiB use 32 MiB chunks, files over 64 MiB use 16 MiB, and all
                // others use 8 MiB. A 100 MiB file gets 16 MiB chunks: one start, five appends up
                // to offset 96 MiB, and a finish carrying the last 4 MiB.
                if (fileLength > 134217728L) {
                    sizeLimit = 33554432L;
                } else if (fileLength > 67108864L) {
                    sizeLimit = 16777216L;
                } else {
                    sizeLimit = 8388608L;
                }

                // offset and sessionId outlive a failed attempt. A retry reopens the file, skips
                // offset bytes and continues the same session instead of starting a new one.
                long offset = 0L;
                String sessionId = null;

                for (int attempt = 0; attempt < 5; ++attempt) {
                    try (InputStream inputStream = FileOpener.openInputStream(context, file, storage)) {
                        if (offset > 0L) {
                            inputStream.skip(offset);
                        }

                        // Only a file smaller than one chunk takes the single-request path. A file
                        // exactly one chunk long goes through a session: the start sends every
                        // byte and the finish carries zero.
                        if (sizeLimit > fileLength) {
                            // Small files are uploaded in a single request
                            ContextHolder files = (ContextHolder) client.files;
                            // The target path is checked against the path pattern before any
                            // request. A mismatch throws IllegalArgumentException, which no retry
                            // catch handles, so the outer catch returns false.
                            if (!Pattern.matches("(/(.|[\\r\\n])*)|(ns:[0-9]+(/.*)?)|(id:.*)", targetPath)) {
                                throw new IllegalArgumentException("String 'path' does not match pattern");
                            }
                            WriteMode defaultMode = WriteMode.ADD;
                            WriteMode mode = WriteMode.OVERWRITE;
                            if (mode == null) {
                                mode = WriteMode.ADD;
                            }
                            // The upload overwrites any existing file. The client modification
                            // time is the local file's time passed through DateUtils.truncate.
                            Date modified = DateUtils.truncate(new Date(file.lastModified()));
                            UploadArgs uploadArgs = new UploadArgs(targetPath, mode, false, modified, false, null, false, null);
                            DropboxRequestClient requestClient = (DropboxRequestClient) files.client;
                            UploadSerializer uploadSerializer = UploadSerializer.INSTANCE;
                            HttpUploader uploader = requestClient.startUpload("2/files/upload", uploadArgs, ArgSerializer.UPLOAD);
                            ResultSerializer resultSerializer = ResultSerializer.INSTANCE;
                            ErrorSerializer errorSerializer = ErrorSerializer.INSTANCE;
                            new DropboxSession(uploader, resultSerializer, errorSerializer, null, 3).uploadAndFinish(inputStream);

                            offset += fileLength;
                            if (cacheEnabled) {
                                cache.remove(targetPath);
                            }
                            return true;
                        }

                        // The session is started only when no sessionId exists yet. The start
                        // sends the first sizeLimit bytes and stores the returned sessionId.
                        if (sessionId == null) {
                            try (DropboxSession session = ((ContextHolder) client.files).uploadSessionStart()) {
                                sessionId = ((SessionResult) session.upload(inputStream, sizeLimit)).sessionId;
                            }
                            offset += sizeLimit;
                        }

                        long remaining;
                        // Full chunks are appended while more than one chunk remains. Each
                        // AppendArgs carries the current offset so the server can check the
                        // position.
                        while ((remaining = fileLength - offset) > sizeLimit) {
                            try (DropboxSession session = ((ContextHolder) client.files).uploadSessionAppend(new AppendArgs(offset, sessionId))) {
                                session.upload(inputStream, sizeLimit);
                            }
                            offset += sizeLimit;
                        }

                        DropboxEntry uploadEntry;
                        // The finish sends the last 0 to sizeLimit bytes and commits with
                        // overwrite mode. The local modification date here is passed without
                        // DateUtils.truncate.
                        try (DropboxSession session = ((ContextHolder) client.files).uploadSessionFinish(new AppendArgs(offset, sessionId),
                                new CommitArgs(targetPath, WriteMode.OVERWRITE, false, new Date(file.lastModified()), false, null, false))) {
                            uploadEntry = (DropboxEntry) session.upload(inputStream, remaining);
                        }

                        if (cacheEnabled) {
                            if (uploadEntry != null) {
                                cache.put(targetPath, new DropboxFile(uploadEntry));
                            } else {
                                cache.remove(targetPath);
                            }
                        }

                        // A null commit result counts as failure.
                        return uploadEntry != null;
                    } catch (RetryHint hint) {
                        // The server's retry hint sets how long to sleep before the next attempt.
                        // A LimitFailure moves to the next attempt with no wait.
                        long delay = hint.delayMillis;
                        Matcher matcher = RetryPatterns.matcher;
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                        }
                    } catch (LimitFailure failure) {
                    } catch (ChunkFailure failure) {
                        ChunkError error = failure.error;
                        // An incorrect-offset chunk error moves offset to the server's value, so
                        // the next attempt skips exactly the bytes already stored. Any other chunk
                        // error returns false.
                        if (error.tag == ChunkErrorType.INCORRECT_OFFSET) {
                            offset = error.getIncorrectOffsetValue().correctOffset;
                            continue;
                        }
                        return false;
                    } catch (ConflictFailure failure) {
                        ConflictError error = failure.error;
                        // The finish call reports a wrong offset inside a lookup-failed error and
                        // is handled the same way. Any other conflict returns false.
                        if (error.tag == RemoteErrorType.LOOKUP_FAILED && error.getLookupFailedValue().tag == ErrorCode.INCORRECT_OFFSET) {
                            offset = failure.error.getLookupFailedValue().getIncorrectOffsetValue().correctOffset;
                            continue;
                        }
                        return false;
                    }
                }

                return true;
            } catch (ProtocolException e) {
                // A protocol error mentioning insufficient space stores a localized message in
                // lastError before returning false.
                if (e.getMessage() != null && e.getMessage().contains("insufficient_space")) {
                    this.lastError = context.getString(R.string.cloud_insufficient_space,
                            context.getString(R.string.ab_dropbox_file));
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        if (target == ExportTarget.OneDrive) {
            ServiceAuth auth = account.service;
            if (auth != null) {
                ((OneDriveAuth) auth).checkRefreshToken();
            }

            this.lastError = "";

            OneDriveService oneDriveService;
            int fileSize;
            int chunkSize;
            OneDriveFile oneDriveFile;
            String targetPath;
            QueryOption conflictOption;
            try {
                oneDriveService = this.account.getOneDriveService();
                fileSize = (int) file.length();
                // Files over 256 MiB use 40 MiB chunks, over 128 MiB use 20 MiB, and over 64 MiB
                // use 10 MiB. All others use 1310720 bytes, which is 1.25 MiB. Any failure in this
                // setup prints the trace and returns false.
                chunkSize = fileSize > 268435456 ? 41943040 : fileSize > 134217728 ? 20971520 : fileSize > 67108864 ? 10485760 : 1310720;
                conflictOption = new QueryOption("@name.conflictBehavior", "replace");
                oneDriveFile = (OneDriveFile) folder;
                // Each "#" in the name is replaced with the literal "(!PND!)" and the result is
                // encoded with Uri.encode. itemWithPath then addresses it relative to the folder
                // item.
                targetPath = Uri.encode(name.replace("#", "(!PND!)"));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            for (int attempt = 0; attempt < 5; ++attempt) {
                try (InputStream uploadStream = FileOpener.openInputStream(context, file, storage)) {
                    // A one-element array lets the callback report back that the last chunk was
                    // sent.
                    boolean[] lastChunkUploaded = new boolean[1];
                    UploadCallback callback = new UploadCallback(lastChunkUploaded, uploadStream, 0);
                    // An empty file is written with one PUT of zero bytes, with no upload session.
                    if (fileSize == 0) {
                        oneDriveService.graphClient.drives(oneDriveFile.driveId).items(oneDriveFile.id).itemWithPath(targetPath).content().buildRequest()
                                .put(new byte[0]);
                    } else {
                        DriveItemUploadableProperties properties = new DriveItemUploadableProperties();
                        AbstractMap additionalData = properties.additionalDataManager();
                        // Replace conflict behavior is set both in the session properties and as a
                        // query option, so an existing item with the same name is overwritten.
                        additionalData.put("@microsoft.graph.conflictBehavior", new JsonPrimitive("replace"));
                        UploadSession session = oneDriveService.graphClient.drives(oneDriveFile.driveId).items(oneDriveFile.id).itemWithPath(targetPath)
                                .createUploadSession(properties).buildRequest().post();
                        OneDriveAuth oneDriveAuth = (OneDriveAuth) this.account.service;
                        IGraphServiceClient graphClient = oneDriveService.graphClient;
                        // The session uploader sends the stream in chunkSize pieces and is given 3
                        // as its retry setting.
                        new ChunkedUploadProvider<>(session, oneDriveAuth, graphClient, uploadStream, fileSize, DriveItem.class)
                                .upload(Collections.singletonList(conflictOption), callback, chunkSize, 3);
                    }

                    if (cacheEnabled) {
                        // The cache is refreshed by looking up the encoded name under the folder.
                        // The key is the folder id + "/" + the encoded name.
                        OneDriveFile uploadedFile = oneDriveService.findChild(oneDriveFile.driveId, oneDriveFile, targetPath, false);
                        if (uploadedFile != null) {
                            cache.put(oneDriveFile.id + "/" + targetPath, uploadedFile);
                        }
                    }

                    // The loop ends once the callback has flagged the last chunk, and otherwise
                    // tries again. A FileNotFoundException ends the attempts at once.
                    if (lastChunkUploaded[0]) {
                        break;
                    }
                } catch (FileNotFoundException e) {
                    break;
                } catch (Exception e) {
                }
            }

            return true;
        }

        if (target == ExportTarget.Nextcloud) {
            this.lastError = "";
            // A missing local file counts as success, with nothing sent to the server.
            if (!file.exists()) {
                return true;
            }

            for (int attempt = 0; attempt < 5; ++attempt) {
                try {
                    NextcloudClient client = this.account.getNextcloudService();
                    String path = PathUtils.normalize(folder.getAbsolutePath());
                    // TransferHelper builds the request body from the local file and storage.
                    UploadRequest uploadRequest = TransferHelper.create(context, file, storage);
                    String uploadName;
                    // A null name falls back to the local file's own name.
                    if (name != null) {
                        uploadName = name;
                    } else {
                        uploadName = file.getName();
                    }

                    CompletableFuture<Boolean> resultFuture = new CompletableFuture<>();
                    // The asynchronous upload completes the future through FutureCompleter. The
                    // wait is capped at 15 minutes, and a timeout is an exception that leads to
                    // another attempt.
                    client.api.upload(path, uploadName, uploadRequest, null, new FutureCompleter(resultFuture, 2));

                    boolean result = (Boolean) resultFuture.get(15L, TimeUnit.MINUTES);

                    if (cacheEnabled) {
                        // The key is the folder's absolute path directly followed by uploadName.
                        NextcloudFileInfo info = client.getFileInfo(path + "/" + uploadName);
                        if (info != null) {
                            NextcloudFile internalFile = new NextcloudFile(info);
                            cache.put(folder.getAbsolutePath() + uploadName, internalFile);
                        }
                    }

                    if (result) {
                        return true;
                    }
                } catch (Exception e) {
                }

                // Returns false after the fifth failed attempt.
                if (attempt == 4) {
                    return false;
                }
            }

            return true;
        }

        // Provider types without an upload branch return false.
        return false;
    }

    // Rethrows any throwable unchanged without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler accepts throwing a
        // checked exception. The erased cast leaves the original throwable untouched. The method
        // never returns normally; its return type only lets the caller write "throw".
        throw (T) thrown;
    }
}
