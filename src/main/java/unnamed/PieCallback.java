/*
 * Routes an event from the annotation pie menu by its action code. onDismiss reacts only to code
 * 9, and onColorPicked sends a picked colour to the matching setter of the menu's
 * AnnotationEditor.
 */
package unnamed;

import android.widget.PopupWindow;

/**
 * Callback handed out by the annotation pie menu; action says what it is for. 9 is the dismiss of
 * a favorite's long-press menu. 0, 10, 11, 12 and 13 tag the font, alignment, pen smoothing,
 * highlighter draw mode and highlighter smoothing option lists. The others receive a picked
 * colour for one tool setting.
 */
public final class PieCallback implements PopupWindow.OnDismissListener {
    public final AnnotationPieMenu menu;
    public final int action;

    public PieCallback(AnnotationPieMenu menu, int action) {
        this.menu = menu;
        this.action = action;
    }

    @Override
    public void onDismiss() {
        if (action == 9) {
            // The long-press menu is gone, so favorites can be applied by a tap again.
            menu.popupOpen = false;
        }
    }

    /** Hands a colour picked for this callback's setting to the editor. */
    public void onColorPicked(int color) {
        // The editor is read when the colour is picked, so the callback uses whichever editor the
        // menu holds at that moment.
        AnnotationEditor host = menu.host;
        // Codes with no case here (0, 9 to 13 and 15) leave the editor unchanged; for example,
        // action 5 with a picked colour calls setRectColor.
        switch (action) {
            case 1:
                host.setTextColor(color);
                break;
            case 2:
                host.setTextBackgroundColor(color);
                break;
            case 3:
                host.setTextBorderColor(color);
                break;
            case 4:
                host.setLineColor(color);
                break;
            case 5:
                host.setRectColor(color);
                break;
            case 6:
                host.setFillColor(color);
                break;
            case 7:
                host.setShapeStrokeColor(color);
                break;
            case 8:
                host.setShapeFillColor(color);
                break;
            case 14:
                host.setPenColor(color);
                break;
            case 16:
                // Codes 16 and 17 reach the same setter and differ only in the boolean passed:
                // true for 16, false for 17.
                host.setCrescendoColor(color, true);
                break;
            case 17:
                host.setCrescendoColor(color, false);
                break;
            case 18:
                host.setHighlighterColor(color);
                break;
        }
    }
}
