/*
 * Runnable that finishes a deferred tab switch in the song editor: run resets the editor's
 * pendingTabIndex first and then activates the fragment.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

/**
 * Posted by a song editor tab that attached while the editor was opened on it: the tab is made
 * active and the editor's pending tab is cleared.
 */
public final class PendingTabAction implements Runnable {
    public final BaseFragment fragment;
    public final SongEditorActivity activity;
    public final TabInfo tab;
    public final int kind;

    public PendingTabAction(BaseFragment fragment, SongEditorActivity activity, TabInfo tab, int kind) {
        this.fragment = fragment;
        this.activity = activity;
        this.tab = tab;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // -1 marks that no tab is waiting.
        activity.pendingTabIndex = -1;
        fragment.setActive(true);
    }
}
