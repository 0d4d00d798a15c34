package unnamed;

import android.content.Context;

import androidx.core.widget.NestedScrollView;

import com.quabevel.mobilesheetsfree.LicenseActivity;
import com.quabevel.mobilesheetspro.common.PdfLibrary;
import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds a single target object; each callback treats the target as the type it needs.
 */
public final class ObjectHolder implements LicenseCallback {
    /**
     * Each method casts this to the type it expects, so a holder must only be used through the
     * callbacks that match what it was built with.
     */
    public Object target;

    public ObjectHolder() {
    }

    public ObjectHolder(Object obj) {
        this.target = obj;
    }

    /**
     * The constructor type picks the initial target; any unlisted type gets a counter starting at
     * zero.
     */
    public ObjectHolder(int type) {
        switch (type) {
            case 20:
                this.target = new ArrayList(20);
                return;
            default:
                this.target = new AtomicInteger(0);
                return;
        }
    }

    /**
     * The name is ignored; only the array is kept.
     */
    public ObjectHolder(String name, int[] values) {
        this.target = values;
    }


    public final void onDragStart() {
    }


    public final void cancelEdit() {
        ((SongEditorFilesFragment) this.target).pageController.resetAndPost(false, null);
    }


    public final void clearSelection() {
        ((SongEditorFilesFragment) this.target).pageController.resetAndPost(false, null);
    }


    public final void onNextGesture(float x, float y) {
        PagedSheetView pagedSheetView = (PagedSheetView) this.target;
        ReaderController readerView = pagedSheetView.sheetController;
        // While the reader is locked, a swipe turns the page through the annotation editor and
        // ends any active annotation session instead of running the mapped action.
        if (readerView != null && readerView.isLocked()) {
            AnnotationEditor annotationEditor = pagedSheetView.sheetController.quickController;
            annotationEditor.getClass();
            annotationEditor.turnPage(PageDirection.NEXT);
            AnnotationSession annotationSession = pagedSheetView.sheetController.quickController.session;
            if (annotationSession != null) {
                annotationSession.cancelSession(null);
                annotationSession.active = false;
                return;
            }
            return;
        }
        // Slot 7 holds the action for the next gesture and slot 6 the one for the previous
        // gesture. Action 17 toggles the quick controller on the page under the touch, or on the
        // displayed page if none is under it.
        int action = pagedSheetView.touchActions.actionMap.get(7);
        if (action == 17 && pagedSheetView.sheetController != null) {
            if (!AppState.inputLocked) {
                PageView findPageViewAt = pagedSheetView.findPageViewAt(x, y);
                if (findPageViewAt == null) {
                    findPageViewAt = pagedSheetView.getDisplayedView();
                }
                if (findPageViewAt != null) {
                    ReaderController readerView2 = pagedSheetView.sheetController;
                    // Zeroing these times before showing or closing the controller resets their
                    // timing state.
                    readerView2.lastRenderTime = 0L;
                    AnnotationEditor annotationEditor2 = readerView2.quickController;
                    if (annotationEditor2 != null) {
                        annotationEditor2.lastTouchTime = 0L;
                    }
                    if (annotationEditor2 != null && annotationEditor2.enabled) {
                        annotationEditor2.close(null);
                        return;
                    } else {
                        readerView2.showQuickController(findPageViewAt);
                        return;
                    }
                }
                return;
            }
            return;
        }
        pagedSheetView.touchActions.dispatch(action);
    }

    @Override
    public final void checkLicense() {
        PdfLibrary.cf((LicenseActivity) this.target);
    }


    public final void onPreviousGesture(float x, float y) {
        PagedSheetView pagedSheetView = (PagedSheetView) this.target;
        ReaderController readerView = pagedSheetView.sheetController;
        if (readerView != null && readerView.isLocked()) {
            AnnotationEditor annotationEditor = pagedSheetView.sheetController.quickController;
            annotationEditor.getClass();
            annotationEditor.turnPage(PageDirection.PREVIOUS);
            AnnotationSession annotationSession = pagedSheetView.sheetController.quickController.session;
            if (annotationSession != null) {
                annotationSession.cancelSession(null);
                annotationSession.active = false;
                return;
            }
            return;
        }
        int action = pagedSheetView.touchActions.actionMap.get(6);
        if (action == 17 && pagedSheetView.sheetController != null) {
            if (!AppState.inputLocked) {
                PageView findPageViewAt = pagedSheetView.findPageViewAt(x, y);
                if (findPageViewAt == null) {
                    findPageViewAt = pagedSheetView.getDisplayedView();
                }
                if (findPageViewAt != null) {
                    ReaderController readerView2 = pagedSheetView.sheetController;
                    readerView2.lastRenderTime = 0L;
                    AnnotationEditor annotationEditor2 = readerView2.quickController;
                    if (annotationEditor2 != null) {
                        annotationEditor2.lastTouchTime = 0L;
                    }
                    if (annotationEditor2 != null && annotationEditor2.enabled) {
                        annotationEditor2.close(null);
                        return;
                    } else {
                        readerView2.showQuickController(findPageViewAt);
                        return;
                    }
                }
                return;
            }
            return;
        }
        pagedSheetView.touchActions.dispatch(action);
    }

    public final void onDismiss() {
    }

    public final void onRefresh() {
    }

    public final void onPageChanged(Song song, PdfDocumentState songFile) {
        ((SongEditorFilesFragment) this.target).pageController.updatePage(song, songFile);
    }

    public final void openFile(File file) {
        ((PageOrderActivity) this.target).loadFile(new FileTask(8, this, file), file, false, true);
    }

}
