/*
 * Computes content crop bounds for song pages in the background, then posts a CropFinishedTask to
 * the UI thread. Mode 0 follows the activity's applyCrop setting: 0 crops the current page of the
 * item, 1 crops every page of the item, and 2 crops every page of every croppable file in the
 * song. Any other mode crops every page of the item. For each page it renders a bitmap through the
 * fragment's cropQueue and measures the content bounds. It stores those bounds in the page's
 * Anchor, scaled back by the render scale, then recycles the bitmap. Page loops stop early once
 * the fragment's cropPending flag is set.
 */
package unnamed;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.quabevel.mobilesheetspro.ui.editor.SongEditorActivity;

import java.util.ArrayList;

public final class AutoCropTask
        implements Runnable {
    private final SongEditorActivity activity;
    private final SongEditorFilesFragment owner;
    /**
     * The document that is cropped in every case except mode 0 with applyCrop 2, which walks all
     * of the song's files instead.
     */
    private final PdfDocumentState item;
    private final ProgressDialog dialog;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                PointF scale;
                Bitmap bitmap;
                Anchor anchor;

                // Converts an 8 dp margin to pixels, rounded to nearest: at density 2.0 that is
                // 16.5, truncated to 16.
                int padding = (int) (8.0f * this.activity.getResources().getDisplayMetrics().density + 0.5f);
                scale = new PointF();
                int cropMode = this.activity.applyCrop;
                if (cropMode == 0) {
                    // A non-croppable item skips all work, but the finished task at the end is
                    // still posted.
                    if (!this.item.isCroppable()) break;
                    int page = this.owner.pageController.viewState.currentPage;
                    // Mode 0 uses cropQueue without creating it, so it must already exist; only
                    // the other modes create it lazily.
                    bitmap = this.owner.cropQueue.renderPage(this.owner.editorData.song, this.item, page, scale);
                    anchor = this.owner.editorData.song.getAnchor(page);
                    if (anchor != null) {
                    anchor.bounds = BitmapTrimmer.findContentBounds(bitmap, padding, true);
                    // renderPage fills scale, and all four edges are divided by scale.x to map
                    // bitmap pixels back to page units: with scale.x 2.0 a left edge of 100
                    // becomes 50.
                    anchor.bounds.left = (int) ((float) anchor.bounds.left / scale.x);
                    anchor.bounds.top = (int) ((float) anchor.bounds.top / scale.x);
                    anchor.bounds.right = (int) ((float) anchor.bounds.right / scale.x);
                    anchor.bounds.bottom = (int) ((float) anchor.bounds.bottom / scale.x);
                    }
                    // The page is rendered even when it has no anchor, so the bitmap is recycled
                    // regardless.
                    if (bitmap == null) break;
                    bitmap.recycle();
                    break;
                }
                if (cropMode == 1) {
                    int pages = this.item.getTextLength();
                    // getFirstPageIndex turns item-local page i into a song-wide index: with
                    // offset 5 and three pages, anchors 5, 6 and 7 are cropped.
                    int offset = this.owner.editorData.song.getFirstPageIndex(this.item);
                    for (int i = 0; i < pages; ++i) {
                        if (this.item.isCroppable()) {
                            bitmap = this.owner.cropQueue.renderPage(this.owner.editorData.song, this.item, offset + i, scale);
                            anchor = this.owner.editorData.song.getAnchor(offset + i);
                            if (anchor != null) {
                                anchor.bounds = BitmapTrimmer.findContentBounds(bitmap, padding, true);
                                anchor.bounds.left = (int) ((float) anchor.bounds.left / scale.x);
                                anchor.bounds.top = (int) ((float) anchor.bounds.top / scale.x);
                                anchor.bounds.right = (int) ((float) anchor.bounds.right / scale.x);
                                anchor.bounds.bottom = (int) ((float) anchor.bounds.bottom / scale.x);
                            }
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            // cropPending is re-read after every page, so setting it from
                            // elsewhere ends the loop after the page in progress.
                            if (this.owner.cropPending) break;
                        }
                    }
                    break;
                }
                if (cropMode != 2) break;
                // With more than 6 files, for example 7, the renderer's documents are released
                // after each croppable file to limit memory held across the loop.
                boolean lowMemory = this.owner.editorData.song.files.size() > 6;
                ArrayList documents = this.owner.editorData.song.files;
                int count = documents.size();
                for (int docIndex = 0; docIndex < count; ++docIndex) {
                    PdfDocumentState document = (PdfDocumentState) documents.get(docIndex);
                    if (document.isCroppable()) {
                        int pages = document.getTextLength();
                        int offset = this.owner.editorData.song.getFirstPageIndex(document);
                        for (int i = 0; i < pages; ++i) {
                            bitmap = this.owner.cropQueue.renderPage(this.owner.editorData.song, document, offset + i, scale);
                            anchor = this.owner.editorData.song.getAnchor(offset + i);
                            if (anchor != null) {
                                anchor.bounds = BitmapTrimmer.findContentBounds(bitmap, padding, true);
                                anchor.bounds.left = (int) ((float) anchor.bounds.left / scale.x);
                                anchor.bounds.top = (int) ((float) anchor.bounds.top / scale.x);
                                anchor.bounds.right = (int) ((float) anchor.bounds.right / scale.x);
                                anchor.bounds.bottom = (int) ((float) anchor.bounds.bottom / scale.x);
                            }
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                            if (this.owner.cropPending) break;
                        }
                        if (lowMemory) {
                            this.owner.cropQueue.releaseDocuments();
                        }
                    }
                    // A pending stop also ends the walk over files, not just the inner page loop.
                    if (!this.owner.cropPending) continue;
                    break;
                }
                break;
            }
            default: {
                // Created on first use here and kept on the fragment for later runs.
                if (this.owner.cropQueue == null) {
                    this.owner.cropQueue = new SongPageRenderer(this.activity);
                }
                int margin = (int) (8.0f * this.activity.getResources().getDisplayMetrics().density + 0.5f);
                int pages = this.item.getTextLength();
                int offset = this.owner.editorData.song.getFirstPageIndex(this.item);
                PointF scale = new PointF();
                for (int i = 0; i < pages; ++i) {
                    if (this.item.isCroppable()) {
                        // Here the anchor is fetched before rendering, so pages without an anchor
                        // are never rendered.
                        Anchor anchor = this.owner.editorData.song.getAnchor(offset + i);
                        if (anchor != null) {
                            Bitmap bitmap = this.owner.cropQueue.renderPage(this.owner.editorData.song, this.item, offset + i, scale);
                            anchor.bounds = BitmapTrimmer.findContentBounds(bitmap, margin, true);
                            anchor.bounds.left = (int) ((float) anchor.bounds.left / scale.x);
                            anchor.bounds.top = (int) ((float) anchor.bounds.top / scale.x);
                            anchor.bounds.right = (int) ((float) anchor.bounds.right / scale.x);
                            anchor.bounds.bottom = (int) ((float) anchor.bounds.bottom / scale.x);
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                        }
                        if (this.owner.cropPending) break;
                    }
                }
            }
        }
        // Runs after every path, including early breaks, passing 0 for mode 0 and 1 for any other
        // mode.
        this.activity.runOnUiThread(new CropFinishedTask(this.owner, this.dialog, this.mode == 0 ? 0 : 1));
    }

    public AutoCropTask(SongEditorFilesFragment fragment, SongEditorActivity songEditorActivity, PdfDocumentState document, ProgressDialog progressDialog, int mode) {
        this.mode = mode;
        this.owner = fragment;
        this.activity = songEditorActivity;
        this.item = document;
        this.dialog = progressDialog;
    }

    /**
     * 0 defers to the activity's applyCrop; any other value crops all pages of item.
     */
    private final int mode;
}
