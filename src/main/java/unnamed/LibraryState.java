/*
 * Reaches the current host activity through app.activityRef and, only when it is a HostActivity2
 * with a song controller, asks that controller to mark its pages for reload; in every other case
 * refresh does nothing.
 */
package unnamed;

/**
 * The library screen's state seen from other screens: after they change songs behind its back
 * (e.g. the missing-files screen deletes one), refresh flags its tabs for a reload.
 */
public final class LibraryState {

    public static void refresh() {
        SheetsApplication app = SheetsApplication.instance;
        if (app == null || app.activityRef == null) {
            return;
        }
        // A null result fails the instanceof test below, so a missing activity is skipped.
        HostActivity activity = app.activityRef.get();
        if (activity instanceof HostActivity2) {
            SongActivityController controller = ((HostActivity2) activity).songController;
            if (controller != null) {
                controller.markPagesForReload();
            }
        }
    }
}
