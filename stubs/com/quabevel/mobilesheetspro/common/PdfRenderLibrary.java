// Stands in for the app's JNI bridge to its native PDF renderer (not here); opens, counts and draws pages through pdfbox-android.
package com.quabevel.mobilesheetspro.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NativeDocument;
import unnamed.PageRequestQueue;
import unnamed.PdfDocumentState;

public final class PdfRenderLibrary {
    // The library counts as loaded once this class is initialised, as a native bridge would after
    // its static System.loadLibrary.
    public static boolean loaded = true;
    public static boolean available = true;

    // Open documents and, at the same index, the entry of each (its users, path and labels).
    public static final ArrayList documents = new ArrayList();
    public static final ArrayList openDocuments = documents;
    public static final ArrayList entries = new ArrayList();
    public static final ArrayList documentLabels = entries;
    // Entries of closed documents by file path, so their labels stay readable.
    public static final HashMap labelsByPath = new HashMap();

    private static final HashMap<NativeDocument, PDDocument> pdfs = new HashMap<>();
    private static final HashMap<NativeDocument, PDFRenderer> renderers = new HashMap<>();
    private static int nextHandle = 1;
    private static boolean nightMode = false;

    public static void checkPdfExistance() {
    }

    public static void ensureLoaded() {
        checkPdfExistance();
    }

    public static synchronized void reinitialize() {
        closeAll();
    }

    public static synchronized NativeDocument findOpenDocument(String path) {
        for (Object e : entries) {
            PageRequestQueue entry = (PageRequestQueue) e;
            if (path.equals(entry.filePath)) {
                return entry.document;
            }
        }
        return null;
    }

    /**
     * Opens the file into doc and returns its handle, or a negative code: -1 when the file can't
     * be read or, with needPassword set, when the password doesn't open it.
     */
    public static synchronized int openDocument(Context context, NativeDocument doc, String path, PasswordInfo info, String password, boolean readOnly, boolean repair) {
        if (context != null && !PDFBoxResourceLoader.isReady()) {
            PDFBoxResourceLoader.init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        PDDocument pdf;
        try {
            pdf = PDDocument.load(new File(path), password == null ? "" : password);
        } catch (InvalidPasswordException e) {
            if (info != null) info.needPassword = true;
            doc.status = -1;
            return -1;
        } catch (Exception e) {
            doc.status = -1;
            return -1;
        }
        if (info != null) info.needPassword = false;
        int handle = nextHandle++;
        doc.handle = handle;
        doc.id = handle;
        doc.status = 0;
        pdfs.put(doc, pdf);
        renderers.put(doc, new PDFRenderer(pdf));
        PageRequestQueue entry = new PageRequestQueue(doc);
        entry.filePath = path;
        entry.password = password;
        documents.add(doc);
        entries.add(entry);
        labelsByPath.remove(path);
        return handle;
    }

    public static synchronized int getPageCount(NativeDocument doc) {
        PDDocument pdf = doc == null ? null : pdfs.get(doc);
        return pdf == null ? -1 : pdf.getNumberOfPages();
    }

    /**
     * Size in points of a page's crop box, turned by the page's own rotation; null when the
     * document is not open or has no such page.
     */
    public static synchronized PointF getPageSize(NativeDocument doc, int pageIndex) {
        PDDocument pdf = doc == null ? null : pdfs.get(doc);
        if (pdf == null || pageIndex < 0 || pageIndex >= pdf.getNumberOfPages()) {
            return null;
        }
        PDPage page = pdf.getPage(pageIndex);
        PDRectangle box = page.getCropBox();
        if (page.getRotation() % 180 != 0) {
            return new PointF(box.getHeight(), box.getWidth());
        }
        return new PointF(box.getWidth(), box.getHeight());
    }

    /**
     * Draws page pageIndex of the state's open document into bitmap: the page is scaled by
     * scaleX/scaleY (pixels per point), turned by rotation degrees, and the part from x, y of
     * width by height lands at the bitmap's origin.
     */
    public static synchronized boolean renderPage(Bitmap bitmap, PdfDocumentState state, int pageIndex, float scaleX, float scaleY, int rotation, int x, int y, int width, int height, boolean async) {
        NativeDocument doc = state == null ? null : state.renderDocument;
        PDDocument pdf = doc == null ? null : pdfs.get(doc);
        if (pdf == null || pageIndex < 0 || pageIndex >= pdf.getNumberOfPages()) {
            return false;
        }
        try {
            PDPage page = pdf.getPage(pageIndex);
            PDRectangle box = page.getCropBox();
            boolean turned = (page.getRotation() % 180) != 0;
            float pageWidth = (turned ? box.getHeight() : box.getWidth()) * scaleX;
            float pageHeight = (turned ? box.getWidth() : box.getHeight()) * scaleY;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.clipRect(0, 0, width, height);
            canvas.translate(-x, -y);
            int turn = ((rotation % 360) + 360) % 360;
            if (turn == 90) {
                canvas.translate(pageHeight, 0);
            } else if (turn == 180) {
                canvas.translate(pageWidth, pageHeight);
            } else if (turn == 270) {
                canvas.translate(0, pageWidth);
            }
            canvas.rotate(turn);
            // The page is drawn at scaleX and stretched to scaleY, as pdfbox renders one scale.
            Bitmap image = renderers.get(doc).renderImage(pageIndex, scaleX);
            canvas.scale(1f, scaleY / scaleX);
            canvas.drawBitmap(image, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
            image.recycle();
            if (nightMode) {
                invert(bitmap);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean r(Bitmap bitmap, PdfDocumentState state, int pageIndex, float scaleX, float scaleY, int rotation, int x, int y, int width, int height, boolean async) {
        return renderPage(bitmap, state, pageIndex, scaleX, scaleY, rotation, x, y, width, height, async);
    }

    private static void invert(Bitmap bitmap) {
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0})));
        new Canvas(bitmap).drawBitmap(copy, 0, 0, paint);
        copy.recycle();
    }

    public static void setNightMode(boolean night) {
        nightMode = night;
    }

    // Render threading and quality options of the native renderer; pdfbox has none of them.
    public static void setRenderOption(boolean on) {
    }

    public static void setConcurrentRendering(boolean on) {
    }

    public static void v(boolean on) {
    }

    public static synchronized void removeDocumentUser(PdfDocumentState state) {
        int idx = documents.indexOf(state.renderDocument);
        if (idx >= 0) {
            ((PageRequestQueue) entries.get(idx)).requests.remove(state);
        }
    }

    public static synchronized void closeDocument(String path, NativeDocument doc) {
        close(doc);
    }

    public static void closeDocument(PdfDocumentState state) {
        close(state);
    }

    public static void releaseDocument(PdfDocumentState state) {
        close(state);
    }

    public static void unloadDocument(PdfDocumentState state) {
        close(state);
    }

    public static void reset(PdfDocumentState state) {
        close(state);
    }

    public static synchronized void close(PdfDocumentState state) {
        NativeDocument doc = state.renderDocument;
        if (doc != null) {
            close(doc);
            state.renderDocument = null;
            state.renderState = -3;
        }
    }

    public static synchronized void closeAll() {
        for (Object doc : documents.toArray()) {
            close((NativeDocument) doc);
        }
    }

    public static void closeAllDocuments() {
        closeAll();
    }

    // Closes the document, detaches every state that used it and keeps its entry by path.
    private static void close(NativeDocument doc) {
        if (doc == null) return;
        int idx = documents.indexOf(doc);
        if (idx >= 0) {
            PageRequestQueue entry = (PageRequestQueue) entries.remove(idx);
            documents.remove(idx);
            entry.detach(doc);
            if (entry.filePath != null) {
                labelsByPath.put(entry.filePath, entry);
            }
        }
        PDDocument pdf = pdfs.remove(doc);
        renderers.remove(doc);
        if (pdf != null) {
            try {
                pdf.close();
            } catch (Exception ignored) {
            }
        }
        doc.status = -3;
        doc.handle = -1;
    }
}
