/*
 * A single Runnable type that PagedSheetView posts to itself. The kind is fixed at construction
 * and picks which delayed job runs when the message is handled; kinds other than 2, 3 and 4 do
 * nothing.
 */
package unnamed;

import android.view.View;

/**
 * Actions PagedSheetView posts to itself; the kind chooses the job.
 * 2: the long press of overlay gesture 1 (posted 500 ms after touch-down) opens or closes the toolbar.
 * 3: after a fling ends, the hidden selection overlay shows again.
 * 4: after a zoom ends, the view lays its pages out again (re-centering them).
 */
public final class SheetViewAction implements Runnable {
    public final PagedSheetView view;
    public final int kind;

    public SheetViewAction(PagedSheetView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        PagedSheetView v = view;
        switch (kind) {
            case 2: {
                // Cleared first, even when there is no sheet controller, so the view no longer
                // counts a long press as pending.
                v.longPressScheduled = false;
                if (v.sheetController == null) {
                    break;
                }
                ReaderToolbar overlay = v.sheetController.overlay;
                // Toggles: the bottom bar's current visibility decides whether the toolbar is
                // hidden or shown.
                if (overlay.bottomBarVisible) {
                    overlay.hideToolbar(false);
                } else {
                    overlay.showToolbar();
                }
                break;
            }
            case 3: {
                // Acts only while the controller is still locked and selection mode is still on.
                // If either changed during the fling, the overlay is left as it is.
                if (v.controller.isLocked() && v.controller.getSelectionHelper().isSelectModeActive()) {
                    AnnotationEditor editor = v.controller.getSelectionHelper();
                    if (!editor.selectedAnnotations.isEmpty()) {
                        // The edit bar is made fully opaque again only when at least one
                        // annotation is selected.
                        editor.editBar.toolbar.setAlpha(1.0f);
                    }
                    editor.updateSelectionOverlay(false);
                }
                break;
            }
            case 4:
                v.requestLayout();
                break;
            default:
                break;
        }
    }
}
