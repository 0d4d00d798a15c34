/*
 * Handles a dialog button for the page order screen, with the action fixed at construction. Action
 * 1 saves the page order through the activity with a follow-up callback, action 2 closes the PDF
 * and deletes its file before finishing, and every other value simply finishes the activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;

public final class PageOrderClickListener
   implements DialogInterface.OnClickListener {

   public final int action;
   public final PageOrderActivity activity;


   public PageOrderClickListener(PageOrderActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      int action = this.action;
      PageOrderActivity activity = this.activity;
      switch(action) {
      case 0:
         action = PageOrderActivity.mode;
         activity.finish();
         return;
      case 1:
         action = PageOrderActivity.mode;
         activity.savePageOrder(new PageOrderCallback(activity, 3), activity.fileHolder.getFile(), activity.currentPage, false);
         return;
      case 2:
         action = PageOrderActivity.mode;
         // The document is closed before its file is deleted, and setResult(0) is recorded before
         // finish so the caller receives it.
         PdfLibrary.closeDocument(activity.pdfDocument, activity.pdfCore);
         activity.fileHolder.getFile().delete();
         activity.setResult(0);
         activity.finish();
         return;
      case 3:
         action = PageOrderActivity.mode;
         activity.finish();
         return;
      case 4:
         action = PageOrderActivity.mode;
         activity.finish();
         return;
      default:
         action = PageOrderActivity.mode;
         activity.finish();
      }
   }
}
