/*
 * Dispatches on kind in run, so one class can carry several jobs; target and arg are cast to
 * whatever the chosen kind needs.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.PlayerWrapper;

/**
 * Work handed to another thread or posted for later; kind picks it. Kind 11 loads a file into a
 * PlayerWrapper's native player off the UI thread.
 */
public final class HighlightRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public HighlightRunnable(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 11:
                PlayerWrapper.invokeInternalLoad((PlayerWrapper) target, (String) arg);
                return;
            // Any other kind returns without doing anything.
            default:
        }
    }
}
