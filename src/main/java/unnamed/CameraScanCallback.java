/*
 * Task callback for a camera editor fragment, where kind picks the action. Kind 0 shows the bitmap
 * result in both the image view and the bitmap view. Any other kind hides the progress view, then
 * either finishes the scan activity with the task's error or applies the detected quadrangle.
 */
package unnamed;

import android.graphics.Bitmap;

import com.zalmerex.core.Quadrangle;
import com.zalmerex.scanflow.ScanActivity;
import com.quabevel.mobilesheetspro.ui.editor.camera.CameraEditorFragment;

public final class CameraScanCallback implements TaskCallback {
   public final CameraEditorFragment fragment;

   public final int kind;

   public CameraScanCallback(CameraEditorFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   @Override
   public final Object onResult(TaskResult result) {
      CameraEditorFragment fragment = this.fragment;
      switch(this.kind) {
      case 0:
         fragment.imageView.setImageBitmap((Bitmap)result.getResult());
         fragment.bitmapView.setBitmap((Bitmap)result.getResult());
         return null;
      default:
         // 8 is View.GONE; the progress view is hidden whether or not the task failed.
         fragment.progressView.setVisibility(8);
         if (result.isFaulted()) {
            ((ScanActivity)fragment.getActivity()).finishWithError$gssdk_release(result.getError());
         } else {
            Quadrangle quadrangle = (Quadrangle)result.getResult();
            // The quad is set before invalidate so that the redraw uses it, and the detect button
            // state is refreshed afterwards.
            fragment.imageView.setQuad(quadrangle);
            fragment.imageView.invalidate();
            fragment.updateDetectButton();
         }

         return null;
      }
   }
}
