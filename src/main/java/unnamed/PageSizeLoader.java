/*
 * Background task that resolves the size of one page for PageSizeCache. For a PDF or DOCX file
 * whose document is not yet valid, it first opens the document through PageLayoutManager, waiting
 * on host.pending when the open has to finish elsewhere. It then asks the layout manager for the
 * page size, falling back to the view size when that size is 0 by 0. onPostExecute stores a
 * positive size in the cache and publishes it, or shows an error on the page view. Every path
 * resets pageData.state to Idle.
 */
package unnamed;

import android.graphics.PointF;

import com.radaee.pdf.Document;

public final class PageSizeLoader extends BackgroundTask2 {
    public final PageSizeCache host;
    /**
     * Set in doInBackground and read by onCancelled and onPostExecute. It stays null if the task
     * is cancelled before it runs.
     */
    public PageSizeRequest request = null;

    public PageSizeLoader(PageSizeCache host) {
        this.host = host;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        Object[] requests = params;
        // Only the first parameter is used.
        request = (PageSizeRequest) requests[0];

        // Prepare PDF document
        if (request.anchor.file.isPdf() && !request.anchor.file.isDocumentValid()) {
            try {
                boolean needWait = false;
                // LocaleSettings.canRenderPdf picks the renderer. When it returns true, a
                // NativeDocument is opened via renderPdfRender; when false, a Document is opened
                // via renderPdf.
                boolean usePdfium = LocaleSettings.canRenderPdf();

                PageLayoutManager lm = host.layoutManager;
                Document pdfDoc = null;
                NativeDocument renderDoc = null;
                if (usePdfium) {
                    renderDoc = lm.renderPdfRender(
                            request.anchor.file, request.song,
                            request.anchor.file.password, request.cache, request.pageIndex);
                    // A null result combined with a file state of -4 is treated as a reason to
                    // wait rather than fail.
                    if (renderDoc == null && request.anchor.file.renderState == -4) {
                        needWait = true;
                    }
                } else {
                    pdfDoc = lm.renderPdf(
                            request.anchor.file, request.song,
                            request.anchor.file.password, request.cache, request.pageIndex);
                    if (request.anchor.file.pdfDocument == null && request.anchor.file.pdfState == -4) {
                        needWait = true;
                    }
                }
                // Cancellation is checked after the possibly slow open, so a cancelled task
                // returns null without touching host.pending.
                if (cancelled.get()) {
                    request.pageData.state = TaskState.Idle;
                    return null;
                }
                if (needWait) {
                    // Marks this page as waiting. The loop below breaks only once the entry reads
                    // false, and this task never writes false itself.
                    host.pending.put(request.pageIndex, true);

                    // Another loader is opening the document; wait until it releases this page
                    while (true) {
                        // Polls every 50 ms. An InterruptedException from the sleep falls to the
                        // catch below and ends with Idle and null.
                        Thread.sleep(50);
                        if (cancelled.get()) {
                            request.pageData.state = TaskState.Idle;
                            return null;
                        }
                        boolean currentPdfium = LocaleSettings.canRenderPdf();
                        if (!currentPdfium) {
                            // With the Document renderer, it gives up when the document is still
                            // null but the state is no longer -4.
                            if (request.anchor.file.pdfDocument == null && request.anchor.file.pdfState != -4) {
                                request.pageData.state = TaskState.Idle;
                                return null;
                            }
                        }
                        synchronized (host.pending) {
                            // Checked under the pending lock. The entry is deleted before leaving,
                            // so no stale entry stays behind for this page.
                            if (!host.pending.get(request.pageIndex)) {
                                host.pending.delete(request.pageIndex);
                                break;
                            }
                        }
                    }
                } else {
                    // Re-reads the setting and stores the opened document in the matching field of
                    // the file.
                    usePdfium = LocaleSettings.canRenderPdf();
                    if (usePdfium) {
                        request.anchor.file.setRenderDocument(renderDoc);
                    } else {
                        request.anchor.file.setPdfDocument(pdfDoc);
                    }
                }

                // Catches both a wait that ended with no document and an open that returned
                // nothing.
                if (!request.anchor.file.isDocumentValid()) {
                    request.pageData.state = TaskState.Idle;
                    return null;
                }

                PointF size = lm.getPageSize(request.song, request.anchor);
                // A 0 by 0 size is replaced by the view size plus the gap for the current layout,
                // and only y gets the gap. For example, a 1080 by 1920 view with a vertical gap of
                // 16 yields 1080 by 1936.
                if (size != null && size.x == 0 && size.y == 0) {
                    size.x = lm.pagesView.getViewWidth();
                    size.y = lm.pagesView.getViewHeight();
                    if (AppSettings.verticalLayout) {
                        size.y += lm.verticalGap;
                    } else {
                        size.y += lm.getTotalGap();
                    }
                }

                if (cancelled.get()) {
                    request.pageData.state = TaskState.Idle;
                    return null;
                }
                return size;
            } catch (Exception e) {
                // Any failure, including interruption, is printed and falls through to reset the
                // page state and return null.
                e.printStackTrace();
            }
            request.pageData.state = TaskState.Idle;
        } else if (request.anchor.file.isDocx() && !request.anchor.file.isDocxDocumentValid()) {
            try {
                boolean needWait = false;

                PageLayoutManager lm = host.layoutManager;
                com.radaee.docx.Document docxDoc = lm.renderDocx(
                        request.anchor.file, request.song,
                        request.anchor.file.password, request.cache, request.pageIndex);
                if (request.anchor.file.docxDocument == null && request.anchor.file.docxState == -4) {
                    needWait = true;
                }

                if (cancelled.get()) {
                    request.pageData.state = TaskState.Idle;
                    return null;
                }
                if (needWait) {
                    host.pending.put(request.pageIndex, true);

                    // Another loader is opening the document; wait until it releases this page
                    while (true) {
                        Thread.sleep(50);
                        if (cancelled.get()) {
                            request.pageData.state = TaskState.Idle;
                            return null;
                        }
                        // Gives up when the document is still null and the state has moved off -4.
                        if (request.anchor.file.docxDocument == null && request.anchor.file.docxState != -4) {
                            request.pageData.state = TaskState.Idle;
                            return null;
                        }
                        synchronized (host.pending) {
                            if (!host.pending.get(request.pageIndex)) {
                                host.pending.delete(request.pageIndex);
                                break;
                            }
                        }
                    }
                } else {
                    request.anchor.file.setDocxDocument(docxDoc);
                }

                if (!request.anchor.file.isDocxDocumentValid()) {
                    request.pageData.state = TaskState.Idle;
                    return null;
                }

                PointF size = lm.getPageSize(request.song, request.anchor);
                if (size != null && size.x == 0 && size.y == 0) {
                    size.x = lm.pagesView.getViewWidth();
                    size.y = lm.pagesView.getViewHeight();
                    if (AppSettings.verticalLayout) {
                        size.y += lm.verticalGap;
                    } else {
                        size.y += lm.getTotalGap();
                    }
                }

                if (cancelled.get()) {
                    request.pageData.state = TaskState.Idle;
                    return null;
                }
                return size;
            } catch (Exception e) {
                e.printStackTrace();
            }
            request.pageData.state = TaskState.Idle;
        } else {
            // Files that are neither an unopened PDF nor an unopened DOCX skip opening and are
            // only measured.
            PageLayoutManager lm = host.layoutManager;
            PointF size = lm.getPageSize(request.song, request.anchor);
            if (size != null && size.x == 0 && size.y == 0) {
                size.x = lm.pagesView.getViewWidth();
                size.y = lm.pagesView.getViewHeight();
                if (AppSettings.verticalLayout) {
                    size.y += lm.verticalGap;
                } else {
                    size.y += lm.getTotalGap();
                }
            }

            if (cancelled.get()) {
                request.pageData.state = TaskState.Idle;
                return null;
            }
            return size;
        }

        return null;
    }

    @Override
    public final void onCancelled(Object result) {
        PointF size = (PointF) result;
        // Guards against a cancel that arrives before doInBackground set request.
        if (request != null && request.pageData != null) {
            request.pageData.state = TaskState.Idle;
        }
        super.onCancelled(size);
    }

    @Override
    public final void onPostExecute(Object result) {
        PointF size = (PointF) result;
        PageSizeCache cache = host;
        PageLayoutManager lm = cache.layoutManager;
        request.pageData.state = TaskState.Idle;
        // Only a size that is positive in both dimensions is cached and published. pageData gets
        // its own PointF, so it does not share the cached instance.
        if (size != null && size.x > 0 && size.y > 0) {
            cache.sizes.put(request.pageIndex, size);
            request.pageData.size = new PointF(size.x, size.y);

            // The ready callback fires only when it is enabled in AppSettings and the measured
            // page is the current page of a PDF.
            if (AppSettings.pageReadyCallback && request.anchor != null && request.anchor.file != null && request.anchor.file.isPdf() && request.pageIndex == lm.viewState.currentPage) {
                lm.onPageReady();
            }
            cache.publish(request.pageData, true);
        } else if (LocaleSettings.canRenderPdf() || request.anchor.file.pdfDocument != null) {
            // When the NativeDocument renderer is active or a Document exists, an error is shown
            // only if the NativeDocument is missing.
            if (LocaleSettings.canRenderPdf() && request.anchor.file.renderDocument == null) {
                PageView v = lm.getPageView(request.pageIndex);
                if (v != null) {
                    v.showError(request.song, null);
                }
            }
        } else {
            // Neither renderer holds a document, so the page view, if there is one, shows an
            // error.
            PageView v = lm.getPageView(request.pageIndex);
            if (v != null) {
                v.showError(request.song, null);
            }
        }
        // Runs on every outcome of onPostExecute.
        ActionModeCallback.release();
    }
}
