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

    // Opens a page: no engine holds the document here, so no page opens.
    public Page o(int pageIndex) {
        return null;
    }

    // Saves the document: nothing can be written without the engine.
    public boolean E() {
        return false;
    }
}
