package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.cloud.FileChooserActivity;
import com.quabevel.mobilesheetspro.cloud.drive.GoogleDriveFileProvider;
import com.quabevel.mobilesheetspro.cloud.dropbox.DropboxFileProvider;
import com.quabevel.mobilesheetspro.cloud.local.SafFileProvider;
import com.quabevel.mobilesheetspro.cloud.nextcloud.NextcloudFileProvider;
import com.quabevel.mobilesheetspro.cloud.onedrive.OneDriveFileProvider;

/**
 * Binds a FileChooserActivity (mode 0) to its file provider service (the S Pen role is in
 * ServiceConnectionBridgeUnusedAppRoles); target must match the mode or the casts throw
 * ClassCastException.
 */
public final class ServiceConnectionBridge implements ServiceConnection {
   public final int mode;
   public final Object target;

    public ServiceConnectionBridge(Object target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      switch(this.mode) {
      case 0:
         final FileChooserActivity fca = (FileChooserActivity)this.target;

         try {
            // Stores the provider on the activity before configuring it, so a failure in the
            // account setup below is logged but still leaves fileProvider set for the hint check.
            ScanConfig fileProvider = fca.fileProvider = ((ServiceBinder)binder).service;
            if (fileProvider instanceof DropboxFileProvider) {
               DropboxFileProvider dropboxProvider = (DropboxFileProvider)fca.fileProvider;
               dropboxProvider.setSession(fca.cloudAccounts.getDropboxService());
            } else if (fca.fileProvider instanceof GoogleDriveFileProvider) {
               GoogleDriveFileProvider gdProvider = (GoogleDriveFileProvider)fca.fileProvider;
               gdProvider.service = fca.cloudAccounts.getDriveService();
            } else if (fca.fileProvider instanceof OneDriveFileProvider) {
               OneDriveFileProvider provider = (OneDriveFileProvider)fca.fileProvider;
               provider.service = fca.cloudAccounts.getOneDriveService();
            } else if (fca.fileProvider instanceof NextcloudFileProvider) {
               NextcloudFileProvider nextcloudProvider = (NextcloudFileProvider)fca.fileProvider;
               nextcloudProvider.service = fca.cloudAccounts.getNextcloudService();
            } else if (fca.fileProvider instanceof SafFileProvider) {
               SafFileProvider safProvider = (SafFileProvider)fca.fileProvider;
               safProvider.storageRoot = fca.storageRoot;
            }
         } catch (Throwable e) {
            Log.e("com.quabevel.mobilesheetspro.cloud.FileChooserActivity", "mServiceConnection.onServiceConnected() -> " + e);
         }

         // The hint shows when only directories are selectable and files are not, or always in
         // DirectoriesAndViewFiles mode; a null provider skips it.
         if (fca.fileProvider != null && (!fca.filesSelectable && FileChooserMode.DirectoriesOnly.equals(fca.fileProvider.fileFilter) || FileChooserMode.DirectoriesAndViewFiles.equals(fca.fileProvider.fileFilter))) {
            String message = fca.getString(R.string.afc_hint_hold_to_select_file);
            Toast.makeText(fca, message, Toast.LENGTH_LONG).show();
         }
         break;
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName componentName) {
      switch(this.mode) {
      case 0:
         ((FileChooserActivity)this.target).fileProvider = null;
         break;
      }

   }
}
