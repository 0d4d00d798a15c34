/*
 * Holds the arguments for one annotation update so it can be posted, and hands them to the
 * toolbar's repositionItems when it runs.
 */
package unnamed;

import android.graphics.PointF;

/**
 * Posted by PageSizeFragment through resetAndPost, so it runs once the song has been laid out again
 * at its text file's new page size: as PointTask does for every song, the song's annotations move
 * to the new size (text pages without a size of their own take the resolved page size) and are
 * saved.
 */
public final class PageSizeUpdateTask implements Runnable {
    public final DialogResultCallback session;
    public final Song song;
    public final int width;
    public final int height;
    public final PointF size;
    public final int mode;

    public PageSizeUpdateTask(DialogResultCallback session, Song song, int width, int height, PointF size, int mode) {
        this.session = session;
        this.song = song;
        this.width = width;
        this.height = height;
        this.size = size;
        this.mode = mode;
    }

    @Override
    public void run() {
        // width and height are wrapped in a new PointF on each run, while size is passed as the
        // same object the task was built with, so any change repositionItems makes to it is seen
        // by the caller.
        session.toolbar.repositionItems(song, new PointF(width, height), size, true);
    }
}
