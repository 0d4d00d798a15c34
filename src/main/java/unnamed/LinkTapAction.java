/*
 * Holds the sheet view and page view a PDF link tap concerns; flag and kind are stored, but open
 * uses neither.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.common.PdfLink;

/**
 * What a tap on a PDF link does in the page view that shows it (kind 13): an address is opened as
 * the view opens any link, a page target is gone to within the current song.
 */
public final class LinkTapAction {
    public final PagedSheetView sheetView;
    public final PageView pageView;
    public final boolean flag;
    public final int kind;

    public LinkTapAction(PagedSheetView sheetView, PageView pageView, boolean flag, int kind) {
        this.sheetView = sheetView;
        this.pageView = pageView;
        this.flag = flag;
        this.kind = kind;
    }

    public void open(PdfLink link) {
        if (link.uri != null) {
            sheetView.openLink(pageView, link.uri);
        } else if (link.page >= 0) {
            PageLayoutManager controller = sheetView.controller;
            PlaybackState state = controller.viewState;
            // The page left is kept so the reader can jump back to it.
            int left = state.currentPage;
            // currentPage minus pageInSong is the song's first page, so link.page is an offset
            // within the song: with current page 12 as page 2 of its song, a link to 5 goes to
            // page 15.
            if (controller.goToPage(state.currentPage - state.pageInSong + link.page, true)) {
                // The page is recorded only when goToPage reports a move, so a failed jump adds no
                // back entry.
                controller.pushJump(left);
            }
        }
    }
}
