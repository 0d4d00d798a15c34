// Stands in for RadaeePDF's com.radaee.pdf.Path (not served); members come with their callers.
package com.radaee.pdf;

public class Path {
    // Path building for a polygon annotation (e move to, d line to, a release). The engine that
    // would take the path is absent, so nothing is kept.
    public void e(float x, float y) {
    }

    public void d(float x, float y) {
    }

    // Native path handle.
    public long a;

    public Path() {
    }

    public Path(int unused) {
    }

    // Node count: no engine holds the path, so it has no nodes.
    public int c() {
        return 0;
    }

    // Reads node index into point and returns its operation: no engine path, no node.
    public int b(float[] point, int index) {
        return 0;
    }

    // Releases the path: nothing is held without the engine.
    public void a() {
    }
}
