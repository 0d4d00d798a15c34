/*
 * Adds one recent entry to the app database from a background task, skipping the write when the
 * screen is finishing or when the app state or its database is not available.
 */
package unnamed;

import android.app.Activity;

/**
 * Records a song or setlist at the front of the recent entries, off the UI thread (it runs on
 * the reader's task pool). The recent tab shows the new order when it is refreshed on return to
 * the library.
 */
public final class RecentAddTask implements Runnable {
    public final SongActivityController controller;
    public final RecentItem recentItem;
    public final Activity activity;

    public RecentAddTask(SongActivityController controller, RecentItem recentItem, Activity activity) {
        this.controller = controller;
        this.recentItem = recentItem;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Dropped when the screen went away while the task waited in the queue.
        SheetsApplication app = this.controller.appState;
        if (this.activity.isFinishing() || app == null || app.database == null) {
            return;
        }
        // The activity is used only for the finishing check above; the write itself goes through
        // the application's database, and nothing is reported back.
        app.database.addRecent(this.recentItem);
    }
}
