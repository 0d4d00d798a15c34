/*
 * Executor whose mode decides how a task runs. Modes 0 and 1, and any unknown value, run the task
 * on the calling thread. Mode 2 posts it to the main looper, and mode 3 starts a new thread.
 * getInstance lazily creates one shared mode 0 executor; DIRECT is a ready-made mode 1 executor.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class SwitchingExecutor implements Executor {
    public static volatile SwitchingExecutor instance;
    public static final SwitchingExecutor DIRECT = new SwitchingExecutor(1);
    public final int mode;

    public SwitchingExecutor(int strategy) {
        mode = strategy;
    }

    public static SwitchingExecutor getInstance() {
        SwitchingExecutor switchingExecutor;
        // Because the field is volatile, this unlocked fast path sees a fully constructed
        // instance.
        if (instance != null) {
            return instance;
        }
        synchronized (SwitchingExecutor.class) {
            if (instance == null) {
                instance = new SwitchingExecutor(0);
            }
            switchingExecutor = instance;
        }
        return switchingExecutor;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                runnable.run();
                return;
            case 1:
                runnable.run();
                return;
            case 2:
                // Each call creates a new Handler, and the task runs later on the main thread even
                // if the caller is already on it.
                new Handler(Looper.getMainLooper()).post(runnable);
                return;
            case 3:
                new Thread(runnable).start();
                return;
            default:
                runnable.run();
                return;
        }
    }
}
