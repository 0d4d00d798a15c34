/*
 * Wraps a PDF document opened for a song file so callers need not know which PDF library is in
 * use. Every method asks LocaleSettings.canRenderPdf and then uses either renderHandle or the
 * libraryHandle and libraryStatus pair. A caller first tries findForSong or findCached for a
 * document that is already open. Failing that, it creates a handle, calls open, checks isOpen and
 * passes the document to the song file with attachTo. Page count and page size come only from the
 * render library.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;

import com.radaee.pdf.Document;
import com.quabevel.mobilesheetspro.common.PdfRenderLibrary;

/**
 * A PDF opened for a song file: the render library's document (renderHandle) or, when that library
 * is not the one in use, the PDF library's document (libraryHandle). LocaleSettings.canRenderPdf
 * picks the library, for opening as for closing.
 */
public final class PdfDocumentHandle {
    public NativeDocument renderHandle = new NativeDocument();
    public Document libraryHandle;
    /**
     * Starts negative, so isOpen reports false until a status is copied in or open sets one.
     */
    public int libraryStatus = -3;

    /** The document the song file already holds, or null when it holds none that is open. */
    public static PdfDocumentHandle findForSong(PdfDocumentState state) {
        if (LocaleSettings.canRenderPdf()) {
            if (!state.isRenderDocumentValid()) {
                return null;
            }
            PdfDocumentHandle handle = new PdfDocumentHandle();
            handle.renderHandle = state.renderDocument;
            return handle;
        }
        if (!state.isPdfDocumentValid()) {
            return null;
        }
        PdfDocumentHandle handle = new PdfDocumentHandle();
        handle.libraryHandle = state.pdfDocument;
        // The status travels with the document, so isOpen and getErrorCode answer for the song
        // file's copy.
        handle.libraryStatus = state.pdfState;
        return handle;
    }

    /** A document of this path that is open already, or null. */
    public static PdfDocumentHandle findCached(String path) {
        if (!LocaleSettings.canRenderPdf()) {
            return null;
        }
        // Only the render library can look up open documents by path; with the other library this
        // always returns null and callers open the file anew.
        NativeDocument doc = PdfRenderLibrary.findOpenDocument(path);
        if (doc == null) {
            return null;
        }
        PdfDocumentHandle handle = new PdfDocumentHandle();
        handle.renderHandle = doc;
        return handle;
    }

    /** Opens path into handle; returns the document's number, or a negative error code. */
    public static int open(Context context, PdfDocumentHandle handle, String path, String password, boolean readOnly, boolean useCache) {
        if (LocaleSettings.canRenderPdf()) {
            return PdfRenderLibrary.openDocument(context, handle.renderHandle, path, null, password, readOnly, useCache);
        }
        // Without the render library no PDF engine is here to open the file.
        handle.libraryStatus = -1;
        return -1;
    }

    public boolean isOpen() {
        return getErrorCode() >= 0;
    }

    public int getErrorCode() {
        // Reads the status of whichever library is picked now, so a handle must be read under the
        // same choice it was filled under.
        return LocaleSettings.canRenderPdf() ? renderHandle.status : libraryStatus;
    }

    /** Hands the open document to the song file, which then counts as one of its users. */
    public void attachTo(PdfDocumentState state) {
        if (LocaleSettings.canRenderPdf()) {
            state.setRenderDocument(renderHandle);
        } else {
            state.setPdfDocument(libraryHandle);
        }
    }

    public int getPageCount() {
        // Returns -1 when the render library is not in use, since no page count is read otherwise.
        return LocaleSettings.canRenderPdf() ? PdfRenderLibrary.getPageCount(renderHandle) : -1;
    }

    /** Puts the size of the page into size; false when the page can't be read. */
    public boolean getPageSize(PointF size, int pageIndex) {
        // When this returns false, size keeps whatever it held before.
        PointF pageSize = LocaleSettings.canRenderPdf() ? PdfRenderLibrary.getPageSize(renderHandle, pageIndex) : null;
        if (pageSize == null) {
            return false;
        }
        size.set(pageSize);
        return true;
    }
}
