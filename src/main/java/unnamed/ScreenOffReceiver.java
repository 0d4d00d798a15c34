/*
 * One-shot broadcast receiver. On its first broadcast it holds AppInstance.LOCK while calling
 * initialize on every AppInstance in AppInstance.INSTANCES. It then unregisters itself from the
 * context it stored, so it must have been registered with that same context.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class ScreenOffReceiver extends BroadcastReceiver {
    public static final AtomicReference INSTANCE_REF = new AtomicReference(null);
    public final Context context;

    public ScreenOffReceiver(Context context) {
        this.context = context;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        synchronized (AppInstance.LOCK) {
            Iterator it = ((MapValues) AppInstance.INSTANCES.values()).iterator();
            while (it.hasNext()) {
                ((AppInstance) it.next()).initialize();
            }
        }
        this.context.unregisterReceiver(this);
    }
}
