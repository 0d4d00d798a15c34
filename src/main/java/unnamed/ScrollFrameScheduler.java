package unnamed;

import android.view.View;

import java.util.WeakHashMap;

/** Posts the page view's frame callback on the next animation frame, at most once until cleared. */
public final class ScrollFrameScheduler {
   public final int kind;
   public Object target;
   public Object pending;
   public Object delegate;
   public boolean running;

   public ScrollFrameScheduler(PagedSheetView target, PagedSheetView pending) {
      this.kind = 0;
      this.delegate = new LongPressRunnable(this, 1);
      this.target = target;
      this.pending = pending;
      this.running = false;
   }

   public void scheduleFrame() {
      // running stays true until something else clears it, so repeated calls before then post at
      // most one frame callback.
      if (!this.running) {
         this.running = true;
         View view = (PagedSheetView) this.target;
         LongPressRunnable frameCallback = (LongPressRunnable) this.delegate;
         WeakHashMap viewMap = ViewCompatUtils.viewMap;
         view.postOnAnimation(frameCallback);
      }
   }
}
