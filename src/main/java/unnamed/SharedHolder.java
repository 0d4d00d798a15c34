/*
 * Keeps one SPenRemoteConnector, created unbound and with no spec loaded.
 */
package unnamed;

import android.os.Handler;

public abstract class SharedHolder {
   public static final SPenRemoteConnector instance;

   static {
      SPenRemoteConnector connector = new SPenRemoteConnector();
      connector.bound = false;
      connector.specLoaded = false;
      // The no-argument Handler binds to the Looper of the thread that loads this class.
      connector.handler = new Handler();
      connector.connection = new ServiceConnectionBridge(connector, 1);
      instance = connector;
   }
}
