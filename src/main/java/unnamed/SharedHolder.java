package unnamed;

import android.os.Handler;

/**
 * Holds one shared connector built at class load; its Handler is created there, so the class must
 * first load on a thread with a Looper.
 */
public abstract class SharedHolder {
   public static final SPenRemoteConnector instance;

   static {
      SPenRemoteConnector connector = new SPenRemoteConnector();
      connector.connected = false;
      connector.connecting = false;
      connector.handler = new Handler();
      connector.task = new DeferredTask(connector, 1);
      instance = connector;
   }
}
