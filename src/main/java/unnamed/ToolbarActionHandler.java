/*
 * One class serves several listener interfaces, so ReaderToolbar can create an instance per use
 * with a kind number. onOptionSelected switches on kind; the other callbacks act without checking
 * it. Through toolbar.controller it reaches the reader's view state, page data cache and activity.
 */
package unnamed;

import android.content.Intent;
import android.widget.PopupWindow;

import com.quabevel.mobilesheetspro.ui.activities.AbcEditorActivity;

/**
 * Callbacks of the popups and dialogs ReaderToolbar opens; the kind chooses the job.
 * 1: transpose dialog result, redraws the song when a change was applied.
 * 2: the "more" menu closed, its button is no longer highlighted.
 * 3: ABC text menu (ABC settings, edit text file, page size).
 * 6: display mode popup, 7: scale mode popup (the position is the mode).
 */
public final class ToolbarActionHandler implements TransposeCallback, PopupWindow.OnDismissListener, PieOptionListener {
    public final ReaderToolbar toolbar;
    public final int kind;

    public ToolbarActionHandler(ReaderToolbar toolbar, int kind) {
        this.toolbar = toolbar;
        this.kind = kind;
    }

    @Override
    public void onTransposeChanged(PdfDocumentState file, boolean applied) {
        if (!applied) {
            return;
        }
        ReaderController rc = toolbar.controller;
        Song song = rc.viewState.currentSong;
        // Cached page data is dropped before the redraw so the pages are rebuilt after the change
        // instead of reused.
        rc.pageDataStore.clear();
        rc.notifyRedraw();
    }

    @Override
    public void onDismiss() {
        toolbar.moreMenuButton.setToggled(false);
    }

    @Override
    public void onOptionSelected(PopupListMenu menu, int position, int id) {
        ReaderController rc = toolbar.controller;
        switch (kind) {
            case 3: {
                Song song = rc.viewState.currentSong;
                if (song == null) {
                    break;
                }
                // Positions follow the menu order: 1 opens the file in the editor, 2 the page size
                // dialog; any other position does nothing here.
                if (position == 1) {
                    HostActivity activity = rc.getActivity();
                    // An ABC file opens in the ABC editor (the text editor with the ABC action mode).
                    Intent intent = new Intent(activity, AbcEditorActivity.class);
                    intent.putExtra("com.quabevel.mobilesheetspro.SongId", song.id);
                    intent.putExtra("com.quabevel.mobilesheetspro.FilePath", ((PdfDocumentState) song.files.get(0)).path);
                    // Reader resources are released before the editor activity starts; its result
                    // comes back through the activity's onActivityResult under the request code
                    // given.
                    rc.releaseResources2();
                    activity.startActivityForResult(intent, 126);
                } else if (position == 2) {
                    toolbar.showPageSizeDialog(song, (PdfDocumentState) song.files.get(0));
                }
                break;
            }
            case 6:
                // In dual page mode the pick replaces the second slot and keeps the saved first
                // one, otherwise the reverse; position 2 in single page mode gives
                // setDisplayModes(2, savedLandscapeMode).
                if (rc.dualPageMode) {
                    rc.setDisplayModes(rc.savedPortraitMode, position);
                } else {
                    rc.setDisplayModes(position, rc.savedLandscapeMode);
                }
                // The choice is also stored for the current mode so it is kept.
                rc.saveAdapterType(position, rc.dualPageMode);
                break;
            case 7:
                rc.saveScaleMode(position, rc.dualPageMode);
                break;
            default:
                break;
        }
        // Runs after every option, whatever the kind, so fullscreen is applied again once the menu
        // is done.
        ReaderToolbar.applyFullscreen(toolbar.host.activity);
    }
}
