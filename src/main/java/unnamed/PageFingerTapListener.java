/*
 * Maps the tracker's two- and three-finger tap callbacks to the reader's quick controller, each
 * gesture to its own settings value; tap coordinates are ignored.
 */
package unnamed;

/**
 * Given to the page view's TwoFingerTracker: while the reader is annotating, a tap with two or
 * three fingers selects the annotation tool chosen for it in the editor settings
 * (Settings.twoFingerTapTool / threeFingerTapTool).
 */
public final class PageFingerTapListener implements MultiTouchListener {
    public final PagedSheetView view;

    public PageFingerTapListener(PagedSheetView view) {
        this.view = view;
    }

    @Override
    public void onTwoFingerTap(float x, float y) {
        // The controller is read again on every tap. The tap does nothing when the view has no
        // controller or the reader is not locked.
        ReaderController reader = view.sheetController;
        if (reader != null && reader.isLocked()) {
            reader.quickController.handleToolSelection(Settings.twoFingerTapTool);
        }
    }

    @Override
    public void onThreeFingerTap(float x, float y) {
        ReaderController reader = view.sheetController;
        if (reader != null && reader.isLocked()) {
            reader.quickController.handleToolSelection(Settings.threeFingerTapTool);
        }
    }
}
