// Plain stand-in for RadaeePDF's com.radaee.docx.Document (DOCX pages, not served): no served package lays out or renders DOCX, so no DOCX document opens.
package com.radaee.docx;

public class Document {
    // Native handle; 0 and small negative values are the library's error codes.
    public long a;

    // Page count; with no DOCX engine behind this stand-in it answers the engine's failure value 0.
    public int c() {
        return 0;
    }
}
