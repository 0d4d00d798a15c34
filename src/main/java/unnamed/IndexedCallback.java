/*
 * Maps a pie menu position to one of the reader actions, mostly on the controller's current song,
 * and then reapplies fullscreen. Per-song display options are changed in memory and written
 * straight to the Songs table through saveSongValue.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Intent;

import com.quabevel.mobilesheetspro.ui.activities.CropActivity;

/**
 * The reader's "more" menu. Entries in the order the toolbar adds them: 0 crop, 1 rearrange pages
 * (only for PDF files; when left out, offset -1 shifts the later positions), 2 clock settings,
 * 3 rotate, 4 sharpen, 5 orientation lock, 6 show annotations, 7 night mode, 8 zoom settings.
 * Entries 2 and 8 have no dialog in the tree and do nothing.
 */
public final class IndexedCallback implements PieOptionListener {
    public final int offset;
    public final int kind;
    public final ReaderToolbar toolbar;

    public IndexedCallback(int offset, int kind, ReaderToolbar toolbar) {
        this.offset = offset;
        this.kind = kind;
        this.toolbar = toolbar;
    }

    @Override
    public void onOptionSelected(PopupListMenu menu, int position, int id) {
        ReaderController rc = toolbar.controller;
        Song song = rc.viewState.currentSong;
        // Position 0 is never shifted. Example: with offset -1, position 1 becomes 1 - (-1) = 2,
        // the clock entry, and position 7 becomes 8.
        int entry = position > 0 ? position - offset : position;
        switch (entry) {
            case 0:
                // Crop: the crop screen for the song on screen, from its current page.
                if (song != null) {
                    Intent crop = new Intent(rc.getActivity(), CropActivity.class);
                    crop.putExtra("com.quabevel.mobilesheetspro.SongId", song.id);
                    crop.putExtra("com.quabevel.mobilesheetspro.Page", rc.viewState.pageInSong);
                    rc.getActivity().startActivityForResult(crop, CropActivity.REQUEST_CODE);
                }
                break;
            case 1:
                // Rearrange pages: the song editor opened for the page order.
                toolbar.openSongEditor(true);
                break;
            case 3:
                // The entry's icon turns left: the shown page turns 90 degrees counter-clockwise.
                rc.rotateDocument(rc.viewState.pageInSong, -90);
                break;
            case 4:
                if (song != null) {
                    song.sharpen = !song.sharpen;
                    saveSongValue(rc, song, "Sharpen", song.sharpen ? 1 : 0);
                    // The page data is refreshed so the sharpen change shows on the pages already
                    // loaded.
                    rc.refreshPageData(false);
                }
                break;
            case 5:
                if (song != null) {
                    // Locks the screen in the orientation it shows (1 portrait, 2 landscape), or
                    // unlocks it.
                    song.orientationLock = rc.orientationLock.locked ? 0
                            : rc.getActivity().getResources().getConfiguration().orientation;
                    rc.orientationLock.applyOrientation(song.orientationLock);
                    saveSongValue(rc, song, "OrientationLock", song.orientationLock);
                }
                break;
            case 6:
                // Annotation visibility lives on the controller, not the song, so it is neither
                // per song nor saved.
                rc.showAnnotations = !rc.showAnnotations;
                rc.notifyRedraw();
                break;
            case 7:
                toolbar.toggleNightMode();
                break;
            default:
                break;
        }
        // Runs after every position, including the entries that do nothing.
        ReaderToolbar.applyFullscreen(rc.getActivity());
    }

    /** Stores one display option of the song in its Songs row. */
    private static void saveSongValue(ReaderController rc, Song song, String column, int value) {
        SongRepository database = rc.activityHost.database;
        ContentValues values = new ContentValues();
        values.put(column, Integer.valueOf(value));
        try {
            // update returns the number of affected rows, so >= 0 holds even when no row matched.
            // touchSongModified therefore runs whenever update doesn't throw, and a thrown failure
            // is printed and swallowed, leaving the in-memory value changed but unsaved.
            if (database.database.update("Songs", values, "Id = ?", new String[]{String.valueOf(song.id)}) >= 0) {
                database.touchSongModified(song);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
