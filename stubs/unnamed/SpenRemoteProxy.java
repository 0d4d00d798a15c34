// Stands in for the Samsung S Pen Remote SDK's service proxy (not served): no S Pen service answers here, so every call fails with a RemoteException.
package unnamed;

import android.os.IBinder;
import android.os.RemoteException;

public final class SpenRemoteProxy implements SpenRemoteInterface {
    public IBinder binder;

    @Override
    public IBinder asBinder() {
        return binder;
    }

    public void registerSpenEventListener(int unitType, SpenEventCallback callback) throws RemoteException {
        throw new RemoteException("S Pen remote service not available");
    }

    public void unregisterListener(int unitType, SpenEventCallback callback) throws RemoteException {
        throw new RemoteException("S Pen remote service not available");
    }
}
