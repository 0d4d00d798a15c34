// Stands in for the Java side of the app's native PDF/licence library (JNI), which is not here.
package com.quabevel.mobilesheetspro.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.SparseArray;

import com.radaee.pdf.Document;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDPageLabels;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.PdfLabelCache;

/**
 * Licence calls always answer "not licensed"; the getters for strings the native library hides
 * give no answer (null), so the callers' own failure paths run. Bitmap filters are done in Java.
 */
public final class PdfLibrary {

    /** Documents open in the native library, in the order they were opened. */
    public static final ArrayList openDocuments = new ArrayList();
    /** Page label caches, one per entry of openDocuments. */
    public static final ArrayList documentLabels = new ArrayList();
    /** Page label caches of closed documents, by file path. */
    public static final HashMap labelsByPath = new HashMap();

    private PdfLibrary() {
    }

    /** Is the app licensed: never. */
    public static boolean lisl() {
        return false;
    }

    /** Do the free version's limits apply: always. */
    public static boolean lnisl() {
        return true;
    }

    /** Licence check for the song limit: refused. */
    public static boolean calw() {
        return false;
    }

    /** Checks the licence stored for the licence screen: none is found, so nothing changes. */
    public static void cf(Activity activity) {
    }

    /** Resets the native licence state; there is none to reset. */
    public static void rs() {
    }

    /** Saves the native licence flags; there are none to save. */
    public static void sf() {
    }

    // Hidden strings of the native library: no answer.

    public static String getQlil() {
        return null;
    }

    public static String getQlm() {
        return null;
    }

    public static String getQlSerUl() {
        return null;
    }

    public static String getQlSerUl2() {
        return null;
    }

    public static String getFfil() {
        return null;
    }

    public static String getFfK() {
        return null;
    }

    /** Loading the class stands for loading the native library. */
    public static void checkUtilsExistance() {
    }

    /** The native library's CPU type code; 0 is none known. */
    public static int getCpuType() {
        return 0;
    }

    /** Page count read natively; 0 means none was read, so the caller falls back. */
    public static int countPages(int fileSize, String path) {
        return 0;
    }

    /**
     * Registers user (a file state) as a holder of the open document; a document the library
     * doesn't list gets no user.
     */
    public static synchronized void addDocumentUser(Document doc, Object user) {
        int idx = openDocuments.indexOf(doc);
        if (idx >= 0) {
            ArrayList users = ((PdfLabelCache) documentLabels.get(idx)).users;
            if (!users.contains(user)) {
                users.add(user);
            }
        }
    }

    /** Drops user from the holders of whichever open document it uses. */
    public static synchronized void removeDocumentUser(Object user) {
        for (Object cache : documentLabels) {
            ((PdfLabelCache) cache).users.remove(user);
        }
    }

    /**
     * Page labels of the PDF file by page index, read through pdfbox; empty when the file has none
     * or can't be read.
     */
    public static SparseArray loadPageLabels(String path, String password) {
        SparseArray labels = new SparseArray();
        try (PDDocument doc = PDDocument.load(new File(path), password == null ? "" : password)) {
            PDPageLabels pageLabels = doc.getDocumentCatalog().getPageLabels();
            if (pageLabels != null) {
                String[] byIndex = pageLabels.getLabelsByPageIndices();
                for (int i = 0; i < byIndex.length; i++) {
                    if (byIndex[i] != null) {
                        labels.put(i, byIndex[i]);
                    }
                }
            }
        } catch (Exception e) {
            // An unreadable file has no labels; page numbers are shown instead.
        }
        return labels;
    }

    /** Inverts the colours of the bitmap in place, keeping alpha. */
    public static void y(Bitmap bitmap, int width, int height) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xFF000000) | (~pixels[i] & 0x00FFFFFF);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    public static void invertColors(Bitmap bitmap, int width, int height) {
        y(bitmap, width, height);
    }

    public static void processBitmap(Bitmap bitmap, int width, int height) {
        y(bitmap, width, height);
    }

    public static void G(Bitmap bitmap, int width, int height, int level) {
        // Sharpens the page in place by the song's sharpen level: a 3x3 kernel whose weight is level / 4.
        if (level <= 0 || width < 3 || height < 3) {
            return;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] out = pixels.clone();
        float k = level / 4f;
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                int[] c = new int[3];
                for (int ch = 0; ch < 3; ch++) {
                    int shift = 16 - ch * 8;
                    int around = ((pixels[i - width] >> shift) & 255) + ((pixels[i + width] >> shift) & 255)
                            + ((pixels[i - 1] >> shift) & 255) + ((pixels[i + 1] >> shift) & 255);
                    int v = Math.round(((pixels[i] >> shift) & 255) * (1 + 4 * k) - k * around);
                    c[ch] = Math.max(0, Math.min(255, v));
                }
                out[i] = Color.argb(Color.alpha(pixels[i]), c[0], c[1], c[2]);
            }
        }
        bitmap.setPixels(out, 0, width, 0, 0, width, height);
    }

    public static void applyColorFilter(Bitmap bitmap, int width, int height, int level) {
        G(bitmap, width, height, level);
    }

    /** True when the rendered bitmap is one flat colour, i.e. the page came out blank. */
    public static boolean z(Bitmap bitmap, int width, int height) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int p : pixels) {
            if (p != pixels[0]) {
                return false;
            }
        }
        return true;
    }

    /** Closes the open document of the path; its page labels are kept by path. */
    public static synchronized void closeDocument(String path, Document doc) {
        int idx = openDocuments.indexOf(doc);
        if (idx >= 0) {
            labelsByPath.put(path, documentLabels.get(idx));
            openDocuments.remove(idx);
            documentLabels.remove(idx);
        }
        if (doc != null) {
            renderers.remove(doc);
            doc.k();
        }
    }

    /** Closes every open document. */
    public static synchronized void closeAllDocuments() {
        for (Object doc : openDocuments) {
            renderers.remove(doc);
            ((Document) doc).k();
        }
        openDocuments.clear();
        documentLabels.clear();
    }

    /** Closes every open document and forgets the labels kept by path. */
    public static synchronized void closeAll() {
        closeAllDocuments();
        labelsByPath.clear();
    }

    // Renderers of the documents opened through pdfbox (Document.pdf), by the stand-in Document.
    private static final HashMap<Document, com.tom_roush.pdfbox.rendering.PDFRenderer> renderers = new HashMap<>();

    /** The open document of the file at path, or null. */
    public static synchronized Document findOpenDocument(String path) {
        for (Object doc : openDocuments) {
            if (path.equals(((Document) doc).e)) {
                return (Document) doc;
            }
        }
        return null;
    }

    /**
     * Opens the file at path into doc through pdfbox and lists it with the open documents; 0 on
     * success, -1 when the file can't be read or the password doesn't open it.
     */
    public static synchronized int openDocument(android.content.Context context, Document doc, String path, String password, boolean readOnly, boolean repair) {
        if (context != null && !com.tom_roush.pdfbox.android.PDFBoxResourceLoader.isReady()) {
            com.tom_roush.pdfbox.android.PDFBoxResourceLoader.init(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        PDDocument pdf;
        try {
            pdf = PDDocument.load(new File(path), password == null ? "" : password);
        } catch (Exception e) {
            doc.a = 0L;
            return -1;
        }
        doc.attach(pdf, path);
        doc.b = true;
        doc.c = !readOnly;
        renderers.put(doc, new com.tom_roush.pdfbox.rendering.PDFRenderer(pdf));
        PdfLabelCache labels = (PdfLabelCache) labelsByPath.remove(path);
        openDocuments.add(doc);
        documentLabels.add(labels != null ? labels : new PdfLabelCache());
        return 0;
    }

    public static synchronized int getPageCount(Document doc) {
        PDDocument pdf = doc == null ? null : doc.pdf;
        return pdf == null ? 0 : pdf.getNumberOfPages();
    }

    /**
     * Puts the size in points of a page's crop box (turned by the page's rotation) into box;
     * false when the document is not open or has no such page.
     */
    public static synchronized boolean getPageSize(Document doc, android.graphics.RectF box, int pageIndex, int flags) {
        PDDocument pdf = doc == null ? null : doc.pdf;
        if (pdf == null || pageIndex < 0 || pageIndex >= pdf.getNumberOfPages()) {
            return false;
        }
        com.tom_roush.pdfbox.pdmodel.PDPage page = pdf.getPage(pageIndex);
        com.tom_roush.pdfbox.pdmodel.common.PDRectangle crop = page.getCropBox();
        if (page.getRotation() % 180 != 0) {
            box.set(0f, 0f, crop.getHeight(), crop.getWidth());
        } else {
            box.set(0f, 0f, crop.getWidth(), crop.getHeight());
        }
        return true;
    }

    /**
     * Draws page pageIndex of the open document into bitmap, scaled by scaleX/scaleY
     * (pixels per point) and turned by rotation degrees; the part from x, y lands at the bitmap's
     * origin. pageHeight (the page's height in pixels) is what the native engine needed to flip
     * y; pdfbox draws top-down.
     */
    public static synchronized boolean renderPage(Bitmap bitmap, Document doc, int pageIndex, float scaleX, float scaleY, int rotation, int x, int y, int pageHeight) {
        PDDocument pdf = doc == null ? null : doc.pdf;
        if (pdf == null || pageIndex < 0 || pageIndex >= pdf.getNumberOfPages()) {
            return false;
        }
        try {
            com.tom_roush.pdfbox.pdmodel.PDPage page = pdf.getPage(pageIndex);
            com.tom_roush.pdfbox.pdmodel.common.PDRectangle crop = page.getCropBox();
            boolean turned = (page.getRotation() % 180) != 0;
            float pageWidth = (turned ? crop.getHeight() : crop.getWidth()) * scaleX;
            float height = (turned ? crop.getWidth() : crop.getHeight()) * scaleY;
            android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            canvas.translate(-x, -y);
            int turn = ((rotation % 360) + 360) % 360;
            if (turn == 90) {
                canvas.translate(height, 0);
            } else if (turn == 180) {
                canvas.translate(pageWidth, height);
            } else if (turn == 270) {
                canvas.translate(0, pageWidth);
            }
            canvas.rotate(turn);
            // pdfbox renders at one scale: the page is drawn at scaleX and stretched to scaleY.
            Bitmap image = renderers.get(doc).renderImage(pageIndex, scaleX);
            canvas.scale(1f, scaleY / scaleX);
            canvas.drawBitmap(image, 0, 0, new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG));
            image.recycle();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Closes the open document and its pdfbox file. */
    public static synchronized void releaseDocument(Document doc) {
        if (doc != null) {
            renderers.remove(doc);
            closeDocument(doc.e, doc);
        }
    }

    /** Closes every open document, so files are read afresh on their next use. */
    public static synchronized void reinitialize() {
        renderers.clear();
        closeAllDocuments();
    }

    /**
     * The same page size as width (x) and height (y).
     */
    public static synchronized boolean getPageSize(Document doc, android.graphics.PointF size, int pageIndex, int flags) {
        android.graphics.RectF box = new android.graphics.RectF();
        if (!getPageSize(doc, box, pageIndex, flags)) {
            return false;
        }
        size.set(box.width(), box.height());
        return true;
    }

    /**
     * The outline entries of the open document input (read through pdfbox), each with the index
     * within the song of the page it leads to: firstPage (the file's first page in the song) plus
     * the page's index in the file. Empty when the document is not open or has no outline.
     */
    public static synchronized ArrayList<unnamed.BookmarkEntry> getBookmarks(Document input, int firstPage) {
        ArrayList<unnamed.BookmarkEntry> list = new ArrayList<>();
        PDDocument pdf = input == null ? null : input.pdf;
        if (pdf == null) {
            return list;
        }
        com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline outline = pdf.getDocumentCatalog().getDocumentOutline();
        if (outline != null) {
            addOutlineItems(pdf, outline.children(), firstPage, list);
        }
        return list;
    }

    private static void addOutlineItems(PDDocument pdf, Iterable<com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem> items, int firstPage, ArrayList<unnamed.BookmarkEntry> list) {
        for (com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem item : items) {
            try {
                com.tom_roush.pdfbox.pdmodel.PDPage page = item.findDestinationPage(pdf);
                int index = page == null ? -1 : pdf.getPages().indexOf(page);
                if (index >= 0) {
                    list.add(new unnamed.BookmarkEntry(item.getTitle(), firstPage + index));
                }
            } catch (java.io.IOException e) {
                // An entry whose destination can't be read is left out.
            }
            addOutlineItems(pdf, item.children(), firstPage, list);
        }
    }

    /** Puts the outline entry of input into output as an entry leading to page outputIndex. */
    public static boolean copyBookmark(Document input, Document output, unnamed.BookmarkEntry entry, int outputIndex) {
        return output.A(entry.title, outputIndex, output.q(outputIndex));
    }

    /** Puts a bookmark of the song (its title) into output as an outline entry leading to page outputIndex. */
    public static boolean copyAnnotation(Document output, String title, int outputIndex) {
        return output.A(title, outputIndex, output.q(outputIndex));
    }

    /**
     * The link annotations of page pageIndex of the PDF file at path, read through pdfbox (from the
     * open document of the path when there is one): each link's area in points from the top left of
     * the page's crop box (top-down, the page's units) and its target, an address or the index of a page in the file. Null when
     * the page has no links or the file can't be read.
     */
    public static synchronized com.quabevel.mobilesheetspro.ui.common.PdfLink[] getPageLinks(String path, String password, int pageIndex) {
        Document open = findOpenDocument(path);
        PDDocument pdf = open != null ? open.pdf : null;
        boolean loaded = false;
        try {
            if (pdf == null) {
                pdf = PDDocument.load(new File(path), password == null ? "" : password);
                loaded = true;
            }
            if (pageIndex < 0 || pageIndex >= pdf.getNumberOfPages()) {
                return null;
            }
            com.tom_roush.pdfbox.pdmodel.PDPage page = pdf.getPage(pageIndex);
            com.tom_roush.pdfbox.pdmodel.common.PDRectangle crop = page.getCropBox();
            ArrayList<com.quabevel.mobilesheetspro.ui.common.PdfLink> links = new ArrayList<>();
            for (com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation annotation : page.getAnnotations()) {
                if (!(annotation instanceof com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink) || annotation.getRectangle() == null) {
                    continue;
                }
                com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink link = (com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink) annotation;
                com.quabevel.mobilesheetspro.ui.common.PdfLink found = new com.quabevel.mobilesheetspro.ui.common.PdfLink();
                com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination dest = link.getDestination();
                com.tom_roush.pdfbox.pdmodel.interactive.action.PDAction action = link.getAction();
                if (dest == null && action instanceof com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionGoTo) {
                    dest = ((com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionGoTo) action).getDestination();
                }
                if (dest instanceof com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination) {
                    dest = pdf.getDocumentCatalog().findNamedDestinationPage((com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination) dest);
                }
                if (dest instanceof com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination) {
                    com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination pageDest = (com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination) dest;
                    found.page = pageDest.getPage() != null ? pdf.getPages().indexOf(pageDest.getPage()) : pageDest.getPageNumber();
                } else if (action instanceof com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionURI) {
                    found.uri = ((com.tom_roush.pdfbox.pdmodel.interactive.action.PDActionURI) action).getURI();
                }
                if (found.page < 0 && found.uri == null) {
                    continue;
                }
                com.tom_roush.pdfbox.pdmodel.common.PDRectangle r = link.getRectangle();
                found.mRect = new android.graphics.RectF(r.getLowerLeftX() - crop.getLowerLeftX(),
                        crop.getUpperRightY() - r.getUpperRightY(),
                        r.getUpperRightX() - crop.getLowerLeftX(),
                        crop.getUpperRightY() - r.getLowerLeftY());
                links.add(found);
            }
            return links.isEmpty() ? null : links.toArray(new com.quabevel.mobilesheetspro.ui.common.PdfLink[0]);
        } catch (Exception e) {
            return null;
        } finally {
            if (loaded && pdf != null) {
                try {
                    pdf.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
