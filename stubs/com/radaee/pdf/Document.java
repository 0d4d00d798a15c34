// Stands in for RadaeePDF's com.radaee.pdf.Document (not served): the fields the app reads; PdfLibrary opens and draws it.
package com.radaee.pdf;

import android.util.SparseIntArray;

public class Document {
    // Native handle; 0 and small negative values are the library's error codes.
    public long a;
    // Write access of the file: b once checked, c the result.
    public boolean b;
    public boolean c;
    public SparseIntArray d;
    // Path of the opened file.
    public String e;

    // Metadata of the file at e through pdfbox: m reads one document information entry, t the XMP
    // packet; both answer null when the file or the entry is absent.
    public String m(String tag) {
        try (com.tom_roush.pdfbox.pdmodel.PDDocument doc = com.tom_roush.pdfbox.pdmodel.PDDocument.load(new java.io.File(e))) {
            return doc.getDocumentInformation().getCustomMetadataValue(tag);
        } catch (Exception ex) {
            return null;
        }
    }

    public String t() {
        try (com.tom_roush.pdfbox.pdmodel.PDDocument doc = com.tom_roush.pdfbox.pdmodel.PDDocument.load(new java.io.File(e))) {
            com.tom_roush.pdfbox.pdmodel.common.PDMetadata meta = doc.getDocumentCatalog().getMetadata();
            return meta == null ? null : new String(meta.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception ex) {
            return null;
        }
    }

    // Export calls. Without the engine no page can be opened, created, drawn on or saved, so each
    // answers the engine's failure value and the callers' failure paths run. Page count and page
    // sizes are read through pdfbox from the file at e.
    public int c() {
        try (com.tom_roush.pdfbox.pdmodel.PDDocument doc = com.tom_roush.pdfbox.pdmodel.PDDocument.load(new java.io.File(e))) {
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
        try (com.tom_roush.pdfbox.pdmodel.PDDocument doc = com.tom_roush.pdfbox.pdmodel.PDDocument.load(new java.io.File(e))) {
            com.tom_roush.pdfbox.pdmodel.common.PDRectangle box = doc.getPage(index).getMediaBox();
            return width ? box.getWidth() : box.getHeight();
        } catch (Exception ex) {
            return 0.0F;
        }
    }

    // New page of the given size at index: no engine page.
    public Page z(float width, float height, int index) {
        return null;
    }

    // Create a new document at path: negative is failure.
    public int l(String path) {
        return -1;
    }

    // Cache file for a created document.
    public void G(String path) {
    }

    // Save as path: a count above 0 is success.
    public int F(String path, boolean rem) {
        return 0;
    }

    // Close.
    public void k() {
        a = 0;
    }

    // Whether the document is open.
    public boolean v() {
        return a != 0;
    }

    // New root outline entry (title, page, y): no engine outline.
    public boolean A(String title, int page, float y) {
        return false;
    }

    // Page rotation and crop box setters: nothing to write to.
    public boolean H(Page page, int index, int rotation) {
        return false;
    }

    public boolean j(float left, float top, float right, float bottom, int index) {
        return false;
    }

    // Loaded-range handle calls of the native stream: release, and whether a range is loaded.
    public static void g(long doc, long handle) {
    }

    public static boolean h(long doc, long handle, int position, int length) {
        return false;
    }

    // Opens a page: no engine holds the document here, so no page opens.
    public Page o(int pageIndex) {
        return null;
    }

    // Saves the document: nothing can be written without the engine.
    public boolean E() {
        return false;
    }

    // Add an image to the document: x from a bitmap (the flag keeps its alpha), y from JPEG bytes
    // of the given length. The engine-less stand-in writes no document, so no image is added.
    public unnamed.ImageRef x(android.graphics.Bitmap bitmap, boolean hasAlpha) {
        return null;
    }

    public unnamed.ImageRef y(int length, byte[] jpeg) {
        return null;
    }

    // Root entry of the document's outline: no engine outline, so none.
    public unnamed.OutlineNode n() {
        return null;
    }

    // Adds an outline entry after the entry handle of document doc (title, page, y): no engine
    // outline to add to.
    public static boolean b(long doc, long handle, String title, int page, float y) {
        return false;
    }

    // Starts copying pages of src into this document; the mapper's handle is 0, so no page range
    // can be copied without the engine.
    public unnamed.PageMapper u(Document src) {
        return new unnamed.PageMapper(this, 1, 0L);
    }

    // Loads a font (font id, bold, italic) into the document for text annotations. No engine
    // document holds fonts, so none loads.
    public unnamed.TypefaceEntry w(int fontId, boolean bold, boolean italic) {
        return null;
    }
}
