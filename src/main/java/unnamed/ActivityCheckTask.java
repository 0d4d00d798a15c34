/*
 * Works out, on whatever thread runs it, which follow-up to post to the activity's UI thread. When
 * the fragment's library is set and lacks the list for its source, it posts a NavigateTask
 * carrying the position and flag. Otherwise, including when the library is null, it posts a
 * DeferredAction for the fragment with argument 1.
 */
package unnamed;

import android.app.Activity;

public final class ActivityCheckTask
        implements Runnable {
    private final int position;
    private final SortableSongList track;
    private final LibraryGroupFragment owner;
    private final Activity activity;
    private final boolean flag;

    @Override
    public final void run() {
        LibraryGroupFragment fragment = this.owner;
        SongLibrary library = fragment.songHolder.library;
        SortableSongList list = this.track;
        Activity hostActivity = this.activity;
        if (library != null && !library.containsSong(list, list.getSource())) {
            hostActivity.runOnUiThread(new NavigateTask(hostActivity, list, this.position, this.flag));
            return;
        }
        hostActivity.runOnUiThread(new DeferredAction(fragment, list, 1));
    }

    public ActivityCheckTask(LibraryGroupFragment fragment, SortableSongList list, Activity hostActivity, int position, boolean flag) {
        this.owner = fragment;
        this.track = list;
        this.activity = hostActivity;
        this.position = position;
        this.flag = flag;
    }
}
