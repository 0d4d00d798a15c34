/*
 * Holds one annotation stroke's raw float coordinates alongside two Path objects derived from
 * them. The copy constructor clones the point array, so a copy's points can change without
 * affecting the original.
 */
package unnamed;

import android.graphics.Path;

/**
 * One stroke of an ink annotation: its width and its points as flat x,y pairs in page units
 * (length floats used; a pair of Float.MAX_VALUE splits sub-paths and ends a drawn stroke),
 * basePath built from the points and path, the one drawn: basePath scaled to the view, or
 * basePath itself. included marks the strokes whose points getPointCount counted.
 */
public final class InkStroke {
    public float width;
    public float[] points;
    public int length;
    public Path basePath = new Path();
    public Path path = new Path();
    public boolean included;

    /** A stroke of the given width with room for capacity floats. */
    public InkStroke(float width, int capacity) {
        this.width = width;
        this.points = new float[capacity];
        // length starts equal to capacity, so every float of a new stroke counts as used until
        // length is lowered.
        this.length = capacity;
    }

    /** A copy of other's width and points; with copyPaths its paths are copied too. */
    public InkStroke(InkStroke other, boolean copyPaths) {
        this.width = other.width;
        this.points = other.points.clone();
        this.length = other.length;
        this.included = other.included;
        // Without copyPaths the copy keeps its fresh empty paths, so both stay empty until they
        // are rebuilt from the points.
        if (copyPaths) {
            this.basePath.set(other.basePath);
            this.path.set(other.path);
        }
    }
}
