package unnamed;

import android.view.Surface;

import java.util.concurrent.Executor;

/**
 * Reader abstraction used to obtain frames; LatestImageProcessor acquires its frames through j().
 */
public interface ImageReaderProxy {
   void k();

   void close();

   ImageFrame j();

   ImageFrame h();

   int a();

   int getHeight();

   Surface getSurface();

   int getWidth();

   int c();

   void setOnImageAvailableListener(ImageAvailableListener listener, Executor executor);
}
