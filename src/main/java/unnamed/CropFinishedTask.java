/*
 * Does the UI-thread cleanup once cropping ends. It dismisses the dialog through
 * AppUtils.dismissDialogSafely, clears the owner's cropPending flag and marks the editor data
 * dirty. It then resets the page controller and finally queues a PageViewUpdater with mode 1.
 */
package unnamed;

import android.app.ProgressDialog;

/**
 * Posted by AutoCropTask to the UI thread once the pages are cropped: the wait dialog goes, the
 * song counts as changed and the files tab shows its pages again with their new bounds. Kind 0
 * follows a crop asked for on the tab, kind 1 the crop of a file just added.
 */
public final class CropFinishedTask implements Runnable {
    public final SongEditorFilesFragment owner;
    public final ProgressDialog dialog;
    public final int kind;

    public CropFinishedTask(SongEditorFilesFragment owner, ProgressDialog dialog, int kind) {
        this.owner = owner;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void run() {
        AppUtils.dismissDialogSafely(this.dialog);
        this.owner.cropPending = false;
        this.owner.editorData.dirty = true;
        this.owner.pageController.resetPageAndView(true);
        // The update is posted to the root view's queue, so it runs after this run returns rather
        // than inside it.
        this.owner.rootView.post(new PageViewUpdater(this.owner, 1));
    }
}
