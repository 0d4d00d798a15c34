/*
 * doInBackground changes and saves the page on a worker thread. onPostExecute runs on the main
 * thread and touches the dialog and the views only if the activity is still there.
 */
package unnamed;

import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.AsyncTask;

/**
 * Rotates one page of the current song by the given degrees (kept within 0..359) off the main
 * thread, stores it with the song's crops, then closes the progress dialog and lays the pages out
 * again.
 */
public final class RotateTask extends AsyncTask<Void, Void, Void> {
    public final ReaderController reader;
    public final int pageNumber;
    public final int rotation;
    public final ProgressDialog dialog;

    public RotateTask(ReaderController reader, int pageNumber, int rotation, ProgressDialog dialog) {
        this.reader = reader;
        this.pageNumber = pageNumber;
        this.rotation = rotation;
        this.dialog = dialog;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Song song = reader.viewState.currentSong;
        Anchor page = song != null ? song.getAnchor(pageNumber) : null;
        if (page != null) {
            // Java's % keeps the sign, so the extra +360 and the second % bring any result into
            // 0..359. For example, 270 plus 180 gives 90, and 0 minus 90 gives 270.
            page.rotation = ((page.rotation + rotation) % 360 + 360) % 360;
            // The rotation is stored with the page's crop (an empty one when it has none).
            if (page.bounds == null) {
                page.bounds = new Rect();
            }
            reader.activityHost.database.saveCrops(song);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        HostActivity activity = reader.getActivity();
        // When the activity is finishing, the dialog is left open and no layout runs.
        if (activity != null && !activity.isFinishing()) {
            AppUtils.dismissDialogSafely(dialog);
            reader.resetPageAndView(false);
        }
    }
}
