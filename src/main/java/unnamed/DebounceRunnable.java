/*
 * Clears the watcher's pending flag first, so pending is already false while applyInput handles
 * lastText.
 */
package unnamed;

/**
 * The delayed step of a DebouncedTextWatcher: hands on the last text typed.
 */
public final class DebounceRunnable implements Runnable {
    public final DebouncedTextWatcher watcher;

    public DebounceRunnable(DebouncedTextWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        this.watcher.pending = false;
        this.watcher.applyInput(this.watcher.lastText);
    }
}
