package unnamed;

import android.app.Activity;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.quabevel.mobilesheetsfree.R;

import java.io.IOException;
import java.lang.ref.Reference;

/**
 * The Drive sign-in check, moved out of ActionRunnable (its kinds 28 and 29): kind 28 checks on a
 * worker thread that the Drive credentials work, kind 29 hands a recoverable auth error back to
 * the account delegate on the UI thread.
 */
public final class DriveCheckRunnable implements Runnable {
   public final int    kind;
   public final Object target;
   public final Object payload;

   public DriveCheckRunnable(int kind, Object target, Object payload) {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
   }

 @Override public final void run() {
  switch (kind) {
   case  28: {
    DriveAccountDelegate authTask2 = (DriveAccountDelegate) this.target;
    Activity loginContext2 = (Activity) this.payload;
    Reference activityContext = authTask2.activityRef;
    try {
     // The account name is fetched only to check that the Drive credentials work. Network I/O
     // happens here, so this must not run on the UI thread.
     authTask2.driveService.drive.about().get().setFields("user/displayName").execute().getUser().getDisplayName();
     loginContext2.runOnUiThread(new AuthUiAction(authTask2, 3));
    } catch (IOException e) {
     // A recoverable auth error is passed back on the UI thread as kind 29, which reaches the
     // default case.
     if (e instanceof UserRecoverableAuthIOException) {
      DriveCheckRunnable actionRunnable = new DriveCheckRunnable(29, authTask2, (UserRecoverableAuthIOException) e);
      loginContext2.runOnUiThread(actionRunnable);
     } else {
      loginContext2.runOnUiThread(new AuthUiAction(authTask2, 4));
      if (e instanceof GoogleAuthIOException) {
       Throwable cause = e.getCause();
       // The screen-lock message is shown only for that exact cause message; other Drive auth
       // errors show nothing beyond the failed state.
       if (!(cause == null || cause.getMessage() == null) && cause.getMessage().equals("DeviceManagementScreenLockRequired")) {
        AppUtils.showMessage((Activity) activityContext.get(), ((Activity) activityContext.get()).getString(R.string.drive_screen_lock_required), null);
       }
      } else {
       AppUtils.showMessage(loginContext2, e.getLocalizedMessage(), null);
      }
     }
    }
    return;
   }
   default: {
    DriveAccountDelegate authTask = (DriveAccountDelegate) this.target;
    UserRecoverableAuthIOException authIntentError = (UserRecoverableAuthIOException) this.payload;
    authTask.handleAuthError(authIntentError);
    return;
   }
  }
 }
}
