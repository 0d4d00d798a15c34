/*
 * Pairs a running flag with View.postOnAnimation. scheduleFrame posts this object on the target
 * view; run, called on the next frame, clears the flag and then runs the pending callback.
 */
package unnamed;

import android.view.View;

import java.util.WeakHashMap;

/** Posts the page view's frame callback on the next animation frame, at most once until cleared. */
public final class ScrollFrameScheduler implements Runnable {
   public final int kind;
   public Object target;
   public Object pending;
   public Object delegate;
   public boolean running;

   public ScrollFrameScheduler(PagedSheetView target, PagedSheetView pending) {
      this.kind = 0;
      // delegate is the scheduler itself, so the posted callback is this object's run.
      this.delegate = this;
      this.target = target;
      this.pending = pending;
      this.running = false;
   }

   public void scheduleFrame() {
      // running stays true until the frame runs, so repeated calls before then post at most one
      // frame callback.
      if (!this.running) {
         this.running = true;
         View view = (PagedSheetView) this.target;
         Runnable frameCallback = (Runnable) this.delegate;
         // (ViewCompat kept a view map here; View.postOnAnimation needs none.)
         view.postOnAnimation(frameCallback);
      }
   }

   /** The frame: clears running, so the page view can ask for the next one, and runs its step. */
   @Override
   public void run() {
      // Cleared before the step runs, so the step can itself call scheduleFrame for the following
      // frame.
      this.running = false;
      ((Runnable) this.pending).run();
   }
}
