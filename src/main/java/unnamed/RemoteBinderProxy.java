/*
 * Passes its binder, string and int straight to RemoteBinder and adds the RemoteService type, with
 * no behavior of its own.
 */
package unnamed;

import android.os.IBinder;

public final class RemoteBinderProxy extends RemoteBinder implements RemoteService {
    public RemoteBinderProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
