/*
 * Checks the plane-geometry helpers: segment intersection with an output point, point-in-polygon
 * on a flat x,y array, and circle-versus-rectangle overlap.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The geometry rules that annotation hit-testing and erasing rest on. */
public class AnnotationsGeometryTest {

    @Test
    public void crossingSegmentsReportTheirCrossing() {
        float[] res = new float[2];
        // The two diagonals of the 10 by 10 square cross at its centre, and the helper writes that
        // point into res as x then y.
        assertTrue(GeometryUtils.segmentIntersection(0, 0, 10, 10, 0, 10, 10, 0, res));
        assertEquals(5.0f, res[0], 1e-4f);
        assertEquals(5.0f, res[1], 1e-4f);
        // parallel segments never cross
        assertFalse(GeometryUtils.segmentIntersection(0, 0, 10, 0, 0, 1, 10, 1, res));
    }

    @Test
    public void pointInPolygonUsesEvenOddRule() {
        // The vertices are flat x,y pairs: (0,0), (10,0), (0,10). The point (2,2) lies inside
        // because 2 + 2 < 10, and (8,8) lies outside because 16 > 10.
        float[] triangle = {0, 0, 10, 0, 0, 10};
        assertTrue(GeometryUtils.containsPoint(2, 2, triangle));
        assertFalse(GeometryUtils.containsPoint(8, 8, triangle));
    }

    @Test
    public void circleTouchesRectOnlyWithinItsRadius() {
        // The rectangle's nearest point to the centre is its corner (3,3), about 4.24 away, so a
        // radius of 5 reaches it and a radius of 4 does not.
        assertTrue(GeometryUtils.circleIntersectsRect(0, 0, 5, 3, 3, 10, 10));
        assertFalse(GeometryUtils.circleIntersectsRect(0, 0, 4, 3, 3, 10, 10));
    }
}
