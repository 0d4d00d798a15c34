/*
 * Creates an Android ImageReader for the given size, format and image count, wrapped in a
 * TypedHolder.
 */
package unnamed;

import android.media.ImageReader;

public abstract class ImageReaderHolder
{
    public static TypedHolder newImageReader(int width, int height, int format, int maxImages)
    {
        return new TypedHolder(ImageReader.newInstance(width, height, format, maxImages));
    }
}
