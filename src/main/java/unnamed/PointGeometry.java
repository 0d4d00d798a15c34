/*
 * Integer geometry helpers. boundingRect finds the axis-aligned Rect enclosing a list of Points.
 * rotatedCorners gives the four corners of a rectangle rotated by an angle in degrees about its
 * first corner.
 */
package unnamed;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.Arrays;
import java.util.List;

public abstract class PointGeometry {
    /**
     * An empty list returns Rect(MAX_VALUE, MAX_VALUE, MIN_VALUE, MIN_VALUE). For example, points
     * (1,5) and (4,2) give Rect(1,2,4,5).
     */
    public static Rect boundingRect(List points) {
        int maxX = Integer.MIN_VALUE;
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (Point point : (List<Point>) points) {
            minX = Math.min(minX, point.x);
            maxX = Math.max(maxX, point.x);
            minY = Math.min(minY, point.y);
            maxY = Math.max(maxY, point.y);
        }
        return new Rect(minX, minY, maxX, maxY);
    }

    /**
     * Corner 1 lies width along the angle from the origin. Corner 2 adds height at a right angle,
     * and corner 3 is p0 + p2 - p1; the int casts truncate toward zero. Example: origin (0,0),
     * width 10, height 5 and angle 0 give (0,0), (10,0), (10,5), (0,5).
     */
    public static List rotatedCorners(a07 rect) {
        Point[] pointArr = new Point[4];
        double sin = Math.sin(Math.toRadians(rect.e));
        double cos = Math.cos(Math.toRadians(rect.e));
        int x = rect.a;
        int y = rect.b;
        pointArr[0] = new Point(x, y);
        double width = rect.c;
        pointArr[1] = new Point((int) ((width * cos) + x), (int) ((width * sin) + y));
        double x1 = pointArr[1].x;
        double height = rect.d;
        pointArr[2] = new Point((int) (x1 - (height * sin)), (int) ((height * cos) + pointArr[1].y));
        pointArr[3] = new Point((pointArr[0].x + pointArr[2].x) - pointArr[1].x, (pointArr[0].y + pointArr[2].y) - pointArr[1].y);
        // Arrays.asList returns a fixed-size list backed by the array.
        return Arrays.asList(pointArr);
    }
}
