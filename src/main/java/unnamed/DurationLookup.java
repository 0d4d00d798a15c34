/*
 * Runnable for a worker thread: it measures the duration with a blocking media probe, then posts
 * to the UI thread, where the dialog is closed and DurationTask runs with the result.
 */
package unnamed;

import android.app.ProgressDialog;

import com.quabevel.mobilesheetspro.ui.audio.BasePanel;
import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

/**
 * Measures an audio file's duration off the main thread while a progress dialog shows, then
 * closes the dialog and hands the duration to the task on the main thread.
 */
public final class DurationLookup implements Runnable {
    public final SongEditorActivity editor;
    public final String path;
    public final ProgressDialog dialog;
    public final DurationTask task;

    public DurationLookup(SongEditorActivity editor, String path, ProgressDialog dialog, DurationTask task) {
        this.editor = editor;
        this.path = path;
        this.dialog = dialog;
        this.task = task;
    }

    @Override
    public final void run() {
        // A duration of 0 or less is not treated here; DurationTask rejects it.
        int duration = BasePanel.getAudioDuration(editor, path);
        editor.runOnUiThread(() -> {
            // The dialog may already have been closed, so it is dismissed only while still
            // showing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // duration must be set before run, which reads it.
            task.duration = duration;
            task.run();
        });
    }
}
