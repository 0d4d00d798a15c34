// App roles moved out of ObjectHolder that no code reaches: the reader's next/previous swipe gestures (no
// holder is built on a PagedSheetView and nothing calls them), the files fragment's page change and the
// page-order screen's file opening (never called). Out of the build.
package unnamed;

import com.quabevel.mobilesheetspro.ui.pageorder.PageOrderActivity;

import java.io.File;

/**
 * Each method casts target to the type its role needs: the gesture methods a PagedSheetView,
 * onPageChanged a SongEditorFilesFragment and openFile a PageOrderActivity.
 */
final class ObjectHolderUnusedAppRoles {
    public Object target;

    public final void onNextGesture(float x, float y) {
        PagedSheetView pagedSheetView = (PagedSheetView) this.target;
        ReaderView readerView = pagedSheetView.reader;
        // While the reader is locked, a swipe turns the page through the annotation editor and
        // ends any active annotation session instead of running the mapped action.
        if (readerView != null && readerView.isLocked()) {
            AnnotationEditor annotationEditor = pagedSheetView.reader.quickController;
            // getClass serves as a null check, so a locked reader with no quick controller throws
            // a NullPointerException here.
            annotationEditor.getClass();
            annotationEditor.turnPage(PageDirection.NEXT);
            // The session is read again after the page turn, and any session found is cancelled
            // and marked inactive; either way the mapped action is not run.
            AnnotationSession annotationSession = pagedSheetView.reader.quickController.session;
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
        // Action 17 is handled here only when there is a reader; without one it falls through to
        // dispatch like any other action.
        if (action == 17 && pagedSheetView.reader != null) {
            // While input is locked, action 17 does nothing at all, not even dispatch.
            if (!AppState.inputLocked) {
                PageView findPageViewAt = pagedSheetView.findPageViewAt(x, y);
                if (findPageViewAt == null) {
                    findPageViewAt = pagedSheetView.getDisplayedView();
                }
                // With no page view at all, the gesture does nothing.
                if (findPageViewAt != null) {
                    ReaderView readerView2 = pagedSheetView.reader;
                    // Zeroing these times before showing or closing the controller resets their
                    // timing state.
                    readerView2.lastRenderTime = 0L;
                    AnnotationEditor annotationEditor2 = readerView2.quickController;
                    if (annotationEditor2 != null) {
                        annotationEditor2.lastTouchTime = 0L;
                    }
                    // A null controller counts as closed, so the gesture shows one.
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
        // Every other action, and 17 with no reader, goes to the touch actions' dispatcher.
        pagedSheetView.touchActions.dispatch(action);
    }

    /**
     * Mirror of onNextGesture that turns to PREVIOUS and reads slot 6; the two methods must be
     * kept in step whenever either one changes.
     */
    public final void onPreviousGesture(float x, float y) {
        PagedSheetView pagedSheetView = (PagedSheetView) this.target;
        ReaderView readerView = pagedSheetView.reader;
        if (readerView != null && readerView.isLocked()) {
            AnnotationEditor annotationEditor = pagedSheetView.reader.quickController;
            // The same null check as in onNextGesture.
            annotationEditor.getClass();
            annotationEditor.turnPage(PageDirection.PREVIOUS);
            AnnotationSession annotationSession = pagedSheetView.reader.quickController.session;
            if (annotationSession != null) {
                annotationSession.cancelSession(null);
                annotationSession.active = false;
                return;
            }
            return;
        }
        int action = pagedSheetView.touchActions.actionMap.get(6);
        if (action == 17 && pagedSheetView.reader != null) {
            // As in onNextGesture, locked input swallows action 17 without dispatching it.
            if (!AppState.inputLocked) {
                PageView findPageViewAt = pagedSheetView.findPageViewAt(x, y);
                if (findPageViewAt == null) {
                    findPageViewAt = pagedSheetView.getDisplayedView();
                }
                if (findPageViewAt != null) {
                    ReaderView readerView2 = pagedSheetView.reader;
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

    public final void onPageChanged(Song song, SongFile songFile) {
        ((SongEditorFilesFragment) this.target).pageController.updatePage(song, songFile);
    }

    public final void openFile(File file) {
        ((PageOrderActivity) this.target).loadFile(new FileTask(8, this, file), file, false, true);
    }
}
