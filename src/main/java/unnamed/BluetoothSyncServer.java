/*
 * Leader side of Bluetooth sync: it holds up to eight follower links in fixed slots and fans
 * messages out to them. notifyConnections and broadcastString walk every slot and write to each
 * link. stop closes every link without notifying anyone, clears the slots and shuts down the
 * accept thread.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import java.io.DataOutputStream;
import java.lang.ref.WeakReference;
import java.util.UUID;

public final class BluetoothSyncServer {
   public final AudioController listener;
   public final boolean secure;
   public final boolean discoverable;
   public final int bufferSize;
   public final boolean reconnect;
   public final int timeout;
   public final String serviceName;
   public final boolean debug;
   /**
    * There are eight fixed slots, and sockets[i] pairs with connections[i].
    */
   public final BluetoothSocket[] sockets = new BluetoothSocket[8];
   public final BluetoothWriter[] connections = new BluetoothWriter[8];
   public BluetoothAdapter adapter;
   public AcceptThread acceptThread;
   /**
    * Cleared by stop. Each follower's reader loop in serveFollower ends once it sees false.
    */
   public boolean running = false;
   public boolean listening;
   /**
    * Guards the slot arrays when a BluetoothWriter clears its own slot on close.
    */
   public final Object lock = new Object();
   public WeakReference activityRef;
   public UUID uuid;

   /**
    * Closes and clears every slot, then stops the accept thread; errors along the way are ignored.
    */
   public final void stop() {
      this.running = false;

      for(int i = 0; i < 8; ++i) {
         BluetoothWriter connection = this.connections[i];
         if (connection != null) {
            // Closes with removal but without notify, so the controller hears of no follower
            // leaving during a full stop. The slot is then cleared here anyway.
            connection.close(true, false);
         }

         this.connections[i] = null;
         this.sockets[i] = null;
      }

      AcceptThread thread = this.acceptThread;
      if (thread != null && thread.isAlive()) {
         try {
            AcceptThread acceptThread = this.acceptThread;

            try {
               ((BluetoothSyncServer)acceptThread.owner).running = false;
               BluetoothServerSocket serverSocket = (BluetoothServerSocket)acceptThread.serverSocket;
               if (serverSocket != null) {
                  serverSocket.close();
                  acceptThread.serverSocket = null;
               }
            } catch (Exception closeError) {
            }

            this.acceptThread.interrupt();
         } catch (Exception stopError) {
         }
      }

      this.acceptThread = null;
   }

   public final void notifyConnections(int command) {
      // Slots are read without taking lock, so a slot that a closing writer has already cleared is
      // simply skipped.
      for(int i = 0; i < 8; ++i) {
         BluetoothWriter connection = this.connections[i];
         if (connection != null) {
            try {
               // Failures are ignored per connection, so one broken link doesn't stop the rest.
               connection.writeCommand(command);
            } catch (Exception ignored) {
            }
         }
      }

   }

   public final void broadcastString(String message) {
      for(int i = 0; i < 8; ++i) {
         BluetoothWriter connection = this.connections[i];
         if (connection != null) {
            try {
               DataOutputStream output = connection.output;
               // Connections without an output stream are skipped.
               if (output != null) {
                  // writeUTF uses a 2-byte length prefix, so messages over 65535 encoded bytes
                  // throw and are skipped for that connection.
                  output.writeUTF(message);
               }
            } catch (Exception ignored) {
            }
         }
      }

   }

   /**
    * Only stores the settings; running starts out false.
    */
   public BluetoothSyncServer(AudioController listener, boolean secure, boolean discoverable, int bufferSize, boolean reconnect, int timeout, String serviceName, boolean debug) {
      this.listener = listener;
      this.secure = secure;
      this.discoverable = discoverable;
      this.bufferSize = bufferSize;
      this.reconnect = reconnect;
      this.timeout = timeout;
      this.serviceName = serviceName;
      this.debug = debug;
   }
}
