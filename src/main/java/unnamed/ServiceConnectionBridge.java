/*
 * Connects a bound service to the object waiting for it and clears that link on disconnect. In
 * mode 0 the binder carries a file provider, which is stored on the chooser and given the account
 * service or storage root its type needs; a hint toast may follow. Otherwise the binder becomes a
 * pen remote interface and the shared registry is reset. When a callback is present, an event
 * helper is also registered with the remote service, and then a status is posted to the
 * connector's handler. On disconnect the provider is cleared, or the registry is reset and a
 * disconnect status is posted.
 */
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
 * Binds either a FileChooserActivity (mode 0) or an SPenRemoteConnector (any other mode) to a bound
 * service; target must match the mode or the casts throw ClassCastException.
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
            // The provider is assigned before the type checks. A failure while fetching an account
            // service is only logged, and the provider field keeps whatever was assigned before
            // the failure.
            BaseFileProvider fileProvider = fca.fileProvider = ((ServiceBinder)binder).service;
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

         // Inside the parentheses && binds tighter than ||. The hint therefore shows for any
         // provider whose filter is DirectoriesAndViewFiles, and for DirectoriesOnly only when
         // files are not selectable. A null provider never shows it.
         if (fca.fileProvider != null && (!fca.filesSelectable && FileChooserMode.DirectoriesOnly.equals(fca.fileProvider.fileFilter) || FileChooserMode.DirectoriesAndViewFiles.equals(fca.fileProvider.fileFilter))) {
            String message = fca.getString(R.string.afc_hint_hold_to_select_file);
            Toast.makeText(fca, message, Toast.LENGTH_LONG).show();
         }
         break;
      default:
         Log.d("SM_SDK", "SpenRemoteService : Connected!");
         final SPenRemoteConnector s = (SPenRemoteConnector)this.target;
         // A null binder means no connection. The callback, if any, marks the pen unsupported and
         // drops its connector, and no status is posted.
         if (binder != null) {
            int version = SpenConstants.version;
            IInterface localInterface = binder.queryLocalInterface("com.samsung.android.sdk.penremote.ISPenRemoteService");
            SpenRemoteInterface iface;
            // A binder in the same process returns its own interface; otherwise a proxy wraps the
            // raw binder for cross-process calls.
            if (localInterface != null && localInterface instanceof SpenRemoteInterface) {
               iface = (SpenRemoteInterface)localInterface;
            } else {
               SpenRemoteProxy proxy = new SpenRemoteProxy();
               proxy.binder = binder;
               iface = proxy;
            }

            // Both registry slots are cleared before rewiring, so listeners from an earlier
            // connection are not left in place.
            SpenGlobals.registry.primary = null;
            SpenGlobals.registry.secondary = null;
            if (s.callback != null) {
               HostActivity ref = (HostActivity)s.callback.activityRef;
               AnnotationEditor a = s.callback.settingsActivity;
               a.listenerHolder = SpenGlobals.registry;
               SymbolLibrary eventHelper = new SymbolLibrary(0);
               eventHelper.colorResId = -1;
               eventHelper.menuItemOrTypefaces = new SpenEventCallback(eventHelper);
               eventHelper.colorResId = 0;
               eventHelper.groupsOrContext = iface;
               // The helper becomes the primary listener before registration is tried, so it stays
               // in the registry even when registration fails.
               a.listenerHolder.primary = eventHelper;

               try {
                  RemoteEventListener listener = new RemoteEventListener(4, s.callback, ref);
                  try {
                     SpenRemoteInterface remote = (SpenRemoteInterface)eventHelper.groupsOrContext;
                     if (remote == null) {
                        throw new RemoteException("SpenRemote is not connected.");
                     }
                     // The listener is stored on the helper before registering, so it is in place
                     // by the time events can arrive.
                     eventHelper.mainData = listener;
                     ((SpenRemoteProxy)remote).registerSpenEventListener(eventHelper.colorResId, (SpenEventCallback)eventHelper.menuItemOrTypefaces);
                  } catch (RemoteException e) {
                     Log.e("SM_SDK", "RemoteException : unable to set SpenEventListener!");
                  }
               } catch (SecurityException e) {
                  // On a SecurityException the pen feature is turned off and the connector is
                  // disconnected, with any failure of that disconnect ignored.
                  a.penSupported = false;

                  try {
                     a.remoteConnector.disconnect(ref);
                  } catch (Exception ignored) {
                  }
               }
            }

            // Status 0 is posted for every non-null binder, whether or not a callback was wired.
            s.handler.post(new SpenStatusRunnable(s, 0));
         } else if (s.callback != null) {
            Log.d("mbs_pro", "Failed to connect to S Pen Remote Manager");
            AnnotationEditor remoteManager = s.callback.settingsActivity;
            remoteManager.penSupported = false;
            remoteManager.remoteConnector = null;
         }
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName componentName) {
      switch(this.mode) {
      case 0:
         ((FileChooserActivity)this.target).fileProvider = null;
         break;
      default:
         final SPenRemoteConnector sm = (SPenRemoteConnector)this.target;
         SpenGlobals.registry.primary = null;
         SpenGlobals.registry.secondary = null;
         Log.d("SM_SDK", "SpenRemoteService : Disconnected!");
         // Status -2 reports the disconnect through the same handler that received status 0 on
         // connect.
         sm.handler.post(new SpenStatusRunnable(sm, -2));
      }

   }
}
