// Role moved out of PageUpdateTask (kind 0: a page navigator with a progress overlay and a page view, ProgressOverlay, which the tree lacks); nothing creates this kind; kept out of the build.
package unnamed;

/**
 * Carries the arguments for one showPage call and applies them when run. The only constructor sets
 * kind to 0, so run always takes the case 0 branch.
 */
final class PageUpdateTaskNavigatorRole implements Runnable {
    public final int kind;
    /**
     * Stored as Object and cast back to PageNavigator in run.
     */
    public final Object owner;
    public final int songIndex;
    public final int page;
    public final boolean refreshAll;

    public PageUpdateTaskNavigatorRole(PageNavigator owner, int songIndex, int page, boolean refreshAll) {
        this.kind = 0;
        this.owner = owner;
        this.songIndex = songIndex;
        this.page = page;
        this.refreshAll = refreshAll;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                PageNavigator navigator = (PageNavigator) this.owner;
                int songIndex = this.songIndex;
                int page = this.page;
                boolean refreshAll = this.refreshAll;
                // A null overlay is allowed and simply skipped.
                ProgressOverlay progress = navigator.progressOverlay;
                // The progress overlay is hidden before the page is shown, so it goes away even if
                // showPage throws.
                if (progress != null) {
                    progress.hide();
                }
                // Any exception from showPage is caught and dropped, so run never throws and the
                // caller gets no sign that the page was not shown.
                try {
                    navigator.pageView.showPage(songIndex, page, refreshAll);
                } catch (Exception e) {
                    // ignored
                }
                return;
            }
        }
    }
}
