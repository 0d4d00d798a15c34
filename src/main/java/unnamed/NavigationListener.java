/*
 * A NavigationPanel calls this Runnable on refresh. Each run asks the stored
 * SongActivityController to update its tab titles.
 */
package unnamed;

/**
 * Listens to the main screen's navigation for the song controller: on a refresh the tab titles
 * are updated.
 */
public final class NavigationListener implements Runnable {
    public final SongActivityController controller;
    public final int kind;

    public NavigationListener(SongActivityController controller, int kind) {
        this.controller = controller;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.controller.updateTabTitles();
    }
}
