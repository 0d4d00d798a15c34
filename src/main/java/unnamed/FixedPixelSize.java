/*
 * Size resolver that returns the same pixel value whatever bounds it is given, with value equality
 * and a "px" string form.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

public final class FixedPixelSize
        implements SizeResolver
{
    public final float size;

    public FixedPixelSize(float size)
    {
        this.size = size;
    }

    @Override
    public final float measure(RectF bounds)
    {
        return size;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj instanceof FixedPixelSize)
        {
            FixedPixelSize other = (FixedPixelSize)obj;
            // Compared with ==, so two separate NaN sizes are unequal, while 0.0 and -0.0 are
            // equal.
            return size == other.size;
        } else
        {
            return false;
        }
    }

    @Override
    public final int hashCode()
    {
        return Arrays.hashCode(new Object[] {
                Float.valueOf(size)
        });
    }

    @Override
    public final String toString()
    {
        // For example, a size of 12.5 prints as "12.5px".
        return (new StringBuilder()).append(size).append("px").toString();
    }
}
