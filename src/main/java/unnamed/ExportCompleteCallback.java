/*
 * onOptionsSelected starts the writing and passes this object to the writer as its listener. The
 * finished archive arrives at onFileChosen. There it is either streamed into the document URI held
 * by the controller or passed to ExportFileCallback with the same kind.
 */
package unnamed;

import android.app.Activity;

import com.quabevel.mobilesheetsfree.R;

import java.io.File;

/**
 * Takes the choices of the archive export options dialog (metadata, annotations, MIDI commands,
 * audio) and writes the controller's songs (kind 1) or setlists (kind 0) as an archive to path.
 * Once written, the archive goes to ExportFileCallback (a cloud target uploads it through the
 * controller's cloud session; a local one is reported).
 */
public final class ExportCompleteCallback implements OptionsListener, ListAdapterView {
    public final ExportController controller;
    public final Activity activity;
    public final String path;
    public final int kind;

    public ExportCompleteCallback(ExportController controller, Activity activity, String path, int kind) {
        this.controller = controller;
        this.activity = activity;
        this.path = path;
        this.kind = kind;
    }

    @Override
    public void onOptionsSelected(String name, boolean metadata, boolean annotations, boolean midi, boolean audio) {
        ShareFileWriter writer = new ShareFileWriter(activity, this, metadata, annotations, midi, audio, controller.repo.database);
        File file = new File(path);
        // An existing file of that name is replaced.
        if (file.exists()) {
            // The result of delete is not checked; openFile then decides whether the export goes
            // ahead.
            file.delete();
        }
        if (!writer.openFile(file)) {
            // If the file cannot be opened, nothing is exported and no message is shown here.
            return;
        }
        if (kind == 1) {
            // The archive is written by a background task: kind 1 takes the selected songs, and
            // any other kind the controller's groups.
            new SongExportTask(writer, controller.selectedSongs, file).execute(new Void[0]);
        } else {
            new SetlistExportTask(writer, controller.groups, file).execute(new Void[0]);
        }
    }

    @Override
    public void onFileChosen(File file) {
        // Null when the export was cancelled.
        if (file == null) {
            return;
        }
        // A document chosen in the system picker (request 140) gets the archive written in the
        // cache copied into it through the content resolver.
        if (controller.fileUri != null) {
            try (java.io.InputStream in = new java.io.FileInputStream(file);
                 java.io.OutputStream out = activity.getContentResolver().openOutputStream(controller.fileUri)) {
                byte[] buf = new byte[4096];
                for (int len; (len = in.read(buf)) != -1; ) {
                    out.write(buf, 0, len);
                }
                AppUtils.showMessageDialog(activity, activity.getString(R.string.export_file_success, controller.fileUri.toString()), null);
            } catch (Exception e) {
                // The failure message names the target URI, not the cache file.
                AppUtils.showMessageDialog(activity, activity.getString(R.string.failed_create_file, controller.fileUri.toString()), null);
            }
            // The URI is cleared after one use, whether the copy worked or not, so a later export
            // without a picker does not write into the old document.
            controller.fileUri = null;
            return;
        }
        // Uploaded to a cloud target, or reported where it went.
        new ExportFileCallback(controller, kind).onFileChosen(file);
    }
}
