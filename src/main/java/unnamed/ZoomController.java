/*
 * Places a floating CommandBar over the page by moving its contentView to the screen coordinates
 * held in position. The public flags only carry the state of the page's scroll, fling, zoom, snap
 * and turn gestures for whatever reads them.
 */
package unnamed;

import android.widget.RelativeLayout;

/**
 * The nudge window laid over the page while annotating: a floating bar placed at position (in
 * screen pixels). The in-progress flags tell the editor a scroll, fling, zoom, snap or page turn
 * of the page is still running, so closing waits for it.
 */
public final class ZoomController extends CommandBar {
    public final AnnotationEditor editor;
    /**
     * Set x and y here, then call apply or refresh to move the window.
     */
    public final Position position = new Position();
    public boolean scrollInProgress;
    public boolean flingInProgress;
    public boolean zoomInProgress;
    public boolean snapInProgress;
    public boolean turnInProgress;

    public ZoomController(AnnotationEditor editor, RelativeLayout layout) {
        // Built on the editor's activity context and placed above its anchor.
        super(editor.getActivityContext(), layout, 0, PopupAlignment.ABOVE, 0);
        this.editor = editor;
    }

    /** Places the window again at its position, after the views around it changed. */
    public void refresh() {
        position.apply();
    }

    /** Where the window's top-left corner stands; apply moves the window there. */
    public final class Position {
        public float x;
        public float y;

        public void apply() {
            // Positions contentView directly, bypassing layout rules, so a later layout pass can
            // move it unless refresh runs again.
            contentView.setX(x);
            contentView.setY(y);
        }
    }
}
