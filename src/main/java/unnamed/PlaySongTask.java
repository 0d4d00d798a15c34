/*
 * Holds the controller together with the song and its position, and on run drives the sheet view
 * of the SheetsApplication. Kind 0 first calls startPlayback and switches the forward button to
 * its small icon. Both kinds end in showUnnamedSong.
 */
package unnamed;

import com.quabevel.mobilesheetsfree.R;

/**
 * Opens a single song in the reader from a posted task. Kind 0 is posted while the library screen
 * is resumed and runs the whole start (playback view, then the song); kind 1 is the delayed load
 * posted once the reader is already shown.
 */
public final class PlaySongTask implements Runnable {
    public final SongActivityController controller;
    public final Song song;
    public final int position;
    public final int kind;

    public PlaySongTask(SongActivityController controller, Song song, int position, int kind) {
        this.controller = controller;
        this.song = song;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        SheetsApplication app = this.controller.appState;
        // If the app state or its sheet view is gone when the task runs, it does nothing, even for
        // kind 0.
        if (app == null || app.sheetView == null) {
            return;
        }
        if (this.kind == 0) {
            this.controller.startPlayback();
            this.controller.forwardButton.setIconState(R.drawable.forward_small, true);
        }
        app.sheetView.showUnnamedSong(this.position, this.song);
    }
}
