// Stands in for RadaeePDF's com.radaee.docx.Document (not served): the handle field the app reads.
package com.radaee.docx;

public class Document {
    // Native handle; 0 and small negative values are the library's error codes.
    public long a;

    // Page count; with no DOCX engine behind this stand-in it answers the engine's failure value 0.
    public int c() {
        return 0;
    }
}
