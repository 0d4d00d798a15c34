/*
 * Routes main-thread messages by who built the handler. Kind 7 handlers forward messages to a
 * weakly held callback or to their page layout manager. Every other kind falls through to
 * Handler's default, which does nothing with the message.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A handler on the main thread. kind tells which owner built it (8 the application, 0 an audio
 * panel, 5 the licence dialog, 7 the page layout manager); owner or target is that owner.
 */
public final class MainHandler extends Handler {
    public final int kind;
    public Object owner;
    public Object target;

    public MainHandler(int kind) {
        super(Looper.getMainLooper());
        this.kind = kind;
    }

    /**
     * Kind 7: the message goes to the song list screen's controller (target, held weakly), or to
     * the page layout manager that owns the handler.
     */
    @Override
    public void handleMessage(Message msg) {
        // The weak target wins over owner. If the controller has been collected or is not a
        // Callback, the message is dropped rather than passed to the manager.
        if (kind == 7 && target instanceof WeakReference) {
            Object controller = ((WeakReference) target).get();
            if (controller instanceof Handler.Callback) {
                ((Handler.Callback) controller).handleMessage(msg);
            }
            return;
        }
        if (kind == 7 && owner instanceof PageLayoutManager) {
            ((PageLayoutManager) owner).handleMessage(msg);
            return;
        }
        super.handleMessage(msg);
    }
}
