// Stands in for RadaeePDF's com.radaee.pdf.Ink (not served); members come with their callers.
package com.radaee.pdf;

public class Ink {
    // Width and colour of the stroke; the points are only gathered by the engine, which is absent.
    public float width;
    public int color;

    public Ink(float width, int color) {
        this.width = width;
        this.color = color;
    }

    public void a() {
    }

    public void b(float x, float y) {
    }

    public void c(float x, float y) {
    }

    public void d(float x, float y) {
    }
}
