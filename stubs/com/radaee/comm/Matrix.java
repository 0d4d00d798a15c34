// Stands in for RadaeePDF's com.radaee.comm.Matrix (not served): a scale and offset that PageContent.f sets as the content's matrix.
package com.radaee.comm;

public class Matrix {
    // Scale and offset (sx, sy, x0, y0); a releases it.
    public float sx;
    public float sy;
    public float x0;
    public float y0;

    public Matrix(float sx, float sy, float x0, float y0) {
        this.sx = sx;
        this.sy = sy;
        this.x0 = x0;
        this.y0 = y0;
    }

    public void a() {
    }
}
