/*
 * Drives the export of songs and groups to local storage or a cloud target. After a location is
 * picked, onFileChosen does one of two things. In mode 0 it records a cloud destination for each
 * song file and opens ExportOptionsDialog. Otherwise it builds an .mss or .msf path and dispatches
 * by request code to exportSongs, exportGroups or chooseDestination. exportSongs and exportGroups
 * load full song details inside one database transaction and then show the export settings dialog,
 * whose callback carries the path on. runTransfer hands a TransferRequest to SongTransferTask and
 * keeps cloudSession aimed at the current cloudType.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ExportController {
    /**
     * Held weakly; exportGroups, chooseDestination, exportSongs and onFileChosen all do nothing
     * once the activity has been collected.
     */
    public WeakReference activityRef;
    public SheetsApplication repo;
    public ArrayList selectedSongs;
    public ArrayList groups;
    /**
     * In onFileChosen, 0 records per-file destinations, 2 picks the .msf extension, and any other
     * value uses .mss.
     */
    public int mode;
    /**
     * Created by runTransfer on first use and then reused; its provider is swapped when cloudType
     * changes.
     */
    public ChainState cloudSession;
    public ExportTarget cloudType;
    public String baseName;
    public DriveConfig listener;
    public StringBuilder buffer;
    public CloudAccount cloudAccount;
    /**
     * When true, chooseDestination passes cloudAccount and accountName on to the chooser.
     */
    public boolean hasAccount;
    public String accountName;
    public String pendingName;
    /**
     * For local targets, runTransfer keeps request.name in pendingName only while this is set.
     */
    public boolean awaitingName;
    public String pathCache;
    public Uri fileUri;
    public String nameCache;

    /**
     * Copies the request into TransferParams, makes sure cloudSession exists and targets the
     * current cloudType, records any rename, then starts SongTransferTask.
     */
    public final void runTransfer(ArrayList songs, TransferRequest request) {
        TransferParams params = new TransferParams();
        params.folderId = request.folderId;
        params.sourceType = request.sourceType;
        params.createNew = request.createNew;
        params.mimeType = request.mimeType;
        params.overwrite = request.overwrite;
        params.parentId = request.parentId;
        params.newName = request.newName;
        ChainState session = this.cloudSession;
        if (session == null) {
            this.cloudSession = new ChainState((HostActivity) this.activityRef.get(), this.cloudType);
        } else {
            CloudFileManager manager = session.manager;
            ExportTarget currentType = manager.provider.type;
            ExportTarget targetType = this.cloudType;
            // A different target swaps the provider on the existing manager, so the folders the
            // session already stored are kept.
            if (currentType != targetType) {
                manager.provider = CloudFileManager.findProvider(targetType);
            }
        }

        // Overwrite: cloud targets store the name as the session's folderName, and local targets
        // keep it only while a name is awaited.
        if (params.overwrite) {
            if (!CloudFileManager.isLocalType(this.cloudType)) {
                this.cloudSession.folderName = request.name;
            } else if (this.awaitingName) {
                this.pendingName = request.name;
            }
        } else if (request.replace) {
            if (!CloudFileManager.isLocalType(this.cloudType)) {
                ChainState currentSession = this.cloudSession;
                // Needs at least one song with at least one file; otherwise get(0) throws.
                int pageIndex = ((PdfDocumentState) ((Song) songs.get(0)).files.get(0)).id;
                String newName = request.name;
                FolderEntry entry = (FolderEntry) currentSession.folders.get(pageIndex);
                // If no entry is stored under that id, nothing is renamed.
                if (entry != null) {
                    entry.name = newName;
                    if (currentSession.manager.provider.type == ExportTarget.Dropbox) {
                        StringBuilder parentPath = new StringBuilder(FileHelper.getParentPath(entry.path));
                        entry.path = ListUtils.join(parentPath.toString(), "/", newName);
                    }
                }
            } else if (this.awaitingName) {
                this.pendingName = request.name;
            }
        }

        (new SongTransferTask(this, params, request, songs)).execute(new Void[0]);
    }

    /**
     * Loads details for every song of every group in one transaction, then opens the settings
     * dialog with an ExportCompleteCallback built with 0 that carries the path.
     */
    public final void exportGroups(String path) {
        SheetsApplication app = this.repo;
        Activity activity = (Activity) this.activityRef.get();
        if (activity != null && this.groups != null) {
            SongRepository database = app.database;
            // A null database skips the export without a message, whereas exportSongs shows the
            // restart error instead.
            if (database != null) {
                database.beginTransaction();
                Iterator groupIterator = this.groups.iterator();

                while (groupIterator.hasNext()) {
                    Iterator songIterator = ((Setlist) groupIterator.next()).songs.iterator();

                    while (songIterator.hasNext()) {
                        Song song = (Song) songIterator.next();
                        app.database.loadSongDetails(song, true);
                    }
                }

                app.database.endTransactionSafely(true);
                ExportOptionsDialog2 dialog = new ExportOptionsDialog2(activity, activity.getString(R.string.export_settings), new ExportCompleteCallback(this, activity, path, 0));
                dialog.showDialog();
            }
        }

    }

    /**
     * Shows ExportChooser for the path and groups, and hands over the stored account when one is
     * set; the choice returns through an ExportChoiceListener built with 1.
     */
    public final void chooseDestination(String path) {
        Activity activity = (Activity) this.activityRef.get();
        if (activity != null) {
            ExportChooser chooser = new ExportChooser(activity, new ExportChoiceListener(this, 1));
            if (this.hasAccount) {
                CloudAccount account = this.cloudAccount;
                String name = this.accountName;
                chooser.account = account;
                chooser.accountName = name;
                chooser.hasAccount = true;
            }

            chooser.show(path, this.groups);
        }
    }

    /**
     * Same flow as exportGroups but for the selected songs, with a callback built with 1; a
     * missing app or database shows the restart error instead.
     */
    public final void exportSongs(String path) {
        SheetsApplication app = this.repo;
        Activity activity = (Activity) this.activityRef.get();
        if (activity != null) {
            ArrayList songs = this.selectedSongs;
            if (songs != null) {
                if (app == null) {
                    AppUtils.showMessageDialog(activity, activity.getString(R.string.error_db_restart), null);
                } else {
                    SongRepository database = app.database;
                    if (database == null) {
                        AppUtils.showMessageDialog(activity, activity.getString(R.string.error_db_restart), null);
                    } else {
                        database.beginTransaction();
                        Iterator iterator = this.selectedSongs.iterator();

                        while (iterator.hasNext()) {
                            Song song = (Song) iterator.next();
                            app.database.loadSongDetails(song, true);
                        }

                        app.database.endTransactionSafely(true);
                        ExportOptionsDialog2 dialog = new ExportOptionsDialog2(activity, activity.getString(R.string.export_settings), new ExportCompleteCallback(this, activity, path, 1));
                        dialog.showDialog();
                    }
                }
            }

        }
    }

    /**
     * path is the picked location, and chosenFiles is read only for non-local targets other than
     * Dropbox. requestCode chooses the follow-up when mode is not 0, and data is read only when
     * mode is 0.
     */
    public final void onFileChosen(String path, List chosenFiles, int requestCode, Intent data) {
        SheetsApplication app = this.repo;
        Activity activity = (Activity) this.activityRef.get();
        if (activity != null) {
            if (this.mode == 0) {
                app.database.beginTransaction();

                Iterator iterator = this.selectedSongs.iterator();
                while (iterator.hasNext()) {
                    Song song = (Song) iterator.next();
                    // Protected songs skip detail loading but still have their destinations
                    // recorded.
                    if (!song.isProtected()) {
                        app.database.loadSongDetails(song, true);
                    }

                    if (!CloudFileManager.isLocalType(this.cloudType)) {
                        Iterator pageIterator = song.files.iterator();

                        while (pageIterator.hasNext()) {
                            PdfDocumentState item = (PdfDocumentState) pageIterator.next();
                            String fileName = item.getName();
                            // For a text item, the stored name is its name followed by the
                            // sanitized song title and .pdf.
                            if (item.isText()) {
                                fileName = new StringBuilder(fileName).append(FileHelper.sanitizeFileName(song.title, true, false)).append(".pdf").toString();
                            }

                            // Dropbox keys each file by its full path, while other cloud types
                            // store the same folder path for every file.
                            if (this.cloudType == ExportTarget.Dropbox) {
                                this.cloudSession.storeFolder(item.id, fileName, ListUtils.join(path, "/", fileName));
                            } else {
                                this.cloudSession.storeFolder(item.id, fileName, path);
                            }
                        }
                    }
                }

                app.database.endTransactionSafely(true);
            } else {
                String extension = ".mss";
                if (this.mode == 2) {
                    extension = ".msf";
                }

                String targetPath = path;
                // Drive and OneDrive paths are left as they are. Example: for other targets "set"
                // becomes "set.mss", "set." becomes "set.mss" rather than "set..mss", and
                // "set.mss" stays unchanged.
                boolean isLocal = this.cloudType == ExportTarget.Drive || this.cloudType == ExportTarget.OneDrive;
                if (!isLocal && !path.endsWith(extension)) {
                    if (path.endsWith(".")) {
                        targetPath = path.concat(extension.substring(1));
                    } else {
                        targetPath = path.concat(extension);
                    }
                }

                String baseDir;
                // Dropbox: the last path segment becomes the folder name and the full path becomes
                // the folder id. The export is first written to a file of that name under the
                // cache directory path.
                if (this.cloudType == ExportTarget.Dropbox) {
                    String[] parts = targetPath.split("/");
                    baseDir = parts[parts.length - 1];
                    this.cloudSession.folderName = baseDir;
                    this.cloudSession.folderId = targetPath;
                    baseDir = FileHelper.getCacheDirectoryPath(activity, true) + "/" + baseDir;
                } else if (!CloudFileManager.isLocalType(this.cloudType)) {
                    String uploadName = ((CloudFile) chosenFiles.get(0)).getName();
                    if (!uploadName.endsWith(extension)) {
                        if (uploadName.endsWith(".")) {
                            uploadName = uploadName.concat(extension.substring(1));
                        } else {
                            uploadName = uploadName.concat(extension);
                        }
                    }

                    String parentPath = ((CloudFile) chosenFiles.get(0)).getParent();
                    this.cloudSession.folderName = uploadName;
                    this.cloudSession.folderId = parentPath;
                    baseDir = FileHelper.getCacheDirectoryPath(activity, true) + "/" + uploadName;
                } else {
                    baseDir = targetPath;
                }

                // Request codes 121 and 140 export songs, 122 and 142 export groups, and any other
                // code opens the destination chooser.
                if (requestCode == 121 || requestCode == 140) {
                    this.exportSongs(baseDir);
                    return;
                }

                if (requestCode == 122 || requestCode == 142) {
                    this.exportGroups(baseDir);
                    return;
                }

                this.chooseDestination(baseDir);
                return;
            }

            String exportPath = path;
            // For cloud targets the mode 0 export is written under the cache directory path using
            // baseName.
            if (!CloudFileManager.isLocalType(this.cloudType)) {
                exportPath = FileHelper.getCacheDirectoryPath(activity, true) + "/" + this.baseName;
            }

            // The file names selected in the chooser become a lookup map for the options dialog; a
            // missing extra leaves the map empty.
            String[] selectedFiles = data.getStringArrayExtra(FileChooserActivity.EXTRA_SELECTED_FILES);
            HashMap selectedMap = new HashMap();
            if (selectedFiles != null) {
                for (String file : selectedFiles) {
                    selectedMap.put(file, Boolean.TRUE);
                }
            }

            if (this.selectedSongs.size() > 0) {
                // multi is true when more than one song, or one song with several files, is
                // exported. Example: a single song with two files gives true. With no selected
                // songs, no dialog is shown.
                boolean multi = this.selectedSongs.size() > 1 || ((Song) this.selectedSongs.get(0)).files.size() > 1;
                ExportOptionsDialog dialog = new ExportOptionsDialog(activity, activity.getString(R.string.export_dialog_title), multi, this.baseName, exportPath, this.selectedSongs, selectedMap, new ExportChoiceListener(this, 2));
                dialog.showDialog();
            }
        }

    }
}
