// Stands in for RadaeePDF's com.radaee.pdf.Path (not served): a path of move-to and line-to nodes for Page's polygon and polyline annotations.
package com.radaee.pdf;

import java.util.HashMap;

public class Path {
    // Path handle; Page.g hands one out for an ink annotation's strokes.
    public long a;

    // Nodes: x, y and the operation (0 move to, 1 line to) of each.
    private float[] nodes = new float[48];
    private int count;

    private static final java.util.concurrent.atomic.AtomicLong HANDLES = new java.util.concurrent.atomic.AtomicLong(1);
    private static final HashMap<Long, Path> PATHS = new HashMap<>();

    public Path() {
        a = HANDLES.getAndIncrement();
        synchronized (PATHS) {
            PATHS.put(a, this);
        }
    }

    // A path object for a handle set by the caller (path.a = handle).
    public Path(int unused) {
    }

    private Path target() {
        synchronized (PATHS) {
            Path path = PATHS.get(a);
            return path != null ? path : this;
        }
    }

    private void add(float x, float y, int op) {
        if (nodes.length < (count + 1) * 3) {
            nodes = java.util.Arrays.copyOf(nodes, nodes.length * 2);
        }
        nodes[count * 3] = x;
        nodes[count * 3 + 1] = y;
        nodes[count * 3 + 2] = op;
        count++;
    }

    // e move to, d line to.
    public void e(float x, float y) {
        target().add(x, y, 0);
    }

    public void d(float x, float y) {
        target().add(x, y, 1);
    }

    // Node count.
    public int c() {
        return target().count;
    }

    // Reads node index into point and returns its operation (0 move to, 1 line to).
    public int b(float[] point, int index) {
        Path path = target();
        if (index < 0 || index >= path.count) {
            return 0;
        }
        point[0] = path.nodes[index * 3];
        point[1] = path.nodes[index * 3 + 1];
        return (int) path.nodes[index * 3 + 2];
    }

    // Releases the path.
    public void a() {
        synchronized (PATHS) {
            PATHS.remove(a);
        }
    }

    /** The points of the path as x, y pairs. */
    float[] points() {
        Path path = target();
        float[] points = new float[path.count * 2];
        for (int i = 0; i < path.count; i++) {
            points[i * 2] = path.nodes[i * 3];
            points[i * 2 + 1] = path.nodes[i * 3 + 1];
        }
        return points;
    }
}
