/*
 * Holds pattern-fill settings: a transform matrix, pattern id, tiling flags per axis and four
 * gradient stops, reported under the type name pattern.
 */
package unnamed;

import android.graphics.Matrix;

public final class PatternFill extends BaseFill implements FillStyle
{
    public Matrix transform;
    public String patternId;
    public Boolean tileX;
    public Boolean tileY;
    public GradientStop stop1;
    public GradientStop stop2;
    public GradientStop stop3;
    public GradientStop stop4;
    
    @Override
    public final String typeName() {
        return "pattern";
    }
}
