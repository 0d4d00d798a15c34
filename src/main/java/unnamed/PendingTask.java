/*
 * Runnable that calls NotePanel.showOverlay again with the activity, controller, song and reader
 * view captured when it was built. Because it runs later from the message queue, the views
 * inflated by the first call already exist when the overlay is shown again.
 */
package unnamed;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Posted by the chord overlay after it first inflates its views: the overlay is shown again for
 * the same song, which now fills in the diagrams.
 */
public final class PendingTask implements Runnable {
    public final int kind;
    public final NotePanel panel;
    public final Activity activity;
    public final ReaderController controller;
    public final Song song;
    public final RelativeLayout readerView;

    public PendingTask(int kind, NotePanel panel, Activity activity, ReaderController controller, Song song, RelativeLayout readerView) {
        this.kind = kind;
        this.panel = panel;
        this.activity = activity;
        this.controller = controller;
        this.song = song;
        this.readerView = readerView;
    }

    @Override
    public final void run() {
        panel.showOverlay(activity, controller, song, readerView);
    }
}
