/*
 * Measures pages and opens the documents behind them, sharing a small least-recently-used list of
 * open files across loaders. getPageSize reads the size from whichever document or image holds the
 * page, then applies the crop and the rotation. The three load methods share one pattern: resolve
 * the path, claim it in opening, reuse or open the document, record it as used, and release the
 * claim in finally, which also wakes waiting pages in the cache. setCacheSize and used keep
 * openFiles at or below cacheSize by closing from the front of the list.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.common.PdfRenderLibrary;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Opens the documents behind a song's pages, through whichever PDF library is in use, and
 * measures pages. A page's size is its file page's size in points, turned by the page rotation and
 * cut to the page crop; an image page has its picture's size; other files have their stored size
 * or, without one, the size asked for. A negative size means the document is not open and has to
 * be loaded again first. Documents opened here stay open, at most cacheSize of them: the least
 * recently used one is closed first.
 */
public final class PageSizeCalculator {
    /**
     * Held weakly, so once the context is gone resolvePath returns null for source 0 files and the
     * loaders report -1.
     */
    public final WeakReference<Context> contextRef;
    // Files whose document this engine opened, least recently used first.
    public final ArrayList<PdfDocumentState> openFiles = new ArrayList<>();
    // Paths being opened by a loader right now; another loader asking for one of them waits.
    public final HashSet<String> opening = new HashSet<>();
    /**
     * setCacheSize never lets this fall below 1.
     */
    public int cacheSize = 9;

    /**
     * The importer and application are accepted for the callers that have them; measuring and
     * opening need only the context.
     */
    public PageSizeCalculator(SongFileImporter importer, SheetsApplication app, Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * width and height are used only when the file is neither a PDF nor an image and has no stored
     * size.
     */
    public final PointF getPageSize(Anchor anchor, int width, int height, boolean useRenderLibrary) {
        PdfDocumentState file = anchor.file;
        PointF size;
        if (file.isPdf()) {
            // The anchor's file page is mapped through the file's textBuffer before it is passed
            // to the library.
            int page = file.textBuffer.getPage(anchor.filePage);
            if (useRenderLibrary) {
                if (!file.isRenderDocumentValid()) {
                    // (-1, -1) tells the caller that the document must be opened before the page
                    // can be measured.
                    return new PointF(-1.0f, -1.0f);
                }
                size = PdfRenderLibrary.getPageSize(file.renderDocument, page);
                if (size == null) {
                    return new PointF(-1.0f, -1.0f);
                }
            } else {
                RectF box = new RectF();
                if (!file.isPdfDocumentValid() || !PdfLibrary.getPageSize(file.pdfDocument, box, page, 0)) {
                    return new PointF(-1.0f, -1.0f);
                }
                size = new PointF(box.width(), box.height());
            }
        } else if (file.isImage() && !file.hasSize()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only the picture's header is read, so outWidth and
            // outHeight are filled without decoding any pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(resolvePath(file), options);
            // A file that cannot be decoded leaves the outputs at zero or below, which is reported
            // like a closed document.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return new PointF(-1.0f, -1.0f);
            }
            size = new PointF(options.outWidth, options.outHeight);
        } else if (file.hasSize()) {
            size = new PointF(file.width, file.height);
        } else {
            return new PointF(width, height);
        }
        Rect crop = anchor.bounds;
        // A non-empty crop replaces the size entirely, and it is taken before rotation, so the
        // crop is in unrotated page units.
        if (crop != null && !crop.isEmpty()) {
            size.set(crop.width(), crop.height());
        }
        // Any rotation that is not a multiple of 180, including -90, swaps the sides; for example,
        // a 300 by 400 crop at rotation 90 returns 400 by 300.
        if (anchor.rotation % 180 != 0) {
            size.set(size.y, size.x);
        }
        return size;
    }

    /**
     * Opens the file's document through the native PDF library. While another loader opens the
     * same file the state is set to -4 and null returned; the opening loader then clears the
     * pending flags in display, so the waiting loaders look at the document again.
     */
    public final com.radaee.pdf.Document loadPdf(PdfDocumentState file, Song song, String password, boolean readOnly, boolean repair, PageSizeCache display, int page, boolean loadLabels) {
        String path = resolvePath(file);
        // A missing file stores -1 in pdfState, and the opening claim is never taken.
        if (path == null || !new File(path).exists()) {
            file.pdfState = -1;
            return null;
        }
        // When another loader holds the path, -4 is stored and nothing is opened, so one file is
        // never opened twice at the same time.
        if (!startOpening(path)) {
            file.pdfState = -4;
            return null;
        }
        try {
            // A document the library already has open for this path is reused, and no new open is
            // attempted.
            com.radaee.pdf.Document doc = PdfLibrary.findOpenDocument(path);
            if (doc == null) {
                doc = new com.radaee.pdf.Document();
                int code = PdfLibrary.openDocument(contextRef.get(), doc, path, password, readOnly, repair);
                // A result of -2 gets one retry after the least recently used document is closed;
                // any other negative code, or a failed retry, is stored in pdfState.
                if (code == -2) {
                    closeLeastRecent();
                    code = PdfLibrary.openDocument(contextRef.get(), doc, path, password, readOnly, repair);
                }
                if (code < 0) {
                    file.pdfState = code;
                    return null;
                }
            }
            file.setPdfDocument(doc);
            // Moves the file to the end of openFiles, which may close the oldest document if the
            // list grows past cacheSize.
            used(file);
            return doc;
        } finally {
            // Runs on every return, including failures, so the path is always freed and the pages
            // waiting on it in display are re-armed.
            endOpening(path, display);
        }
    }

    /**
     * Same as loadPdf, for the render library. With loadLabels the document's page labels are
     * read as it opens.
     */
    public final NativeDocument loadRenderPdf(PdfDocumentState file, Song song, String password, boolean readOnly, boolean repair, PageSizeCache display, int page, boolean loadLabels) {
        String path = resolvePath(file);
        if (path == null || !new File(path).exists()) {
            file.renderState = -1;
            return null;
        }
        if (!startOpening(path)) {
            file.renderState = -4;
            return null;
        }
        try {
            NativeDocument doc = PdfRenderLibrary.findOpenDocument(path);
            if (doc == null) {
                doc = new NativeDocument();
                int code = PdfRenderLibrary.openDocument(contextRef.get(), doc, path, file.passwordInfo, password, readOnly, repair);
                if (code == -2) {
                    closeLeastRecent();
                    code = PdfRenderLibrary.openDocument(contextRef.get(), doc, path, file.passwordInfo, password, readOnly, repair);
                }
                if (code < 0) {
                    file.renderState = code;
                    return null;
                }
                if (loadLabels) {
                    // Labels are read only when the document is newly opened here; a reused
                    // document keeps whatever labels it already has.
                    doc.pageLabels = PdfLibrary.loadPageLabels(path, password);
                }
            }
            file.setRenderDocument(doc);
            used(file);
            return doc;
        } finally {
            endOpening(path, display);
        }
    }

    public final com.radaee.docx.Document loadDocx(PdfDocumentState file, Song song, String password, boolean readOnly, boolean repair, PageSizeCache display, int page) {
        String path = resolvePath(file);
        if (path == null || !new File(path).exists()) {
            file.docxState = -1;
            return null;
        }
        if (!startOpening(path)) {
            file.docxState = -4;
            return null;
        }
        try {
            // Follows the same order as the PDF loaders, except that the cached document and its
            // opening go through BitmapUtils.
            com.radaee.docx.Document doc = BitmapUtils.getCachedDocx(path);
            if (doc == null) {
                doc = new com.radaee.docx.Document();
                int code = BitmapUtils.openDocx(contextRef.get(), doc, path, password);
                if (code == -2) {
                    closeLeastRecent();
                    code = BitmapUtils.openDocx(contextRef.get(), doc, path, password);
                }
                if (code < 0) {
                    file.docxState = code;
                    return null;
                }
            }
            file.setDocxDocument(doc);
            used(file);
            return doc;
        } finally {
            endOpening(path, display);
        }
    }

    /**
     * Keeps at most pages documents open; the documents of files outside the setlist are closed
     * before those of its own songs.
     */
    public final synchronized void setCacheSize(int pages, Setlist setlist) {
        // A value of zero or below becomes 1.
        cacheSize = Math.max(1, pages);
        if (setlist != null) {
            HashSet<PdfDocumentState> kept = new HashSet<>();
            for (Song song : setlist.songs) {
                for (Object f : song.files) {
                    kept.add((PdfDocumentState) f);
                }
            }
            // Iterates over a copy because close removes from openFiles; files not in the setlist
            // are closed oldest first, until the list fits.
            for (PdfDocumentState file : new ArrayList<>(openFiles)) {
                if (openFiles.size() <= cacheSize) {
                    break;
                }
                if (!kept.contains(file)) {
                    close(file);
                }
            }
        }
        // If the setlist's own files still exceed the limit, the least recently used ones are
        // closed regardless of the setlist.
        while (openFiles.size() > cacheSize) {
            closeLeastRecent();
        }
    }

    /** Closes every document opened here. */
    public final synchronized void clear() {
        // A copy again, since every close shrinks openFiles.
        for (PdfDocumentState file : new ArrayList<>(openFiles)) {
            close(file);
        }
    }

    private String resolvePath(PdfDocumentState file) {
        // Source 0 paths are names in the app's private file storage, resolved through the
        // context; every other source uses the path as it is.
        if (file.source == 0) {
            Context context = contextRef.get();
            return context == null ? null : context.getFileStreamPath(file.path).getAbsolutePath();
        }
        return file.path;
    }

    private synchronized boolean startOpening(String path) {
        // add returns false when the path is already present, which is the busy signal the loaders
        // turn into -4.
        return opening.add(path);
    }

    private synchronized void endOpening(String path, PageSizeCache display) {
        opening.remove(path);
        if (display != null) {
            // Every key is set back to false rather than removed, so the pages stay listed but no
            // longer wait; updating existing keys does not change the size during the loop.
            synchronized (display.pending) {
                for (int i = 0; i < display.pending.size(); i++) {
                    display.pending.put(display.pending.keyAt(i), false);
                }
            }
        }
    }

    private synchronized void used(PdfDocumentState file) {
        // Removing and then adding moves the file to the end; for example, with the list A, B, C,
        // using A gives B, C, A, so B is closed next.
        openFiles.remove(file);
        openFiles.add(file);
        while (openFiles.size() > cacheSize) {
            closeLeastRecent();
        }
    }

    private synchronized void closeLeastRecent() {
        // Does nothing on an empty list, so the -2 retry in the loaders can call it safely even
        // with no documents open.
        if (!openFiles.isEmpty()) {
            close(openFiles.get(0));
        }
    }

    private synchronized void close(PdfDocumentState file) {
        // Removed from the list first, then every kind of document the file holds is closed, since
        // one file may have several open.
        openFiles.remove(file);
        if (file.renderDocument != null) {
            PdfRenderLibrary.close(file);
        }
        if (file.pdfDocument != null) {
            file.releasePdfDocument(true);
        }
        if (file.docxDocument != null) {
            BitmapUtils.releaseFor(file);
        }
    }
}
