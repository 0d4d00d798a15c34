/*
 * Spinner selection callback that stores the chosen position on FaceGestureActivity: kind 0 sets
 * scrollBy, and any other kind sets gestureIndex.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.activities.FaceGestureActivity;

public final class FaceGestureListener implements ItemEventListener {
   public final int kind;
   public final FaceGestureActivity activity;

   public FaceGestureListener(FaceGestureActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onItemEvent(SpinnerHelper spinner, int position) {
      switch(this.kind) {
      case 0:
         this.activity.scrollBy = position;
         return;
      default:
         this.activity.gestureIndex = position;
      }
   }
}
