package unnamed;

import android.os.Handler;
import android.os.Looper;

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
}
