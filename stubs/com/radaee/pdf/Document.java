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
}
