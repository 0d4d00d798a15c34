package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.radaee.docx.Document;

import java.util.ArrayList;

/**
 * Java side of the Word (.docx) document engine: the open documents with the song files that use
 * them. The engine itself is not part of this build, so no document opens and every open reports
 * failure (-3), which makes the callers show their "could not open" message.
 */
public final class BitmapUtils {
    /** Open documents, and for each the song files (PdfDocumentState) using it, at the same index. */
    public static final ArrayList openDocuments = new ArrayList();
    public static final ArrayList openPaths = new ArrayList();
    public static final ArrayList documentUsers = new ArrayList();

    private BitmapUtils() {
    }

    /** The open document of this path, or null. */
    public static synchronized Document getCachedDocx(String path) {
        int index = openPaths.indexOf(path);
        return index >= 0 ? (Document) openDocuments.get(index) : null;
    }

    /** Opens the file into doc; returns 0 when open, or a negative error code. */
    public static synchronized int openDocx(Context context, Document doc, String path, String password) {
        doc.a = 0L;
        return -3;
    }

    /** Counts the song file as a user of its document. */
    public static synchronized void attachTo(PdfDocumentState state) {
        int index = openDocuments.indexOf(state.docxDocument);
        if (index >= 0 && !((ArrayList) documentUsers.get(index)).contains(state)) {
            ((ArrayList) documentUsers.get(index)).add(state);
        }
    }

    /** The song file stops using its document; a document nobody uses any more is closed. */
    public static synchronized void releaseFor(PdfDocumentState state) {
        int index = openDocuments.indexOf(state.docxDocument);
        state.docxDocument = null;
        state.docxState = -3;
        if (index < 0) {
            return;
        }
        ArrayList users = (ArrayList) documentUsers.get(index);
        users.remove(state);
        if (users.isEmpty()) {
            close(index);
        }
    }

    private static void close(int index) {
        ((Document) openDocuments.get(index)).a = 0L;
        openDocuments.remove(index);
        openPaths.remove(index);
        documentUsers.remove(index);
    }

    /** Closes every open document. */
    public static synchronized void releaseAll() {
        while (!openDocuments.isEmpty()) {
            close(openDocuments.size() - 1);
        }
    }

    /** Forgets the cached documents, closing them. */
    public static synchronized void clearCache() {
        releaseAll();
    }

    /**
     * Draws a page of the song file's Word document into bitmap at scale. Without the engine no
     * document is open, so nothing is drawn and false is returned, and the callers' failure path
     * runs.
     */
    public static synchronized boolean drawPageBitmap(Bitmap bitmap, PdfDocumentState state, int page, float scale) {
        return false;
    }
}
