/*
 * Builds a quarter-circle corner path. The radius is the product of the two arguments, a 90-degree
 * arc from 180 to 270 degrees is added to the context, and the context's pen is left at the arc's
 * end.
 */
package unnamed;

public final class ArcPathMotion extends PathMotionImpl {
    @Override
    public final void buildPath(PathContext pathContext, float f, float f2) {
        float f3 = f2 * f;
        pathContext.addStart(f3, 180.0f, 90.0f);
        float f4 = f3 * 2.0f;
        ArcShape arcShape = new ArcShape(0.0f, 0.0f, f4, f4);
        arcShape.startAngle = 180.0f;
        arcShape.sweepAngle = 90.0f;
        pathContext.arcs.add(arcShape);
        ArcSegment arcSegment = new ArcSegment(arcShape);
        pathContext.setAngle(180.0f);
        pathContext.segments.add(arcSegment);
        pathContext.angle = 270.0f;
        // The arc's box is diameter f4 square at the origin, so the centre is (r, r). With f=2 and
        // f2=5, r is 10, the centre is (10,10), and 270 degrees puts the end near (10, 0).
        float centerX = (0.0f + f4) * 0.5f;
        float centerY = (0.0f + f4) * 0.5f;
        float width = (f4 - 0.0f) / 2.0f;
        float f5 = 270.0f;
        pathContext.x = ((float) Math.cos(Math.toRadians(f5))) * width + centerX;
        pathContext.y = width * ((float) Math.sin(Math.toRadians(f5))) + centerY;
    }
}
