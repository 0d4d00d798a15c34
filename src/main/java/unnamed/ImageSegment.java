/*
 * Turns an inline image request into a bitmap of its final drawn size. loadImage takes the images
 * defined so far and the layout bounds; on success it sets bitmap, and on failure it sets
 * loadFailed and leaves bitmap as it was.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import java.io.File;
import java.util.HashMap;

/**
 * An image inside a line of a text song (an <img> tag): where it comes from and how it is
 * sized (spec), and the bitmap once loaded.
 */
public class ImageSegment extends TextSegment {
    /**
     * emptyCopy shares this object rather than copying it, so changing a field of it changes it
     * for every copy.
     */
    public ImageRequest spec = new ImageRequest();
    public Bitmap bitmap;
    /** Set when loading was tried and failed, so it is not tried again. */
    public boolean loadFailed;

    public ImageSegment(float scale) {
        super(scale);
    }

    @Override
    public TextSegment emptyCopy() {
        ImageSegment copy = new ImageSegment(this.scale);
        copy.spec = spec;
        copy.bitmap = bitmap;
        copy.loadFailed = loadFailed;
        return copy;
    }

    /**
     * Loads the bitmap: an image defined earlier under spec.id (images), or the file spec.src
     * looked up beside the song. It is sized by spec.width / spec.height (percent of maxWidth /
     * maxHeight) or else by the scale factors, and never made wider than maxWidth.
     */
    public final void loadImage(HashMap images, float maxWidth, float maxHeight, SongRenderer source, GraphRenderer settings, Paint paint) {
        Bitmap loaded = null;
        // An id is used only when it maps to a Bitmap; an id with no bitmap falls through to the
        // src path.
        if (spec.id != null && images.get(spec.id) instanceof Bitmap) {
            loaded = (Bitmap) images.get(spec.id);
        } else if (spec.src != null && spec.src.length() > 0) {
            String songPath = source.song != null ? source.song.path : null;
            // findFile resolves the source against an images folder and the song's path; a song
            // without a path passes null.
            File file = ChordLayoutEngine.findFile(spec.src, "images", songPath);
            if (file != null && file.exists()) {
                loaded = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }
        // Nothing was found or decoding failed: the failure is recorded and nothing is sized.
        if (loaded == null) {
            loadFailed = true;
            return;
        }
        // Default size is the natural pixels times the image's own scale and the renderer scale.
        // For example, 200x100 with scaleX 1, scaleY 1 and scale 2 gives 400x200.
        float width = loaded.getWidth() * spec.scaleX * settings.scale;
        float height = loaded.getHeight() * spec.scaleY * settings.scale;
        if (spec.width != null && spec.height != null) {
            width = spec.width.toPixels(maxWidth, settings.scale, paint);
            height = spec.height.toPixels(maxHeight, settings.scale, paint);
        } else if (spec.width != null) {
            float w = spec.width.toPixels(maxWidth, settings.scale, paint);
            height = height * w / width;
            width = w;
        } else if (spec.height != null) {
            float h = spec.height.toPixels(maxHeight, settings.scale, paint);
            width = width * h / height;
            height = h;
        }
        // An image that is too wide shrinks on both sides in proportion, so 300x150 with maxWidth
        // 250 becomes 250x125. A maxWidth of zero or less means no limit.
        if (width > maxWidth && maxWidth > 0) {
            height = height * maxWidth / width;
            width = maxWidth;
        }
        // Rounds and keeps at least one pixel, since createScaledBitmap rejects a zero size.
        int w = Math.max(1, Math.round(width));
        int h = Math.max(1, Math.round(height));
        // Reuses the decoded bitmap when its size already matches; otherwise makes a filtered
        // scaled copy.
        bitmap = w == loaded.getWidth() && h == loaded.getHeight() ? loaded : Bitmap.createScaledBitmap(loaded, w, h, true);
    }
}
