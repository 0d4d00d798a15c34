/*
 * Renames the file off the main thread, then clears the controller's waiting state and shows the
 * outcome on the main thread.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;

/**
 * Run by ExportFileCallback for a local export written while the controller waited for a name
 * (awaitingName): the written file takes the name given (pendingName) in its folder, and the user
 * is told where it went.
 */
public final class ExportTask2 extends AsyncTask<Void, Void, File> {
    public final ExportController controller;
    public final Activity activity;
    public final File file;

    public ExportTask2(ExportController controller, Activity activity, File file) {
        this.controller = controller;
        this.activity = activity;
        this.file = file;
    }

    @Override
    protected File doInBackground(Void... params) {
        String name = controller.pendingName;
        // No name, an empty name, or the file's current name leaves the file as it is and counts
        // as success.
        if (name == null || name.length() == 0 || name.equals(file.getName())) {
            return file;
        }
        // The file stays in the same folder, e.g. file "/out/a.txt" with name "b.txt" gives
        // "/out/b.txt"; a failed rename returns null.
        File target = new File(file.getParentFile(), name);
        return file.renameTo(target) ? target : null;
    }

    @Override
    protected void onPostExecute(File result) {
        // Cleared on success and failure alike, so the next export starts without a pending name.
        controller.awaitingName = false;
        controller.pendingName = null;
        if (result == null) {
            AppUtils.showMessageDialog(activity, activity.getString(R.string.failed_create_file, file.getPath()), null);
        } else {
            AppUtils.showMessageDialog(activity, activity.getString(R.string.export_file_success, result.getAbsolutePath()), null);
        }
    }
}
