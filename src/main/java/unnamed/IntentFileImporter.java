/*
 * Turns files picked through an intent, its clip data or the in-app file chooser into a list of
 * canonical local paths, and hands that list to the ListCallback through finishWithFiles, which
 * then drops the activity reference. Single URIs and clip items are resolved by
 * resolveSelectedFile. When a URI has no usable path, the item is downloaded, or copied on a
 * background thread behind a progress dialog, and the flow goes on in the callbacks passed along.
 * Clip items are settled one index at a time, and cloud selections go to CloudDownloadTask
 * instead. The methods cast the two Object fields set by the host/callback constructor.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;

import java.io.File;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * The host/callback constructor makes an import helper, where hostOrCipherSuites holds the
 * activity and callbackOrTlsVersions the ListCallback. (The TLS spec builder role these fields
 * also served is in IntentFileImporterTlsRole.)
 */
public final class IntentFileImporter {
    // The same fields back both the TLS spec builder and the file import helper.
    public boolean tls;
    /**
     * When true, resolveSelectedFile accepts any file; when false, it accepts only a known file
     * type (getFileType not -1) or the msf/mss extensions.
     */
    public boolean supportsExtensions;
    public Object hostOrCipherSuites;
    public Object callbackOrTlsVersions;

    /**
     * Returns true when the resolved path is already accessible, so the caller can use it at once;
     * otherwise it starts a background copy of the URI and returns false, and the result then
     * comes from the copy task rather than from this call.
     */
    public boolean copyUriToLocal(Uri uri, String fileName) {
        if (UriPaths.isAccessible(fileName)) {
            return true;
        }
        this.tls = false;
        final HostActivity activity = (HostActivity) this.hostOrCipherSuites;
        Dialog dialog = ProgressDialog.show(activity, activity.getString(R.string.copying_file_title), ((HostActivity) this.hostOrCipherSuites).getString(R.string.copying_file_msg), true, true, new DialogCancelListener(this, 12));
        // The dialog can still be cancelled through the listener, since show is called with
        // cancelable true, but a touch outside it does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        // The copy runs off the calling thread and is given this importer and the dialog.
        new Thread(new UriCopyTask(this, uri, dialog)).start();
        return false;
    }

    /**
     * Takes one of three paths: below API 30 or with legacy storage access, URIs are resolved to
     * local paths; otherwise clip data goes to a background list download and a single URI to a
     * direct download.
     */
    public void handleIntent(Intent data) {
        final Uri uri;
        Context activity;
        final Context hostActivity;
        try {
            if (!SdkVersion.isAtLeast(30) || StoragePaths.legacyAccess) {
                ArrayList<String> paths = new ArrayList<>();
                // collectClipItems walks the selection item by item and delivers the list itself,
                // so this method returns at once.
                if (data.getClipData() != null) {
                    collectClipItems(data.getClipData(), 0, data.getClipData().getItemCount(), paths);
                    return;
                }
                uri = data.getData();
                String filePathFromUri = FileHelper.getFilePathFromUri((HostActivity) this.hostOrCipherSuites, uri, new UriFileCallback(this, uri, paths, false));
                // "downloading" means getFilePathFromUri has started its own download, with the
                // UriFileCallback it was given, so nothing more is done here.
                if (filePathFromUri != null && filePathFromUri.equals("downloading")) {
                    return;
                }
                // "download" means no local path was found, so the file is fetched and the
                // callback flagged true carries on; otherwise the list, which may be empty, is
                // delivered now.
                if (resolveSelectedFile(uri, filePathFromUri, paths).equals("download") && uri != null) {
                    FileHelper.downloadUri((HostActivity) this.hostOrCipherSuites, uri, new UriFileCallback(this, uri, paths, true));
                    return;
                }
                finishWithFiles(paths);
                return;
            } else if (data.getClipData() != null) {
                // Under scoped storage, every clip item's URI is downloaded as a batch, and the
                // callback starts from a new empty list.
                ArrayList uris = new ArrayList();
                int itemCount = data.getClipData().getItemCount();
                for (int i = 0; i < itemCount; i++) {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
                HostActivity host = (HostActivity) this.hostOrCipherSuites;
                UriFileCallback callback = new UriFileCallback(this, null, new ArrayList(), true);
                String[] audioExtensions = FileHelper.AUDIO_EXTENSIONS;
                new UriListDownloadTask(host, uris, callback).execute(new Void[0]);
                return;
            } else {
                uri = data.getData();
                hostActivity = (HostActivity) this.hostOrCipherSuites;
                // Without a URI there is nothing to fetch, so an error message is shown and the
                // ListCallback is not called.
                if (uri != null) {
                    FileHelper.downloadUri(hostActivity, data.getData(), new UriFileCallback(this, data.getData(), new ArrayList(), true));
                } else {
                    activity = hostActivity;
                    AppUtils.showMessage(hostActivity, activity.getString(R.string.err_diff_mgr), null);
                    return;
                }
            }
        } catch (Exception e) {
            // Any exception above is reported with the same generic message that a missing URI
            // shows.
            activity = (HostActivity) this.hostOrCipherSuites;
            AppUtils.showMessage(activity, activity.getString(R.string.err_diff_mgr), null);
        }
    }

    /**
     * A null file list does nothing. Local selections become canonical paths and are delivered,
     * after a copy warning in the SAF case; cloud selections are downloaded.
     */
    public void handleFileChooserResult(Intent intent) {
        List files = FileChooserActivity.getSelectedFiles((HostActivity) this.hostOrCipherSuites, intent);
        if (files != null) {
            // The storage type falls back to the local provider's value when the extra is missing.
            ExportTarget asType = ExportTarget.fromInt(intent.getIntExtra(FileChooserActivity.EXTRA_STORAGE_TYPE, CloudFileManager.localProvider.typeValue));
            if (CloudFileManager.isLocalType(asType)) {
                // The first file's parent folder is stored under lastBrowsePath.
                if (files.size() > 0) {
                    SharedPreferences.Editor edit = PreferencesProvider.getPreferences((HostActivity) this.hostOrCipherSuites).edit();
                    edit.putString("lastBrowsePath", ((CloudFile) files.get(0)).getParent());
                    Matcher matcher = AppUtils.punctuationMatcher;
                    edit.apply();
                }
                ArrayList paths = new ArrayList();
                for (CloudFile file : (List<CloudFile>) files) {
                    paths.add(FileHelper.canonicalPathOf(file.getAbsolutePath()));
                }
                // The warning dialog is shown only for SAF files while both the warning and file
                // copying are on; in every other local case the paths are delivered at once.
                if (asType != ExportTarget.SAF || !StoragePaths.showSafWarning || !StoragePaths.copySafFiles) {
                    finishWithFiles(paths);
                } else {
                    List options = new ArrayList();

                    options.add(((HostActivity) this.hostOrCipherSuites).getString(R.string.dont_show_saf_again));

                    // There is only one option, so the lambda passes its checked state,
                    // checked.get(0), together with the paths to onSafWarningConfirmed.
                    CheckListDialog alertDialog = new CheckListDialog((HostActivity) this.hostOrCipherSuites, (ArrayList) options, (text, checked) -> onSafWarningConfirmed(paths, checked.get(0)), ((HostActivity) this.hostOrCipherSuites).getString(R.string.files_will_be_copied), ((HostActivity) this.hostOrCipherSuites).getString(R.string.saf_warning_copy));

                    alertDialog.show();
                }
            } else {
                MultiTypeWrapper callback = new MultiTypeWrapper(this, 14);

                if (files.size() > 0) {
                    // For a non-empty selection, the backup path is saved for this storage type
                    // before the download starts.
                    CloudFileManager.saveBackupPath((HostActivity) this.hostOrCipherSuites, files, asType);
                }
                // Downloaded files go to the MultiTypeWrapper callback, not to finishWithFiles in
                // this method.
                CloudDownloadTask downloadTask = new CloudDownloadTask((HostActivity) this.hostOrCipherSuites, callback, asType, true);
                downloadTask.startDownload(files);
            }
        }
    }

    /**
     * OK on the copy warning: with "don't show again" checked the warning is turned off and the
     * choice stored; the files are then added.
     */
    public void onSafWarningConfirmed(List paths, boolean dontShowAgain) {
        if (dontShowAgain) {
            StoragePaths.showSafWarning = false;
            PreferenceManager.getDefaultSharedPreferences((HostActivity) this.hostOrCipherSuites).edit().putBoolean("show_saf_warning", false).apply();
        }
        finishWithFiles(paths);
    }

    /**
     * After delivery the activity reference is null, so any later method on this instance that
     * casts and uses hostOrCipherSuites fails; treat the instance as single-use.
     */
    public void finishWithFiles(List list) {
        ((ListCallback) this.callbackOrTlsVersions).onResult(list);
        this.hostOrCipherSuites = null;
    }

    /**
     * Adds the selected file's canonical path to files when it exists locally and has an accepted
     * type, and shows a message otherwise. The lookup tries the given path, then the URI's own
     * path, then UriPaths.resolvePath. It returns "download" only when nothing resolves for a
     * non-null URI, and "" in every other case.
     */
    public String resolveSelectedFile(Uri uri, String filePath, ArrayList files) {
        File file;
        try {
            // A pending download adds nothing here, because its callback handles the file.
            if (filePath == null || !filePath.equals("downloading")) {
                if (filePath == null || filePath.length() <= 0 || !new File(filePath).exists()) {
                    String path = uri != null ? uri.getPath() : null;
                    if (path != null) {
                        file = new File(path);
                    } else {
                        file = null;
                    }
                    boolean exists = false;
                    if (file != null && file.exists()) {
                        exists = true;
                    }
                    // Neither the given path nor the URI's path exists, so the path is resolved
                    // through the activity.
                    if (file == null || !exists) {
                        String resolvedPath = UriPaths.resolvePath((HostActivity) this.hostOrCipherSuites, uri);
                        if (resolvedPath == null) {
                            if (uri != null) {
                                return "download";
                            }
                            AppUtils.showMessage((HostActivity) this.hostOrCipherSuites, ((HostActivity) this.hostOrCipherSuites).getString(R.string.err_diff_mgr), null);
                        } else if (copyUriToLocal(uri, resolvedPath)) {
                            String canonicalPathOf = FileHelper.canonicalPathOf(resolvedPath);
                            if (!new File(canonicalPathOf).exists()) {
                                AppUtils.showMessage((HostActivity) this.hostOrCipherSuites, ((HostActivity) this.hostOrCipherSuites).getString(R.string.file_does_not_exist, canonicalPathOf), null);

                            } else {
                                int fileType = FileEntry.getFileType(canonicalPathOf);
                                String fileExtension = FileHelper.getFileExtension(canonicalPathOf);
                                // A file is accepted when extensions are allowed, its type is
                                // known, or its extension is msf or mss ignoring case, so
                                // "SONG.MSF" passes.
                                if (this.supportsExtensions || fileType != -1 || fileExtension.equalsIgnoreCase("msf") || fileExtension.equalsIgnoreCase("mss")) {
                                    files.add(canonicalPathOf);
                                } else {
                                    AppUtils.showMessage((HostActivity) this.hostOrCipherSuites, ((HostActivity) this.hostOrCipherSuites).getString(R.string.unsupported_file_type), null);

                                }
                            }
                        }
                    } else {
                        int pathType = FileEntry.getFileType(path);
                        // The same acceptance rule, applied to the URI's own path.
                        if (this.supportsExtensions || pathType != -1 || FileHelper.getFileExtension(path).equalsIgnoreCase("msf") || FileHelper.getFileExtension(path).equalsIgnoreCase("mss")) {
                            files.add(FileHelper.canonicalPathOf(path));
                        } else {
                            AppUtils.showMessage((HostActivity) this.hostOrCipherSuites, ((HostActivity) this.hostOrCipherSuites).getString(R.string.unsupported_file_type), null);

                        }
                    }
                } else {
                    int localType = FileEntry.getFileType(filePath);
                    String extension = FileHelper.getFileExtension(filePath);
                    if (this.supportsExtensions || localType != -1 || extension.equalsIgnoreCase("msf") || extension.equalsIgnoreCase("mss")) {
                        files.add(FileHelper.canonicalPathOf(filePath));
                    } else {
                        AppUtils.showMessage((HostActivity) this.hostOrCipherSuites, ((HostActivity) this.hostOrCipherSuites).getString(R.string.unsupported_file_type), null);

                    }
                }
            }
        } catch (Exception e) {
            // Any exception shows the generic error and still returns "", so the caller carries on
            // with what is already collected.
            AppUtils.showMessage((HostActivity) this.hostOrCipherSuites, ((HostActivity) this.hostOrCipherSuites).getString(R.string.err_diff_mgr), null);

        }
        return "";
    }

    /**
     * Resolves clip items from index up to end, exclusive, recursing to the next index once the
     * current one is settled; if index is already at end, it just delivers the list. When an item
     * is downloading or needs a download, the method returns, and the PasteCallback receives
     * index, end and the clip data for the rest of the walk.
     */
    public void collectClipItems(ClipData clipData, int index, int end, ArrayList list) {
        if (index < end) {
            try {
                Uri uri = clipData.getItemAt(index).getUri();
                String filePathFromUri = FileHelper.getFilePathFromUri((HostActivity) this.hostOrCipherSuites, uri, new PasteCallback(this, uri, list, index, end, clipData));
                if (filePathFromUri != null && filePathFromUri.equals("downloading")) {
                    return;
                }
                if (resolveSelectedFile(uri, filePathFromUri, list).equals("download")) {
                    FileHelper.downloadUri((HostActivity) this.hostOrCipherSuites, uri, new PasteCallback(this, uri, list, index, end, clipData));
                    return;
                }
                // For example, with 3 items, index 0 recurses to 1 and then 2, and index 2
                // delivers the list.
                int i = index + 1;
                if (i < end) {
                    collectClipItems(clipData, i, end, list);
                    return;
                }
                finishWithFiles(list);
                return;
            } catch (Exception e) {
                // An exception stops the walk without delivering the list.
                AppUtils.showMessage((HostActivity) this.hostOrCipherSuites, ((HostActivity) this.hostOrCipherSuites).getString(R.string.err_diff_mgr), null);
                return;
            }
        }
        finishWithFiles(list);
    }


    /**
     * Sets up the import role; each import method casts these two fields, so they must hold the
     * activity and callback.
     */
    public IntentFileImporter(HostActivity host, ListCallback listCallback) {
        this.tls = false;
        this.supportsExtensions = false;
        this.hostOrCipherSuites = host;
        this.callbackOrTlsVersions = listCallback;
    }

    /**
     * Leaves every field at its Java default: both flags false and both references null.
     */
    public IntentFileImporter(int i) {
    }
}
