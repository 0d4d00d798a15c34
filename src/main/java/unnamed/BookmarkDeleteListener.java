/*
 * Runs when the user confirms the delete. It reads the fragment the action mode targets and
 * deletes each checked bookmark, with its song, through the fragment's database. It then resets
 * the action bar to its default menu and rebuilds the list.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Yes-listener of the confirm-delete-bookmarks question asked from the bookmark list's action mode
 * (a DialogBuilder of kind 2): it deletes the checked bookmarks, ends the action mode and reloads
 * the list.
 */
public final class BookmarkDeleteListener implements DialogInterface.OnClickListener {
    public final DialogBuilder actionMode;

    public BookmarkDeleteListener(DialogBuilder actionMode) {
        this.actionMode = actionMode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The action mode's target must be a BookmarkSongFragment, or this cast throws
        // ClassCastException.
        BookmarkSongFragment fragment = (BookmarkSongFragment) actionMode.target;
        SongRepository db = fragment.screenState.database;
        // A copy, since ending the action mode clears the checked list.
        for (Bookmark bookmark : new ArrayList<>(fragment.bookmarkSongs)) {
            db.deleteBookmark(bookmark.song, bookmark);
        }
        fragment.activity.actionBarController.resetToDefaultMenu();
        fragment.refreshSelection(true);
    }
}
