/*
 * Turns progress messages from a backup task into UI on the main thread. A what of -2 opens a
 * non-cancelable progress dialog sized to the library's song count, and positive values advance it
 * and name the song being packaged. -1 shows a success toast and dismisses the dialog. 0 cancels
 * the dialog, reports failure and records steps 4 and 26 on the task. Messages arriving after the
 * context is gone are dropped.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quabevel.mobilesheetsfree.R;
import com.quabevel.mobilesheetspro.sync.SyncActivity;

public final class BackupHandler extends Handler {
    public final DeviceUtils backupTask;
    public final String packagingLabel;

    public BackupHandler(DeviceUtils task) {
        super(Looper.getMainLooper());
        this.backupTask = task;
        // Read once, so the task's context must be alive when the handler is built; the label is a
        // format string filled with one song title.
        this.packagingLabel = ((Context) task.contextRef.get()).getString(R.string.packaging_song);
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        Context activity = (Context) this.backupTask.contextRef.get();
        if (activity != null) {
            int what = msg.what;
            if (what == 0) {
                if (!((SyncActivity) this.backupTask.host.activity).isFinishing() && this.backupTask.progressDialog.isShowing()) {
                    this.backupTask.progressDialog.cancel();
                }
                AppUtils.showMessageDialog(activity, activity.getString(R.string.backup_failed_complete), null);
                try {
                    // Both steps and the commit run under the task's lock, and the finally still
                    // resets progressState after the early return or a failing commit.
                    synchronized (this.backupTask.lock) {
                        this.backupTask.setStep(4);
                        this.backupTask.setStep(26);
                        this.backupTask.commit();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    this.backupTask.progressState.reset();
                }
            } else if (what == -1) {
                boolean finished = ((SyncActivity) this.backupTask.host.activity).isFinishing();
                this.backupTask.host.showToast(activity.getString(R.string.backup_pc_success));
                if (!finished && this.backupTask.progressDialog.isShowing()) {
                    AppUtils.dismissDialogSafely(this.backupTask.progressDialog);
                }
            } else if (what == -2) {
                // Positive messages write to this dialog, so -2 has to arrive before any of them.
                this.backupTask.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.backing_up_library), activity.getString(R.string.initiating_backup), false, false);
                this.backupTask.progressDialog.setCanceledOnTouchOutside(false);
                this.backupTask.progressDialog.setMax(((SyncActivity) this.backupTask.host.activity).syncManager.library.songs.size());
            } else {
                // Positive values carry the 1-based index of the song being packaged.
                this.backupTask.progressDialog.setProgress(msg.what - 1);
                // Example: what 1 sets progress 0 and names song 0, and what 5 names song 4; a
                // missing song leaves the title empty.
                Song song = ((SyncActivity) this.backupTask.host.activity).syncManager.library.getSong(msg.what - 1);
                if (song != null) {
                    this.backupTask.progressDialog.setMessage(String.format(this.packagingLabel, song.title));
                } else {
                    this.backupTask.progressDialog.setMessage(String.format(this.packagingLabel, ""));
                }
            }
        }
    }
}
