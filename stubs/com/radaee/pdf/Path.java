// Stands in for RadaeePDF's com.radaee.pdf.Path (not served); members come with their callers.
package com.radaee.pdf;

public class Path {
    // Path building for a polygon annotation (e move to, d line to, a release). The engine that
    // would take the path is absent, so nothing is kept.
    public void e(float x, float y) {
    }

    public void d(float x, float y) {
    }

    public void a() {
    }
}
