/*
 * Turns a pick in the reader toolbar's tools menu into its action, and clears the tools button's
 * toggle when the menu closes. onOptionSelected reads the current song from the toolbar's
 * controller, branches on the entry's position, and always ends by reapplying fullscreen to the
 * activity.
 */
package unnamed;

import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * The reader toolbar's tools menu (PopupListMenu): listens for its entries, in the order the toolbar
 * adds them (0 print, 1 create snippet, 2 find song, 3 start scrolling, 4 scroll settings, 5 library
 * window), and for its closing, which takes the highlight off the tools button.
 */
public final class ToolsMenuHandler implements PieOptionListener, PopupWindow.OnDismissListener {
    public final ReaderToolbar toolbar;
    public final HostActivity activity;

    public ToolsMenuHandler(ReaderToolbar toolbar, HostActivity activity) {
        this.toolbar = toolbar;
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        toolbar.toolsMenuButton.setToggled(false);
    }

    @Override
    public void onOptionSelected(PopupListMenu menu, int position, int id) {
        ReaderController rc = toolbar.controller;
        // May be null when no song is open; print and scroll settings then do nothing, while the
        // other entries still run.
        Song song = rc.viewState.currentSong;
        switch (position) {
            case 0:
                if (song != null) {
                    // The print builder takes a list, so the one current song is wrapped in a
                    // list; the PDF is named after the title, e.g. a song titled Intro gives
                    // Intro.pdf.
                    ArrayList songs = new ArrayList();
                    songs.add(song);
                    new PrintJobBuilder(activity, toolbar.host.database, songs, song.title + ".pdf", true);
                }
                break;
            case 1:
                toolbar.showCreateSnippetDialog();
                break;
            case 2:
            case 5:
                toolbar.showLibraryWindow();
                // Entries 2 and 5 both open the library window; only find song then focuses its
                // search field, and only if the window exists after being shown.
                if (position == 2 && toolbar.libraryWindow != null) {
                    toolbar.libraryWindow.searchEdit.requestFocus();
                }
                break;
            case 3:
                rc.autoScroll.start(true);
                break;
            case 4:
                if (song != null) {
                    new ScrollOptionsPanel(rc, song).showDialog();
                }
                break;
            default:
                break;
        }
        // Runs after every entry, unknown positions included, so the reader returns to fullscreen
        // whatever was chosen.
        ReaderToolbar.applyFullscreen(activity);
    }
}
