/*
 * Delegates to SmartButtonMidiRunnable.endWait with the stored dialog whenever it runs; every kind
 * ends the wait the same way.
 */
package unnamed;

/**
 * SmartButtonDialog's timeout, posted two seconds after a registration request (and again after
 * the first reply): when no (further) reply came, the wait ends.
 */
public final class IndexedTask implements Runnable {
    public final SmartButtonDialog dialog;
    public final int kind;

    public IndexedTask(SmartButtonDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void run() {
        SmartButtonMidiRunnable.endWait(dialog);
    }
}
