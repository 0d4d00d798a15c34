package unnamed;

import android.view.Surface;

import java.util.concurrent.Executor;

/**
 * Reader abstraction used to obtain frames; LatestImageProcessor acquires its frames through acquireLatestImage().
 */
public interface ImageReaderProxy {
   void clearOnImageAvailableListener();

   void close();

   ImageFrame acquireLatestImage();

   ImageFrame acquireNextImage();

   int getImageFormat();

   int getHeight();

   Surface getSurface();

   int getWidth();

   int getMaxImages();

   void setOnImageAvailableListener(ImageAvailableListener listener, Executor executor);
}
