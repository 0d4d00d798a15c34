/*
 * Connects the app to its file sources: local storage, the Storage Access Framework, Dropbox,
 * Google Drive, OneDrive and Nextcloud. Static state describes each source once as a CloudAccount
 * and holds the shared lists of all, visible and enabled sources. Static helpers map an
 * ExportTarget to its chooser key, file type, type name and the browse or backup path remembered
 * in preferences. Each instance is bound weakly to one host activity and to one source.
 * authenticate must run first to install the source's ActivityDelegate, because downloading,
 * listing, lookup, streaming and preparing files reach their client only through that delegate.
 * The typed getters return null when a different kind of delegate is installed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.microsoft.graph.models.extensions.DriveItem;
import com.microsoft.graph.models.extensions.ItemReference;
import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import com.quabevel.mobilesheetspro.cloud.drive.GoogleDriveFileProvider;
import com.quabevel.mobilesheetspro.cloud.dropbox.DropboxFileProvider;
import com.quabevel.mobilesheetspro.cloud.local.LocalFileProvider;
import com.quabevel.mobilesheetspro.cloud.local.SafFileProvider;
import com.quabevel.mobilesheetspro.cloud.nextcloud.NextcloudFileProvider;
import com.quabevel.mobilesheetspro.cloud.onedrive.OneDriveFileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public final class CloudFileManager {
   /**
    * Rebuilt from scratch on every refreshProviders call, in allProviders order, and holds only
    * accounts whose enabled flag is set.
    */
   public static final ArrayList enabledProviders = new ArrayList();
   public static final CloudAccount localProvider;
   public static final CloudAccount dropboxProvider;
   public static final CloudAccount driveProvider;
   public static final CloudAccount oneDriveProvider;
   public static final CloudAccount nextcloudProvider;
   public static final CloudAccount safProvider;
   public static final ArrayList allProviders;
   /**
    * Null until the first refreshProviders call, which fills it with every account except local
    * and SAF; updateMenuVisibility iterates it, so refreshProviders must run before it.
    */
   public static ArrayList visibleProviders;
   /**
    * Created lazily by getFileProvider and kept while the provider type stays the same.
    */
   public BaseFileProvider fileProvider;
   /**
    * Static fields are assigned in the static block before any instance exists, so this default is
    * the local account; the constructor then replaces it.
    */
   public CloudAccount provider = localProvider;
   /**
    * Sign-in delegate for the current provider, installed by authenticate; the typed getters read
    * the API client out of it.
    */
   public ActivityDelegate service = null;
   /**
    * Held weakly so the manager does not keep the activity reachable; authenticate reports failure
    * once the reference has been cleared.
    */
   public final WeakReference activityRef;

   static {
      // Local and SAF below pass identical preference key strings, so both read and write the same
      // stored paths.
      localProvider = new CloudAccount(ExportTarget.Local, ExportTarget.Local.toInt(), R.id.ab_local_file, LocalFileProvider.class, null, 0, R.drawable.ab_sd_card, "lastBrowsePath", "lastAudioPath", "lastBackupPath", 0, "/");
      dropboxProvider = new CloudAccount(ExportTarget.Dropbox, ExportTarget.Dropbox.toInt(), R.id.ab_dropbox_file, DropboxFileProvider.class, FileChooserActivity.dropboxKey, R.id.afc_filechooser_activity_menuitem_dropbox, R.drawable.ab_dropbox, "lastDropboxBrowsePath", "lastAudioDropboxBrowsePath", "lastDropboxBackupPath", R.string.dropbox_label, "/");
      driveProvider = new CloudAccount(ExportTarget.Drive, ExportTarget.Drive.toInt(), R.id.ab_drive_file, GoogleDriveFileProvider.class, FileChooserActivity.driveKey, R.id.afc_filechooser_activity_menuitem_drive, R.drawable.ab_drive, "lastDriveBrowsePath", "lastAudioDriveBrowsePath", "lastDriveBackupPath", R.string.drive_label, "root");
      oneDriveProvider = new CloudAccount(ExportTarget.OneDrive, ExportTarget.OneDrive.toInt(), R.id.ab_one_drive_file, OneDriveFileProvider.class, FileChooserActivity.oneDriveKey, R.id.afc_filechooser_activity_menuitem_onedrive, R.drawable.one_drive, "lastOneDriveBrowsePath", "lastAudioOneDriveBrowsePath", "lastOneDriveBackupPath", R.string.one_drive_label, "root");
      nextcloudProvider = new CloudAccount(ExportTarget.Nextcloud, ExportTarget.Nextcloud.toInt(), R.id.ab_nextcloud_file, NextcloudFileProvider.class, FileChooserActivity.nextcloudKey, R.id.afc_filechooser_activity_menuitem_nextcloud, R.drawable.nextcloud, "lastNextcloudBrowsePath", "lastAudioNextcloudBrowsePath", "lastNextcloudBackupPath", R.string.nextcloud_label, "");
      // SAF passes 0 for both menu id arguments and no chooser key, so updateMenuVisibility never
      // toggles a menu item for it.
      safProvider = new CloudAccount(ExportTarget.SAF, ExportTarget.SAF.toInt(), 0, SafFileProvider.class, null, 0, R.drawable.add_blank_file, "lastBrowsePath", "lastAudioPath", "lastBackupPath", 0, "/");
      // This order fixes the order of enabledProviders and which account findProvider meets first
      // for a type.
      allProviders = new ArrayList(Arrays.asList(new CloudAccount[]{localProvider, dropboxProvider, driveProvider, oneDriveProvider, nextcloudProvider, safProvider}));
      visibleProviders = null;
   }

   public CloudFileManager(@NonNull HostActivity activity, @NonNull ExportTarget type) {
      this.activityRef = new WeakReference(activity);
      // Types that have no account, such as None, fall back to the local account through
      // findProvider.
      this.provider = findProvider(type);
   }

   public static void updateMenuVisibility(@NonNull ActionMenu menu) {
      for (Object item : visibleProviders) {
         CloudAccount account = (CloudAccount) item;
         // Accounts without a menu id are skipped, and a menu that lacks the item is ignored
         // rather than treated as an error.
         if (account.abId > 0) {
            ActionMenuItem menuItem = menu.findItem(account.abId);
            if (menuItem != null) {
               // Visibility mirrors the enabled flag last set by refreshProviders.
               menuItem.visible = account.enabled;
            }
         }
      }
   }

   public static void refreshProviders(@NonNull Context context) {
      // Drive's title acts as a first-call flag: it is null only before the first call, so the
      // visible list and all titles are built once, from the first context passed in.
      if (driveProvider.title == null) {
         visibleProviders = new ArrayList();
         visibleProviders.addAll(allProviders);
         // Local and SAF are removed, which leaves the four cloud services in the visible list.
         visibleProviders.remove(localProvider);
         visibleProviders.remove(safProvider);
         localProvider.title = context.getString(R.string.ab_local_file);
         dropboxProvider.title = context.getString(R.string.ab_dropbox_file);
         driveProvider.title = context.getString(R.string.ab_drive_file);
         oneDriveProvider.title = context.getString(R.string.ab_one_drive_file);
         nextcloudProvider.title = context.getString(R.string.ab_nextcloud_file);
         safProvider.title = context.getString(R.string.ab_external_cloud_file);
      }

      // Enabled flags are re-read from StoragePaths on every call; localProvider.enabled is not
      // assigned here, so its existing value decides whether it joins enabledProviders.
      dropboxProvider.enabled = StoragePaths.enableDropbox;
      driveProvider.enabled = StoragePaths.enableDrive;
      oneDriveProvider.enabled = StoragePaths.enableOneDrive;
      nextcloudProvider.enabled = StoragePaths.enableNextcloud;
      safProvider.enabled = StoragePaths.safEnabled;
      // Cleared before refilling so that repeated calls never add duplicate entries.
      enabledProviders.clear();

      for (Object item : allProviders) {
         CloudAccount account = (CloudAccount) item;
         if (account.enabled) {
            enabledProviders.add(account);
         }
      }
   }

   @NonNull
   public static String getChooserActivityKey(ExportTarget type) {
      // Local, SAF and None have no chooser key and get an empty string.
      switch (type) {
         case Dropbox:
            return FileChooserActivity.dropboxKey;
         case Drive:
            return FileChooserActivity.driveKey;
         case OneDrive:
            return FileChooserActivity.oneDriveKey;
         case Nextcloud:
            return FileChooserActivity.nextcloudKey;
         default:
            return "";
      }
   }

   @Nullable
   public static CloudFile createFileForType(@NonNull ExportTarget type, @NonNull String path) {
      // Local, SAF and None get null, so callers must handle a null file for local types.
      switch (type) {
         case Dropbox:
            return new DropboxFile(path);
         case Drive:
            return new DriveFile(path);
         case OneDrive:
            // The drive id is parsed out of the same path string and passed alongside it.
            return new OneDriveFile(OneDriveFile.parseDriveId(path), path);
         case Nextcloud:
            return new NextcloudFile(path);
         default:
            return null;
      }
   }

   @NonNull
   public static String getTypeName(@NonNull ExportTarget type) {
      switch (type) {
         case Dropbox:
            return "dropbox";
         case Drive:
            return "drive";
         case OneDrive:
            return "onedrive";
         case Nextcloud:
            return "nextcloud";
         default:
            return "";
      }
   }

   @NonNull
   public static CloudAccount findProvider(@NonNull ExportTarget type) {
      // Linear scan in which the first account with a matching type wins; an unmatched type gets
      // localProvider, so the result is never null.
      for (Object item : allProviders) {
         CloudAccount account = (CloudAccount) item;
         if (account.type == type) {
            return account;
         }
      }
      return localProvider;
   }

   public static boolean isAnyCloudEnabled() {
      // Only the four cloud flags count; an enabled SAF does not make this true.
      return StoragePaths.enableDropbox || StoragePaths.enableDrive || StoragePaths.enableOneDrive || StoragePaths.enableNextcloud;
   }

   public static boolean isDriveType(ExportTarget type) {
      return type == ExportTarget.Drive || type == ExportTarget.OneDrive;
   }

   public static boolean isLocalType(ExportTarget type) {
      // The same three types that isLocalOnly checks, taken here as an argument instead of the
      // instance's provider.
      return type == ExportTarget.Local || type == ExportTarget.SAF || type == ExportTarget.None;
   }

   @NonNull
   public static String getBackupPath(@NonNull Context context, @NonNull ExportTarget type) {
      switch (type) {
         case None:
         case Local:
         case SAF:
            // Local types share the single lastBackupPath key, and the value passes through
            // resolveBrowsePath; when nothing is stored, an empty string is passed to it.
            return FileHelper.resolveBrowsePath(context, AppUtils.getStringPref(PreferencesProvider.getPreferences(context), "lastBackupPath", ""));
         default:
            // Cloud types read the account's prefKey and fall back to the account's root path when
            // nothing is stored.
            CloudAccount account = findProvider(type);
            return AppUtils.getStringPref(PreferencesProvider.getPreferences(context), account.prefKey, account.rootPath);
      }
   }

   @NonNull
   public static String getBrowsePath(@NonNull Context context, @NonNull ExportTarget type) {
      CloudAccount account = findProvider(type);
      // Reads browsePrefKey with the account's root path as the default; None resolves to the
      // local account here.
      return FileHelper.getPreferenceString(context, account.browsePrefKey, account.rootPath);
   }

   public static void saveBrowsePath(@NonNull HostActivity activity, @NonNull List files, @NonNull ExportTarget type) {
      // Only the parent of the first file is stored, and an empty list saves nothing.
      if (files.size() > 0) {
         CloudAccount account = findProvider(type);
         // Written under prefKey, the same key getBackupPath reads for cloud types.
         FileHelper.putPreferenceString(activity, ((CloudFile) files.get(0)).getParent(), account.prefKey);
      }
   }

   public static void saveBackupPath(@NonNull Context context, @NonNull List files, @NonNull ExportTarget type) {
      if (files.size() > 0) {
         // An empty list saves nothing; otherwise the first file decides the path through
         // saveDownloadPath.
         saveDownloadPath(context, type, (CloudFile) files.get(0));
      }
   }

   public static void saveDownloadPath(@NonNull Context context, @NonNull ExportTarget type, @NonNull CloudFile file) {
      switch (type) {
         case Local:
         case SAF:
            // Local types store the parent's absolute path through saveLastBrowsePath rather than
            // under an account key.
            FileHelper.saveLastBrowsePath(context, file.getParentFile().getAbsolutePath());
            return;
         case OneDrive:
            // OneDrive first uses the parent string. When that is null or empty it uses the parent
            // file's absolute path, and when that file is null too it joins the drive id and the
            // parent with the marker strings shown.
            String parent = file.getParent();
            if (parent != null && parent.length() > 0) {
               FileHelper.putPreferenceString(context, parent, "lastOneDriveBrowsePath");
               return;
            }

            CloudFile parentFile = file.getParentFile();
            String absolutePath;
            if (parentFile != null) {
               absolutePath = parentFile.getAbsolutePath();
            } else {
               OneDriveFile oneDriveFile = (OneDriveFile) file;
               absolutePath = "(#b#)" + oneDriveFile.driveId + "|#|" + oneDriveFile.getParent();
            }

            FileHelper.putPreferenceString(context, absolutePath, "lastOneDriveBrowsePath");
            return;
         default:
            CloudAccount account = findProvider(type);
            // Other types, None included, store the parent string under the account's
            // browsePrefKey; None resolves to the local account.
            FileHelper.putPreferenceString(context, file.getParent(), account.browsePrefKey);
      }
   }

   public final void authenticate(@NonNull AccountListener listener) throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException {
      // An existing delegate is reused only while it serves the current provider type; it then
      // just receives the new listener, and no new sign-in starts.
      ActivityDelegate current = this.service;
      if (current != null) {
         if (current.getToolbar() == this.provider.type) {
            this.service.setListener(listener);
            return;
         }

         // Dropped so that a delegate for an earlier provider can no longer be reached through the
         // typed getters.
         this.service = null;
      }

      HostActivity activity = (HostActivity) this.activityRef.get();
      // The activity has been released, so failure is reported instead of starting a sign-in
      // without one.
      if (activity == null) {
         listener.onComplete(false);
         return;
      }

      switch (this.provider.type) {
         case None:
            listener.onComplete(false);
            return;
         case Local:
         // Local and SAF need no sign-in, and the listener is not called on this path.
         case SAF:
            return;
         case Dropbox:
            // The flags are reset explicitly, and the delegate gets its own weak reference to the
            // activity.
            DropboxDelegate dropboxDelegate = new DropboxDelegate();
            dropboxDelegate.started = false;
            dropboxDelegate.ready = false;
            dropboxDelegate.activityRef = new WeakReference(activity);
            this.service = dropboxDelegate;
            break;
         case Drive:
            DriveAccountDelegate driveDelegate = new DriveAccountDelegate();
            driveDelegate.authInProgress = false;
            driveDelegate.activityRef = new WeakReference(activity);
            this.service = driveDelegate;
            break;
         case OneDrive:
            this.service = new OneDriveAuth(activity);
            break;
         case Nextcloud:
            // Nextcloud builds a session through DropboxSession.create with a DropboxClientV2 and
            // wraps it in CloudDelegate; getNextcloudService later reads the client from that
            // delegate.
            DropboxSession session = DropboxSession.create(activity, new DropboxClientV2(11));
            this.service = new CloudDelegate(activity, session);
            break;
         default:
            break;
      }

      // The listener is handed to the new delegate instead of being called here; only a type that
      // got no delegate falls through to the failure report.
      if (this.service != null) {
         this.service.setListener(listener);
         return;
      }
      listener.onComplete(false);
   }

   @NonNull
   public final File downloadFile(@NonNull CloudFile file, @NonNull String directory) throws IOException, InterruptedException, ExecutionException, TimeoutException {
      try {
         // The local name is the sanitized remote name inside the given directory;
         // FileOutputStream truncates any existing file of that name.
         File outFile = new File(directory, FileHelper.sanitizeFileName(file.getName(), false, false));
         FileOutputStream fileOutputStream = null;
         try {
            fileOutputStream = new FileOutputStream(outFile);
            // Dispatch by provider type; for Local, SAF and None nothing is written, so the
            // returned file is empty.
            ExportTarget type = this.provider.type;
            if (type == ExportTarget.Dropbox) {
               // Dropbox streams from the entry's remote path and passes the expected length to
               // the helper.
               CloudDownloadTask.downloadDropboxFile(this.getDropboxService(), ((DropboxFile) file).entry.getRemotePath(), fileOutputStream, file.length(), null);
            } else if (type == ExportTarget.Drive) {
               // Drive downloads the media content by file id, which is the absolute path here,
               // with shared-drive support turned on.
               this.getDriveService().drive.files().get(file.getAbsolutePath()).setSupportsAllDrives(Boolean.TRUE).executeMediaAndDownloadTo(fileOutputStream);
            } else if (type == ExportTarget.OneDrive) {
               DriveHolder holder = this.getOneDriveService();
               OneDriveFile oneDriveFile = (OneDriveFile) file;
               CloudDownloadTask.downloadDriveFile(holder, oneDriveFile.id, oneDriveFile.driveId, fileOutputStream, oneDriveFile.length(), null);
               // The remote modification time is copied to the local file only when it is known,
               // that is, positive.
               if (oneDriveFile.modifiedTime > 0L) {
                  outFile.setLastModified(file.lastModified());
               }
            } else if (type == ExportTarget.Nextcloud) {
               NextcloudClient client = this.getNextcloudService();
               client.download(fileOutputStream, (NextcloudFile) file, null);
            }
         } finally {
            // Close failures are swallowed so they cannot replace the returned file or an
            // exception already thrown.
            if (fileOutputStream != null) {
               try {
                  fileOutputStream.close();
               } catch (Exception e) {
               }
            }
         }

         return outFile;
      } catch (Throwable thrown) {
         // The download helpers may throw checked exceptions that are not declared here
         throw rethrowUnchecked(thrown);
      }
   }

   @Nullable
   public final CloudFile findChildFile(@NonNull String name, @NonNull String parentId, @NonNull String driveId) throws IOException, InterruptedException, ExecutionException, TimeoutException {
      ExportTarget type = this.provider.type;
      if (type == ExportTarget.Dropbox) {
         try {
            // Dropbox looks the child up by joining the parent path and the name; any failure,
            // including a missing file, yields null.
            DropboxMetadata metadata = ((DropboxClientV2) this.getDropboxService().api).getMetadata(parentId + "/" + name);
            return new DropboxFile(metadata);
         } catch (Exception e) {
            return null;
         }
      }

      if (type == ExportTarget.Drive) {
         // This Drive branch reads the client straight from the delegate, so the service must be a
         // DriveAccountDelegate here.
         DriveService driveService = ((DriveAccountDelegate) this.service).driveService;
         Drive.Files.List request = driveService.drive.files().list();
         Boolean allDrives = Boolean.TRUE;
         // Backslashes are escaped before quotes so that the backslash added before a quote is not
         // doubled: O'Brien becomes O\'Brien in the query. Trashed files are excluded.
         FileList fileList = request.setSupportsAllDrives(allDrives).setIncludeItemsFromAllDrives(allDrives)
                 .setQ("name='" + name.replace("\\", "\\\\").replace("'", "\\'") + "' and '" + parentId + "' in parents and trashed=false")
                 .setFields("files(capabilities/canEdit,createdTime,id,mimeType,modifiedTime,name,parents,shared,size,starred,trashed,shortcutDetails)")
                 .execute();
         // When one or more files match, fromFiles builds the result from the whole list; parentId
         // is set from the argument because the lookup started from that folder.
         if (fileList != null && fileList.getFiles().size() > 0) {
            DriveFile driveFile = DriveFile.fromFiles(fileList.getFiles(), driveService);
            driveFile.parentId = parentId;
            return driveFile;
         }
      } else {
         if (type == ExportTarget.OneDrive) {
            // OneDrive needs the drive id as well as the parent id; the other services ignore
            // driveId.
            return this.getOneDriveService().findChild(driveId, parentId, name);
         }
         if (type == ExportTarget.Nextcloud) {
            // Nextcloud converts the parent id to a remote path and appends the name.
            RemoteEntry entry = this.getNextcloudService().getFile(new StringBuilder(NextcloudFile.toRemotePath(parentId)).append("/").append(name).toString());
            return new NextcloudFile(entry);
         }
      }
      return null;
   }

   @Nullable
   public final DriveService getDriveService() {
      ActivityDelegate current = this.service;
      // Null when no delegate is installed or the installed one belongs to another service; the
      // other typed getters follow the same rule.
      if (current instanceof DriveAccountDelegate) {
         return ((DriveAccountDelegate) current).driveService;
      }
      return null;
   }

   @Nullable
   public final DropboxSession getDropboxService() {
      ActivityDelegate current = this.service;
      if (current instanceof DropboxDelegate) {
         return ((DropboxDelegate) current).session;
      }
      return null;
   }

   @NonNull
   public final ArrayList listFiles(@NonNull String path, @NonNull String driveId) throws IOException, InterruptedException, ExecutionException, TimeoutException {
      // Page size for Drive requests; further results are fetched with page tokens below.
      int pageSize = 1000;
      ArrayList files = new ArrayList();
      ExportTarget type = this.provider.type;
      if (type == ExportTarget.Dropbox) {
         // The root "/" is sent as an empty folder path; any other path is passed as it is.
         String folder = path.equals("/") ? "" : path;
         DropboxSession session = this.getDropboxService();
         FolderPage page = ((DropboxClientV2) session.api).listFolder(folder);
         ArrayList entries = new ArrayList(page.entries);

         // Pages are followed by cursor until hasMore is false, and every entry is collected
         // before any DropboxFile is built.
         while (page.hasMore) {
            page = ((DropboxClientV2) session.api).listFolderContinue(page.cursor);
            entries.addAll(page.entries);
         }

         for (Object entry : entries) {
            files.add(new DropboxFile((DropboxMetadata) entry));
         }
      } else if (type == ExportTarget.Drive) {
         DriveService driveService = this.getDriveService();
         Drive.Files.List request;
         // Two reserved ids select the shared-with-me and starred views instead of a parent-folder
         // query; each request asks for nextPageToken in its fields so that paging works.
         if (path.equals(DriveFile.sharedWithMeId)) {
            Boolean allDrives = Boolean.TRUE;
            request = driveService.drive.files().list().setIncludeItemsFromAllDrives(allDrives).setSupportsAllDrives(allDrives).setQ("sharedWithMe and trashed=false").setFields("nextPageToken, files(capabilities/canEdit,createdTime,id,mimeType,modifiedTime,name,parents,shared,size,starred,trashed,shortcutDetails)").setPageSize(pageSize);
         } else if (path.equals(DriveFile.starredId)) {
            Boolean allDrives = Boolean.TRUE;
            request = driveService.drive.files().list().setIncludeItemsFromAllDrives(allDrives).setSupportsAllDrives(allDrives).setQ("starred  and trashed=false").setFields("nextPageToken, files(capabilities/canEdit,createdTime,id,mimeType,modifiedTime,name,parents,shared,size,starred,trashed,shortcutDetails)").setPageSize(pageSize);
         } else {
            Boolean allDrives = Boolean.TRUE;
            request = driveService.drive.files().list().setIncludeItemsFromAllDrives(allDrives).setSupportsAllDrives(allDrives).setQ("'" + path + "' in parents and trashed=false").setFields("nextPageToken, files(capabilities/canEdit,createdTime,id,mimeType,modifiedTime,name,parents,shared,size,starred,trashed,shortcutDetails)").setPageSize(pageSize);
         }

         String nextPageToken;
         do {
            FileList fileList = request.execute();
            // A null response ends the listing with the files gathered so far.
            if (fileList == null) {
               return files;
            }

            List<com.google.api.services.drive.model.File> driveFiles = fileList.getFiles();
            int size = driveFiles.size();
            for (int index = 0; index < size; index++) {
               DriveFile driveFile = new DriveFile(driveFiles.get(index), driveService);
               // parentId is the requested path even for the shared and starred views, where it is
               // one of the reserved ids.
               driveFile.parentId = path;
               files.add(driveFile);
            }

            nextPageToken = fileList.getNextPageToken();
            request.setPageToken(nextPageToken);
         } while (nextPageToken != null && nextPageToken.length() > 0);
         return files;
      } else if (type == ExportTarget.OneDrive) {
         DriveHolder holder = this.getOneDriveService();
         // OneDrive resolves the folder item first, then lists the children of a OneDriveFile
         // built from it; without a parent reference the drive id is an empty string.
         DriveItem item = holder.getItem(driveId, path);
         ItemReference parentReference = item.parentReference;
         files.addAll(holder.listChildren(new OneDriveFile(parentReference != null ? parentReference.driveId : "", item, holder)));
         return files;
      } else if (type == ExportTarget.Nextcloud) {
         NextcloudClient client = this.getNextcloudService();
         for (RemoteEntry entry : (List<RemoteEntry>) client.list(NextcloudFile.toRemotePath(path))) {
            NextcloudFile nextcloudFile = new NextcloudFile(entry, client);
            // The listing also contains the folder itself
            if (nextcloudFile.getAbsolutePath().equals(path)) {
               continue;
            }
            files.add(nextcloudFile);
         }
      }

      return files;
   }

   @Nullable
   public final InputStream openFileStream(@NonNull String path, @NonNull long[] sizeOut) {
      try {
         // An empty sizeOut array means the caller does not want the size; otherwise slot 0 starts
         // at 0, so it stays 0 after any failure.
         if (sizeOut.length > 0) {
            sizeOut[0] = 0L;
         }

         ExportTarget type = this.provider.type;
         if (type == ExportTarget.Dropbox) {
            DropboxSession session = this.getDropboxService();
            // Metadata is read before the download starts; the size is reported only for file
            // entries and stays 0 for other kinds of metadata.
            DropboxMetadata metadata = ((DropboxClientV2) session.api).getMetadata(path);
            InputStream stream = ((DropboxClientV2) session.api).download(path).getInputStream();
            if (sizeOut.length > 0 && metadata instanceof DropboxFileEntry) {
               sizeOut[0] = ((DropboxFileEntry) metadata).size;
            }
            return stream;
         }

         if (type == ExportTarget.Drive) {
            DriveService driveService = this.getDriveService();
            // The DriveFile is built from the id only to report its length; the stream comes from
            // a separate media request.
            DriveFile driveFile = new DriveFile(path, driveService);
            if (sizeOut.length > 0) {
               sizeOut[0] = driveFile.length();
            }
            return driveService.drive.files().get(path).setSupportsAllDrives(Boolean.TRUE).executeMediaAsInputStream();
         }

         if (type == ExportTarget.OneDrive) {
            DriveHolder holder = this.getOneDriveService();
            // The OneDriveFile is built from the path and holder to supply the drive id, item id
            // and length that address the Graph content request.
            OneDriveFile oneDriveFile = new OneDriveFile(null, path, holder);
            if (sizeOut.length > 0) {
               sizeOut[0] = oneDriveFile.length();
            }
            return holder.graphClient.drives(oneDriveFile.driveId).items(oneDriveFile.id).content().buildRequest().get();
         }

         if (type == ExportTarget.Nextcloud) {
            NextcloudClient client = this.getNextcloudService();
            // Nextcloud fetches the entry once and uses it both for the size and to open the
            // stream.
            RemoteEntry entry = client.getFile(NextcloudFile.toRemotePath(path));
            NextcloudFile nextcloudFile = new NextcloudFile(entry);
            if (sizeOut.length > 0) {
               sizeOut[0] = entry.size;
            }
            return client.open(nextcloudFile);
         }
      } catch (Exception e) {
      }
      // Any exception from the services ends here with sizeOut left at 0, and local types reach
      // this line as well.
      return null;
   }

   @Nullable
   public final NextcloudClient getNextcloudService() {
      ActivityDelegate current = this.service;
      if (current instanceof CloudDelegate) {
         return ((CloudDelegate) current).client;
      }
      return null;
   }

   @Nullable
   public final DriveHolder getOneDriveService() {
      ActivityDelegate current = this.service;
      if (current instanceof OneDriveAuth) {
         return ((OneDriveAuth) current).driveHolder;
      }
      return null;
   }

   @Nullable
   public final BaseFileProvider getFileProvider() {
      // The existing provider is reused while it matches the current type, and a type change
      // replaces it. The service is wired in only when the provider is created, so a later
      // authenticate does not reach a provider that already exists.
      ExportTarget type = this.provider.type;
      if (type == ExportTarget.Drive) {
         if (!(this.fileProvider instanceof GoogleDriveFileProvider)) {
            GoogleDriveFileProvider driveFileProvider = new GoogleDriveFileProvider();
            this.fileProvider = driveFileProvider;
            driveFileProvider.service = this.getDriveService();
         }
      } else if (type == ExportTarget.Dropbox) {
         if (!(this.fileProvider instanceof DropboxFileProvider)) {
            DropboxFileProvider dropboxFileProvider = new DropboxFileProvider();
            this.fileProvider = dropboxFileProvider;
            dropboxFileProvider.setSession(this.getDropboxService());
         }
      } else if (type == ExportTarget.OneDrive) {
         if (!(this.fileProvider instanceof OneDriveFileProvider)) {
            OneDriveFileProvider oneDriveFileProvider = new OneDriveFileProvider();
            this.fileProvider = oneDriveFileProvider;
            oneDriveFileProvider.service = this.getOneDriveService();
         }
      } else if (type == ExportTarget.Nextcloud && !(this.fileProvider instanceof NextcloudFileProvider)) {
         NextcloudFileProvider nextcloudFileProvider = new NextcloudFileProvider();
         this.fileProvider = nextcloudFileProvider;
         nextcloudFileProvider.service = this.getNextcloudService();
      }

      // For Local, SAF and None the field is returned unchanged, which may be null.
      return this.fileProvider;
   }

   @Nullable
   public final CloudFile getRootFile() {
      ExportTarget type = this.provider.type;
      if (type == ExportTarget.Drive) {
         return this.getDriveService().rootFile;
      }
      if (type == ExportTarget.Dropbox) {
         // Dropbox asks the file provider for its root and creates the provider if needed; the
         // other services keep their root on the service object.
         BaseFileProvider config = this.getFileProvider();
         if (config != null) {
            return config.getRoot();
         }
      } else {
         if (type == ExportTarget.OneDrive) {
            return this.getOneDriveService().rootFile;
         }
         if (type == ExportTarget.Nextcloud) {
            // Nextcloud's root is the client's currentFile, which prepareFile sets the first time
            // it is used.
            return this.getNextcloudService().currentFile;
         }
      }
      return null;
   }

   public final boolean prepareFile(@NonNull FileChooserActivity activity, @NonNull CloudFile file) throws Exception {
      // Each branch loads service-wide state once, then loads the file itself if it is not loaded
      // yet. False is returned only when a Google sign-in problem needs a dialog.
      if (file instanceof DriveFile) {
         DriveService driveService = this.getDriveService();
         // On first Drive use, the root comes from the chooser's file provider and is loaded
         // before anything else.
         if (driveService.rootFile == null) {
            DriveFile root = (DriveFile) activity.fileProvider.getRoot();
            try {
               root.load(driveService);
            } catch (GoogleAuthIOException e) {
               // A status of 0 means Play services is usable, so the auth failure is rethrown; any
               // other status is shown in a dialog on the UI thread, and the file is not prepared.
               int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
               if (status == 0) {
                  throw e;
               }
               DriveAccountDelegate delegate = (DriveAccountDelegate) this.service;
               ((Activity) delegate.activityRef.get()).runOnUiThread(new GoogleDialogRunner(status, 6, delegate));
               return false;
            }

            // The loaded root and its account id are cached on the service, so later calls take
            // the else branch.
            driveService.rootFile = root;
            driveService.accountId = root.accountId;
            DriveFile driveFile = (DriveFile) file;
            if (!driveFile.loaded) {
               driveFile.load(driveService);
            }
            if (driveService.rootPath == null) {
               // Walk up to the topmost parent
               CloudFile parent = driveFile.getParentFile();
               if (parent != null) {
                  do {
                     file = parent;
                     parent = file.getParentFile();
                  } while (parent != null);
               }
               // The file parameter now holds the topmost ancestor, or the file itself when it has
               // no parent, and that path becomes rootPath.
               driveService.rootPath = file.getAbsolutePath();
            }
         } else {
            DriveFile driveFile = (DriveFile) file;
            if (!driveFile.loaded) {
               driveFile.load(driveService);
            }
         }
      } else if (file instanceof UriCloudFile) {
         UriCloudFile uriFile = (UriCloudFile) file;
         String uriString = uriFile.uriString;
         // The document source is resolved only once per file, and the display path is taken from
         // it.
         if (uriFile.source == null && uriString != null) {
            DriveConfig document = DriveConfig.resolveDocumentFile(activity, Uri.parse(uriString));
            // If the resolved document file does not exist, the document is fetched again with
            // getDocument from the same URI.
            DriveConfig resolved = !document.exists() ? DriveConfig.getDocument(activity, Uri.parse(uriString)) : document;
            uriFile.source = new DocumentSource(resolved);
            uriFile.displayPath = uriFile.source.getDisplayPath();
         }
      } else if (file instanceof OneDriveFile) {
         DriveHolder holder = this.getOneDriveService();
         // The OneDrive root is fetched once, through Graph's me/drive/root request.
         if (holder.rootFile == null) {
            DriveItem item = holder.graphClient.me().drive().root().buildRequest().get();
            // A null root item leaves rootFile null, so the next call tries again.
            if (item != null) {
               ItemReference parentReference = item.parentReference;
               // The drive id comes from the root's parent reference, or from a second request for
               // the drive itself when that reference is absent; rootPath then stores that drive
               // id.
               OneDriveFile root = new OneDriveFile(parentReference != null ? parentReference.driveId
                       : holder.graphClient.me().drive().buildRequest().get().id, item, holder);
               holder.rootFile = root;
               holder.rootId = root.id;
               holder.rootPath = root.driveId;
            }
         }

         OneDriveFile oneDriveFile = (OneDriveFile) file;
         if (!oneDriveFile.loaded) {
            oneDriveFile.load(holder);
         }
      } else if (file instanceof NextcloudFile) {
         NextcloudClient client = this.getNextcloudService();
         // The Nextcloud root is loaded once and kept as the client's currentFile.
         if (client.currentFile == null) {
            NextcloudFile root = (NextcloudFile) activity.fileProvider.getRoot();
            root.load(client);
            client.currentFile = root;
         }

         NextcloudFile nextcloudFile = (NextcloudFile) file;
         // For Nextcloud, the loaded flag is kept on the remote entry rather than on the file
         // object.
         if (!nextcloudFile.remote.loaded) {
            nextcloudFile.load(client);
         }
      }

      return true;
   }

   public final boolean isLocalOnly() {
      ExportTarget type = this.provider.type;
      return type == ExportTarget.Local || type == ExportTarget.None || type == ExportTarget.SAF;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      // The generic type T is erased, so the unchecked cast never fails and the original throwable
      // propagates unwrapped, checked or not; the RuntimeException return type only lets callers
      // write throw.
      throw (T) thrown;
   }

   // The Dropbox request client of the signed-in session.
   public final DropboxClientV2 getDropboxApi() {
      // Usable only after authenticate has installed a Dropbox delegate, since getDropboxService
      // returns null otherwise.
      return this.getDropboxService().api;
   }
}
