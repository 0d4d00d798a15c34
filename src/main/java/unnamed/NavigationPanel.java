/*
 * Holds one optional listener. Calling refresh before a listener is set does nothing.
 */
package unnamed;

/**
 * The main screen's navigation state: refresh() tells its listener to bring the navigation
 * (the tab titles) up to date.
 */
public final class NavigationPanel {
    public NavigationListener listener;

    public final void refresh() {
        if (this.listener != null) {
            this.listener.run();
        }
    }
}
