/*
 * kind is stored but run never reads it. Every instance makes the same single
 * refreshSelection(true) call on the fragment it was built with.
 */
package unnamed;

/**
 * Runs after a group of a library tab was renamed: the tab's list is rebuilt, keeping its
 * position, so the new name shows and sorts. kind tells where the rename started (0 the group
 * menu, 1 the open group, 11 a setlist of the recent tab); all refresh the same way.
 */
public final class RenameListener implements Runnable {
    public final BaseSongListFragment fragment;
    public final int kind;

    public RenameListener(BaseSongListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        this.fragment.refreshSelection(true);
    }
}
