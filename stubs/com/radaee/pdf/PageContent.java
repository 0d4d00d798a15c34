// Stands in for RadaeePDF's com.radaee.pdf.PageContent (not served); members come with their callers.
package com.radaee.pdf;

public class PageContent {
    // Content stream building (a create, e save state, f concat matrix, d restore state, b release).
    // No engine page takes the content, so nothing is kept.
    public void a() {
    }

    public void e() {
    }

    public void f(com.radaee.comm.Matrix matrix) {
    }

    public void d() {
    }

    public void b() {
    }

    // Draw the page resource image with the given index.
    public void c(int imageIndex) {
    }
}
