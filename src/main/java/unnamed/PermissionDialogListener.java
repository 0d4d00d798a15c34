/*
 * Dialog click listener that passes each click to a static method of CameraPermissionManager,
 * chosen by which.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalmerex.scanflow.CameraPermissionManager;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {

   public final CameraPermissionManager permissionManager;
   public final int which;

   public PermissionDialogListener(CameraPermissionManager permissionManager, int which) {
      this.which = which;
      this.permissionManager = permissionManager;
   }

   @Override
   public void onClick(DialogInterface dialogInterface, int i) {
      // A which of 0 calls c, and any other value calls b. The manager, the dialog and the button
      // index are passed through unchanged.
      switch (this.which) {
         case 0:
            CameraPermissionManager.c(this.permissionManager, dialogInterface, i);
            break;

         default:
            CameraPermissionManager.b(this.permissionManager, dialogInterface, i);
      }
   }
}
