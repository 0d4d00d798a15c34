// Stands in for RadaeePDF's com.radaee.pdf.Document (not served): opens, creates, fills and saves a PDF through pdfbox-android.
package com.radaee.pdf;

import android.util.SparseIntArray;

import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.multipdf.PDFCloneUtility;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import com.tom_roush.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;

import java.io.File;
import java.util.HashMap;

public class Document {
    // Handle of the open document (0 when closed); the static calls find the document by it.
    public long a;
    // Write access of the file: b once checked, c the result.
    public boolean b;
    public boolean c;
    // Page rotations (degrees, by page index) the file had when it was opened.
    public SparseIntArray d;
    // Path of the file: the one opened, or the one a created document is saved to.
    public String e;
    // The pdfbox document behind the handle.
    public PDDocument pdf;

    private static final java.util.concurrent.atomic.AtomicLong HANDLES = new java.util.concurrent.atomic.AtomicLong(1);
    private static final HashMap<Long, Document> OPEN = new HashMap<>();
    // Page-copy contexts (handle -> {target, source}) and outline entries by handle.
    private static final HashMap<Long, Document[]> IMPORTS = new HashMap<>();
    private final HashMap<Long, PDOutlineItem> outlines = new HashMap<>();

    /** Takes pdf as this document's content, read from or saved to path, and gives it a handle. */
    public synchronized void attach(PDDocument pdf, String path) {
        this.pdf = pdf;
        this.e = path;
        this.d = new SparseIntArray();
        for (int i = 0; i < pdf.getNumberOfPages(); i++) {
            int rotation = pdf.getPage(i).getRotation();
            if (rotation != 0) {
                d.put(i, rotation);
            }
        }
        synchronized (OPEN) {
            a = HANDLES.getAndIncrement();
            OPEN.put(a, this);
        }
    }

    // Metadata: m reads one document information entry, t the XMP packet; both answer null when
    // the file or the entry is absent.
    public String m(String tag) {
        try (PDDocument doc = PDDocument.load(new File(e))) {
            return doc.getDocumentInformation().getCustomMetadataValue(tag);
        } catch (Exception ex) {
            return null;
        }
    }

    public String t() {
        try (PDDocument doc = PDDocument.load(new File(e))) {
            com.tom_roush.pdfbox.pdmodel.common.PDMetadata meta = doc.getDocumentCatalog().getMetadata();
            return meta == null ? null : new String(meta.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return null;
        }
    }

    // Page count: of the open document, else of the file at e.
    public int c() {
        if (pdf != null) {
            return pdf.getNumberOfPages();
        }
        try (PDDocument doc = PDDocument.load(new File(e))) {
            return doc.getNumberOfPages();
        } catch (Exception ex) {
            return 0;
        }
    }

    // q is the page height (callers flip y with it and put outline entries at it), s the width.
    public float q(int index) {
        return pageBox(index, false);
    }

    public float s(int index) {
        return pageBox(index, true);
    }

    private float pageBox(int index, boolean width) {
        if (pdf != null) {
            if (index < 0 || index >= pdf.getNumberOfPages()) {
                return 0.0F;
            }
            PDRectangle box = pdf.getPage(index).getMediaBox();
            return width ? box.getWidth() : box.getHeight();
        }
        try (PDDocument doc = PDDocument.load(new File(e))) {
            PDRectangle box = doc.getPage(index).getMediaBox();
            return width ? box.getWidth() : box.getHeight();
        } catch (Exception ex) {
            return 0.0F;
        }
    }

    // New blank page of the given size (points) inserted at index (appended at or past the end).
    public synchronized Page z(float width, float height, int index) {
        if (pdf == null) {
            return null;
        }
        PDPage page = new PDPage(new PDRectangle(width, height));
        insertPage(page, index);
        return new Page(this, page);
    }

    private void insertPage(PDPage page, int index) {
        if (index >= 0 && index < pdf.getNumberOfPages()) {
            pdf.getPages().insertBefore(page, pdf.getPage(index));
        } else {
            pdf.addPage(page);
        }
    }

    // Creates a new empty document saved to path: 0, or -10 when the file can't be written.
    public int l(String path) {
        try {
            new java.io.FileOutputStream(path).close();
        } catch (Exception ex) {
            return -10;
        }
        attach(new PDDocument(), path);
        return 0;
    }

    // Cache file of the engine's edits. pdfbox keeps the document's changes in memory until it is
    // saved, so it needs none.
    public void G(String path) {
    }

    // Saves the document as path: 1 when written, 0 when not.
    public synchronized int F(String path, boolean rem) {
        return save(path) ? 1 : 0;
    }

    // Closes the document.
    public synchronized void k() {
        if (pdf != null) {
            try {
                pdf.close();
            } catch (Exception ignored) {
            }
            pdf = null;
        }
        synchronized (OPEN) {
            OPEN.remove(a);
        }
        Page.release(this);
        outlines.clear();
        a = 0;
    }

    // Whether the document is open.
    public boolean v() {
        return a != 0;
    }

    // New root outline entry (title, page, y) for a document without an outline.
    public synchronized boolean A(String title, int page, float y) {
        if (pdf == null || page < 0 || page >= pdf.getNumberOfPages()) {
            return false;
        }
        PDDocumentOutline outline = pdf.getDocumentCatalog().getDocumentOutline();
        if (outline == null) {
            outline = new PDDocumentOutline();
            pdf.getDocumentCatalog().setDocumentOutline(outline);
        }
        outline.addLast(outlineItem(title, page, y));
        return true;
    }

    private PDOutlineItem outlineItem(String title, int page, float y) {
        PDPageXYZDestination dest = new PDPageXYZDestination();
        dest.setPage(pdf.getPage(page));
        dest.setTop((int) y);
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        item.setDestination(dest);
        return item;
    }

    // Page rotation setter (degrees) of the page at index.
    public synchronized boolean H(Page page, int index, int rotation) {
        if (pdf == null || index < 0 || index >= pdf.getNumberOfPages()) {
            return false;
        }
        pdf.getPage(index).setRotation(rotation);
        return true;
    }

    // Moves the edges of the page at index by dl, dt (bottom edge, PDF y up), dr and db (top edge).
    public synchronized boolean j(float left, float top, float right, float bottom, int index) {
        if (pdf == null || index < 0 || index >= pdf.getNumberOfPages()) {
            return false;
        }
        PDPage page = pdf.getPage(index);
        PDRectangle box = page.getMediaBox();
        PDRectangle moved = new PDRectangle(box.getLowerLeftX() + left, box.getLowerLeftY() + top,
                box.getWidth() - left + right, box.getHeight() - top + bottom);
        page.setMediaBox(moved);
        page.setCropBox(moved);
        return true;
    }

    // Ends a page-copy context (target document handle, context handle).
    public static void g(long doc, long handle) {
        synchronized (IMPORTS) {
            IMPORTS.remove(handle);
        }
    }

    // Copies page position of the context's source to index length of its target.
    public static boolean h(long doc, long handle, int position, int length) {
        Document[] pair;
        synchronized (IMPORTS) {
            pair = IMPORTS.get(handle);
        }
        if (pair == null || pair[0].pdf == null || pair[1].pdf == null) {
            return false;
        }
        synchronized (pair[0]) {
            try {
                PDDocument source = pair[1].pdf;
                if (position < 0 || position >= source.getNumberOfPages()) {
                    return false;
                }
                PDPage src = source.getPage(position);
                // The page is copied without its parent (which would bring the source's whole page
                // tree), its inherited boxes, rotation and resources set on it directly.
                COSDictionary dict = new COSDictionary(src.getCOSObject());
                dict.removeItem(COSName.PARENT);
                PDFCloneUtility cloner = new PDFCloneUtility(pair[0].pdf);
                PDPage copy = new PDPage((COSDictionary) cloner.cloneForNewDocument(dict));
                copy.setMediaBox(src.getMediaBox());
                copy.setCropBox(src.getCropBox());
                copy.setRotation(src.getRotation());
                if (!copy.getCOSObject().containsKey(COSName.RESOURCES) && src.getResources() != null) {
                    copy.setResources(new com.tom_roush.pdfbox.pdmodel.PDResources((COSDictionary) cloner.cloneForNewDocument(src.getResources())));
                }
                pair[0].insertPage(copy, length);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
    }

    // Opens the page at pageIndex.
    public synchronized Page o(int pageIndex) {
        if (pdf == null || pageIndex < 0 || pageIndex >= pdf.getNumberOfPages()) {
            return null;
        }
        return new Page(this, pdf.getPage(pageIndex));
    }

    // Saves the document to its file.
    public synchronized boolean E() {
        return save(e);
    }

    // Written to a file beside the target first, since pdfbox may still read the opened file.
    private boolean save(String path) {
        if (pdf == null || path == null) {
            return false;
        }
        File target = new File(path);
        File temp = new File(target.getAbsolutePath() + ".saving");
        try {
            pdf.save(temp);
            if (target.exists() && !target.delete()) {
                temp.delete();
                return false;
            }
            return temp.renameTo(target);
        } catch (Exception ex) {
            temp.delete();
            return false;
        }
    }

    // Adds an image to the document: x from a bitmap (the flag keeps its alpha), y from JPEG
    // bytes of the given length.
    public synchronized unnamed.ImageRef x(android.graphics.Bitmap bitmap, boolean hasAlpha) {
        if (pdf == null) {
            return null;
        }
        try {
            unnamed.ImageRef ref = new unnamed.ImageRef();
            ref.image = hasAlpha ? LosslessFactory.createFromImage(pdf, bitmap) : JPEGFactory.createFromImage(pdf, bitmap, 1.0F);
            ref.handle = a;
            return ref;
        } catch (Exception ex) {
            return null;
        }
    }

    public synchronized unnamed.ImageRef y(int length, byte[] jpeg) {
        if (pdf == null) {
            return null;
        }
        try {
            unnamed.ImageRef ref = new unnamed.ImageRef();
            ref.image = JPEGFactory.createFromStream(pdf, new java.io.ByteArrayInputStream(jpeg, 0, length));
            ref.handle = a;
            return ref;
        } catch (Exception ex) {
            return null;
        }
    }

    // First root entry of the document's outline, or null when it has none.
    public synchronized unnamed.OutlineNode n() {
        if (pdf == null) {
            return null;
        }
        PDDocumentOutline outline = pdf.getDocumentCatalog().getDocumentOutline();
        return outline == null ? null : node(outline.getFirstChild());
    }

    /** The outline entry item as a node of this document, or null. */
    public unnamed.OutlineNode node(PDOutlineItem item) {
        if (item == null) {
            return null;
        }
        unnamed.OutlineNode node = new unnamed.OutlineNode();
        node.document = this;
        node.handle = outlines.size() + 1;
        outlines.put(node.handle, item);
        return node;
    }

    /** The outline entry of a node's handle. */
    public PDOutlineItem outlineItem(long handle) {
        return outlines.get(handle);
    }

    // Adds an outline entry (title, page, y) after the entry handle of document doc.
    public static boolean b(long doc, long handle, String title, int page, float y) {
        Document document;
        synchronized (OPEN) {
            document = OPEN.get(doc);
        }
        if (document == null) {
            return false;
        }
        synchronized (document) {
            PDOutlineItem after = document.outlines.get(handle);
            if (after == null || document.pdf == null || page < 0 || page >= document.pdf.getNumberOfPages()) {
                return false;
            }
            after.insertSiblingAfter(document.outlineItem(title, page, y));
            return true;
        }
    }

    // Starts copying pages of src into this document; the mapper's bits are the context handle.
    public unnamed.PageMapper u(Document src) {
        long handle;
        synchronized (IMPORTS) {
            handle = HANDLES.getAndIncrement();
            IMPORTS.put(handle, new Document[]{this, src});
        }
        return new unnamed.PageMapper(this, 1, handle);
    }

    // Loads a font (font id, bold, italic) into the document for text annotations: the standard
    // Helvetica face of that weight and slant (fonts need no embedding for the 14 standard faces).
    public unnamed.TypefaceEntry w(int fontId, boolean bold, boolean italic) {
        if (pdf == null) {
            return null;
        }
        unnamed.TypefaceEntry entry = new unnamed.TypefaceEntry();
        entry.font = bold ? (italic ? PDType1Font.HELVETICA_BOLD_OBLIQUE : PDType1Font.HELVETICA_BOLD)
                : (italic ? PDType1Font.HELVETICA_OBLIQUE : PDType1Font.HELVETICA);
        entry.fontHandle = fontId * 4 + (bold ? 2 : 0) + (italic ? 1 : 0) + 1;
        return entry;
    }
}
