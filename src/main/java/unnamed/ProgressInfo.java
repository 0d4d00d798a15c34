/*
 * Ties a library import's progress dialog, message formats and tag lists to its
 * SongActivityController. Cancellation is reported through that controller's pendingRefresh flag
 * rather than through any state of its own.
 */
package unnamed;

import android.app.ProgressDialog;

/**
 * The progress side of a library import (the import role that stood in CommandHistory): the
 * progress dialog, the progress and cropping message formats, the tag lists, and the library
 * controller (fifth), whose import-cancelled flag (pendingRefresh, cleared when an import
 * starts) stops the import. kind 7 is the import's. payload is
 * the cloud session a download hands back to onActivityResult.
 */
public final class ProgressInfo implements ImportCallback {
   /**
    * The slots are untyped, so callers must cast first to ProgressDialog, second and third to
    * String, fourth to TagLists and fifth to SongActivityController, matching the constructor.
    */
   public final int kind;
   public final Object first;
   public final Object second;
   public final Object third;
   public final Object fourth;
   public final Object fifth;
   public Object payload;

   public ProgressInfo(SongActivityController controller, ProgressDialog dialog, String importMessage, String croppingMessage, TagLists tags, int kind) {
      this.kind = kind;
      this.fifth = controller;
      this.first = dialog;
      this.third = importMessage;
      this.second = croppingMessage;
      this.fourth = tags;
   }

   @Override
   public final void cancel()
   {
      ((SongActivityController) this.fifth).pendingRefresh = true;
   }

   @Override
   public final boolean isCancelled()
   {
      return ((SongActivityController) this.fifth).pendingRefresh;
   }
}
