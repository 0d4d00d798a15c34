/*
 * Registered enabled, so it gets every back press first. To let back fall through it disables
 * itself, replays back on the dispatcher so the next callback or the default behaviour runs, then
 * enables itself again; without the disable the dispatcher would call this same callback again.
 */
package unnamed;

import androidx.activity.OnBackPressedCallback;

/**
 * Back on the main screen: with the reader up it closes the reader and the library shows again;
 * else the tab shown goes back (leaves its open group); else the screen closes as usual.
 */
public final class BackHandler extends OnBackPressedCallback {
    private final HostActivity2 activity;

    public BackHandler(HostActivity2 activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        SongActivityController songs = activity.songController;
        // The sheet view's measuring flag is the test for the reader being up.
        if (activity.application.sheetView != null && activity.application.sheetView.measuring) {
            songs.onResumeState();
        } else if (songs.currentFragment == null || !songs.currentFragment.onBackPressed()) {
            setEnabled(false);
            activity.getOnBackPressedDispatcher().onBackPressed();
            setEnabled(true);
        }
    }
}
