/*
 * doInBackground asks the page store to render the page when it has no bitmap and reads the page's
 * PDF links. onPostExecute then hands those links to the view's content. Each link's target, a
 * page number in the PDF, is rewritten as the index of the song page whose anchor shows that PDF
 * page, or -1 when no song page shows it.
 */
package unnamed;

import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.common.PdfLink;

/**
 * Started when a page view is given page data: when the data has no bitmap yet, the page is
 * asked of the layout manager's page store, which renders it and hands it back to the view. The
 * links of a PDF page are read here too and given to the view's content, each leading to an
 * address or to the page of the song that shows its target page.
 */
public final class PageLoadTask extends BackgroundTask2<Void, Void, PdfLink[]> {
    public final PageView view;
    public final PdfDocumentState file;
    public final PageData data;

    public PageLoadTask(PageView view, PdfDocumentState file, PageData data) {
        this.view = view;
        this.file = file;
        this.data = data;
    }

    public final void start(Void... params) {
        execute(params);
    }

    @Override
    public final PdfLink[] doInBackground(Void... params) {
        PageSizeCache store = view.settings.pageDataStore;
        // Only pages without a bitmap are requested, and the request goes by absolute page, not by
        // song page.
        if (data.bitmap == null && store != null) {
            store.request(data.absolutePage);
        }
        Song song = data.song;
        Anchor anchor = song == null ? null : song.getAnchor(data.pageIndex);
        // Links are read only for a PDF file with a text buffer and a song page anchored at this
        // index; otherwise the view's links become null.
        if (anchor == null || !file.isPdf() || file.textBuffer == null) {
            return null;
        }
        PdfLink[] links = PdfLibrary.getPageLinks(file.path, file.password, file.textBuffer.getPage(anchor.filePage));
        if (links != null) {
            for (PdfLink link : links) {
                int target = link.page;
                // The target is cleared first, so a link whose page no song page shows stays at
                // -1. A negative target skips the search entirely.
                link.page = -1;
                for (int i = 0; target >= 0 && i < song.anchors.size(); i++) {
                    Anchor other = (Anchor) song.anchors.get(i);
                    // Only anchors of this same file count, and the first match wins. Example: if
                    // the text buffer maps the song's anchors to PDF pages 4, 7 and 7, a link to
                    // page 7 gets 1.
                    if (other.file == file && file.textBuffer.getPage(other.filePage) == target) {
                        link.page = i;
                        break;
                    }
                }
            }
        }
        return links;
    }

    @Override
    public final void onPostExecute(PdfLink[] links) {
        // The view may show another page by now.
        if (view.getPageData().absolutePage == data.absolutePage) {
            view.content.links = links;
        }
    }
}
