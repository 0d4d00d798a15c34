// Stands in for RadaeePDF's com.radaee.pdf.Ink (not served): the strokes of an ink annotation, which Page.E adds through pdfbox-android.
package com.radaee.pdf;

import java.util.ArrayList;

public class Ink {
    // Width and colour of the strokes.
    public float width;
    public int color;

    // Finished strokes and the one being drawn, as x, y pairs.
    private final ArrayList<float[]> strokes = new ArrayList<>();
    private float[] current;
    private int length;

    public Ink(float width, int color) {
        this.width = width;
        this.color = color;
    }

    // Releases the ink.
    public void a() {
        strokes.clear();
        current = null;
    }

    // Pen down at x, y: starts a stroke.
    public void b(float x, float y) {
        finish();
        current = new float[64];
        length = 0;
        add(x, y);
    }

    // Pen moved to x, y.
    public void c(float x, float y) {
        if (current == null) {
            b(x, y);
        } else {
            add(x, y);
        }
    }

    // Pen up at x, y: ends the stroke there.
    public void d(float x, float y) {
        c(x, y);
        finish();
    }

    private void add(float x, float y) {
        if (current.length < length + 2) {
            current = java.util.Arrays.copyOf(current, current.length * 2);
        }
        current[length++] = x;
        current[length++] = y;
    }

    private void finish() {
        if (current != null && length > 0) {
            strokes.add(java.util.Arrays.copyOf(current, length));
        }
        current = null;
    }

    /** The strokes drawn so far, the open one included. */
    float[][] strokes() {
        ArrayList<float[]> all = new ArrayList<>(strokes);
        if (current != null && length > 0) {
            all.add(java.util.Arrays.copyOf(current, length));
        }
        return all.toArray(new float[0][]);
    }
}
