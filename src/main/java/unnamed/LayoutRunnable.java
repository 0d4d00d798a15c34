/*
 * Defers a ReaderToolbar layout pass: once posted and run, it calls updateLayout, and the stored
 * kind does not change what run does.
 */
package unnamed;

/**
 * Re-runs the reader toolbar's layout: kind 0 once the header has been measured, kind 2 when the
 * info or page-count view has a size, or on the next frame while the bars slide.
 */
public final class LayoutRunnable implements Runnable {
    public final ReaderToolbar toolbar;
    public final int kind;

    public LayoutRunnable(ReaderToolbar toolbar, int kind) {
        this.toolbar = toolbar;
        this.kind = kind;
    }

    @Override
    public void run() {
        toolbar.updateLayout();
    }
}
