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

    // Annotation writing. Without the engine nothing is added to the page: each add call answers
    // false and the annotation count stays 0.
    public int P() {
        return 0;
    }

    public boolean C(float[] rect, int borderColor, float borderWidth, int fillColor, float fontSize, int textColor) {
        return false;
    }

    public boolean E(Ink ink) {
        return false;
    }

    public boolean F(float width, int color, float[] start, float[] end) {
        return false;
    }

    public boolean D(float[] rect, float width, int color, int fillColor) {
        return false;
    }

    public boolean I(float[] rect, float width, int color, int fillColor) {
        return false;
    }

    public boolean G(Path path, int color, int fillColor) {
        return false;
    }

    public boolean J(PageContent content) {
        return false;
    }

    // Annotation at index: the page holds none without the engine.
    public unnamed.AnnotationRenderer N(int index) {
        return null;
    }

    // Text annotation setters (page handle, annotation handle, value): nothing to write to.
    public static boolean t(long page, long annot, String text) {
        return false;
    }

    public static boolean u(long page, long annot, int alignment) {
        return false;
    }

    // Ink path annotation (path, colour, width): not added without the engine.
    public boolean H(Path path, int color, float width) {
        return false;
    }

    // Closes the page: no engine page to release.
    public void M() {
    }

    // Reference of an annotation on the page: the engine-less stand-in has only the handle.
    public static long j(long page, long annot) {
        return annot;
    }

    // Reading an annotation (page handle, annotation handle): o its type, g its ink path, h one
    // end point of a line (0 start, 1 end), r its appearance drawn into the bitmap. The
    // engine-less stand-in has no page annotations: no type (0), no path, no point, nothing drawn.
    public static int o(long page, long annot) {
        return 0;
    }

    public static long g(long page, long annot) {
        return 0L;
    }

    public static float[] h(long page, long annot, int index) {
        return null;
    }

    public static boolean r(long page, long annot, android.graphics.Bitmap bitmap) {
        return false;
    }

    // Add an image as a resource of the page; its index for PageContent.c. No engine page: -1.
    public int L(unnamed.ImageRef image) {
        return -1;
    }

    // Add a bitmap annotation showing the document image in rect (PDF units). No engine page.
    public boolean B(unnamed.ImageRef image, float[] rect) {
        return false;
    }

    // Add a document font as a resource of the page. No engine page: none added.
    public unnamed.EmbeddedFont K(unnamed.TypefaceEntry font) {
        return null;
    }

    // Text annotation font setter (page handle, annotation handle, font handle): nothing to write to.
    public static boolean s(long page, long annot, long font) {
        return false;
    }

    // Releases an annotation handle (page handle, annotation handle): the engine-less stand-in
    // holds no annotation to release.
    // Releases the handle of an annotation (page handle, annotation handle): no engine handles.
    public static void a(long page, long annot) {
    }
}
