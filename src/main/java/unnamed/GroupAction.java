/*
 * Runs once the user has confirmed. It deletes each setlist's recent entry and then the setlist
 * itself, and finally rebuilds the tab's list.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Deletes the setlists chosen on the recent tab once the user confirmed: kind 16 one setlist,
 * kind 17 a list of them. Their recent entries go with them, and the tab's list is rebuilt.
 */
public final class GroupAction implements Runnable {
    public final int kind;
    public final LibraryRecentFragment fragment;
    public final Object target;

    public GroupAction(int kind, LibraryRecentFragment fragment, Object target) {
        this.kind = kind;
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public void run() {
        SongLibrary database = this.fragment.screenState.database;
        // With no library loaded, nothing is deleted and the list is not refreshed.
        if (database == null) {
            return;
        }
        ArrayList groups = new ArrayList();
        // Any kind other than 16 expects the target to be an ArrayList.
        if (this.kind == 16) {
            groups.add(this.target);
        } else {
            groups.addAll((ArrayList) this.target);
        }
        for (Object item : groups) {
            SortableSongList group = (SortableSongList) item;
            // The recent entry is removed first, with type 1, and the group itself after it.
            database.deleteRecent(group.id, 1);
            database.deleteGroup(group);
        }
        // Refreshed once, after all deletes.
        this.fragment.refreshSelection(true);
    }
}
