// App role moved out of ServiceConnectionBridge (binding the S Pen remote service for an SPenRemoteConnector) that no code in the tree creates; it needs AnnotationEditor members the tree lacks (listenerHolder, spenEnabled, remoteManager). Out of the build.
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

final class ServiceConnectionBridgeUnusedAppRoles implements ServiceConnection {
   public final int mode;
   public final Object target;

   ServiceConnectionBridgeUnusedAppRoles(Object target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      switch(this.mode) {
      default:
         Log.d("SM_SDK", "SpenRemoteService : Connected!");
         final SPenRemoteConnector s = (SPenRemoteConnector)this.target;
         if (binder != null) {
            int version = SpenConstants.version;
            // A same-process binder returns its own implementation here; otherwise the call goes
            // through a proxy wrapping the raw binder.
            IInterface localInterface = binder.queryLocalInterface("com.samsung.android.sdk.penremote.ISPenRemoteService");
            SpenRemoteInterface iface;
            if (localInterface != null && localInterface instanceof SpenRemoteInterface) {
               iface = (SpenRemoteInterface)localInterface;
            } else {
               SpenRemoteProxy proxy = new SpenRemoteProxy();
               proxy.binder = binder;
               iface = proxy;
            }

            // Both listener slots are cleared before a new event helper is installed so no
            // listener from an earlier connection survives a reconnect.
            SpenGlobals.registry.primary = null;
            SpenGlobals.registry.secondary = null;
            if (s.callback != null) {
               HostActivity ref = (HostActivity)s.callback.activityRef;
               AnnotationEditor a = s.callback.settingsActivity;
               a.listenerHolder = SpenGlobals.registry;
               SymbolLibrary eventHelper = new SymbolLibrary(0);
               // colorResId is set to -1 before the callback is built and then reset to 0, which
               // is the value passed on registration.
               eventHelper.colorResId = -1;
               eventHelper.menuItemOrTypefaces = new SpenEventCallback(eventHelper);
               eventHelper.colorResId = 0;
               eventHelper.groupsOrContext = iface;
               a.listenerHolder.primary = eventHelper;

               try {
                  RemoteEventListener listener = new RemoteEventListener(4, s.callback, ref);
                  try {
                     SpenRemoteInterface remote = (SpenRemoteInterface)eventHelper.groupsOrContext;
                     if (remote == null) {
                        throw new RemoteException("SpenRemote is not connected.");
                     }
                     eventHelper.listener = listener;
                     ((SpenRemoteProxy)remote).registerSpenEventListener(eventHelper.colorResId, (SpenEventCallback)eventHelper.menuItemOrTypefaces);
                  } catch (RemoteException e) {
                     Log.e("SM_SDK", "RemoteException : unable to set SpenEventListener!");
                  }
               } catch (SecurityException e) {
                  a.spenEnabled = false;

                  try {
                     a.remoteManager.disconnect(ref);
                  } catch (Exception ignored) {
                  }
               }
            }

            // Status 0 is posted to the handler after a successful connect, so listeners see the
            // result on the handler's thread.
            s.handler.post(new SpenStatusRunnable(s, 0));
         } else if (s.callback != null) {
            Log.d("mbs_pro", "Failed to connect to S Pen Remote Manager");
            AnnotationEditor remoteManager = s.callback.settingsActivity;
            remoteManager.spenEnabled = false;
            remoteManager.remoteManager = null;
         }
      }
   }

   @Override
   public final void onServiceDisconnected(ComponentName componentName) {
      switch(this.mode) {
      default:
         final SPenRemoteConnector sm = (SPenRemoteConnector)this.target;
         // Clears the same slots the connect path fills, then posts status -2 to mark the
         // disconnect.
         SpenGlobals.registry.primary = null;
         SpenGlobals.registry.secondary = null;
         Log.d("SM_SDK", "SpenRemoteService : Disconnected!");
         sm.handler.post(new SpenStatusRunnable(sm, -2));
      }
   }
}
