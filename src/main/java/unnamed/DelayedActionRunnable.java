/*
 * Runs reader-settings layout steps chosen by kind. Kind 0 updates the layout and then, unless the
 * controller's layout is suspended, posts kind 1 after 250 ms to refresh the view. Any other kind
 * only updates the layout.
 */
package unnamed;

public final class DelayedActionRunnable implements Runnable {
    public final int kind;
    public final ReaderSettings owner;

    public DelayedActionRunnable(ReaderSettings readerSettings, int t) {
        this.kind = t;
        this.owner = readerSettings;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ReaderSettings settings = this.owner;
                settings.updateLayout();
                if (!settings.controller.layoutSuspended) {
                    // The refresh is deferred by 250 ms on the container's queue instead of
                    // running at once, and it is skipped while layout is suspended.
                    settings.controller.container.postDelayed(new DelayedActionRunnable(settings, 1), 250);
                    return;
                }
                return;
            case 1:
                ReaderSettings settings2 = this.owner;
                settings2.controller.refreshView(false);
                return;
            default:
                ReaderSettings settings3 = this.owner;
                settings3.updateLayout();
                return;
        }
    }
}
