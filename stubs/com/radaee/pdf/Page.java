// Stands in for RadaeePDF's com.radaee.pdf.Page (not served): the handle field the app reads; members come with their callers.
package com.radaee.pdf;

public class Page {
    // Native page handle, passed to the library's annotation calls.
    public long a;

    // Annotation stroke width setter (page handle, annotation handle, width): no engine holds
    // annotations here, so there is nothing to write to.
    public static void A(long page, long annot, float width) {
    }

    // Annotation fill colour getter: no engine annotation, so no fill.
    public static int f(long page, long annot) {
        return 0;
    }

    // Annotation fill colour setter: nothing to write to without the engine.
    public static void v(long page, long annot, int color) {
    }

    // Annotation dash pattern getter: no engine annotation, so no dashes.
    public static float[] m(long page, long annot) {
        return null;
    }

    // Annotation dash pattern setter: nothing to write to without the engine.
    public static void z(long page, long annot, float[] dash) {
    }

    // Loads the page's annotation objects: no engine, nothing to load.
    public void Q() {
    }

    // Annotation count: no engine page holds annotations.
    public int O() {
        return 0;
    }

    // Closes the page: no engine page to release.
    public void M() {
    }
}
