/*
 * Runs one of two background jobs, chosen by the constructor. The backup job writes the library
 * backup to a local file, a Storage Access Framework document or a content Uri, and for cloud
 * providers also uploads a cached copy. The storage job moves song page files and audio files from
 * the activity's basePath into a new target directory, rewrites their paths in every library
 * database, and then, on the UI thread, saves the new storage settings and can copy the database
 * files. onPreExecute builds the progress dialog and, in storage mode, reads the target path into
 * fileName. doInBackground dispatches on mode, and onProgressUpdate and onPostExecute branch the
 * same way. Tasks made with the no-argument constructor need activityRef assigned before execute,
 * because every phase dereferences it.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.activities.BackupActivity;
import com.quabevel.mobilesheetspro.ui.activities.StorageActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Every lifecycle override switches on mode: 1 selects the storage-change branch, and every other
 * value falls into the backup branch.
 */
public final class BackupTask extends AsyncTask {
    public final int mode;

    /**
     * In backup mode this holds the cloud_transfer_pct format string that onProgressUpdate fills
     * in. In storage mode it holds the ProgressDialog that onPostExecute dismisses and then sets
     * to null.
     */
    public Object progress;
    /**
     * Held weakly so the task does not keep a finished activity alive. Each phase returns early
     * when get() yields null.
     */
    public WeakReference activityRef;
    /**
     * In backup mode it starts true and is cleared only after writeBackupData succeeds, which
     * switches onProgressUpdate from per-song display to upload percentage. In storage mode it is
     * set only when a database path update throws, and onPostExecute then shows db_update_failed.
     */
    public boolean failed;
    /**
     * In backup mode this is the cached upload file's name, shown in the upload progress text. In
     * storage mode it is the canonical target directory, substituted for basePath in every moved
     * path.
     */
    public String fileName;

    /**
     * Storage-change mode. activityRef stays null here and must be set by the caller before the
     * task runs.
     */
    public BackupTask() {
        this.mode = 1;
    }

    /**
     * Backup mode. failed starts true so progress updates show per-song packing until the data is
     * written.
     */
    public BackupTask(BackupActivity backupActivity) {
        this.mode = 0;
        this.fileName = "";
        this.failed = true;
        this.activityRef = new WeakReference(backupActivity);
    }

    /**
     * Opens an output stream for the target, lets the activity write the backup into it, closes
     * it, and for non-local providers uploads the written file through uploadTask. Errors are
     * reported through showError or a handler message instead of being thrown. onPostExecute does
     * not use the returned value beyond casting it.
     */
    private String backup(Object... empty) {
        BackupActivity backupActivity = (BackupActivity)
                this.activityRef.get();
        if (backupActivity == null) {
            return "";
        }

        try {
            // The cache directory holds the intermediate file that cloud uploads are sent from.
            File cacheDir = FileHelper.getCacheDirectory(backupActivity, false);
            File backupFile = null;
            // Local providers write straight to filePath. SAF and content Uri targets have no
            // File, so backupFile stays null and the existing outputPath is kept.
            if (CloudFileManager.isLocalType(backupActivity.providerType)) {
                if (backupActivity.providerType == ExportTarget.SAF || backupActivity.contentUriMode) {
                    backupFile = null;
                } else {
                    backupFile = new File(backupActivity.filePath);
                }
            } else {
                // For drive-type providers only the last path segment is kept, so a filePath of
                // "Backups/lib.msb" becomes "lib.msb". That name becomes both the upload
                // folderName and the cached file name.
                String filePath = backupActivity.filePath;
                if (CloudFileManager.isDriveType(backupActivity.providerType))
                {
                    String[] parts = backupActivity.filePath.split("/");
                    filePath = parts[parts.length - 1];
                }
                backupActivity.uploadTask.folderName = filePath;
                ChainState uploadTask = backupActivity.uploadTask;
                // Dropbox addresses the destination by the full filePath, while the other cloud
                // providers use remotePath.
                uploadTask.folderId = backupActivity.providerType == ExportTarget.Dropbox ?
                        backupActivity.filePath : backupActivity.remotePath;
                // For OneDrive the cached file and the displayed name both pass through
                // escapeFileName. The cached file is built from the full filePath, but the
                // displayed name from the shortened one.
                if (backupActivity.providerType == ExportTarget.OneDrive) {
                    backupFile = new File(cacheDir, DriveHolder.escapeFileName(backupActivity.filePath));
                    this.fileName = DriveHolder.escapeFileName(filePath);
                } else {
                    backupFile = new File(cacheDir, filePath);
                    this.fileName = filePath;
                }
            }
            // An existing file of the same name is removed before writing so no earlier backup
            // content remains. The cache directory is created afterward so the cached file has a
            // parent.
            if (backupFile != null && backupFile.exists()) {
                backupFile.delete();
            }
            cacheDir.mkdirs();

            DataOutputStream out = null;
            OutputStream fos = null;

            try {
                // Content Uri mode writes straight to the resolver stream and leaves outputPath
                // untouched.
                if (backupActivity.contentUriMode) {
                    final ContentResolver contentResolver =
                            backupActivity.getContentResolver();
                    fos = contentResolver.openOutputStream(backupActivity.contentUri);
                } else {
                    // outputPath changes only when a File target exists, otherwise the earlier
                    // value is kept. The upload step later reads outputPath, so this must happen
                    // before the stream is opened.
                    backupActivity.outputPath = backupFile != null ?
                            backupFile.getAbsolutePath() : backupActivity.outputPath;
                    DriveConfig cipherKey;
                    // When encrypted is set, the stream is opened on the Uri of the document that
                    // FileOpener.findDocument returns for backupFile, given the activity's
                    // cipherPassword and cipherSalt.
                    if (backupActivity.encrypted) {
                        cipherKey = FileOpener.findDocument(backupFile, false, true,
                                true, backupActivity.cipherPassword,
                                backupActivity.cipherSalt);
                        fos = backupActivity.getContentResolver().openOutputStream(cipherKey.getUri());
                    } else if (backupActivity.providerType == ExportTarget.SAF) {
                        // filePath is split at its last '/': the part before it is resolved as the
                        // container document, and the part after it becomes the new file's name.
                        int containerSep = backupActivity.filePath.lastIndexOf('/');
                        String container = backupActivity.filePath.substring(0,
                                containerSep);

                        cipherKey = DriveConfig.resolveDocumentFile(backupActivity, Uri.parse(container));
                        if (backupActivity.hasTreeUri) {
                            DriveConfig prevKey;
                            int index = backupActivity.filePath.lastIndexOf("%3A");
                            if (index >= 0) {
                                String path = backupActivity.filePath.substring(index + 3);
                                // A leading slash is dropped so the first split element is a
                                // folder name, not an empty string.
                                if (path.length() > 0 && path.charAt(0) == '/') {
                                    path = path.substring(1);
                                }
                                String dir[] = path.split("/");
                                if (dir.length > 1) {
                                    // Walk down to the parent folder; fall back to the container if it can't be reached
                                    DriveConfig targetKey = cipherKey;
                                    // Only the folder parts are visited, never the final file
                                    // name. In the example, "Music" and then "Sets" are each found
                                    // or created, and at j == 1 (length minus 2) the target
                                    // becomes "Sets". If a lookup and its create both return null,
                                    // the loop stops, and unless the last folder was reached the
                                    // file goes into the resolved container.
                                    for (int j = 0; j < dir.length - 1; j++) {
                                        if (dir[j].length() == 0) {
                                            continue;
                                        }
                                        prevKey = cipherKey.findFile(dir[j]);
                                        if (prevKey == null) {
                                            prevKey = cipherKey.createDirectory(dir[j]);
                                        }
                                        if (prevKey == null) {
                                            break;
                                        }
                                        if (j == dir.length - 2) {
                                            targetKey = prevKey;
                                        }
                                        cipherKey = prevKey;
                                    }
                                    cipherKey = targetKey;
                                }
                            }
                        }
                        // The file is created in whichever folder was reached, named after the
                        // last '/' of filePath.
                        DriveConfig fileKey = cipherKey.createFile(
                                backupActivity.filePath.substring(containerSep + 1));
                        fos = backupActivity.getContentResolver().openOutputStream(fileKey.getUri());
                    } else {
                        fos = new FileOutputStream(backupActivity.outputPath, false);
                    }
                }
            } catch (final FileNotFoundException e) {
                // Failing to open the target reports backup_error with the path and exception
                // text, and stops before any data is written.
                backupActivity.showError(String.format(backupActivity.getString(R.string.backup_error),
                        backupActivity.filePath, e.toString()));
                return "";
            }
            out = new DataOutputStream(fos);
            //Check if backup failed
            if (!backupActivity.writeBackupData(out, fos, this)) {
                // failed stays true on this path, so no success-only step below runs.
                return "";
            }
            // From here on, progress updates are read as upload fractions, not song indices.
            this.failed = false;

            backupActivity.handler.post(new ActivityRunnable(backupActivity, 2));

            // Both streams are closed before the upload so the cached file is complete on disk
            // when it is read.
            out.close();
            if (fos != null) {
                fos.close();
            }
            // Local targets send -1 at once. Cloud targets send -5 before uploading and -1 only
            // after the upload reports "success".
            if (CloudFileManager.isLocalType(backupActivity.providerType)) {
                backupActivity.handler.sendEmptyMessage(-1);
            } else {
                backupActivity.handler.sendEmptyMessage(-5);
                File uploadFile = backupActivity.providerType == ExportTarget.OneDrive ?
                        new File(DriveHolder.escapeFileName(backupActivity.outputPath)) : new File(backupActivity.outputPath);
                // TaskCallback routes upload progress back into this task. A null response is
                // reported as upload_failed with the provider's title. Any other string except
                // "success" is shown to the user as-is.
                String response = backupActivity.uploadTask.uploadCurrent(uploadFile,
                        new TaskCallback(this, 10));
                if (response == null) {
                    CloudAccount cloudService = CloudFileManager.findProvider(backupActivity.providerType);
                    backupActivity.showError(backupActivity.getString(R.string.upload_failed,
                            new Object[] { backupActivity.outputPath, cloudService.title }));
                    return null;
                }
                else if (!response.equals("success")) {
                    backupActivity.showError(response);
                    return null;
                }
                backupActivity.handler.sendEmptyMessage(-1);
            }
        } catch (final Exception ex) {
            // Any exception from the steps above is shown through showError. An OutOfMemoryError
            // is instead signalled to the handler as -3.
            backupActivity.showError(ex.toString());
            ex.printStackTrace();
        }
        catch (OutOfMemoryError ex) {
            backupActivity.handler.sendEmptyMessage(-3);
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Loads every recent library, moves or copies each song's page and audio files that sit under
     * basePath into fileName, and commits the new paths per song. It returns false if the activity
     * is gone, the SD card document cannot be resolved, the user cancels, or a path commit throws;
     * only the last case sets failed. The finally block always clears the live database's basePath
     * and closes the other libraries it opened.
     */
    private boolean applyChanges(Object... empty) {
        final StorageActivity activity = (StorageActivity) this.activityRef.get();
        if (activity == null) {
            return false;
        }

        // rootPath is used only to decide whether an emptied source folder should be deleted after
        // a copy.
        String rootPath = FileHelper.getRootPath(activity);
        // For an SD card target, the stored tree Uri is resolved into sdCardFileCache. An
        // exception or a null document aborts the whole move before any file is touched.
        if (activity.useSdCard) {
            final SharedPreferences pref = PreferencesProvider.getPreferences(activity);
            final String sdUri = AppUtils.getStringPref(pref, "sd_card_uri", "");
            if ((activity.sdCardRoot = pref.getString("sd_card_root", "")) == null) {
                activity.sdCardRoot = "";
            }
            try {
                final Uri u = Uri.parse(sdUri);
                DriveConfig key = DriveConfig.resolveDocumentFile(activity, u);
                activity.sdCardFileCache = new StorageHandle(key, true);
                if (activity.sdCardFileCache.document == null) {
                    return false;
                }
            } catch (Exception ex) {
                return false;
            }
        }
        // Collects the live database plus every library opened here, so the finally block can
        // close the extra ones.
        final List<SongLibrary> dbList = new ArrayList<SongLibrary>();

        try {
            StorageHandle fileCache = null;
            // fileCache wraps the current SD card document as the source side for copies out of an
            // existing SD card location.
            if (StoragePaths.useSdCardUri && StoragePaths.sdCardDocument != null) {
                fileCache = new StorageHandle(StoragePaths.sdCardDocument, true);
            }
            int totalImages = 0;
            // The entry whose name matches exportPath reuses the already-open database. Other
            // entries are loaded fresh, and a library that fails to load or open is closed and
            // skipped. totalImages sums the song counts of all libraries kept.
            for (final LibraryEntry entry : (List<LibraryEntry>) LocaleSettings.recentFiles) {
                if (entry.name.equals(LocaleSettings.exportPath)) {
                    dbList.add(activity.appHolder.database);
                    totalImages += activity.appHolder.database.songs.size();
                    continue;
                }
                try {
                    final SongLibrary db = new SongLibrary(activity, null);
                    db.inLibraryDir = entry.inLibraryDir;
                    db.fileName = entry.getFileName();
                    final DatabaseLoader loader = new DatabaseLoader(activity, db, false,
                            entry.getFileName(), entry.inLibraryDir);
                    final String path = AppUtils.getDatabaseFile(
                            activity, entry.name, db.inLibraryDir, db.fileName).getAbsolutePath();

                    if (loader.load(path, db) && db.isDatabaseOpen()) {
                        dbList.add(db);
                        totalImages += db.songs.size();
                    } else {
                        db.closeDatabase();
                    }
                } catch (Exception ex4) {
                    ex4.printStackTrace();
                }
            }

            // The total song count is handed to the activity on the UI thread with code 13.
            activity.runOnUiThread(new ValueRunnable(totalImages, 13, activity));
            for (int i = 0, count = dbList.size(); i < count; i++) {
                final SongLibrary song_db = dbList.get(i);
                // Each library gets the target directory as its base path before its songs are
                // processed.
                song_db.setBasePath(this.fileName);
                // batch update paths
                final BeatCounter songIndices = new BeatCounter();
                for (int k = 0; k < song_db.songs.size(); ++k) {

                    // Cancellation is checked once per song. The flag is consumed and false is
                    // returned without setting failed, so onPostExecute shows no error.
                    if (activity.cancelRequested) {
                        activity.cancelRequested = false;
                        return false;
                    }
                    final Song song = (Song) song_db.songs.get(k);
                    final ArrayList<String> newPaths = new ArrayList<String>();
                    File oldFile;
                    File newFile;
                    // When moveFiles is off, the existing paths and ids are gathered unchanged and
                    // the move logic is skipped.
                    setFilePaths:
                    {
                        // Rename files in song
                        songIndices.size = 0;
                        if (!StoragePaths.moveFiles) {
                            for (final PdfDocumentState page : (ArrayList<PdfDocumentState>) song.files) {
                                newPaths.add(page.path);
                                songIndices.add(page.id);
                            }
                            break setFilePaths;
                        }
                        for (final PdfDocumentState page : (ArrayList<PdfDocumentState>) song.files) {
                            final String oldPath = page.path;
                            songIndices.add(page.id);
                            // Only paths containing basePath move. With basePath "/sdcard/Old" and
                            // fileName "/sdcard/New", "/sdcard/Old/Song/a.pdf" becomes
                            // "/sdcard/New/Song/a.pdf". replace rewrites every occurrence in the
                            // string.
                            if (!oldPath.contains(activity.basePath)) {
                                newPaths.add(oldPath);
                                continue;
                            }

                            oldFile = new File(oldPath);
                            final String newPath = oldPath.replace(
                                    activity.basePath, this.fileName);
                            newFile = new File(newPath);

                            // On the SD card path, a missing source is recorded at its new
                            // location. A successful copy records the new path and removes the old
                            // folder when it is named after the sanitized song title. A failed
                            // copy keeps the old path.
                            if (activity.useSdCard) {
                                // handle SD card
                                if (!oldFile.exists()) {
                                    newPaths.add(FileHelper.canonicalPathOf(newFile.getAbsolutePath()));
                                } else if (FileOpener.copyCachedFile(activity, oldFile, fileCache, StoragePaths.sdCardRoot,
                                        newFile, activity.sdCardFileCache, activity.sdCardRoot)) {
                                    newPaths.add(FileHelper.getCanonicalPathSafe(newFile));
                                    final String oldDir = oldFile.getParent();
                                    if (oldDir != null && oldDir.endsWith(FileHelper.sanitizeFileName(song.title, true, true))) {
                                        // A source under basePath while SD card Uri access is on
                                        // is deleted through the document cache. Otherwise a plain
                                        // File delete is used, which only removes an empty
                                        // directory.
                                        if (StoragePaths.useSdCardUri && oldFile.getAbsolutePath().startsWith(activity.basePath)) {
                                            FileOpener.deleteCachedFile(oldFile.getParentFile(),
                                                    activity.sdCardFileCache, activity.sdCardRoot);
                                        } else {
                                            oldFile.getParentFile().delete();
                                        }
                                    }
                                } else {
                                    newPaths.add(FileHelper.canonicalPathOf(oldPath));
                                }
                            } else {
                                // A rename is tried first. When it fails, the file is copied, and
                                // the copy counts only if the source existed and the copy is
                                // non-empty. A missing source records the new path, and an
                                // IOException keeps the old one.
                                if (oldFile.renameTo(newFile)) {
                                    newPaths.add(FileHelper.canonicalPathOf(newFile.getAbsolutePath()));
                                } else {
                                    //Try copying the file into place
                                    try {
                                        if (oldFile.exists()) {
                                            newFile.getParentFile().mkdirs();
                                            if (FileHelper.copyFile(oldFile.getAbsolutePath(),
                                                    newFile.getAbsolutePath(), true, true) &&
                                                    newFile.length() > 0L) {
                                                newPaths.add(FileHelper.getCanonicalPathSafe(newFile));
                                                String oldDir = oldFile.getParent();
                                                //remove old folders
                                                if (oldDir.startsWith(rootPath) ||
                                                        oldDir.endsWith(FileHelper.sanitizeFileName(song.title, true, true))) {
                                                    oldFile.getParentFile().delete();
                                                }
                                            } else {
                                                newPaths.add(FileHelper.canonicalPathOf(oldPath));
                                            }
                                        } else {
                                            newPaths.add(FileHelper.canonicalPathOf(newFile.getAbsolutePath()));
                                        }
                                    } catch (final IOException e) {
                                        newPaths.add(oldPath);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    //Commit path changes to the database
                    if (StoragePaths.moveFiles) {
                        try {
                            song_db.updateFilePaths(newPaths, songIndices);
                        } catch (Exception ex) {
                            this.failed = true;
                            return false;
                        }
                    }
                    // Audio
                    newPaths.clear();
                    // Audio files follow the same steps as page files. One difference: after a
                    // successful rename, the old parent directory is also deleted.
                    setAudioPaths:
                    {
                        // Rename files in song
                        songIndices.size = 0;
                        if (!StoragePaths.moveFiles) {
                            for (final AudioFile audioFile : (ArrayList<AudioFile>) song.audioFiles) {
                                songIndices.add(audioFile.id);
                                newPaths.add(audioFile.path);
                            }
                            break setAudioPaths;
                        }
                        for (final AudioFile audioFile : (ArrayList<AudioFile>) song.audioFiles) {
                            final String oldPath = audioFile.path;
                            songIndices.add(audioFile.id);
                            if (!oldPath.contains(activity.basePath)) {
                                newPaths.add(oldPath);
                                continue;
                            }

                            oldFile = new File(oldPath);
                            final String newPath = oldPath.replace(
                                    activity.basePath, this.fileName);
                            newFile = new File(newPath);

                            if (activity.useSdCard) {
                                // handle SD card copying
                                if (!oldFile.exists()) {
                                    newPaths.add(FileHelper.canonicalPathOf(newFile.getAbsolutePath()));
                                } else if (FileOpener.copyCachedFile(activity, oldFile, fileCache, StoragePaths.sdCardRoot,
                                        newFile, activity.sdCardFileCache, activity.sdCardRoot)) {
                                    newPaths.add(FileHelper.getCanonicalPathSafe(newFile));
                                    final String oldDir = oldFile.getParent();
                                    if (oldDir.endsWith(FileHelper.sanitizeFileName(song.title, true, true))) {
                                        if (StoragePaths.useSdCardUri && oldFile.getAbsolutePath().startsWith(activity.basePath)) {
                                            FileOpener.deleteCachedFile(oldFile.getParentFile(), activity.sdCardFileCache,
                                                    activity.sdCardRoot);
                                        } else {
                                            oldFile.getParentFile().delete();
                                        }
                                    }
                                } else {
                                    newPaths.add(FileHelper.canonicalPathOf(oldPath));
                                }
                            } else {
                                if (oldFile.renameTo(newFile)) {
                                    newPaths.add(FileHelper.canonicalPathOf(newFile.getAbsolutePath()));
                                    oldFile.getParentFile().delete();
                                } else {
                                    //Try copying the file into place
                                    try {
                                        if (oldFile.exists()) {
                                            newFile.getParentFile().mkdirs();
                                            if (FileHelper.copyFile(oldFile.getAbsolutePath(),
                                                    newFile.getAbsolutePath(), true, true) &&
                                                    newFile.length() > 0L) {
                                                newPaths.add(FileHelper.canonicalPathOf(newFile.getAbsolutePath()));
                                                String oldDir = oldFile.getParent();
                                                //remove old folders
                                                if (oldDir.startsWith(rootPath) ||
                                                        oldDir.endsWith(FileHelper.sanitizeFileName(song.title, true, true))) {
                                                    oldFile.getParentFile().delete();
                                                }
                                            } else {
                                                newPaths.add(FileHelper.canonicalPathOf(oldPath));
                                            }
                                        } else {
                                            newPaths.add(FileHelper.canonicalPathOf(newFile.getAbsolutePath()));
                                        }
                                    } catch (final IOException e) {
                                        newPaths.add(oldPath);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    //Commit path changes to the database
                    if (StoragePaths.moveFiles) {
                        try {
                            song_db.updateAudioFilePaths(newPaths, songIndices);
                        } catch (Exception ex) {
                            this.failed = true;
                            return false;
                        }
                    }
                    // The value reported is the one-based song index within the current library,
                    // so it restarts at 1 for each library, while the dialog maximum is the live
                    // library's song count.
                    publishProgress(new Integer[] { k + 1 });
                }
            }
            // Delete source files
            for (final LibraryEntry entry : (List<LibraryEntry>) LocaleSettings.recentFiles) {
                if (entry.inLibraryDir) {
                    final String path = activity.basePath + "/" + entry.getFileName();
                    final File binderFile = new File(path);
                    binderFile.delete();
                }
            }
        } finally {
            // Runs on every exit, including cancel and exceptions. The live database is left open
            // and only its basePath is cleared.
            activity.appHolder.database.basePath = null;
            for (final SongLibrary db : dbList) {
                if (db != activity.appHolder.database) {
                    db.closeDatabase();
                }
            }
        }
        return true;
    }

    /**
     * publishProgress is protected in AsyncTask, so this static helper lets code outside the task
     * post Double progress values.
     */
    public static void postProgress(BackupTask task, Double[] values) {
        task.publishProgress(values);
    }

    @Override
    public final Object doInBackground(Object[] progress) {
        switch (this.mode) {
            default: return backup(progress);
            case 1: return applyChanges(progress);
        }
    }

    /**
     * Instance counterpart of postProgress for Double progress values.
     */
    public void reportProgress(final Double... progress) {
        this.publishProgress(progress);
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (mode) {
            default:
                String path = (String) result;
                BackupActivity backupActivity = (BackupActivity) this.activityRef.get();
                if (backupActivity == null) {
                    return;
                }

                // A finishing activity only has the window flag 128 added in onPreExecute cleared;
                // the dialog is not touched.
                if (backupActivity.isFinishing()) {
                    backupActivity.getWindow().clearFlags(128);
                    return;
                }
                if (backupActivity.progressDialog.isShowing()) {
                    AppUtils.dismissDialogSafely(backupActivity.progressDialog);
                }
                backupActivity.getWindow().clearFlags(128);
                if (backupActivity.useSdCard) {
                    backupActivity.useSdCard = false;
                }
                return;
            case 1:
                break;
        }
        // Storage mode: the Boolean from applyChanges decides whether the new settings are
        // applied.
        Boolean success = (Boolean) result;
        final StorageActivity activity = (StorageActivity) this.activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The dialog is dismissed and released whatever the result.
        AppUtils.dismissDialogSafely((ProgressDialog) this.progress);
        this.progress = null;

        if (success) {
            // dataDir is computed before setStorageDir is called and serves as the source folder
            // for the database copies below.
            String dataDir = null;
            if (StoragePaths.moveDatabases) {
                dataDir = FileHelper.getParentPath(AppUtils.getLibraryFile(activity, LocaleSettings.exportPath).getAbsolutePath());
            }
            // The previous SD card document and root are saved before the StoragePaths fields are
            // overwritten, so onStorageChanged receives the old values.
            DriveConfig oldCacheNode = StoragePaths.sdCardDocument;
            String oldFilesRoot = StoragePaths.sdCardRoot;

            final SharedPreferences pref = PreferencesProvider.getPreferences(activity);
            // An SD card target takes its Uri and root from the sd_card_* preferences. Any other
            // target clears all SD card state, including the cached document.
            if (activity.useSdCard) {
                StoragePaths.sdCardUriString = AppUtils.getStringPref(pref, "sd_card_uri", "");
                StoragePaths.sdCardRoot = pref.getString("sd_card_root", "");
                if (StoragePaths.sdCardRoot == null) {
                    StoragePaths.sdCardRoot = "";
                }
                StoragePaths.useSdCardUri = true;
            } else {
                StoragePaths.sdCardUriString = "";
                StoragePaths.sdCardRoot = "";
                StoragePaths.useSdCardUri = false;
                StoragePaths.sdCardDocument = null;
            }

            StoragePaths.setStorageDir(activity, this.fileName);

            // The resulting values are saved under the storage_* keys. expose_database is turned
            // off when the target is an SD card.
            final SharedPreferences.Editor edit = pref.edit();
            edit.putString("storage_sd_card_uri", StoragePaths.sdCardUriString);
            edit.putBoolean("use_sd_card_uri", StoragePaths.useSdCardUri);
            edit.putString("storage_sd_card_root", StoragePaths.sdCardRoot);
            edit.putString("storage_dir", StoragePaths.storageDir);
            if (activity.useSdCard) {
                edit.putBoolean("expose_database", false);
            }
            edit.apply();
            // The live database is closed before copying. Entries with empty names are skipped, a
            // file whose old and new paths match is left alone, and copy errors are only logged so
            // the rest continue.
            if (StoragePaths.moveDatabases) {
                activity.appHolder.database.closeDatabase();
                for (final LibraryEntry entry : (List<LibraryEntry>) LocaleSettings.recentFiles) {
                    if (entry.name.length() == 0) {
                        continue;
                    }
                    final File oldPath = new File(dataDir, entry.name);
                    final File newPath = AppUtils.getDatabaseFile(
                            activity, entry.name, entry.inLibraryDir, entry.getFileName());
                    try {
                        if (!oldPath.getAbsolutePath().equals(newPath.getAbsolutePath())) {
                            FileHelper.copyFile(oldPath.getAbsolutePath(),
                                    newPath.getAbsolutePath(), false, true);
                        }
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The activity is told about the change with the old SD card values, the holder
            // reloads, and the activity finishes.
            activity.onStorageChanged(oldCacheNode, oldFilesRoot);
            activity.appHolder.reload(true);
            activity.finish();
        }
        // Checked separately from success, so a failed path commit shows db_update_failed. A
        // cancel or an unresolved SD card returns false with failed unset and shows nothing.
        if (this.failed) {
            AppUtils.showMessage(activity, activity.getString(R.string.db_update_failed), null);
        }
    }

    @Override
    public final void onPreExecute() {
        // Backup mode stores the upload progress format, builds the two-line progress dialog sized
        // to the song count, and adds window flag 128, which onPostExecute clears.
        switch (mode) {
            default:
                super.onPreExecute();
                BackupActivity backupActivity = (BackupActivity) this.activityRef.get();
                if (backupActivity == null) {
                    return;
                }

                this.progress = backupActivity.getString(
                        R.string.cloud_transfer_pct);
                backupActivity.progressDialog =
                        ProgressDialogView.newInstance(backupActivity,
                                backupActivity.getString(R.string.backing_up_library),
                                backupActivity.getString(R.string.initiating_backup),
                                new DialogCancelListener(backupActivity, 2));
                backupActivity.registerDialog(backupActivity.progressDialog);
                backupActivity.progressDialog.line1View
                        .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                backupActivity.progressDialog.line2View
                        .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                // The bar's maximum is the song count of hostState's database, matching the
                // zero-based indices sent while packing.
                int songCount = backupActivity.progressDialog.maxProgress =
                        backupActivity.hostState.database.songs.size();
                backupActivity.progressDialog.progressBar.setMax(songCount);
                backupActivity.getWindow().addFlags(128);
                return;
            case 1:
                break;
        }
        StorageActivity activity = (StorageActivity) this.activityRef.get();
        if (activity == null) {
            return;
        }

        // Storage mode builds a cancelable horizontal dialog whose maximum is the live library's
        // song count. The cancel listener is built with code 2.
        activity.progressDialog = new ProgressDialog(activity);
        if (StoragePaths.moveFiles) {
            activity.progressDialog.setTitle(activity.getString(R.string.moving_files_title));
            activity.progressDialog.setMessage(activity.getString(R.string.moving_files_msg));
        } else {
            activity.progressDialog.setMessage(activity.getString(R.string.applying_settings_title));
            activity.progressDialog.setMessage(activity.getString(R.string.applying_settings_msg));
        }
        activity.progressDialog.setIndeterminate(false);
        activity.progressDialog.setCancelable(true);
        activity.progressDialog.setOnCancelListener(new ActivityCancelListener(activity, 2));
        activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.progressDialog.setCanceledOnTouchOutside(false);
        activity.progressDialog.setMax(activity.appHolder.database.songs.size());
        activity.progressDialog.show();
        // The target directory is read from the view on the UI thread and canonicalized here,
        // before applyChanges uses it in the background.
        this.fileName = activity.targetPathView.getText().toString();
        this.fileName = FileHelper.canonicalPathOf(this.fileName);
        this.progress = activity.progressDialog;
    }

    @Override
    public final void onProgressUpdate(Object[] params) {
        int mPercentDouble;
        switch (this.mode) {
            default:
                Double[] count = (Double[]) params;
                BackupActivity backupActivity = (BackupActivity) this.activityRef.get();
                if (backupActivity == null) {
                    return;
                }
                if (backupActivity.hostState == null || backupActivity.hostState.database == null) {
                    return;
                }
                if (this.failed) {
                    // Index 4 of 20 songs shows as "5 of 20", with song 4's title on the second
                    // line.
                    int song_i = count[0].intValue();
                    backupActivity.progressDialog.setLine1Text(backupActivity.getString(R.string.packing_song,
                            count[0].intValue() + 1, backupActivity.hostState.database.songs.size()));
                    backupActivity.progressDialog.setLine2Text(((Song) backupActivity.hostState.database.songs.get(song_i)).title);
                    backupActivity.progressDialog.updateProgress(song_i);
                    return;
                }
                mPercentDouble = 0;
                // Two values are done and total: [512.0, 2048.0] gives 100 × 0.25 + 0.5 = 25.5,
                // truncated to 25. A single value is a fraction: 0.376 gives 37.6 + 0.5 = 38.1, so
                // 38. The 0.5 rounds to the nearest percent.
                if (count.length == 2) {
                    mPercentDouble = (int) (100.0d * (count[0]) / (count[1]) + 0.5d);
                } else if (count.length == 1) {
                    mPercentDouble = (int) (100.0d * (count[0]) + 0.5d);
                }
                backupActivity.progressDialog.setLine1Text(String.format((String) this.progress, this.fileName, mPercentDouble));
                return;
            case 1:
                break;
        }
        // Storage mode receives the one-based song index published by applyChanges.
        Integer[] progress = (Integer[]) params;
        ((ProgressDialog) this.progress).setProgress(progress[0]);
    }
}
