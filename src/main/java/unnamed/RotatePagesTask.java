/*
 * Rotates song pages in doInBackground, then in onPostExecute dismisses the progress dialog and
 * resets the page view if the editor activity still exists. mode 0 rotates the current page's
 * anchor, mode 1 every anchor sharing the current page's file, and any other mode every anchor.
 * Each rotation adds the step to the anchor's angle, keeps it between 0 and 359, and also rotates
 * the anchor's bounds by the page size. That size comes from a loaded page view or is measured;
 * when it can't be found, the rotation is marked pending.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.PointF;
import android.graphics.Rect;

import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.util.ArrayList;

public final class RotatePagesTask extends BackgroundTask2 {
    public final int rotation;
    public final int mode;
    public final ProgressDialog progressDialog;
    public final SongEditorFilesFragment owner;

    public RotatePagesTask(SongEditorFilesFragment owner, int rotation, int mode, ProgressDialog progressDialog) {
        super();
        this.rotation = rotation;
        this.mode = mode;
        this.progressDialog = progressDialog;
        this.owner = owner;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        Void[] p = (Void[]) params;

        SongEditorFilesFragment owner = this.owner;

        if (mode == 0) {
            rotatePage(owner.editorData.song.getAnchor(owner.pageController.viewState.currentPage));
        } else if (mode == 1) {
            PdfDocumentState pdf = owner.editorData.song.getFile(owner.pageController.viewState.currentPage);

            // Files are compared by reference, so only anchors holding the very same file object
            // are rotated.
            for (Anchor page : (ArrayList<Anchor>) owner.editorData.song.anchors) {
                if (page.file == pdf) rotatePage(page);
            }
        } else {
            for (Anchor page : (ArrayList<Anchor>) owner.editorData.song.anchors) {
                rotatePage(page);
            }
        }

        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        Void p = (Void) result;

        SongEditorFilesFragment owner = this.owner;
        // If the activity reference was cleared or the activity is finishing, the dialog and view
        // are left alone.
        Activity act = (SongEditorActivity) owner.editorData.activityRef.get();

        if (act != null && !act.isFinishing()) {
            AppUtils.dismissDialogSafely(progressDialog);
            owner.pageController.resetPageAndView(false);
        }
    }

    public final void rotatePage(Anchor page) {
        // A null anchor, such as when getAnchor finds none, is skipped.
        if (page == null) return;

        int rotation = this.rotation;
        page.rotation += rotation;
        // Java's % keeps the sign, so the loop lifts negatives, e.g. 0 plus -90 gives -90, then
        // 270; 300 plus 90 gives 390 % 360 = 30.
        page.rotation = page.rotation % 360;
        while (page.rotation < 0) page.rotation += 360;

        // Bounds are transformed only when they exist with positive right and bottom; otherwise
        // only the angle changes.
        if (page.bounds != null && page.bounds.right > 0 && page.bounds.bottom > 0) {
            int pageWidth = -1;
            int pageHeight = -1;

            SongEditorFilesFragment owner = this.owner;

            PageView view = owner.pageController.pagesView.obtainPageView(page.page);

            // Without a rendered bitmap the size must come from the file, so an invalid PDF is
            // rendered first, with the renderer chosen by LocaleSettings.canRenderPdf.
            if (view == null || view.getPageData().bitmap == null) {
                if (page.file.isPdf() && !page.file.isDocumentValid()) {
                    if (LocaleSettings.canRenderPdf()) {
                        owner.pageController.renderPdfRender(page.file, owner.editorData.song, page.file.path, null, page.page);
                    } else {
                        owner.pageController.renderPdf(page.file, owner.editorData.song, page.file.path, null, page.page);
                    }
                }

                // Checked again after rendering; a PDF still invalid defers the step as pending,
                // and width and height stay -1 so bounds are untouched.
                if (page.file.isPdf() && !page.file.isDocumentValid()) {
                    page.rotationPending = true;
                    page.pendingRotation = rotation;
                } else {
                    PageLayoutManager layoutManager = owner.pageController;
                    PointF size = layoutManager.getPageSize(owner.editorData.song, page);

                    if (size != null) {
                        // A 0 by 0 size falls back to the pages view's width and height.
                        if (size.x == 0.0F && size.y == 0.0F) {
                            size.x = layoutManager.pagesView.getViewWidth();
                            size.y = layoutManager.pagesView.getViewHeight();
                        }

                        pageWidth = (int) size.x;
                        pageHeight = (int) size.y;
                    } else {
                        // A null size also defers the step as pending.
                        page.rotationPending = true;
                        page.pendingRotation = rotation;
                    }
                }
            } else {
                pageWidth = (int) view.getPageData().size.x;
                pageHeight = (int) view.getPageData().size.y;
            }

            // The -1 defaults fail this test whenever no size was found.
            if (pageWidth > 0 && pageHeight > 0) {
                // Quarter turns swap the dimensions passed on, e.g. a 600 by 800 page turned by 90
                // goes to rotateRect as 800 by 600, while 180 keeps them.
                if (rotation == 90 || rotation == 270 || rotation == -90 || rotation == -270) {
                    int temp = pageWidth;
                    pageWidth = pageHeight;
                    pageHeight = temp;
                }

                page.bounds = DisplayUtils.rotateRect(page.bounds, pageWidth, pageHeight, rotation);
            }
        }
    }
}
