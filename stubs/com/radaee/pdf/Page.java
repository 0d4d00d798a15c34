// Stands in for RadaeePDF's com.radaee.pdf.Page (not served): the handle field the app reads; members come with their callers.
package com.radaee.pdf;

public class Page {
    // Native page handle, passed to the library's annotation calls.
    public long a;
}
