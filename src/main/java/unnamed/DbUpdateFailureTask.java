/*
 * Runnable that reports a failed database update on the song editor. It shows the failure message
 * first and then closes the progress dialog.
 */
package unnamed;

import android.app.ProgressDialog;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

public final class DbUpdateFailureTask
  implements Runnable
{
  public final ProgressDialog dialog;
  public final SongEditorActivity activity;
  public final int mode;

  public DbUpdateFailureTask(SongEditorActivity activity, ProgressDialog dialog, int mode)
  {
	    this.mode = mode;
	    this.activity = activity;
	    this.dialog = dialog;
  }

  @Override
  public void run() {
    AppUtils.showMessageDialog(this.activity, this.activity.getString(R.string.db_update_failed), null);
    AppUtils.dismissDialogSafely(this.dialog);
  }
}
