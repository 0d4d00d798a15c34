/*
 * Caches the album art of one audio path at a time and lazily builds a shared default picture.
 * Both entry points are synchronized on the class, so the static cache fields only change under
 * that one lock. A separate shared instance holds an untyped map of image entries per key.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;

/**
 * Album art for the audio player: the art of the last track asked for is kept (currentPath,
 * currentBitmap), and a plain default stands in for tracks without art.
 */
public final class ImageCache {
    public static String currentPath = "";
    public static Bitmap currentBitmap;
    public static Bitmap defaultArt;

    private ImageCache() {
    }

    // A grey square with a lighter disc, drawn once.
    public static synchronized Bitmap getDefaultArt(Context context) {
        if (defaultArt == null) {
            // 96 density-independent pixels; for example, a density of 3 gives a 288-pixel square.
            int size = (int) (96 * context.getResources().getDisplayMetrics().density);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.rgb(80, 80, 80));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(150, 150, 150));
            // The disc is centered, and its radius is a third of the side.
            canvas.drawCircle(size / 2f, size / 2f, size / 3f, paint);
            defaultArt = bitmap;
        }
        return defaultArt;
    }

    /**
     * The art embedded in an audio file, or null when it has none. The result is kept for the
     * next call with the same path.
     */
    public static synchronized Bitmap loadAlbumArt(String path) {
        if (path == null) {
            return null;
        }
        // A hit returns the kept bitmap, which is null when the last lookup found no art, and the
        // file is not read again.
        if (path.equals(currentPath)) {
            return currentBitmap;
        }
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] picture = retriever.getEmbeddedPicture();
            if (picture != null) {
                // An undecodable picture gives null, which is then cached the same way as a
                // missing picture.
                bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
            }
        } catch (Exception ignored) {
        } finally {
            try {
                // The retriever is released even when reading failed, and an exception from
                // release is ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        // The path is stored even when reading failed, so a failing file is not retried until
        // another path has been asked for.
        currentPath = path;
        currentBitmap = bitmap;
        return bitmap;
    }

    // Images kept for documents, one entry per key; the reader clears them to free memory.
    public static final ImageCache shared = new ImageCache();
    public final java.util.HashMap entries = new java.util.HashMap();
}
