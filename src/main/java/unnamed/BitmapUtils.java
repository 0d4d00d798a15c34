/*
 * Keeps three parallel lists under the class lock: open documents, their paths and their user
 * lists. Each document's lifetime is tied to the PdfDocumentState objects that use it: attachTo
 * adds a user, and releaseFor removes one and closes the document once none remain.
 * findContentBounds is a separate pixel scan for cropping and is not synchronized.
 */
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
    /**
     * Entry i of openPaths and documentUsers belongs to openDocuments entry i, so every change
     * must touch all three lists at the same index.
     */
    public static final ArrayList openPaths = new ArrayList();
    public static final ArrayList documentUsers = new ArrayList();

    private BitmapUtils() {
    }

    /** The open document of this path, or null. */
    public static synchronized Document getCachedDocx(String path) {
        int index = openPaths.indexOf(path);
        // Path lookup uses equals, so the same file under a different path string is not found.
        return index >= 0 ? (Document) openDocuments.get(index) : null;
    }

    /** Opens the file into doc; returns 0 when open, or a negative error code. */
    public static synchronized int openDocx(Context context, Document doc, String path, String password) {
        // Sets doc.a to 0 and returns -3 for every input, leaving the cache lists unchanged.
        doc.a = 0L;
        return -3;
    }

    /** Counts the song file as a user of its document. */
    public static synchronized void attachTo(PdfDocumentState state) {
        // A state whose document is not listed is ignored; attaching the same state twice adds it
        // once.
        int index = openDocuments.indexOf(state.docxDocument);
        if (index >= 0 && !((ArrayList) documentUsers.get(index)).contains(state)) {
            ((ArrayList) documentUsers.get(index)).add(state);
        }
    }

    /** The song file stops using its document; a document nobody uses any more is closed. */
    public static synchronized void releaseFor(PdfDocumentState state) {
        int index = openDocuments.indexOf(state.docxDocument);
        // The state is cleared before the lookup result is used, so it is detached even when its
        // document is no longer listed.
        state.docxDocument = null;
        state.docxState = -3;
        if (index < 0) {
            return;
        }
        ArrayList users = (ArrayList) documentUsers.get(index);
        users.remove(state);
        if (users.isEmpty()) {
            // The last user leaving closes the document and drops its entries from all three
            // lists, so later indices shift down by one.
            close(index);
        }
    }

    private static void close(int index) {
        ((Document) openDocuments.get(index)).a = 0L;
        // Removes by index from all three lists together to keep them aligned.
        openDocuments.remove(index);
        openPaths.remove(index);
        documentUsers.remove(index);
    }

    /** Closes every open document. */
    public static synchronized void releaseAll() {
        while (!openDocuments.isEmpty()) {
            // Closes from the end so no removal has to shift later entries.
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

    /**
     * The part of the bitmap that holds content (pixels that are not white or transparent),
     * widened by margin on each side and kept inside the bitmap; empty when there is no content or
     * no bitmap. With nearWhite, light grey pixels (all channels above 235, as on scanned paper)
     * also count as background.
     */
    public static android.graphics.Rect findContentBounds(Bitmap bitmap, int margin, boolean nearWhite) {
        android.graphics.Rect bounds = new android.graphics.Rect();
        if (bitmap == null) {
            return bounds;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] row = new int[width];
        // A channel must exceed limit to count as background: only 255 in strict mode, 236 to 255
        // in near-white mode.
        int limit = nearWhite ? 235 : 254;
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int y = 0; y < height; y++) {
            // Reads one row at a time into a reused buffer instead of copying the whole bitmap.
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int color = row[x];
                // Fully transparent pixels (alpha 0) count as background whatever their colour.
                boolean background = (color >>> 24) == 0
                        || (((color >> 16) & 0xFF) > limit && ((color >> 8) & 0xFF) > limit && (color & 0xFF) > limit);
                if (!background) {
                    if (x < left) {
                        left = x;
                    }
                    if (x > right) {
                        right = x;
                    }
                    if (y < top) {
                        top = y;
                    }
                    // Rows are scanned top to bottom, so the last content row seen is the bottom
                    // one.
                    bottom = y;
                }
            }
        }
        // right stays -1 only when no content pixel was found, so the empty rectangle is returned.
        if (right < 0) {
            return bounds;
        }
        // right and bottom are inclusive, hence the +1 for Rect's exclusive edges: content at x 10
        // to 20 with margin 5 and width 100 gives left 5 and right 26.
        bounds.set(Math.max(0, left - margin), Math.max(0, top - margin), Math.min(width, right + 1 + margin), Math.min(height, bottom + 1 + margin));
        return bounds;
    }
}
