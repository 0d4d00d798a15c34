/*
 * Receives the binding callbacks for a GmsClient and turns them into messages on the client's
 * handler, updating the client's serviceBroker under binderLock. A connect with a binder stores
 * the broker and posts message 7 with a ConnectionCallback. A null binder posts 4 or 5, depending
 * on the client's state, and a disconnect clears the broker and posts 6.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

public final class GmsServiceConnection implements ServiceConnection {
    /**
     * Sent as arg1 of the connect and disconnect messages; the null-binder path sends
     * client.sequence instead.
     */
    public final int generation;
    public final GmsClient client;

    public GmsServiceConnection(GmsClient client, int generation) {
        this.client = client;
        this.generation = generation;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // A null binder means the binding did not deliver a service
        if (iBinder == null) {
            int state;
            synchronized (client.stateLock) {
                state = client.state;
            }
            int what;
            // state was copied under stateLock, so the lock is not held while the message is sent.
            if (state == 3) {
                client.retrying = true;
                what = 5;
            } else {
                what = 4;
            }
            Handler handler = this.client.handler;
            handler.sendMessage(handler.obtainMessage(what, this.client.sequence.get(), 16));
            return;
        }
        synchronized (client.binderLock) {
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
            // A local object of the proxy type is used directly; any other binder is wrapped in a
            // new ServiceBrokerProxy.
            client.serviceBroker = (queryLocalInterface != null && queryLocalInterface instanceof ServiceBrokerProxy) ? (ServiceBrokerProxy) queryLocalInterface : new ServiceBrokerProxy(iBinder);
        }
        ConnectionCallback callback = new ConnectionCallback(client, 0, null);
        Handler handler = this.client.handler;
        handler.sendMessage(handler.obtainMessage(7, generation, -1, callback));
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        synchronized (client.binderLock) {
            client.serviceBroker = null;
        }
        Handler handler = this.client.handler;
        handler.sendMessage(handler.obtainMessage(6, this.generation, 1));
    }
}
