package unnamed;

/**
 * Started when a page view is given page data: when the data has no bitmap yet, the page is
 * asked of the layout manager's page store, which renders it and hands it back to the view.
 */
public final class PageLoadTask extends BackgroundTask2<Void, Void, Void> {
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
    public final Void doInBackground(Void... params) {
        PageSizeCache store = view.settings.pageDataStore;
        if (data.bitmap == null && store != null) {
            store.request(data.absolutePage);
        }
        return null;
    }
}
