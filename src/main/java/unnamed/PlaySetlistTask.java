/*
 * Holds the controller together with the setlist, song index and page to open, and on run drives
 * the sheet view of the SheetsApplication. Kind 0 first calls startPlayback and switches the
 * forward button to its small icon. Both kinds end in the same loadSong call.
 */
package unnamed;

import com.quabevel.mobilesheetsfree.R;

/**
 * Opens a setlist in the reader from a posted task. Kind 0 is posted while the library screen is
 * resumed and runs the whole start (playback view, then the setlist); kind 1 is the delayed load
 * posted once the reader is already shown.
 */
public final class PlaySetlistTask implements Runnable {
    public final SongActivityController controller;
    public final Setlist setlist;
    public final int position;
    public final int page;
    public final int kind;

    public PlaySetlistTask(SongActivityController controller, Setlist setlist, int position, int page, int kind) {
        this.controller = controller;
        this.setlist = setlist;
        this.position = position;
        this.page = page;
        this.kind = kind;
    }

    @Override
    public void run() {
        SheetsApplication app = this.controller.appState;
        // If the app state or its sheet view is gone by the time the task runs, nothing happens,
        // not even the kind 0 start.
        if (app == null || app.sheetView == null) {
            return;
        }
        if (this.kind == 0) {
            this.controller.startPlayback();
            this.controller.forwardButton.setIconState(R.drawable.forward_small, true);
        }
        app.sheetView.loadSong(this.setlist, this.position, this.page);
    }
}
