/*
 * Hands frames to processImage one at a time. While a frame is in flight, at most one newer frame
 * waits and the rest are closed. Frames come from the reader's acquireLatestImage. offerImage and
 * close synchronize on lock, which guards pendingFrame and pendingCallback.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public final class LatestImageProcessor extends ImageSourceBase {
   /**
    * The one frame waiting while another is processed; a replaced frame is closed before the new
    * one is stored.
    */
   public ImageFrame pendingFrame;
   public final Executor executor;
   /**
    * Set when processing starts. While it is non-null, incoming frames are held or closed rather
    * than processed.
    */
   public PendingImage pendingCallback;
   public final Object lock = new Object();

   public LatestImageProcessor(Executor executor) {
      this.executor = executor;
   }

   @Override
   public final ImageFrame acquireImage(ImageReaderProxy reader) {
      return reader.acquireLatestImage();
   }

   @Override
   public final void close() {
      // Closes and clears only the waiting frame; a frame already handed to processImage is not
      // touched here.
      try {
         synchronized (this.lock) {
            AutoCloseable frame = this.pendingFrame;
            if (frame != null) {
               frame.close();
               this.pendingFrame = null;
            }
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   @Override
   public final void offerImage(ImageFrame frame) {
      try {
         synchronized (this.lock) {
            if (this.active) {
               if (this.pendingCallback != null) {
                  // while a frame is being processed, only the newest later frame is kept
                  if (frame.getImageInfo().getTimestamp() <= this.pendingCallback.frame.getImageInfo().getTimestamp()) {
                     // Example: with the in-flight frame at timestamp 100, a frame at 90 or 100 is
                     // closed and one at 120 replaces the waiting frame.
                     frame.close();
                  } else {
                     AutoCloseable previous = this.pendingFrame;
                     if (previous != null) {
                        previous.close();
                     }
                     this.pendingFrame = frame;
                  }
                  return;
               }
               PendingImage pending = new PendingImage(frame, this);
               this.pendingCallback = pending;
               // Registers a FutureListener wrapping the future and a ResultCallback for pending,
               // run on SharedExecutor once the future completes; registration happens inside the
               // lock.
               ListenableFuture future = this.processImage(pending);
               ResultCallback callback = new ResultCallback(pending, 22);
               SharedExecutor callbackExecutor = SharedExecutor.getInstance();
               future.addListener(new FutureListener(0, future, callback), callbackExecutor);
               return;
            }
            // When inactive, frames are closed at once instead of processed.
            frame.close();
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   // rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
