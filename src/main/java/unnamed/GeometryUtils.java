/*
 * Static float geometry helpers for points, segments, rectangles given as left, top, right,
 * bottom, polygons and circles. Crossing tests are built on segmentIntersection, which
 * segmentIntersectsRect and clipLinesToRect call once per rectangle edge in left, top, right,
 * bottom order. clipLinesToRect also uses pointInRect to classify endpoints and distance to order
 * two crossings, writing into caller-owned output and scratch arrays.
 */
package unnamed;

public abstract class GeometryUtils
{

    /**
     * Euclidean distance in float; (0,0) to (3,4) gives dx=-3, dy=-4 and sqrt(25)=5.
     */
    public static float distance(float x1, float y1, float x2, float y2)
    {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float)Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Distance from (x, y) to the closed segment: t projects the point onto the segment's line as
     * a fraction of its length, and the branches below clamp it to an endpoint when it falls
     * outside 0..1.
     */
    public static float distanceToSegment(float x1, float y1, float x2, float y2, float x, float y)
    {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float t;
        // A zero-length segment would divide by zero, so t is forced to -1, which picks (x1, y1)
        // and returns the plain point distance.
        if ((dx * dx + dy * dy) != 0)
            t = ((x - x1) * dx + (y - y1) * dy) / (dx * dx + dy * dy);
        else
            t = -1;

        float resX, resY, dX, dY;
        // Example: segment (0,0)-(10,0) and point (15,3) give t = 150/100 = 1.5, so the nearest
        // point is (10,0) and the result is sqrt(25+9), about 5.83.
        if (t < 0)
        {
            resX = x1;
            resY = y1;
        }
        else if (t > 1)
        {
            resX = x2;
            resY = y2;
        }
        else
        {
            resX = x1 + t * dx;
            resY = y1 + t * dy;
        }

        dX = x - resX;
        dY = y - resY;
        return (float)Math.sqrt(dX * dX + dY * dY);
    }

    /**
     * Writes the four corners of rect, given as [x1, y1, x2, y2] and grown by inflateX on every
     * side (vertically too), into poly[0..7]; poly needs at least eight slots and is left
     * untouched when rect has fewer than four values.
     */
    public static void inflateRectToPolygon(float[] rect, float inflateX, float[] poly)
    {
        if (rect.length >= 4)
        {
            float x1 = rect[0];
            float y1 = rect[1];
            float x2 = rect[2];
            float y2 = rect[3];
            if (x2 < x1)
            {
                // make sure x1 < x2
                float tmp = x1;
                x1 = x2;
                x2 = tmp;
                tmp = y1;
                y1 = y2;
                y2 = tmp;
            }

            // After the swap the y values may still be in either order, so the vertical extent
            // comes from min and max rather than from y1 and y2.
            float miny = y1 < y2 ? y1 : y2;
            float maxy = y2 > y1 ? y2 : y1;

            x1 -= inflateX;
            // y1 is overwritten here with miny minus inflateX and then written to poly[3], so the
            // top-right corner uses miny like the top-left does.
            y1 = miny - inflateX;

            // starting from top-left clockwise
            poly[0] = x1;
            // Example: rect [10,20,2,5] with inflateX 3 swaps to x 2..10, y 5..20 and yields
            // [-1,2,13,2,13,23,-1,23] before clamping.
            poly[1] = miny - inflateX;
            poly[2] = x2 + inflateX;
            poly[3] = y1;
            poly[4] = x2 + inflateX;
            poly[5] = maxy + inflateX;
            poly[6] = x1;
            poly[7] = maxy + inflateX;

            // clamp coordinates that fall below zero
            if (x1 < 0)
            {
                // Only the lower bound zero is applied, and only to the left x values and top y
                // values; the right and bottom corners are not clamped. The example above becomes
                // [0,2,13,2,13,23,0,23].
                poly[0] = 0;
            }
            if (miny - inflateX < 0)
            {
                poly[1] = 0;
            }
            if (y1 < 0)
            {
                poly[3] = 0;
            }
            if (x1 < 0)
            {
                poly[6] = 0;
            }
        }
    }

    /**
     * Tests whether segments (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4) cross, endpoints included, and
     * when res is non-null stores the crossing point in res[0..1].
     */
    public static boolean segmentIntersection(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4, float[] res)
    {
        float det = (x2 - x1) * (y4 - y3) + (-(x4 - x3)) * (y2 - y1);
        // det is the 2D cross product of the two direction vectors; zero means parallel or
        // collinear segments, which are reported as not crossing even when they overlap.
        if (det == 0) return false;

        // t is the crossing's fraction along the second segment and s its fraction along the
        // first, which is why the point in res is placed along the first segment using s.
        float t = ((x2 - x1) * (y1 - y3) + -(y2 - y1) * (x1 - x3)) / det;
        float s = ((x4 - x3) * (y1 - y3) - (y4 - y3) * (x1 - x3)) / det;

        // Example: (0,0)-(2,2) and (0,2)-(2,0) give det = -8, t = -4/-8 = 0.5 and s = 0.5, so res
        // becomes (1,1).
        if (t >= 0 && t <= 1 && s >= 0 && s <= 1)
        {
            if (res != null)
            {
                res[0] = x1 + s * (x2 - x1);
                res[1] = y1 + s * (y2 - y1);
            }
            return true;
        }
        return false;
    }

    // Test whether a line segment intersects one of the edges of a rectangle
    public static boolean segmentIntersectsRect(float x1, float y1, float x2, float y2, float l, float t, float r, float b)
    {
        // Only edge crossings count, so a segment lying wholly inside the rectangle returns false;
        // the chain stops at the first edge hit.
        return segmentIntersection(x1, y1, x2, y2, l, t, l, b, null) ||
                segmentIntersection(x1, y1, x2, y2, l, t, r, t, null) ||
                segmentIntersection(x1, y1, x2, y2, r, t, r, b, null) ||
                segmentIntersection(x1, y1, x2, y2, r, b, l, b, null);
    }

    // Clip an array of coordinates in the form [x1, y1, x2, y2]
    public static int clipLinesToRect(float[] coords, int size, float l, float t, float r, float b, float[] output, float[] intersection)
    {
        // Returns the number of floats written to output. The parts of each segment outside the
        // rectangle are kept, so each four-float segment adds 0, 4 or 8 values and output needs
        // room for up to twice size.
        int coordsIndex = 0;
        // i < size - 3 ensures a full group of four remains, so trailing values that do not
        // complete a segment are ignored.
        for (int i = 0; i < size - 3; i += 4)
        {
            // clip the current segment
            float x1 = coords[i];
            float y1 = coords[i + 1];
            float x2 = coords[i + 2];
            float y2 = coords[i + 3];

            // Both ends inside adds nothing. intersection is a scratch pair the caller may pass;
            // when null, one array is created here and reused for the remaining segments.
            if (GeometryUtils.pointInRect(x1, y1, l, t, r, b))
            {
                // 1st point is onscreen
                if (!GeometryUtils.pointInRect(x2, y2, l, t, r, b))
                {
                    // 2nd is not, so clip
                    if (intersection == null)
                        intersection = new float[2];

                    // clip if the segment intersects one of the edges
                    if (segmentIntersection(coords[i], coords[i + 1], coords[i + 2], coords[i + 3],
                            l, t, l, b, intersection) ||
                            segmentIntersection(coords[i], coords[i + 1], coords[i + 2], coords[i + 3],
                                    l, t, r, t, intersection) ||
                            segmentIntersection(coords[i], coords[i + 1], coords[i + 2], coords[i + 3],
                                    r, t, r, b, intersection) ||
                            segmentIntersection(coords[i], coords[i + 1], coords[i + 2], coords[i + 3],
                                    r, b, l, b, intersection))
                    {
                        // The edge chain stops at the first hit, and that crossing becomes the
                        // start of the kept piece running out to the end point.
                        output[coordsIndex] = intersection[0];
                        output[++coordsIndex] = intersection[1];

                        output[++coordsIndex] = coords[i + 2];
                        output[++coordsIndex] = coords[i + 3];
                        coordsIndex++;
                    }
                }
            }
            else
            {
                // starting point is not onscreen
                if (intersection == null)
                    intersection = new float[2];
                // clip if the segment intersects one of the edges
                if (segmentIntersection(coords[i], coords[i + 1], coords[i + 2], coords[i + 3],
                        l, t, l, b, intersection) ||
                        segmentIntersection(coords[i], coords[i + 1], coords[i + 2], coords[i + 3],
                                l, t, r, t, intersection) ||
                        segmentIntersection(coords[i], coords[i + 1], coords[i + 2], coords[i + 3],
                                r, t, r, b, intersection) ||
                        segmentIntersection(coords[i], coords[i + 1], coords[i + 2], coords[i + 3],
                                r, b, l, b, intersection))
                {
                    // The first crossing is saved because the calls below overwrite the shared
                    // intersection array.
                    float iX = intersection[0];
                    float iY = intersection[1];
                    // Start outside, end inside: the kept piece runs from the start to the
                    // crossing. Example: rect 0,0,10,10 and segment (-5,5)-(5,5) cross the left
                    // edge at (0,5), so -5,5,0,5 is written and 4 is returned.
                    if (GeometryUtils.pointInRect(coords[i + 2], coords[i + 3], l, t, r, b))
                    {
                        output[coordsIndex] = coords[i];
                        output[++coordsIndex] = coords[i + 1];
                        output[++coordsIndex] = iX;
                        output[++coordsIndex] = iY;
                        coordsIndex++;
                    }
                    else if ((iX != l && segmentIntersection(coords[i], coords[i + 1], coords[i + 2], coords[i + 3], l, t, l, b, intersection)) ||
                            (iY != t && segmentIntersection(coords[i], coords[i + 1], coords[i + 2], coords[i + 3], l, t, r, t, intersection)) ||
                            (iX != r && segmentIntersection(coords[i], coords[i + 1], coords[i + 2], coords[i + 3], r, t, r, b, intersection)) ||
                            (iY != b && segmentIntersection(coords[i], coords[i + 1], coords[i + 2], coords[i + 3], r, b, l, b, intersection)))
                    {
                        // Both ends outside: the condition above skips any edge whose line holds
                        // the first crossing, so a hit there is a second crossing. When it equals
                        // the end point, start to that point is written as one piece.
                        if (coords[i + 2] == intersection[0] && coords[i + 3] == intersection[1])
                        {
                            output[coordsIndex] = coords[i];
                            output[++coordsIndex] = coords[i + 1];
                            output[++coordsIndex] = intersection[0];
                            output[++coordsIndex] = intersection[1];
                            coordsIndex++;
                        }
                        else
                        {
                            // Otherwise the segment passes through the rectangle: the two
                            // crossings are swapped if needed so iX, iY is nearer the start, then
                            // start-to-near and far-to-end are written as two pieces, 8 floats.
                            if (distance(coords[i], coords[i + 1], intersection[0], intersection[1]) < distance(coords[i], coords[i + 1], iX, iY))
                            {
                                float tmpX = intersection[0];
                                float tmpY = intersection[1];
                                intersection[0] = iX;
                                intersection[1] = iY;
                                iX = tmpX;
                                iY = tmpY;
                            }
                            output[coordsIndex] = coords[i];
                            output[++coordsIndex] = coords[i + 1];

                            output[++coordsIndex] = iX;
                            output[++coordsIndex] = iY;

                            output[++coordsIndex] = intersection[0];
                            output[++coordsIndex] = intersection[1];

                            output[++coordsIndex] = coords[i + 2];
                            output[++coordsIndex] = coords[i + 3];
                            coordsIndex++;
                        }
                    }
                    else
                    {
                        // No second crossing was found, so the whole segment is copied unchanged.
                        System.arraycopy(coords, i, output, coordsIndex, 4);
                        coordsIndex += 4;
                    }
                }
                else
                {
                    // No edge is crossed, so the segment lies wholly outside and is copied as is.
                    System.arraycopy(coords, i, output, coordsIndex, 4);
                    coordsIndex += 4;
                }
            }
        }

        return coordsIndex;
    }

    /**
     * Closed test: points on any edge count as inside.
     */
    public static boolean pointInRect(float x, float y, float l, float t, float r, float b)
    {
        return x >= l && x <= r && y >= t && y <= b;
    }

    /**
     * Same closed test under a second name.
     */
    public static boolean containsPoint(float x, float y, float l, float t, float r, float b)
    {
        return pointInRect(x, y, l, t, r, b);
    }

    /**
     * Even-odd test of (x, y) against the closed polygon whose x,y pairs fill poly.
     */
    public static boolean containsPoint(float x, float y, float[] poly)
    {
        boolean inside = false;
        // An odd trailing value is ignored; with fewer than one pair the loop never runs and false
        // is returned.
        int n = poly.length / 2;
        // j trails i by one vertex and starts at the last, so the closing edge from the last point
        // back to the first is tested too.
        for (int i = 0, j = n - 1; i < n; j = i++)
        {
            float xi = poly[i * 2], yi = poly[i * 2 + 1];
            float xj = poly[j * 2], yj = poly[j * 2 + 1];
            // Counts crossings of a ray going right from the point; the division only runs when
            // the edge straddles y, so yj - yi is never zero there. Example: square
            // (0,0),(4,0),(4,4),(0,4) and point (1,2) cross only the edge at x=4, so the result is
            // true.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi)
                inside = !inside;
        }
        return inside;
    }

    public static boolean rectsIntersect(float l1, float t1, float r1, float b1, float l2, float t2, float r2, float b2)
    {
        // Closed overlap test: rectangles that only share an edge or corner count as intersecting.
        return l1 <= r2 && l2 <= r1 && t1 <= b2 && t2 <= b1;
    }

    public static boolean intersects(float l1, float t1, float r1, float b1, float l2, float t2, float r2, float b2)
    {
        // Same test under a second name.
        return rectsIntersect(l1, t1, r1, b1, l2, t2, r2, b2);
    }

    /**
     * True when the circle at (cx, cy) with radius touches the rectangle: the rectangle's point
     * nearest the centre lies within the radius.
     */
    public static boolean circleIntersectsRect(float cx, float cy, float radius, float l, float t, float r, float b)
    {
        // Clamping the centre into the rectangle gives its nearest point, and a centre inside
        // gives distance zero; squares are compared to avoid a square root. Example: centre
        // (13,5), radius 3 and rect 0,0,10,10 give nearest (10,5) and 9 <= 9, so true.
        float nx = Math.max(l, Math.min(cx, r));
        float ny = Math.max(t, Math.min(cy, b));
        float dx = cx - nx;
        float dy = cy - ny;
        return dx * dx + dy * dy <= radius * radius;
    }

}
